package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Db.ActSkuRec;
import stubserver.Db.ActivityProductRec;
import stubserver.Db.BindingRec;
import stubserver.Db.CounterRec;
import stubserver.Db.ImageRec;
import stubserver.Db.ProductRec;
import stubserver.Db.SkuRec;
import stubserver.Db.StockMove;

/**
 * Counter products (mallActivityProduct): binding a product to a counter with its SKU stock, prices and photos,
 * the lists, the state counts and the state changes.
 */
final class CounterProductApi {

    private CounterProductApi() {
    }

    static final List<String> STATES = List.of("offline", "draft", "pending", "personPending", "storePending",
            "rejected", "onshelf", "offshelf");

    static void register(Map<String, Reply.Handler> routes) {
        routes.put("/productSku/saveOrUpdSkuQty", CounterProductApi::saveSkuQty);
        routes.put("/mallActivityProduct/updQuickMallProduct", CounterProductApi::updateQuick);
        routes.put("/mallActivityProduct/queryCounterProduct", CounterProductApi::counterProducts);
        routes.put("/mallActivityProduct/query", CounterProductApi::tgouProducts);
        routes.put("/mallActivityProduct/queryCount", CounterProductApi::stateCounts);
        routes.put("/mallActivityProduct/setOffShelf", setState("offshelf", Set.of("onshelf")));
        routes.put("/mallActivityProduct/setOnShelf", setState("onshelf", Set.of("offshelf", "pending", "personPending", "storePending")));
        routes.put("/mallActivityProduct/setDraft", setState("draft", Set.of("offline", "rejected", "offshelf")));
        routes.put("/mallActivityProduct/setStorePending", setState("storePending", Set.of("draft", "rejected", "offshelf", "pending", "personPending")));
        routes.put("/mallActivityProduct/setReject", setState("rejected", Set.of("pending", "personPending", "storePending")));
        routes.put("/mallActivityProduct/setDeleted", setState("deleted", Set.of("draft", "rejected", "offshelf", "offline")));
        routes.put("/mallActivitySku/validateSku", CounterProductApi::validateSku);
        routes.put("/mallActivityProduct/querySku", CounterProductApi::counterSkus);
        routes.put("/productSku/saveOrUpdSkuState", CounterProductApi::saveSkuState);
    }

    static String stateName(String state) {
        switch (state) {
            case "offline":
                return "仅专柜在售";
            case "draft":
                return "草稿";
            case "pending":
            case "personPending":
                return "待审核";
            case "storePending":
                return "门店审核中";
            case "rejected":
                return "审核未通过";
            case "onshelf":
                return "已上架";
            case "offshelf":
                return "已下架";
            case "deleted":
                return "已删除";
            default:
                return state;
        }
    }

    // ---------------------------------------------------------------- qty lists

    /** One element of qtyList: keys id|skuId, qty, changedQty, state, stockType, barcode (all optional but the id). */
    private static final class QtyItem {
        Integer skuId;
        Integer qty;
        Integer changedQty;
        Integer state;
        String stockType;
    }

