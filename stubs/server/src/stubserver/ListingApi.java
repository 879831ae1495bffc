package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Db.ActivityProductRec;
import stubserver.Db.CategoryRec;
import stubserver.Db.ImageRec;
import stubserver.Db.ProductRec;
import stubserver.Db.PropValue;
import stubserver.Db.PropertyRec;
import stubserver.Db.ValueRec;

/**
 * Publishing a counter product on tgou (the listing): its title, price, pictures and properties.
 * The first commit's screens make none of these calls: act.UploadVelmerioAct sends the parameters each handler
 * below reads.
 */
final class ListingApi {

    private ListingApi() {
    }

    private static final Set<String> EDITABLE_FOR_SAVE = Set.of("offline", "draft", "rejected", "offshelf");
    private static final Set<String> EDITABLE_FOR_UPDATE = Set.of("draft", "rejected", "offshelf", "onshelf");

    static void register(Map<String, Reply.Handler> routes) {
        routes.put("/listing/saveInfo", ListingApi::saveInfo);
        routes.put("/mallActivityProduct/saveProperties", ListingApi::saveProperties);
        routes.put("/listing/complete", ListingApi::complete);
        routes.put("/mallActivityProduct/queryAll", ListingApi::queryAll);
        routes.put("/mallActivityProduct/updateAll", ListingApi::updateAll);
    }

    private static ActivityProductRec target(Db db, Params p, Set<String> allowed) {
        ActivityProductRec ap = Api.ownProduct(db, p.requiredLong("mallActivityProductId"), p.intOrNull("storeId"),
                p.intOrNull("counterId"));
        if (!allowed.contains(ap.state)) {
            throw new Fail("商品当前" + CounterProductApi.stateName(ap.state) + "，不能编辑");
        }
        return ap;
    }

    /** name, price, imageUrls onto the counter product. */
    private static void applyInfo(Db db, ActivityProductRec ap, Params p) {
        String name = p.text("name");
        if (name.isEmpty()) {
            throw new Fail("请输入商品标题");
        }
        BigDecimal price = Api.checkPrice(p.decimalOrNull("price"), "天狗价");
        List<String> images = p.list("imageUrls");
        ap.listingName = name;
        ap.soldPrice = price;
        ap.listingImages = new ArrayList<>(images);
        if (!images.isEmpty()) {
            ap.imageUrl = images.get(0);
        }
        for (String url : images) {
            CounterProductApi.addToLibrary(db, ap.productId, url, p.text("creator"));
        }
        ap.modifyTime = Db.now();
    }

    /**
     * propertyJson: [{"id":propertyId, "valueIds":"3,7" (or [3,7]), "value":"text"}]; replaces every property
     * of the listing.
     */
    private static void applyProperties(Db db, ActivityProductRec ap, JSONArray json) {
        Map<Integer, PropertyRec> allowed = new LinkedHashMap<>();
        for (PropertyRec pr : propertiesOf(db, ap)) {
            allowed.put(pr.id, pr);
        }
        LinkedHashMap<Integer, PropValue> out = new LinkedHashMap<>();
        for (int i = 0; i < json.size(); i++) {
            Object e = json.get(i);
            if (!(e instanceof JSONObject)) {
                throw new Fail("propertyJson的元素必须是对象");
            }
            JSONObject o = (JSONObject) e;
            int id = o.getIntValue("id");
            PropertyRec pr = allowed.get(id);
            if (pr == null) {
                throw new Fail("属性不属于该商品的品类：" + id);
            }
            PropValue pv = new PropValue();
            pv.propertyId = id;
            Object ids = o.get("valueIds");
            List<String> parts = new ArrayList<>();
            if (ids instanceof JSONArray) {
                for (Object x : (JSONArray) ids) {
                    parts.add(String.valueOf(x));
                }
            } else if (ids != null) {
                for (String x : String.valueOf(ids).split(",")) {
                    parts.add(x);
                }
            }
            for (String x : parts) {
                if (x.trim().isEmpty()) {
                    continue;
                }
                int vid;
                try {
                    vid = Integer.parseInt(x.trim());
                } catch (NumberFormatException ex) {
                    throw new Fail(pr.name + "的属性值无效：" + x);
                }
                boolean known = false;
                for (ValueRec v : pr.values) {
                    known |= v.id == vid;
                }
                if (!known) {
                    throw new Fail(pr.name + "的属性值无效：" + vid);
                }
                if (!pv.valueIds.contains(vid)) {
                    pv.valueIds.add(vid);
                }
            }
            if (pr.inputType == 2 && pv.valueIds.size() > 1) {
                throw new Fail(pr.name + "只能选择一个值");
            }
            String value = o.getString("value");
            if (pr.inputType == 1) {
                pv.valueIds.clear();
                pv.value = value == null || value.trim().isEmpty() ? null : value.trim();
            }
            if (!pv.valueIds.isEmpty() || pv.value != null) {
                out.put(id, pv);
            }
        }
        ap.properties = out;
        ap.modifyTime = Db.now();
    }

    /** The listing properties of the counter product's category (none without a category). */
    private static List<PropertyRec> propertiesOf(Db db, ActivityProductRec ap) {
        ProductRec product = db.products.get(ap.productId);
        CategoryRec cat = product == null ? null : db.categories.get(product.categoryId);
        return db.propertiesOf(cat == null ? "" : cat.code);
    }

