/*
 * Keeps the whole data set in memory and builds it once through load, which parses a UTF-8 JSON
 * seed file with fastjson and hands it to fill. fill reads the sections in a fixed order, because
 * later sections look up earlier ones: sellers, counter products, orders and receipts take their
 * store from the seeded counters, and SKU attributes are matched against categories and attributes
 * read before them. Seed times are written as whole days before the load day plus an HH:mm clock
 * time; a time that would land after the load instant is pulled back to just before it, and a
 * running counter keeps such times in seed order. nextId hands out increasing ids per kind, and
 * seen moves each counter past every seeded id so that ids handed out later do not reuse a seeded
 * one. A last pass gives each counter product that has no SKUs and whose category has no sale
 * attributes a default SKU, created on demand by defaultSku.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The whole state of the stand-in backend, kept in memory. {@link #load(File)} builds it from the seed file;
 * every handler works on it while holding {@link #LOCK}.
 */
final class Db {

    static final Object LOCK = new Object();

    static final ZoneId ZONE = ZoneId.systemDefault();

    /** States in which a counter product is under review: no price edit, no SKU change, no delete. */
    static final Set<String> REVIEW_STATES = Set.of("pending", "personPending", "storePending");

    static final Set<String> UNDONE_ORDER_STATES = Set.of("Waiting", "Pending", "Processing", "Shipping");
    static final Set<String> DONE_ORDER_STATES = Set.of("End", "Shipped");
    static final Set<String> CLOSED_ORDER_STATES = Set.of("Canceled", "Returned", "Stockout", "Abnormal");

    // ---------------------------------------------------------------- records

    static final class StoreRec {
        int id;
        String name;
        String address;
    }

    static final class BrandRec {
        int id;
        String name;
        String logoImageUrl;
    }

    static final class CounterRec {
        int id;
        int storeId;
        int brandId;
        List<Integer> brandIds = new ArrayList<>();
        String name;
        String misCode;
        String floor;
        String address;
        String announcement;
        String logoImageUrl;
        String categoryName;
        String imageUrl;
    }

    static final class SellerRec {
        int id;
        String username;
        String password;
        String token;
        String nickName;
        String nickPhoto;
        int type;
        int storeId;
        int counterId;
    }

    static final class CategoryRec {
        int id;
        String code;
        String parentCode;
        String name;
        boolean leaf;
    }

    static final class ValueRec {
        int id;
        int lockId;
        String name;
        String groupName;
    }

    static final class AttributeRec {
        int id;
        String categoryCode;
        String name;
        List<ValueRec> values = new ArrayList<>();
    }

    static final class PropertyRec {
        int id;
        String name;
        int inputType;
        boolean required;
        Set<String> categoryCodes = new LinkedHashSet<>();
        List<ValueRec> values = new ArrayList<>();
    }

    static final class ProductRec {
        int id;
        String barcode;
        String name;
        BigDecimal price;
        int categoryId;
        int brandId;
        String creator;
        int source;
        String state = "normal";
        BigDecimal weight;
        long createTime;
    }

    static final class SkuRec {
        int id;
        int productId;
        /** attribute name -> value name, in attribute order; empty for the default SKU of a product without sale attributes. */
        LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
        List<Integer> valueIds = new ArrayList<>();
        String barcode;
    }

    static final class ActSkuRec {
        int skuId;
        int qty;
        int state;
    }

    static final class PropValue {
        int propertyId;
        /** chosen value ids (select properties) */
        List<Integer> valueIds = new ArrayList<>();
        /** typed text (input properties) */
        String value;
    }

    static final class ActivityProductRec {
        long id;
        int productId;
        int storeId;
        int counterId;
        String state;
        BigDecimal soldPrice;
        String imageUrl;
        int soldQty;
        int pv;
        long createTime;
        long modifyTime;
        Long onshelfTime;
        String creator;
        String listingName;
        List<String> listingImages = new ArrayList<>();
        LinkedHashMap<Integer, PropValue> properties = new LinkedHashMap<>();
        LinkedHashMap<Integer, ActSkuRec> skus = new LinkedHashMap<>();
    }

    static final class BindingRec {
        long id;
        long activityProductId;
        String activityName;
    }

    static final class StockMove {
        long activityProductId;
        int skuId;
        int delta;
        String stockType;
        String operator;
        long time;
    }

