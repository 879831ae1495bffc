package stubserver;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Db.ActSkuRec;
import stubserver.Db.ActivityProductRec;
import stubserver.Db.BindingRec;
import stubserver.Db.BrandRec;
import stubserver.Db.CategoryRec;
import stubserver.Db.CounterRec;
import stubserver.Db.ImageRec;
import stubserver.Db.MemberRec;
import stubserver.Db.OrderItemRec;
import stubserver.Db.OrderRec;
import stubserver.Db.PreferentialRec;
import stubserver.Db.ProductRec;
import stubserver.Db.PropValue;
import stubserver.Db.PropertyRec;
import stubserver.Db.ReceiptItemRec;
import stubserver.Db.ReceiptRec;
import stubserver.Db.SkuRec;
import stubserver.Db.ValueRec;

/**
 * The JSON shapes the app reads (field names of its store.* and vo.* classes).
 */
final class Views {

    private Views() {
    }

    static JSONObject obj() {
        return new JSONObject(true);
    }

    static JSONObject brand(BrandRec b) {
        JSONObject o = obj();
        o.put("id", b.id);
        o.put("name", b.name);
        o.put("logoImageUrl", b.logoImageUrl);
        return o;
    }

    static JSONObject category(CategoryRec c) {
        JSONObject o = obj();
        o.put("id", c.id);
        o.put("name", c.name);
        o.put("code", c.code);
        o.put("parentCode", c.parentCode);
        o.put("isLeaf", c.leaf);
        return o;
    }

    /** store.Product */
    static JSONObject product(Db db, ProductRec p) {
        JSONObject o = obj();
        o.put("id", p.id);
        o.put("fkCategoryId", p.categoryId);
        o.put("fkBrandId", p.brandId);
        o.put("barcode", p.barcode);
        o.put("name", p.name);
        o.put("state", p.state);
        o.put("price", p.price);
        o.put("weight", p.weight);
        o.put("creator", p.creator);
        o.put("source", p.source);
        putBrandAndCategory(o, db, p);
        o.put("createTime", p.createTime);
        return o;
    }

    /** store.Sku: the product SKU with a quantity and a state. */
    static JSONObject sku(SkuRec s, int qty, int state) {
        JSONObject o = obj();
        o.put("id", s.id);
        o.put("qty", qty);
        o.put("barcode", s.barcode);
        o.put("skuAttrMap", new JSONObject(new java.util.LinkedHashMap<String, Object>(s.attrs)));
        o.put("state", state);
        return o;
    }

    static JSONArray activitySkus(Db db, ActivityProductRec ap) {
        JSONArray a = new JSONArray();
        for (ActSkuRec as : ap.skus.values()) {
            SkuRec s = db.skus.get(as.skuId);
            if (s != null) {
                a.add(sku(s, as.qty, as.state));
            }
        }
        return a;
    }

    static int stockQty(ActivityProductRec ap) {
        int sum = 0;
        for (ActSkuRec as : ap.skus.values()) {
            sum += as.qty;
        }
        return sum;
    }

    /** store.CounterProduct */
    static JSONObject counterProduct(Db db, ActivityProductRec ap, boolean withSkus) {
        ProductRec p = db.products.get(ap.productId);
        JSONObject o = obj();
        o.put("id", ap.id);
        o.put("fkProductId", ap.productId);
        o.put("productName", db.displayName(ap));
        o.put("state", ap.state);
        o.put("stockQty", stockQty(ap));
        o.put("originalPrice", p == null ? null : p.price);
        o.put("soldPrice", ap.soldPrice);
        o.put("imageUrl", ap.imageUrl);
        o.put("product", productSummary(db, p));
        if (withSkus) {
            o.put("mallActivitySkuMessageList", activitySkus(db, ap));
        }
        o.put("soldQty", ap.soldQty);
        o.put("pv", ap.pv);
        o.put("createTime", ap.createTime);
        o.put("modifyTime", ap.modifyTime);
        return o;
    }

    /** CounterProduct.Product: {name, barcode, brandName, categoryCode, categoryName}, never null. */
    static JSONObject productSummary(Db db, ProductRec p) {
        JSONObject po = obj();
        if (p != null) {
            po.put("name", p.name);
            po.put("barcode", p.barcode);
            putBrandAndCategory(po, db, p);
        }
        return po;
    }

    /** brandName, categoryCode and categoryName of the product (null each when unknown). */
    static void putBrandAndCategory(JSONObject o, Db db, ProductRec p) {
        BrandRec b = p == null ? null : db.brands.get(p.brandId);
        o.put("brandName", b == null ? null : b.name);
        CategoryRec c = p == null ? null : db.categories.get(p.categoryId);
        o.put("categoryCode", c == null ? null : c.code);
        o.put("categoryName", c == null ? null : c.name);
    }

    /** ProductQuery.ProductDetail: a row of the tgou product tabs. */
    static JSONObject productDetail(Db db, ActivityProductRec ap) {
        ProductRec p = db.products.get(ap.productId);
        JSONObject o = obj();
        o.put("id", ap.id);
        o.put("fkProductId", ap.productId);
        o.put("productName", db.displayName(ap));
        o.put("price", db.sellingPrice(ap));
        o.put("soldPrice", ap.soldPrice);
        o.put("originalPrice", p == null ? null : p.price);
        o.put("imageUrl", ap.imageUrl);
        o.put("state", ap.state);
        o.put("barcode", p == null ? null : p.barcode);
        CategoryRec c = p == null ? null : db.categories.get(p.categoryId);
        o.put("categoryCode", c == null ? null : c.code);
        o.put("stockQty", stockQty(ap));
        o.put("soldQty", ap.soldQty);
        o.put("pv", ap.pv);
        o.put("product", productSummary(db, p));
        o.put("createTime", ap.createTime);
        o.put("modifyTime", ap.modifyTime);
        o.put("mallActivitySkuMessageList", activitySkus(db, ap));
        return o;
    }