    private static List<QtyItem> qtyItems(JSONObject json) {
        JSONArray list = json.getJSONArray("qtyList");
        List<QtyItem> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            Object e = list.get(i);
            if (!(e instanceof JSONObject)) {
                throw new Fail("qtyList的元素必须是对象");
            }
            JSONObject o = (JSONObject) e;
            QtyItem q = new QtyItem();
            q.skuId = o.containsKey("skuId") ? o.getInteger("skuId") : o.getInteger("id");
            q.qty = o.getInteger("qty");
            q.changedQty = o.getInteger("changedQty");
            q.state = o.getInteger("state");
            q.stockType = o.getString("stockType");
            out.add(q);
        }
        return out;
    }

    /**
     * Applies qty items to a counter product: new qty = qty (or the stored qty when absent) + changedQty;
     * id 0/absent means the product's default SKU. Checks everything before changing anything.
     */
    private static void applyQty(Db db, ActivityProductRec ap, ProductRec product, List<QtyItem> items, String operator) {
        Map<Integer, int[]> planned = new LinkedHashMap<>();
        for (QtyItem q : items) {
            SkuRec sku;
            if (q.skuId == null || q.skuId == 0) {
                sku = db.defaultSku(product);
            } else {
                sku = db.skus.get(q.skuId);
                if (sku == null || sku.productId != product.id) {
                    throw new Fail("SKU不属于该商品：" + q.skuId);
                }
            }
            ActSkuRec current = ap.skus.get(sku.id);
            int base = q.qty != null ? q.qty : current == null ? 0 : current.qty;
            int qty = base + (q.changedQty == null ? 0 : q.changedQty);
            if (qty < 0) {
                throw new Fail("库存不能小于0：" + Db.attrText(sku.attrs, ":", " "));
            }
            int state = q.state != null ? q.state : current == null ? 1 : current.state;
            if (state != 0 && state != 1) {
                throw new Fail("SKU状态只能是0或1");
            }
            planned.put(sku.id, new int[] {qty, state});
        }
        for (Map.Entry<Integer, int[]> e : planned.entrySet()) {
            ActSkuRec as = ap.skus.get(e.getKey());
            int before = as == null ? 0 : as.qty;
            if (as == null) {
                as = new ActSkuRec();
                as.skuId = e.getKey();
                ap.skus.put(as.skuId, as);
            }
            as.qty = e.getValue()[0];
            as.state = e.getValue()[1];
            if (as.qty != before) {
                StockMove m = new StockMove();
                m.activityProductId = ap.id;
                m.skuId = as.skuId;
                m.delta = as.qty - before;
                m.operator = operator;
                m.time = Db.now();
                for (QtyItem q : items) {
                    if (q.skuId != null && q.skuId == as.skuId) {
                        m.stockType = q.stockType;
                    }
                }
                db.stockMoves.add(m);
            }
        }
        ap.modifyTime = Db.now();
    }

    /** Whether at least one of the counter product's SKUs is on sale (state 1). */
    static boolean hasOnSale(ActivityProductRec ap) {
        for (ActSkuRec as : ap.skus.values()) {
            if (as.state == 1) {
                return true;
            }
        }
        return false;
    }

    /** Whether any of the SKUs has sale attributes (else the product has only its default SKU). */
    private static boolean withSaleAttrs(List<SkuRec> skus) {
        boolean withAttrs = false;
        for (SkuRec s : skus) {
            withAttrs |= !s.attrs.isEmpty();
        }
        return withAttrs;
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * #14: productSkuQtyJson {productId, counterId, storeId, qtyList}: binds the product to the counter
     * (state offline, or reuses the live counter product) and saves the SKU quantities. data = the counter product id.
     */
    static Reply saveSkuQty(Db db, Params p) {
        JSONObject json = p.jsonObject("productSkuQtyJson");
        int productId = json.getIntValue("productId");
        ProductRec product = db.products.get(productId);
        if (product == null) {
            throw new Fail("商品不存在：" + json.getString("productId"));
        }
        int counterId = json.getIntValue("counterId");
        CounterRec counter = db.counters.get(counterId);
        if (counter == null) {
            throw new Fail("专柜不存在：" + json.getString("counterId"));
        }
        if (json.containsKey("storeId") && json.getIntValue("storeId") != counter.storeId) {
            throw new Fail("专柜不属于该门店");
        }
        if (!counter.brandIds.contains(product.brandId)) {
            throw new Fail("该商品的品牌不在本专柜经营范围内");
        }
        List<QtyItem> items = qtyItems(json);
        boolean withAttrs = withSaleAttrs(db.skusOf(productId));
        if (withAttrs && items.isEmpty()) {
            throw new Fail("请添加SKU");
        }
        if (withAttrs) {
            boolean onSale = false;
            for (QtyItem q : items) {
                onSale |= q.state == null || q.state == 1;
            }
            if (!onSale) {
                throw new Fail("至少需要一个在售的SKU");
            }
        }
        ActivityProductRec ap = db.activityProductOf(productId, counterId);
        boolean created = ap == null;
        if (ap != null && Db.REVIEW_STATES.contains(ap.state)) {
            throw new Fail("该商品正在审核中，不能修改SKU");
        }
        if (created) {
            ap = new ActivityProductRec();
            ap.id = db.nextId("activityProduct");
            ap.productId = productId;
            ap.counterId = counterId;
            ap.storeId = counter.storeId;
            ap.state = "offline";
            ap.createTime = Db.now();
            ap.creator = p.text("creator");
        }
        if (items.isEmpty()) {
            QtyItem q = new QtyItem();
            q.qty = created ? 0 : null;
            items.add(q);
        }
        applyQty(db, ap, product, items, p.text("creator"));
        if (created) {
            db.activityProducts.put(ap.id, ap);
        }
        return Reply.ok(ap.id, created ? "商品已添加到专柜" : "库存已更新");
    }

    /**
     * #15: mallActivityProductId, storeId, counterId, price, imageUrl: sets the selling price and the photo;
     * the photo also goes into the product's image library.
     */
    static Reply updateQuick(Db db, Params p) {
        ActivityProductRec ap = Api.ownProduct(db, p.requiredLong("mallActivityProductId"), p.intOrNull("storeId"),
                p.intOrNull("counterId"));
        BigDecimal price = Api.checkPrice(p.decimalOrNull("price"), "价格");
        if (Db.REVIEW_STATES.contains(ap.state) && (ap.soldPrice == null || ap.soldPrice.compareTo(price) != 0)) {
            throw new Fail("该商品正在审核中，不能修改价格");
        }
        ap.soldPrice = price;
        String imageUrl = p.text("imageUrl");
        if (!imageUrl.isEmpty()) {
            ap.imageUrl = imageUrl;
            addToLibrary(db, ap.productId, imageUrl, p.text("creator"));
        }
        ap.modifyTime = Db.now();
        return Reply.done("保存成功");
    }

    static void addToLibrary(Db db, int productId, String url, String username) {
        for (ImageRec im : db.images) {
            if (im.productId == productId && im.url.equals(url)) {
                return;
            }
        }
        ImageRec im = new ImageRec();
        im.id = (int) db.nextId("image");
        im.productId = productId;
        im.url = url;
        im.fileName = Db.fileName(url);
        im.username = username;
        im.createTime = Db.now();
        db.images.add(im);
    }

    /** #16: the counter's products in every state but deleted; queryName searches name and barcode; an empty page has no rows. */
    static Reply counterProducts(Db db, Params p) {
        CounterRec counter = Api.counter(db, p, "counterId");
        String query = p.text("queryName");
        List<ActivityProductRec> list = new ArrayList<>();
        for (ActivityProductRec ap : db.activityProducts.values()) {
            if (ap.counterId != counter.id || "deleted".equals(ap.state)) {
                continue;
            }
            if (!query.isEmpty() && !matches(db, ap, query)) {
                continue;
            }
            list.add(ap);
        }
        Api.sortProducts(list, p.str("sort"), p.str("order"));
        int rows = p.intOr("rows", 20);
        boolean withSkus = !p.has("qtyRequired") || p.bool("qtyRequired");
        JSONArray a = new JSONArray();
        for (ActivityProductRec ap : Api.page(list, p.intOr("page", 1), rows)) {
            a.add(Views.counterProduct(db, ap, withSkus));
        }
        JSONObject data = Views.obj();
        data.put("total", list.size());
        data.put("pageSize", rows);
        if (!a.isEmpty()) {
            data.put("rows", a);
        }
        return Reply.ok(data);
    }

    static boolean matches(Db db, ActivityProductRec ap, String query) {
        ProductRec pr = db.products.get(ap.productId);
        return Api.contains(db.displayName(ap), query) || pr != null && (Api.contains(pr.name, query)
                || Api.contains(pr.barcode, query)) || String.valueOf(ap.id).equals(query);
    }

    /** #17: the tgou products of the given states/stores/counters (never offline or deleted); queryValue searches. */
    static Reply tgouProducts(Db db, Params p) {
        Set<String> states = p.set("stateSet");
        Set<String> stores = p.set("storeIdSet");
        Set<String> counters = p.set("counterIdSet");
        if (!p.has("storeIdSet") && p.has("storeId")) {
            stores = Set.of(p.text("storeId"));
        }
        if (!p.has("counterIdSet") && p.has("counterId")) {
            counters = Set.of(p.text("counterId"));
        }
        if (counters.isEmpty()) {
            throw new Fail("缺少参数 counterIdSet");
        }
        String query = p.text("queryValue");
        List<ActivityProductRec> list = new ArrayList<>();
        for (ActivityProductRec ap : db.activityProducts.values()) {
            if ("offline".equals(ap.state) || "deleted".equals(ap.state)) {
                continue;
            }
            if (!states.isEmpty() && !states.contains(ap.state)) {
                continue;
            }
            if (!stores.isEmpty() && !stores.contains(String.valueOf(ap.storeId))) {
                continue;
            }
            if (!counters.contains(String.valueOf(ap.counterId))) {
                continue;
            }
            if (!query.isEmpty() && !matches(db, ap, query)) {
                continue;
            }
            list.add(ap);
        }
        Api.sortProducts(list, p.str("sort"), p.str("order"));
        JSONArray a = new JSONArray();
        for (ActivityProductRec ap : Api.page(list, p.intOr("page", 1), p.intOr("rows", 20))) {
            a.add(Views.productDetail(db, ap));
        }
        JSONObject data = Views.obj();
        data.put("total", list.size());
        data.put("rows", a);
        return Reply.ok(data);
    }

    /** #18: per state, how many of the counter's products are in it (every state but deleted, zeros included). */
    static Reply stateCounts(Db db, Params p) {
        CounterRec counter = Api.counter(db, p, "counterId");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String s : STATES) {
            counts.put(s, 0);
        }
        for (ActivityProductRec ap : db.activityProducts.values()) {
            if (ap.counterId == counter.id && counts.containsKey(ap.state)) {
                counts.merge(ap.state, 1, Integer::sum);
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject o = Views.obj();
            o.put("state", e.getKey());
            o.put("stateCount", e.getValue());
            a.add(o);
        }
        return Reply.ok(a);
    }

    /**
     * #19/#20 and the contract's unbind: operator, storeId, counterId, mallProductIdSet. All ids are checked
     * before any changes. Going off shelf ends the product's activity bindings; with unbind=true the reply's
     * data lists them ([{fkMallActivityProductId, id}]), otherwise the reply has no data.
     */
    static Reply.Handler setState(String target, Set<String> from) {
        return (db, p) -> {
            Integer storeId = p.intOrNull("storeId");
            Integer counterId = p.intOrNull("counterId");
            if (counterId == null) {
                throw new Fail("缺少参数 counterId");
            }
            Set<Long> ids = p.longSet("mallProductIdSet");
            if (ids.isEmpty()) {
                throw new Fail("请选择商品");
            }
            List<ActivityProductRec> list = new ArrayList<>();
            for (long id : ids) {
                ActivityProductRec ap = Api.ownProduct(db, id, storeId, counterId);
                if (!from.contains(ap.state)) {
                    if ("deleted".equals(target) && (Db.REVIEW_STATES.contains(ap.state) || "onshelf".equals(ap.state))) {
                        throw new Fail("上架或审核中的商品不能删除：" + db.displayName(ap));
                    }
                    throw new Fail("商品「" + db.displayName(ap) + "」当前" + stateName(ap.state) + "，不能改为"
                            + stateName(target));
                }
                if (("onshelf".equals(target) || "storePending".equals(target)) && !hasOnSale(ap)) {
                    throw new Fail("商品「" + db.displayName(ap) + "」没有在售的SKU");
                }
                list.add(ap);
            }
            JSONArray unbound = new JSONArray();
            long now = Db.now();
            for (ActivityProductRec ap : list) {
                ap.state = target;
                ap.modifyTime = now;
                if ("onshelf".equals(target)) {
                    ap.onshelfTime = now;
                }
                if ("offshelf".equals(target) || "deleted".equals(target)) {
                    for (BindingRec b : db.bindingsOf(ap.id)) {
                        unbound.add(Views.binding(b));
                        db.bindings.remove(b);
                    }
                }
            }
            String message = "deleted".equals(target) ? "删除成功" : "操作成功";
            return p.bool("unbind") ? Reply.ok(unbound, message) : Reply.done(message);
        };
    }

    /**
     * #21: the product may be edited/uploaded to tgou: it belongs to the counter, is not under review and
     * has at least one SKU on sale.
     */
    static Reply validateSku(Db db, Params p) {
        ActivityProductRec ap = Api.ownProduct(db, p.requiredLong("mallActivityProductId"), p.intOrNull("storeId"),
                p.intOrNull("counterId"));
        if (Db.REVIEW_STATES.contains(ap.state)) {
            throw new Fail("该商品正在审核中，暂不能编辑");
        }
        if (!hasOnSale(ap)) {
            throw new Fail("该商品没有在售的SKU，请先在SKU管理中上架SKU");
        }
        return Reply.done("校验通过");
    }

    /**
     * #22: the SKUs of a counter product with this counter's qty/state (SKUs of the product not yet at the
     * counter come with qty 0, state 0).
     */
    static Reply counterSkus(Db db, Params p) {
        ActivityProductRec ap = Api.ownProduct(db, p.requiredLong("activityProductId"), p.intOrNull("storeId"),
                p.intOrNull("counterId"));
        List<SkuRec> all = db.skusOf(ap.productId);
        boolean withAttrs = withSaleAttrs(all);
        JSONArray a = new JSONArray();
        for (SkuRec s : all) {
            if (withAttrs && s.attrs.isEmpty()) {
                continue;
            }
            ActSkuRec as = ap.skus.get(s.id);
            if (as == null && s.attrs.isEmpty()) {
                continue;
            }
            a.add(Views.sku(s, as == null ? 0 : as.qty, as == null ? 0 : as.state));
        }
        return Reply.ok(a);
    }

    /**
     * #23: productSkuStateJson {activityProductId, productId, counterId, storeId, qtyList}, unbind. When the save
     * takes every SKU off sale and the product is bound to activities, unbind=false answers the bindings in
     * data.activityProductList and changes nothing; unbind=true ends them and saves. All SKUs off sale make the
     * product offshelf.
     */
    static Reply saveSkuState(Db db, Params p) {
        JSONObject json = p.jsonObject("productSkuStateJson");
        Long id = json.getLong("activityProductId");
        if (id == null) {
            throw new Fail("缺少 activityProductId");
        }
        Integer storeId = json.containsKey("storeId") ? json.getInteger("storeId") : p.intOrNull("storeId");
        Integer counterId = json.containsKey("counterId") ? json.getInteger("counterId") : p.intOrNull("counterId");
        ActivityProductRec ap = Api.ownProduct(db, id, storeId, counterId);
        if (json.containsKey("productId") && json.getIntValue("productId") != ap.productId) {
            throw new Fail("商品与专柜商品不一致");
        }
        if (Db.REVIEW_STATES.contains(ap.state)) {
            throw new Fail("该商品正在审核中，不能修改SKU");
        }
        ProductRec product = db.products.get(ap.productId);
        List<QtyItem> items = qtyItems(json);
        Map<Integer, Integer> finalStates = new LinkedHashMap<>();
        for (ActSkuRec as : ap.skus.values()) {
            finalStates.put(as.skuId, as.state);
        }
        for (QtyItem q : items) {
            int skuId = q.skuId == null || q.skuId == 0 ? db.defaultSku(product).id : q.skuId;
            if (q.state != null) {
                finalStates.put(skuId, q.state);
            } else {
                finalStates.putIfAbsent(skuId, 1);
            }
        }
        boolean allOff = !finalStates.isEmpty() && !finalStates.containsValue(1);
        List<BindingRec> bound = db.bindingsOf(ap.id);
        JSONObject data = Views.obj();
        JSONArray list = new JSONArray();
        if (allOff && !bound.isEmpty() && !p.bool("unbind")) {
            for (BindingRec b : bound) {
                list.add(Views.binding(b));
            }
            data.put("activityProductList", list);
            return Reply.ok(data, "该商品已绑定活动");
        }
        applyQty(db, ap, product, items, p.text("creator"));
        if (allOff) {
            db.bindings.removeAll(bound);
            if (!"offshelf".equals(ap.state)) {
                ap.state = "offshelf";
            }
        }
        data.put("activityProductList", list);
        return Reply.ok(data, "保存成功");
    }
}