    static final class ImageRec {
        int id;
        int productId;
        String url;
        String fileName;
        String username;
        long createTime;
    }

    static final class MisRec {
        int counterId;
        String code;
        Integer productId;
    }

    static final class MemberRec {
        int id;
        String nickName;
        String cellPhone;
    }

    static final class PreferentialRec {
        long id;
        int type;
        BigDecimal amount;
    }

    static final class OrderItemRec {
        long id;
        long activityProductId;
        int skuId;
        int quantity;
        BigDecimal price;
        String productMisNo;
        int onShelfType;
    }

    static final class OrderRec {
        String id;
        int storeId;
        int counterId;
        int memberId;
        String state;
        long createTime;
        long endTime;
        boolean needPay;
        int receiveMethod;
        JSONObject deliveryAddress;
        List<PreferentialRec> preferentials = new ArrayList<>();
        List<OrderItemRec> items = new ArrayList<>();
        Integer verifiedBy;
        long misTransId;
        String tranNo;
        BigDecimal totalAmount;
    }

    static final class FittingRec {
        long id;
        int memberId;
        int counterId;
        long activityProductId;
        int skuId;
        long createTime;
        long soldQty;
    }

    static final class CouponRec {
        long id;
        Long fittingId;
        int counterId;
        Long activityProductId;
        int type;
        BigDecimal rule;
        BigDecimal value;
        long startTime;
        long endTime;
        String creater;
        String barcode;
        int dataSource;
        long createTime;
        boolean claimed;
        Long usedTime;
    }

    static final class ReceiptItemRec {
        long activityProductId;
        int productId;
        int skuId;
        String productName;
        String skuAttr;
        BigDecimal price;
        BigDecimal originalPrice;
        int quantity;
        String barcode;
    }

    static final class ReceiptRec {
        int id;
        int storeId;
        int counterId;
        int state;
        String receiptNo;
        BigDecimal totalAmount;
        long createTime;
        String creator;
        List<ReceiptItemRec> items = new ArrayList<>();
    }

    // ---------------------------------------------------------------- state

    long loadedAt;
    StoreRec store;
    final Map<Integer, BrandRec> brands = new LinkedHashMap<>();
    final Map<Integer, CounterRec> counters = new LinkedHashMap<>();
    final Map<Integer, SellerRec> sellers = new LinkedHashMap<>();
    final Map<Integer, CategoryRec> categories = new LinkedHashMap<>();
    final Map<Integer, AttributeRec> attributes = new LinkedHashMap<>();
    final Map<Integer, PropertyRec> properties = new LinkedHashMap<>();
    final Map<Integer, ProductRec> products = new LinkedHashMap<>();
    final Map<Integer, SkuRec> skus = new LinkedHashMap<>();
    final Map<Long, ActivityProductRec> activityProducts = new LinkedHashMap<>();
    final List<BindingRec> bindings = new ArrayList<>();
    final List<StockMove> stockMoves = new ArrayList<>();
    final List<ImageRec> images = new ArrayList<>();
    final List<MisRec> misCodes = new ArrayList<>();
    final Map<Integer, MemberRec> members = new LinkedHashMap<>();
    final Map<String, OrderRec> orders = new LinkedHashMap<>();
    final Map<Long, FittingRec> fittings = new LinkedHashMap<>();
    final List<CouponRec> coupons = new ArrayList<>();
    final Map<Integer, ReceiptRec> receipts = new LinkedHashMap<>();
    /** counterId -> day -> {uv, pv} */
    final Map<Integer, Map<LocalDate, int[]>> visits = new HashMap<>();

    private final Map<String, Long> sequences = new HashMap<>();

    /** Next free id of a kind (kinds: product, sku, activityProduct, image, coupon, receipt, misTrans, binding, move). */
    long nextId(String kind) {
        long next = sequences.getOrDefault(kind, 1L);
        sequences.put(kind, next + 1);
        return next;
    }

    private void seen(String kind, long id) {
        if (sequences.getOrDefault(kind, 1L) <= id) {
            sequences.put(kind, id + 1);
        }
    }

    // ---------------------------------------------------------------- time

