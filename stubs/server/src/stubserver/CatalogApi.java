package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Db.ActSkuRec;
import stubserver.Db.ActivityProductRec;
import stubserver.Db.AttributeRec;
import stubserver.Db.BrandRec;
import stubserver.Db.CategoryRec;
import stubserver.Db.CounterRec;
import stubserver.Db.ImageRec;
import stubserver.Db.ProductRec;
import stubserver.Db.PropertyRec;
import stubserver.Db.SellerRec;
import stubserver.Db.SkuRec;
import stubserver.Db.ValueRec;

/**
 * Categories, brands, the product library, SKUs, sale attributes, listing properties and the image library.
 */
final class CatalogApi {

    private CatalogApi() {
    }

    static void register(Map<String, Reply.Handler> routes) {
        routes.put("/category/list", CatalogApi::categories);
        routes.put("/product/add", CatalogApi::addProduct);
        routes.put("/product/queryByBarcode", CatalogApi::queryByBarcode);
        routes.put("/productSku/queryByProduct", CatalogApi::skusOfProduct);
        routes.put("/attribute/queryByCategoryCode", CatalogApi::attributesOfCategory);
        routes.put("/attributeValue/queryValue", CatalogApi::attributeValues);
        routes.put("/productSku/add", CatalogApi::addSkus);
        routes.put("/productImage/queryImage", CatalogApi::imagesOfProduct);
        routes.put("/brandLibrary/brandLibraryData", CatalogApi::brandLibrary);
        routes.put("/brand/list", CatalogApi::brandsOf);
        routes.put("/property/queryAllByCategoryCode", CatalogApi::propertiesOfCategory);
    }

    /** #7: the children of parentCode ("" = top level). */
    static Reply categories(Db db, Params p) {
        String parent = p.text("parentCode");
        JSONArray a = new JSONArray();
        for (CategoryRec c : db.categories.values()) {
            if (c.parentCode.equals(parent)) {
                a.add(Views.category(c));
            }
        }
        return Reply.ok(a);
    }

    /** #8: a new library product (leaf category, name ≤60, price, barcode ≤30, brand). */
    static Reply addProduct(Db db, Params p) {
        int categoryId = p.requiredInt("categoryId");
        CategoryRec cat = db.categories.get(categoryId);
        if (cat == null) {
            throw new Fail("品类不存在：" + categoryId);
        }
        if (!cat.leaf) {
            throw new Fail("请选择末级品类");
        }
        String name = p.text("name");
        if (name.isEmpty()) {
            throw new Fail("请输入商品名称");
        }
        if (name.codePointCount(0, name.length()) > 60) {
            throw new Fail("商品名称不能超过60个字");
        }
        BigDecimal price = Api.checkPrice(p.decimalOrNull("price"), "吊牌价");
        String barcode = p.text("barcode");
        if (barcode.isEmpty()) {
            throw new Fail("请输入货号");
        }
        if (barcode.length() > 30) {
            throw new Fail("货号不能超过30个字符");
        }
        int brandId = p.requiredInt("brandId");
        if (!db.brands.containsKey(brandId)) {
            throw new Fail("品牌不存在：" + brandId);
        }
        for (ProductRec other : db.products.values()) {
            if (other.brandId == brandId && other.barcode.equalsIgnoreCase(barcode) && other.name.equals(name)) {
                throw new Fail("该单款已存在，请直接选择");
            }
        }
        ProductRec pr = new ProductRec();
        pr.id = (int) db.nextId("product");
        pr.categoryId = categoryId;
        pr.name = name;
        pr.price = price;
        pr.barcode = barcode;
        pr.brandId = brandId;
        pr.creator = p.text("creator");
        pr.source = 2;
        pr.createTime = Db.now();
        db.products.put(pr.id, pr);
        return Reply.ok(Views.product(db, pr), "添加成功");
    }

    /** #9: the library products of a brand with this barcode (case-insensitive). */
    static Reply queryByBarcode(Db db, Params p) {
        String barcode = p.required("barcode");
        Integer brandId = p.intOrNull("brandId");
        JSONArray a = new JSONArray();
        for (ProductRec pr : db.products.values()) {
            if (pr.barcode.equalsIgnoreCase(barcode) && (brandId == null || pr.brandId == brandId)) {
                a.add(Views.product(db, pr));
            }
        }
        return Reply.ok(a, a.isEmpty() ? "当前没有单款信息，请自行添加" : "查询成功");
    }

    /**
     * #10: the product's SKUs (with sale attributes). qty/state are those of the caller's counter (found from
     * creator) when the product is already there, else 0 / 1.
     */
    static Reply skusOfProduct(Db db, Params p) {
        int productId = p.requiredInt("productId");
        ProductRec pr = db.products.get(productId);
        if (pr == null) {
            throw new Fail("商品不存在：" + productId);
        }
        SellerRec seller = Api.creator(db, p);
        Integer counterId = p.intOrNull("counterId");
        if (counterId == null && seller != null) {
            counterId = seller.counterId;
        }
        ActivityProductRec ap = counterId == null ? null : db.activityProductOf(productId, counterId);
        JSONArray a = new JSONArray();
        for (SkuRec s : db.skusOf(productId)) {
            if (s.attrs.isEmpty()) {
                continue;
            }
            ActSkuRec as = ap == null ? null : ap.skus.get(s.id);
            a.add(Views.sku(s, as == null ? 0 : as.qty, as == null ? 1 : as.state));
        }
        return Reply.ok(a);
    }