    /** An activity binding of a counter product: {fkMallActivityProductId, id, activityName}. */
    static JSONObject binding(BindingRec b) {
        JSONObject o = obj();
        o.put("fkMallActivityProductId", b.activityProductId);
        o.put("id", b.id);
        o.put("activityName", b.activityName);
        return o;
    }

    /** store.Image */
    static JSONObject image(ImageRec im) {
        JSONObject o = obj();
        o.put("id", im.id);
        o.put("url", im.url);
        o.put("fileName", im.fileName);
        o.put("productId", im.productId);
        o.put("username", im.username);
        return o;
    }

    /** store.ProducetAttribute: a listing property with its values; chosen values are checked. */
    static JSONObject property(PropertyRec p, PropValue chosen) {
        JSONObject o = obj();
        o.put("id", p.id);
        o.put("name", p.name);
        o.put("inputType", p.inputType);
        o.put("required", p.required);
        JSONArray values = new JSONArray();
        for (ValueRec v : p.values) {
            JSONObject vo = obj();
            vo.put("id", v.id);
            vo.put("name", v.name);
            vo.put("isCheck", chosen != null && chosen.valueIds.contains(v.id));
            values.add(vo);
        }
        o.put("propertyValueList", values);
        if (chosen != null && chosen.value != null) {
            o.put("value", chosen.value);
        }
        return o;
    }

    /** store.VelmerioOrder */
    static JSONObject order(Db db, OrderRec r) {
        JSONObject o = obj();
        o.put("id", r.id);
        o.put("createTime", r.createTime);
        o.put("endTime", r.endTime);
        MemberRec m = db.members.get(r.memberId);
        o.put("memberPhone", m == null ? "" : m.cellPhone);
        o.put("memberName", m == null ? null : m.nickName);
        o.put("state", r.state);
        o.put("needPay", r.needPay);
        o.put("totalAmount", r.totalAmount);
        o.put("receiveMethod", r.receiveMethod);
        o.put("storeId", r.storeId);
        o.put("counterId", r.counterId);
        o.put("storeName", db.store.name);
        o.put("storeAddress", db.store.address);
        if (r.deliveryAddress != null) {
            o.put("deliveryAddress", r.deliveryAddress);
        }
        JSONArray prefs = new JSONArray();
        for (PreferentialRec p : r.preferentials) {
            JSONObject po = obj();
            po.put("id", p.id);
            po.put("type", p.type);
            po.put("amount", p.amount);
            prefs.add(po);
        }
        o.put("orderPreferentialList", prefs);
        if (r.tranNo != null) {
            JSONObject mt = obj();
            mt.put("id", r.misTransId);
            mt.put("tranNo", r.tranNo);
            o.put("misTrans", mt);
        }
        JSONArray items = new JSONArray();
        for (OrderItemRec it : r.items) {
            ActivityProductRec ap = db.activityProducts.get(it.activityProductId);
            ProductRec p = ap == null ? null : db.products.get(ap.productId);
            SkuRec s = db.skus.get(it.skuId);
            JSONObject io = obj();
            io.put("id", it.id);
            io.put("activityToProductId", it.activityProductId);
            io.put("name", ap == null ? null : db.displayName(ap));
            io.put("attrSku", s == null ? "" : Db.attrText(s.attrs, "：", "；"));
            io.put("imageUrl", ap == null ? null : ap.imageUrl);
            io.put("productMisNo", it.productMisNo);
            io.put("barcode", p == null ? null : p.barcode);
            io.put("price", it.price);
            io.put("quantity", it.quantity);
            io.put("onShelfType", it.onShelfType);
            items.add(io);
        }
        o.put("orderItemList", items);
        return o;
    }

    /** store.ReceiptOrder */
    static JSONObject receipt(ReceiptRec r) {
        JSONObject o = obj();
        o.put("id", r.id);
        o.put("storeId", r.storeId);
        o.put("counterId", r.counterId);
        o.put("state", r.state);
        o.put("receiptNo", r.receiptNo);
        o.put("totalAmount", r.totalAmount);
        o.put("createTime", r.createTime);
        JSONArray items = new JSONArray();
        for (ReceiptItemRec it : r.items) {
            JSONObject io = obj();
            io.put("activityProductId", it.activityProductId);
            io.put("productId", it.productId);
            io.put("skuId", it.skuId);
            io.put("productName", it.productName);
            io.put("skuAttr", it.skuAttr);
            io.put("price", it.price);
            io.put("originalPrice", it.originalPrice);
            io.put("quantity", it.quantity);
            io.put("barcode", it.barcode);
            items.add(io);
        }
        o.put("receiptOrderItem", items);
        return o;
    }

    /** store.CounterNoticeInfo */
    static JSONObject counterInfo(Db db, CounterRec c) {
        JSONObject o = obj();
        o.put("id", c.id);
        o.put("name", c.name);
        o.put("misCode", c.misCode);
        o.put("logoImageUrl", c.logoImageUrl);
        BrandRec b = db.brands.get(c.brandId);
        o.put("brandName", b == null ? null : b.name);
        o.put("floor", c.floor);
        o.put("address", c.address);
        o.put("announcement", c.announcement == null ? "" : c.announcement);
        o.put("fkBrandId", String.valueOf(c.brandId));
        o.put("fkStoreId", String.valueOf(c.storeId));
        o.put("storeName", db.store.name);
        return o;
    }

    static String plain(BigDecimal v) {
        if (v == null) {
            return null;
        }
        String s = v.stripTrailingZeros().toPlainString();
        return s;
    }
}