    static long now() {
        return System.currentTimeMillis();
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static long startOf(LocalDate day) {
        return day.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    static LocalDate dayOf(long ms) {
        return java.time.Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate();
    }

    /** A seed time: daysAgo whole days before the load day, at HH:mm; a time still ahead today becomes "just before now". */
    private long seedTime(int daysAgo, String at, int order) {
        LocalTime time = at == null || at.isEmpty() ? LocalTime.of(10, 0) : LocalTime.parse(at);
        LocalDateTime dt = LocalDate.now(ZONE).minusDays(daysAgo).atTime(time);
        long ms = dt.atZone(ZONE).toInstant().toEpochMilli();
        if (ms > loadedAt) {
            long floor = startOf(today());
            ms = Math.max(floor, loadedAt - 60_000L + order);
        }
        return ms;
    }

    private long seedTime(JSONObject o, String daysKey, String atKey, int order) {
        return seedTime(o.getIntValue(daysKey), o.getString(atKey), order);
    }

    // ---------------------------------------------------------------- lookups

    CategoryRec categoryByCode(String code) {
        for (CategoryRec c : categories.values()) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    List<AttributeRec> attributesOf(String categoryCode) {
        List<AttributeRec> out = new ArrayList<>();
        for (AttributeRec a : attributes.values()) {
            if (a.categoryCode.equals(categoryCode)) {
                out.add(a);
            }
        }
        return out;
    }

    List<PropertyRec> propertiesOf(String categoryCode) {
        List<PropertyRec> out = new ArrayList<>();
        for (PropertyRec p : properties.values()) {
            if (p.categoryCodes.contains(categoryCode)) {
                out.add(p);
            }
        }
        return out;
    }

    List<SkuRec> skusOf(int productId) {
        List<SkuRec> out = new ArrayList<>();
        for (SkuRec s : skus.values()) {
            if (s.productId == productId) {
                out.add(s);
            }
        }
        return out;
    }

    SellerRec sellerByName(String username) {
        for (SellerRec s : sellers.values()) {
            if (s.username.equalsIgnoreCase(username)) {
                return s;
            }
        }
        return null;
    }

    /** The live (not deleted) counter product of a product at a counter, or null. */
    ActivityProductRec activityProductOf(int productId, int counterId) {
        for (ActivityProductRec ap : activityProducts.values()) {
            if (ap.productId == productId && ap.counterId == counterId && !"deleted".equals(ap.state)) {
                return ap;
            }
        }
        return null;
    }

    List<BindingRec> bindingsOf(long activityProductId) {
        List<BindingRec> out = new ArrayList<>();
        for (BindingRec b : bindings) {
            if (b.activityProductId == activityProductId) {
                out.add(b);
            }
        }
        return out;
    }

    /** The SKU without sale attributes of a product, created on demand. */
    SkuRec defaultSku(ProductRec product) {
        for (SkuRec s : skusOf(product.id)) {
            if (s.attrs.isEmpty()) {
                return s;
            }
        }
        SkuRec s = new SkuRec();
        s.id = (int) nextId("sku");
        s.productId = product.id;
        s.barcode = product.barcode;
        skus.put(s.id, s);
        return s;
    }

    // ---------------------------------------------------------------- seed

    static Db load(File file) {
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read seed data " + file.getAbsolutePath()
                    + " (set -Dstubserver.data=<path of stubs/server/data.json>)", e);
        }
        Db db = new Db();
        db.fill(JSON.parseObject(text));
        return db;
    }

    /** The store of a seeded counter (the store itself for an unknown counter). */
    private int storeOf(int counterId) {
        CounterRec c = counters.get(counterId);
        return c == null ? store.id : c.storeId;
    }

    private static BigDecimal money(JSONObject o, String key) {
        BigDecimal v = o.getBigDecimal(key);
        return v == null ? null : v.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    private void fill(JSONObject root) {
        loadedAt = now();
        int order = 0;

        JSONObject s = root.getJSONObject("store");
        store = new StoreRec();
        store.id = s.getIntValue("id");
        store.name = s.getString("name");
        store.address = s.getString("address");

        for (JSONObject o : objects(root, "brands")) {
            BrandRec b = new BrandRec();
            b.id = o.getIntValue("id");
            b.name = o.getString("name");
            b.logoImageUrl = o.getString("logoImageUrl");
            brands.put(b.id, b);
        }
        for (JSONObject o : objects(root, "counters")) {
            CounterRec c = new CounterRec();
            c.id = o.getIntValue("id");
            c.storeId = o.containsKey("storeId") ? o.getIntValue("storeId") : store.id;
            c.brandId = o.getIntValue("brandId");
            JSONArray ids = o.getJSONArray("brandIds");
            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    c.brandIds.add(ids.getInteger(i));
                }
            }
            if (!c.brandIds.contains(c.brandId)) {
                c.brandIds.add(0, c.brandId);
            }
            c.name = o.getString("name");
            c.misCode = o.getString("misCode");
            c.floor = o.getString("floor");
            c.address = o.getString("address");
            c.announcement = o.getString("announcement");
            c.logoImageUrl = o.getString("logoImageUrl");
            c.categoryName = o.getString("categoryName");
            c.imageUrl = o.getString("imageUrl");
            counters.put(c.id, c);
        }
        for (JSONObject o : objects(root, "sellers")) {
            SellerRec r = new SellerRec();
            r.id = o.getIntValue("id");
            r.username = o.getString("username");
            r.password = o.getString("password");
            r.nickName = o.getString("nickName");
            r.nickPhoto = o.getString("nickPhoto");
            r.type = o.getIntValue("type");
            r.counterId = o.getIntValue("counterId");
            r.storeId = storeOf(r.counterId);
            sellers.put(r.id, r);
        }
        for (JSONObject o : objects(root, "categories")) {
            CategoryRec c = new CategoryRec();
            c.id = o.getIntValue("id");
            c.code = o.getString("code");
            c.parentCode = o.getString("parentCode") == null ? "" : o.getString("parentCode");
            c.name = o.getString("name");
            c.leaf = o.getBooleanValue("isLeaf");
            categories.put(c.id, c);
        }
        JSONObject valueSets = root.getJSONObject("attributeValueSets");
        for (JSONObject o : objects(root, "attributes")) {
            AttributeRec a = new AttributeRec();
            a.id = o.getIntValue("id");
            a.categoryCode = o.getString("categoryCode");
            a.name = o.getString("name");
            JSONArray set = valueSets == null ? null : valueSets.getJSONArray(o.getString("valueSet"));
            if (set == null) {
                set = o.getJSONArray("values");
            }
            if (set != null) {
                for (int i = 0; i < set.size(); i++) {
                    JSONObject v = set.getJSONObject(i);
                    ValueRec val = new ValueRec();
                    val.id = v.containsKey("id") ? v.getIntValue("id") : a.id * 100 + i + 1;
                    val.lockId = v.getIntValue("lockId");
                    val.name = v.getString("name");
                    val.groupName = v.getString("groupName");
                    a.values.add(val);
                }
            }
            attributes.put(a.id, a);
        }
        for (JSONObject o : objects(root, "properties")) {
            PropertyRec p = new PropertyRec();
            p.id = o.getIntValue("id");
            p.name = o.getString("name");
            p.inputType = o.getIntValue("inputType");
            p.required = o.getBooleanValue("required");
            JSONArray codes = o.getJSONArray("categoryCodes");
            for (int i = 0; codes != null && i < codes.size(); i++) {
                p.categoryCodes.add(codes.getString(i));
            }
            for (JSONObject v : objects(o, "values")) {
                ValueRec val = new ValueRec();
                val.id = v.getIntValue("id");
                val.name = v.getString("name");
                p.values.add(val);
            }
            properties.put(p.id, p);
        }
        for (JSONObject o : objects(root, "products")) {
            ProductRec p = new ProductRec();
            p.id = o.getIntValue("id");
            p.barcode = o.getString("barcode");
            p.name = o.getString("name");
            p.price = money(o, "price");
            p.categoryId = o.getIntValue("categoryId");
            p.brandId = o.getIntValue("brandId");
            p.creator = o.getString("creator");
            p.source = o.getIntValue("source");
            p.weight = o.getBigDecimal("weight");
            p.createTime = seedTime(o, "daysAgo", "at", order++);
            products.put(p.id, p);
            seen("product", p.id);
            int n = 0;
            for (JSONObject so : objects(o, "skus")) {
                SkuRec sku = new SkuRec();
                sku.id = so.getIntValue("id");
                sku.productId = p.id;
                JSONObject attrs = so.getJSONObject("attrs");
                CategoryRec cat = categories.get(p.categoryId);
                List<AttributeRec> catAttrs = cat == null ? List.of() : attributesOf(cat.code);
                for (AttributeRec a : catAttrs) {
                    String value = attrs == null ? null : attrs.getString(a.name);
                    if (value == null) {
                        continue;
                    }
                    sku.attrs.put(a.name, value);
                    for (ValueRec v : a.values) {
                        if (v.name.equals(value)) {
                            sku.valueIds.add(v.id);
                        }
                    }
                }
                n++;
                sku.barcode = so.containsKey("barcode") ? so.getString("barcode")
                        : sku.attrs.isEmpty() ? p.barcode : p.barcode + "-" + String.format("%02d", n);
                skus.put(sku.id, sku);
                seen("sku", sku.id);
            }
        }
        for (JSONObject o : objects(root, "activityProducts")) {
            ActivityProductRec ap = new ActivityProductRec();
            ap.id = o.getLongValue("id");
            ap.productId = o.getIntValue("productId");
            ap.counterId = o.getIntValue("counterId");
            ap.storeId = storeOf(ap.counterId);
            ap.state = o.getString("state");
            ap.soldPrice = money(o, "soldPrice");
            ap.imageUrl = o.getString("imageUrl");
            ap.soldQty = o.getIntValue("soldQty");
            ap.pv = o.getIntValue("pv");
            ap.createTime = seedTime(o, "daysAgo", "at", order++);
            ap.modifyTime = o.containsKey("modifiedDaysAgo") ? seedTime(o.getIntValue("modifiedDaysAgo"), o.getString("modifiedAt"), order++)
                    : ap.createTime;
            if (o.containsKey("onshelfDaysAgo")) {
                ap.onshelfTime = seedTime(o.getIntValue("onshelfDaysAgo"), null, order++);
            }
            ap.creator = o.getString("creator");
            JSONObject listing = o.getJSONObject("listing");
            if (listing != null) {
                ap.listingName = listing.getString("name");
                JSONArray imgs = listing.getJSONArray("images");
                for (int i = 0; imgs != null && i < imgs.size(); i++) {
                    ap.listingImages.add(imgs.getString(i));
                }
                for (JSONObject po : objects(listing, "properties")) {
                    PropValue pv = new PropValue();
                    pv.propertyId = po.getIntValue("id");
                    String ids = po.getString("valueIds");
                    if (ids != null) {
                        for (String id : ids.split(",")) {
                            if (!id.trim().isEmpty()) {
                                pv.valueIds.add(Integer.valueOf(id.trim()));
                            }
                        }
                    }
                    pv.value = po.getString("value");
                    ap.properties.put(pv.propertyId, pv);
                }
            }
            for (JSONObject so : objects(o, "skus")) {
                ActSkuRec as = new ActSkuRec();
                as.skuId = so.getIntValue("skuId");
                as.qty = so.getIntValue("qty");
                as.state = so.getIntValue("state");
                ap.skus.put(as.skuId, as);
            }
            activityProducts.put(ap.id, ap);
            seen("activityProduct", ap.id);
        }
        for (JSONObject o : objects(root, "activityBindings")) {
            BindingRec b = new BindingRec();
            b.id = o.getLongValue("id");
            b.activityProductId = o.getLongValue("activityProductId");
            b.activityName = o.getString("activityName");
            bindings.add(b);
            seen("binding", b.id);
        }
        for (JSONObject o : objects(root, "images")) {
            ImageRec im = new ImageRec();
            im.id = o.getIntValue("id");
            im.productId = o.getIntValue("productId");
            im.url = o.getString("url");
            im.fileName = o.containsKey("fileName") ? o.getString("fileName") : fileName(im.url);
            im.username = o.getString("username");
            im.createTime = seedTime(o, "daysAgo", "at", order++);
            images.add(im);
            seen("image", im.id);
        }
        for (JSONObject o : objects(root, "misCodes")) {
            MisRec m = new MisRec();
            m.counterId = o.getIntValue("counterId");
            m.code = o.getString("code");
            m.productId = o.getInteger("productId");
            misCodes.add(m);
        }
        for (JSONObject o : objects(root, "members")) {
            MemberRec m = new MemberRec();
            m.id = o.getIntValue("id");
            m.nickName = o.getString("nickName");
            m.cellPhone = o.getString("cellPhone");
            members.put(m.id, m);
        }
        for (JSONObject o : objects(root, "orders")) {
            OrderRec r = new OrderRec();
            r.id = o.getString("id");
            r.counterId = o.getIntValue("counterId");
            r.storeId = storeOf(r.counterId);
            r.memberId = o.getIntValue("memberId");
            r.state = o.getString("state");
            r.createTime = seedTime(o, "daysAgo", "at", order++);
            if (o.containsKey("endDaysAgo")) {
                r.endTime = Math.max(r.createTime, seedTime(o.getIntValue("endDaysAgo"), o.getString("endAt"), order++));
            }
            r.needPay = o.getBooleanValue("needPay");
            r.receiveMethod = o.getIntValue("receiveMethod");
            r.deliveryAddress = o.getJSONObject("deliveryAddress");
            for (JSONObject po : objects(o, "preferentials")) {
                PreferentialRec pr = new PreferentialRec();
                pr.id = po.getLongValue("id");
                pr.type = po.getIntValue("type");
                pr.amount = money(po, "amount");
                r.preferentials.add(pr);
            }
            for (JSONObject io : objects(o, "items")) {
                OrderItemRec it = new OrderItemRec();
                it.id = io.getLongValue("id");
                it.activityProductId = io.getLongValue("activityProductId");
                it.skuId = io.getIntValue("skuId");
                it.quantity = io.getIntValue("quantity");
                it.price = money(io, "price");
                it.productMisNo = io.getString("productMisNo");
                it.onShelfType = io.getIntValue("onShelfType");
                r.items.add(it);
            }
            r.verifiedBy = o.getInteger("verifiedBy");
            r.tranNo = o.getString("tranNo");
            if (r.tranNo != null) {
                r.misTransId = nextId("misTrans");
            }
            r.totalAmount = o.containsKey("totalAmount") ? money(o, "totalAmount") : total(r);
            orders.put(r.id, r);
        }
        for (JSONObject o : objects(root, "fittings")) {
            FittingRec f = new FittingRec();
            f.id = o.getLongValue("id");
            f.memberId = o.getIntValue("memberId");
            f.activityProductId = o.getLongValue("activityProductId");
            ActivityProductRec ap = activityProducts.get(f.activityProductId);
            f.counterId = o.containsKey("counterId") ? o.getIntValue("counterId") : ap == null ? 0 : ap.counterId;
            f.skuId = o.getIntValue("skuId");
            f.createTime = seedTime(o, "daysAgo", "at", order++);
            f.soldQty = o.getLongValue("soldQty");
            fittings.put(f.id, f);
        }
        for (JSONObject o : objects(root, "coupons")) {
            CouponRec cp = new CouponRec();
            cp.id = o.getLongValue("id");
            cp.fittingId = o.getLong("fittingId");
            cp.counterId = o.getIntValue("counterId");
            cp.activityProductId = o.getLong("activityProductId");
            cp.type = o.getIntValue("type");
            cp.rule = o.getBigDecimal("rule");
            cp.value = o.getBigDecimal("value");
            cp.createTime = seedTime(o, "daysAgo", "at", order++);
            cp.startTime = startOf(dayOf(cp.createTime));
            cp.endTime = startOf(dayOf(cp.createTime).plusDays(o.getIntValue("validDays") + 1)) - 1000L;
            cp.creater = o.getString("creater");
            cp.dataSource = o.getIntValue("dataSource");
            cp.claimed = o.getBooleanValue("claimed");
            if (o.containsKey("usedDaysAgo")) {
                cp.usedTime = Math.max(cp.createTime, seedTime(o.getIntValue("usedDaysAgo"), o.getString("usedAt"), order++));
            }
            ActivityProductRec ap = cp.activityProductId == null ? null : activityProducts.get(cp.activityProductId);
            ProductRec p = ap == null ? null : products.get(ap.productId);
            cp.barcode = p == null ? null : p.barcode;
            coupons.add(cp);
            seen("coupon", cp.id);
        }
        for (JSONObject o : objects(root, "receipts")) {
            ReceiptRec r = new ReceiptRec();
            r.id = o.getIntValue("id");
            r.counterId = o.getIntValue("counterId");
            r.storeId = storeOf(r.counterId);
            r.state = o.getIntValue("state");
            r.receiptNo = o.getString("receiptNo");
            r.createTime = seedTime(o, "daysAgo", "at", order++);
            for (JSONObject io : objects(o, "items")) {
                r.items.add(receiptItem(io.getLongValue("activityProductId"), io.getIntValue("skuId"),
                        io.getIntValue("quantity"), money(io, "price")));
            }
            r.totalAmount = total(r.items);
            receipts.put(r.id, r);
            seen("receipt", r.id);
        }
        for (JSONObject o : objects(root, "visits")) {
            int counterId = o.getIntValue("counterId");
            JSONArray uv = o.getJSONArray("uv");
            JSONArray pv = o.getJSONArray("pv");
            Map<LocalDate, int[]> byDay = visits.computeIfAbsent(counterId, k -> new HashMap<>());
            int days = Math.max(uv == null ? 0 : uv.size(), pv == null ? 0 : pv.size());
            for (int i = 0; i < days; i++) {
                int u = uv != null && i < uv.size() ? uv.getIntValue(i) : 0;
                int p = pv != null && i < pv.size() ? pv.getIntValue(i) : 0;
                byDay.put(today().minusDays(i), new int[] {u, p});
            }
        }
        // products without sale attributes that sit on a counter get their default SKU
        for (ActivityProductRec ap : activityProducts.values()) {
            ProductRec p = products.get(ap.productId);
            if (p != null && ap.skus.isEmpty()) {
                CategoryRec cat = categories.get(p.categoryId);
                if (cat != null && attributesOf(cat.code).isEmpty()) {
                    SkuRec d = defaultSku(p);
                    ActSkuRec as = new ActSkuRec();
                    as.skuId = d.id;
                    as.state = 1;
                    ap.skus.put(d.id, as);
                }
            }
        }
    }