    /** #11: the sale attributes of a category (their names are the keys of skuAttrMap). */
    static Reply attributesOfCategory(Db db, Params p) {
        JSONArray a = new JSONArray();
        for (AttributeRec at : db.attributesOf(categoryCode(db, p))) {
            JSONObject o = Views.obj();
            o.put("id", at.id);
            o.put("name", at.name);
            a.add(o);
        }
        return Reply.ok(a);
    }

    /** #12: the values of a sale attribute. */
    static Reply attributeValues(Db db, Params p) {
        int attributeId = p.requiredInt("attributeId");
        AttributeRec at = db.attributes.get(attributeId);
        if (at == null) {
            throw new Fail("属性不存在：" + attributeId);
        }
        JSONArray a = new JSONArray();
        for (ValueRec v : at.values) {
            JSONObject o = Views.obj();
            o.put("id", v.id);
            o.put("lockId", v.lockId);
            o.put("name", v.name);
            o.put("groupName", v.groupName);
            a.add(o);
        }
        return Reply.ok(a);
    }

    /**
     * #13: addAllJson {"productId":"..","list":[[{attributeId, attributeValueId, attributeValueName},..],..]}.
     * Every attribute of the category must be given once; existing combinations are skipped.
     * Reply data: [{"<skuId>":{"<attr>":"<value>",..}},..] for the new SKUs.
     */
    static Reply addSkus(Db db, Params p) {
        JSONObject json = p.jsonObject("addAllJson");
        int productId = json.getIntValue("productId");
        ProductRec pr = db.products.get(productId);
        if (pr == null) {
            throw new Fail("商品不存在：" + json.getString("productId"));
        }
        CategoryRec cat = db.categories.get(pr.categoryId);
        List<AttributeRec> catAttrs = cat == null ? List.of() : db.attributesOf(cat.code);
        if (catAttrs.isEmpty()) {
            throw new Fail("此单品没有销售属性");
        }
        JSONArray list = json.getJSONArray("list");
        if (list == null || list.isEmpty()) {
            throw new Fail("请选择要添加的SKU");
        }
        List<LinkedHashMap<String, String>> combos = new ArrayList<>();
        List<List<Integer>> comboIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONArray combo = list.getJSONArray(i);
            Map<Integer, String[]> chosen = new LinkedHashMap<>();
            for (int j = 0; combo != null && j < combo.size(); j++) {
                JSONObject v = combo.getJSONObject(j);
                int attributeId = v.getIntValue("attributeId");
                AttributeRec at = db.attributes.get(attributeId);
                if (at == null || !at.categoryCode.equals(cat.code)) {
                    throw new Fail("属性不属于该商品的品类：" + attributeId);
                }
                String valueName = v.getString("attributeValueName");
                int valueId = v.getIntValue("attributeValueId");
                ValueRec known = null;
                for (ValueRec vr : at.values) {
                    if (vr.id == valueId || vr.name.equals(valueName)) {
                        known = vr;
                        break;
                    }
                }
                if (known == null && (valueName == null || valueName.trim().isEmpty())) {
                    throw new Fail(at.name + "的属性值无效：" + valueId);
                }
                if (chosen.containsKey(attributeId)) {
                    throw new Fail("同一SKU中" + at.name + "重复");
                }
                chosen.put(attributeId, new String[] {known != null ? known.name : valueName.trim(),
                        String.valueOf(known != null ? known.id : valueId)});
            }
            LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
            List<Integer> ids = new ArrayList<>();
            for (AttributeRec at : catAttrs) {
                String[] c = chosen.get(at.id);
                if (c == null) {
                    throw new Fail("请选择" + at.name);
                }
                attrs.put(at.name, c[0]);
                ids.add(Integer.valueOf(c[1]));
            }
            combos.add(attrs);
            comboIds.add(ids);
        }
        List<SkuRec> existing = db.skusOf(productId);
        JSONArray out = new JSONArray();
        Set<Map<String, String>> seen = new LinkedHashSet<>();
        for (SkuRec s : existing) {
            seen.add(s.attrs);
        }
        int n = existing.size();
        for (int i = 0; i < combos.size(); i++) {
            LinkedHashMap<String, String> attrs = combos.get(i);
            if (seen.contains(attrs)) {
                continue;
            }
            seen.add(attrs);
            SkuRec s = new SkuRec();
            s.id = (int) db.nextId("sku");
            s.productId = productId;
            s.attrs = attrs;
            s.valueIds = comboIds.get(i);
            n++;
            s.barcode = pr.barcode + "-" + String.format("%02d", n);
            db.skus.put(s.id, s);
            JSONObject one = Views.obj();
            one.put(String.valueOf(s.id), new JSONObject(new LinkedHashMap<String, Object>(attrs)));
            out.add(one);
        }
        if (out.isEmpty()) {
            throw new Fail("所选SKU已存在");
        }
        return Reply.ok(out, "添加成功");
    }

    /** #24: the image library of a product, newest first. */
    static Reply imagesOfProduct(Db db, Params p) {
        int productId = p.requiredInt("productId");
        List<ImageRec> list = new ArrayList<>();
        for (ImageRec im : db.images) {
            if (im.productId == productId) {
                list.add(im);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime) != 0 ? Long.compare(b.createTime, a.createTime)
                : Integer.compare(b.id, a.id));
        JSONArray a = new JSONArray();
        for (ImageRec im : list) {
            a.add(Views.image(im));
        }
        return Reply.ok(a, a.isEmpty() ? "该商品暂无图片库" : "查询成功");
    }

    private static final Pattern NUMBER = Pattern.compile("(\\d+(?:\\.\\d{1,2})?)");

    /**
     * #25: reads the product name and the price from an OCR result of a hang tag (the "words_result" lines):
     * the name follows 品名/名称, the price is the number on a line with 零售价/价格/售价/¥/￥.
     */
    static Reply brandLibrary(Db db, Params p) {
        String raw = p.required("brandLibraryStr");
        JSONObject ocr;
        try {
            ocr = JSON.parseObject(raw);
        } catch (RuntimeException e) {
            throw new Fail("吊牌识别结果不是合法的JSON");
        }
        JSONArray lines = ocr == null ? null : ocr.getJSONArray("words_result");
        if (lines == null) {
            JSONObject retData = ocr == null ? null : ocr.getJSONObject("retData");
            lines = retData == null ? null : retData.getJSONArray("words_result");
        }
        if (lines == null) {
            throw new Fail("吊牌识别结果中没有文字");
        }
        String name = null;
        BigDecimal price = null;
        for (int i = 0; i < lines.size(); i++) {
            String words = words(lines.get(i));
            if (words == null) {
                continue;
            }
            String w = words.replace(" ", "");
            if (name == null && (w.startsWith("品名") || w.startsWith("名称"))) {
                String rest = w.substring(2).replaceFirst("^[:：]", "");
                if (rest.isEmpty() && i + 1 < lines.size()) {
                    rest = words(lines.get(i + 1));
                }
                name = rest == null || rest.trim().isEmpty() ? null : rest.trim();
            }
            if (price == null && (w.contains("零售价") || w.contains("价格") || w.contains("售价") || w.contains("¥") || w.contains("￥"))) {
                Matcher m = NUMBER.matcher(w.replaceAll("(?<=\\d),(?=\\d{3})", ""));
                if (m.find()) {
                    price = new BigDecimal(m.group(1));
                }
            }
        }
        if (name == null && price == null) {
            throw new Fail("未能从吊牌识别出品名和价格，请手动填写");
        }
        JSONObject o = Views.obj();
        o.put("productName", name);
        o.put("price", price);
        o.put("brandId", p.intOrNull("brandId"));
        return Reply.ok(o);
    }

    /** The text of one OCR line: its "words", or the line itself when it is not an object. */
    private static String words(Object line) {
        return line instanceof JSONObject ? ((JSONObject) line).getString("words") : String.valueOf(line);
    }

    /** #29: the brands sold at the counter (or at every counter of the store), filtered by name. */
    static Reply brandsOf(Db db, Params p) {
        String name = p.text("name");
        Set<Integer> ids = new LinkedHashSet<>();
        if (p.has("counterId")) {
            CounterRec c = Api.counter(db, p, "counterId");
            ids.addAll(c.brandIds);
        } else {
            Integer storeId = p.intOrNull("storeId");
            for (CounterRec c : db.counters.values()) {
                if (storeId == null || c.storeId == storeId) {
                    ids.addAll(c.brandIds);
                }
            }
        }
        JSONArray a = new JSONArray();
        for (Integer id : ids) {
            BrandRec b = db.brands.get(id);
            if (b != null && (name.isEmpty() || Api.contains(b.name, name))) {
                a.add(Views.brand(b));
            }
        }
        return Reply.ok(a);
    }

    /** Contract: the listing properties (ProducetAttribute) of a leaf category. */
    static Reply propertiesOfCategory(Db db, Params p) {
        JSONArray a = new JSONArray();
        for (PropertyRec pr : db.propertiesOf(categoryCode(db, p))) {
            a.add(Views.property(pr, null));
        }
        return Reply.ok(a);
    }

    /** The code parameter, which must name a category. */
    private static String categoryCode(Db db, Params p) {
        String code = p.text("code");
        if (code.isEmpty()) {
            throw new Fail("缺少参数 code");
        }
        if (db.categoryByCode(code) == null) {
            throw new Fail("品类不存在：" + code);
        }
        return code;
    }
}