    /** What a listing still lacks before it can go to review or stay on shelf; null when complete. */
    private static String missing(Db db, ActivityProductRec ap) {
        if (ap.listingName == null || ap.listingName.isEmpty()) {
            return "请先保存商品标题";
        }
        if (ap.soldPrice == null || ap.soldPrice.signum() <= 0) {
            return "请填写天狗价";
        }
        if (ap.listingImages.isEmpty()) {
            return "请至少上传一张商品图片";
        }
        for (PropertyRec pr : propertiesOf(db, ap)) {
            if (pr.required && !ap.properties.containsKey(pr.id)) {
                return "请填写必填属性：" + pr.name;
            }
        }
        if (!CounterProductApi.hasOnSale(ap)) {
            return "该商品没有在售的SKU，请先在SKU管理中上架SKU";
        }
        return null;
    }

    private static JSONObject idAndState(ActivityProductRec ap) {
        JSONObject o = Views.obj();
        o.put("id", ap.id);
        o.put("state", ap.state);
        return o;
    }

    /** Contract: saves title, price, pictures; the product becomes a draft. */
    static Reply saveInfo(Db db, Params p) {
        ActivityProductRec ap = target(db, p, EDITABLE_FOR_SAVE);
        applyInfo(db, ap, p);
        ap.state = "draft";
        return Reply.ok(idAndState(ap), "保存成功");
    }

    /** Contract: saves the listing properties (propertyJson); the state stays. */
    static Reply saveProperties(Db db, Params p) {
        ActivityProductRec ap = target(db, p, Set.of("offline", "draft", "rejected", "offshelf", "onshelf"));
        JSONArray json = p.jsonArray("propertyJson");
        applyProperties(db, ap, json);
        return Reply.ok(idAndState(ap), "保存成功");
    }

    /** Contract: submits the listing for review (state pending) once it is complete. */
    static Reply complete(Db db, Params p) {
        ActivityProductRec ap = target(db, p, EDITABLE_FOR_SAVE);
        String lack = missing(db, ap);
        if (lack != null) {
            throw new Fail(lack);
        }
        ap.state = "pending";
        ap.modifyTime = Db.now();
        return Reply.ok(idAndState(ap), "提交成功，等待审核");
    }

    /** Contract: edits a draft/rejected/offshelf/onshelf listing in one call (info and, if sent, properties). */
    static Reply updateAll(Db db, Params p) {
        ActivityProductRec ap = target(db, p, EDITABLE_FOR_UPDATE);
        JSONArray props = p.has("propertyJson") ? p.jsonArray("propertyJson") : null;
        String oldName = ap.listingName;
        BigDecimal oldPrice = ap.soldPrice;
        List<String> oldImages = ap.listingImages;
        String oldImage = ap.imageUrl;
        LinkedHashMap<Integer, PropValue> oldProps = ap.properties;
        applyInfo(db, ap, p);
        if (props != null) {
            applyProperties(db, ap, props);
        }
        if ("onshelf".equals(ap.state)) {
            String lack = missing(db, ap);
            if (lack != null) {
                ap.listingName = oldName;
                ap.soldPrice = oldPrice;
                ap.listingImages = oldImages;
                ap.imageUrl = oldImage;
                ap.properties = oldProps;
                throw new Fail(lack);
            }
        }
        return Reply.ok(idAndState(ap), "保存成功");
    }

    /** Contract: everything the publishing screen shows for one counter product. */
    static Reply queryAll(Db db, Params p) {
        ActivityProductRec ap = Api.ownProduct(db, p.requiredLong("mallActivityProductId"), p.intOrNull("storeId"),
                p.intOrNull("counterId"));
        ProductRec product = db.products.get(ap.productId);
        JSONObject o = Views.obj();
        o.put("id", ap.id);
        o.put("fkPproductId", ap.productId);
        o.put("state", ap.state);
        o.put("name", db.displayName(ap));
        o.put("productName", product == null ? null : product.name);
        o.put("price", ap.soldPrice);
        o.put("originalPrice", product == null ? null : product.price);
        o.put("imageUrl", ap.imageUrl);
        JSONArray imgs = new JSONArray();
        int n = 0;
        for (String url : ap.listingImages) {
            JSONObject im = Views.obj();
            ImageRec lib = null;
            for (ImageRec r : db.images) {
                if (r.productId == ap.productId && r.url.equals(url)) {
                    lib = r;
                }
            }
            im.put("id", lib == null ? ++n : lib.id);
            im.put("url", url);
            im.put("fileName", Db.fileName(url));
            im.put("productId", ap.productId);
            imgs.add(im);
        }
        o.put("images", imgs);
        o.put("barcode", product == null ? null : product.barcode);
        Views.putBrandAndCategory(o, db, product);
        o.put("stockQty", Views.stockQty(ap));
        o.put("mallActivitySkuMessageList", Views.activitySkus(db, ap));
        JSONArray props = new JSONArray();
        for (PropertyRec pr : propertiesOf(db, ap)) {
            props.add(Views.property(pr, ap.properties.get(pr.id)));
        }
        o.put("properties", props);
        return Reply.ok(o);
    }
}