    /** Items × prices, plus shipping (types 1 and 5), minus discounts (types 3 and 4). */
    static BigDecimal total(OrderRec r) {
        BigDecimal sum = BigDecimal.ZERO;
        for (OrderItemRec it : r.items) {
            sum = sum.add(it.price.multiply(BigDecimal.valueOf(it.quantity)));
        }
        for (PreferentialRec p : r.preferentials) {
            if (p.type == 1 || p.type == 5) {
                sum = sum.add(p.amount);
            } else {
                sum = sum.subtract(p.amount);
            }
        }
        return sum.max(BigDecimal.ZERO).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** A receipt's amount: its lines' prices × quantities. */
    static BigDecimal total(List<ReceiptItemRec> items) {
        BigDecimal sum = BigDecimal.ZERO;
        for (ReceiptItemRec it : items) {
            sum = sum.add(it.price.multiply(BigDecimal.valueOf(it.quantity)));
        }
        return sum.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** A receipt line filled from the counter product; price null = the counter product's selling price. */
    ReceiptItemRec receiptItem(long activityProductId, int skuId, int quantity, BigDecimal price) {
        ReceiptItemRec it = new ReceiptItemRec();
        it.activityProductId = activityProductId;
        it.skuId = skuId;
        it.quantity = quantity;
        ActivityProductRec ap = activityProducts.get(activityProductId);
        ProductRec p = ap == null ? null : products.get(ap.productId);
        SkuRec sku = skus.get(skuId);
        it.productId = p == null ? 0 : p.id;
        it.productName = ap == null ? null : displayName(ap);
        it.skuAttr = sku == null ? "" : attrText(sku.attrs, "：", "；");
        it.originalPrice = p == null ? null : p.price;
        it.price = price != null ? price : ap == null ? BigDecimal.ZERO : sellingPrice(ap);
        it.barcode = sku != null && sku.barcode != null ? sku.barcode : p == null ? null : p.barcode;
        return it;
    }

    /** The listing title if one was saved, else the product's name. */
    String displayName(ActivityProductRec ap) {
        if (ap.listingName != null && !ap.listingName.isEmpty()) {
            return ap.listingName;
        }
        ProductRec p = products.get(ap.productId);
        return p == null ? "" : p.name;
    }

    /** The tgou price if set and positive, else the tag price. */
    BigDecimal sellingPrice(ActivityProductRec ap) {
        if (ap.soldPrice != null && ap.soldPrice.signum() > 0) {
            return ap.soldPrice;
        }
        ProductRec p = products.get(ap.productId);
        return p == null ? BigDecimal.ZERO : p.price;
    }

    static String attrText(Map<String, String> attrs, String nameSep, String pairSep) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            if (sb.length() > 0) {
                sb.append(pairSep);
            }
            sb.append(e.getKey()).append(nameSep).append(e.getValue());
        }
        return sb.toString();
    }

    static String fileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private static List<JSONObject> objects(JSONObject parent, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = parent == null ? null : parent.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }
}
