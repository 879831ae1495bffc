package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Db.ActSkuRec;
import stubserver.Db.ActivityProductRec;
import stubserver.Db.CounterRec;
import stubserver.Db.MemberRec;
import stubserver.Db.MisRec;
import stubserver.Db.OrderItemRec;
import stubserver.Db.OrderRec;
import stubserver.Db.ReceiptItemRec;
import stubserver.Db.ReceiptRec;
import stubserver.Db.SellerRec;
import stubserver.Db.SkuRec;

/**
 * Tgou orders (lists, search, write-off by MIS number) and the electronic small tickets (receipts).
 */
final class OrderApi {

    private OrderApi() {
    }

    static void register(Map<String, Reply.Handler> routes) {
        routes.put("/privates/seller/tgouOrder/query/verifying", OrderApi::ordersByTab);
        routes.put("/privates/seller/tgouOrder/query/air/order", OrderApi::searchOrders);
        routes.put("/privates/seller/tgouOrder/air/verify", OrderApi::verify);
        routes.put("/receiptOrder/queryReceiptOrder", OrderApi::receipts);
        routes.put("/listing/addReceiptOrder", OrderApi::addReceipt);
    }

    /** 0 = undone, 1 = done, 2 = closed. */
    static int tab(OrderRec r) {
        if (Db.DONE_ORDER_STATES.contains(r.state)) {
            return 1;
        }
        if (Db.CLOSED_ORDER_STATES.contains(r.state)) {
            return 2;
        }
        return 0;
    }

    private static List<OrderRec> ordersOf(Db db, CounterRec c) {
        List<OrderRec> list = new ArrayList<>();
        for (OrderRec r : db.orders.values()) {
            if (r.counterId == c.id) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    /** #4: the three tab sizes and one page (startNum/pageCount) of the requested tab (verifying 0|1|2). */
    static Reply ordersByTab(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        int verifying = p.intOr("verifying", 0);
        if (verifying < 0 || verifying > 2) {
            throw new Fail("verifying 只能是0、1或2");
        }
        List<List<OrderRec>> tabs = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (OrderRec r : ordersOf(db, c)) {
            tabs.get(tab(r)).add(r);
        }
        String[] names = {"undoneList", "doneList", "closedList"};
        JSONObject data = Views.obj();
        data.put("undoneSize", tabs.get(0).size());
        data.put("doneListSize", tabs.get(1).size());
        data.put("closedListSize", tabs.get(2).size());
        int start = p.intOr("startNum", 0);
        int count = p.intOr("pageCount", 10);
        for (int t = 0; t < 3; t++) {
            JSONArray a = new JSONArray();
            if (t == verifying) {
                for (OrderRec r : Api.slice(tabs.get(t), start, count)) {
                    a.add(Views.order(db, r));
                }
            }
            data.put(names[t], a);
        }
        return Reply.ok(data);
    }

    /** #5: the counter's orders whose id, member phone or member name contains queryValue (all when empty). */
    static Reply searchOrders(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        String q = p.text("queryValue");
        List<OrderRec> found = new ArrayList<>();
        for (OrderRec r : ordersOf(db, c)) {
            MemberRec m = db.members.get(r.memberId);
            if (q.isEmpty() || Api.contains(r.id, q) || m != null && (Api.contains(m.cellPhone, q) || Api.contains(m.nickName, q))) {
                found.add(r);
            }
        }
        JSONArray a = new JSONArray();
        for (OrderRec r : Api.slice(found, p.intOr("startNum", 0), p.intOr("pageCount", 10))) {
            a.add(Views.order(db, r));
        }
        return Reply.ok(a);
    }

    /**
     * #6: writes an undone order off. productJson maps order item id -> MIS number; each number must be one of
     * the counter's MIS codes (and belong to the item's product when the code names one). code 0 = done,
     * 1 = message lists the invalid MIS numbers (comma-separated), -1 = the order cannot be written off.
     */
    static Reply verify(Db db, Params p) {
        String orderId = p.text("orderId");
        OrderRec r = db.orders.get(orderId);
        Integer counterId = p.intOrNull("counterId");
        Integer storeId = p.intOrNull("storeId");
        if (r == null || counterId == null || r.counterId != counterId || storeId != null && r.storeId != storeId) {
            return Reply.of(false, -1, "订单不存在或不属于本专柜");
        }
        if (tab(r) == 1) {
            return Reply.of(false, -1, "该订单已核销，请勿重复操作");
        }
        if (tab(r) == 2) {
            return Reply.of(false, -1, "该订单已关闭，无法核销");
        }
        JSONObject json;
        try {
            json = p.jsonObject("productJson");
        } catch (Fail f) {
            return Reply.of(false, -1, f.getMessage());
        }
        Map<Long, String> mis = new LinkedHashMap<>();
        for (OrderItemRec it : r.items) {
            String given = json.getString(String.valueOf(it.id));
            mis.put(it.id, given != null ? given.trim() : it.productMisNo == null ? "" : it.productMisNo.trim());
        }
        for (String key : json.keySet()) {
            boolean known = false;
            for (OrderItemRec it : r.items) {
                known |= String.valueOf(it.id).equals(key);
            }
            if (!known) {
                return Reply.of(false, -1, "订单中没有该商品：" + key);
            }
        }
        List<String> invalid = new ArrayList<>();
        for (OrderItemRec it : r.items) {
            String code = mis.get(it.id);
            ActivityProductRec ap = db.activityProducts.get(it.activityProductId);
            boolean ok = false;
            for (MisRec m : db.misCodes) {
                if (m.counterId == r.counterId && m.code.equalsIgnoreCase(code)
                        && (m.productId == null || ap != null && m.productId == ap.productId)) {
                    ok = true;
                }
            }
            if (!ok && !invalid.contains(code)) {
                invalid.add(code);
            }
        }
        if (!invalid.isEmpty()) {
            return Reply.of(false, 1, String.join(",", invalid));
        }
        for (OrderItemRec it : r.items) {
            it.productMisNo = mis.get(it.id);
        }
        long now = Db.now();
        r.state = "End";
        r.endTime = now;
        r.verifiedBy = p.intOrNull("sellerId");
        r.misTransId = db.nextId("misTrans");
        r.tranNo = "MT" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", r.misTransId % 10000);
        return Reply.of(true, 0, "核销成功");
    }

    /** [from, to) of a receipt time type: "1" today, "3" this week (from Monday), "2" this month, "" everything. */
    static long[] receiptRange(String timeType) {
        LocalDate today = Db.today();
        switch (timeType) {
            case "1":
                return new long[] {Db.startOf(today), Long.MAX_VALUE};
            case "3":
                return new long[] {Db.startOf(today.with(DayOfWeek.MONDAY)), Long.MAX_VALUE};
            case "2":
                return new long[] {Db.startOf(today.withDayOfMonth(1)), Long.MAX_VALUE};
            case "":
                return new long[] {Long.MIN_VALUE, Long.MAX_VALUE};
            default:
                throw new Fail("timeType 只能是1、2、3或空");
        }
    }

    /** #34: the counter's receipts in the period, newest first, and how many of them were paid (state 1). */
    static Reply receipts(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        long[] range = receiptRange(p.text("timeType"));
        List<ReceiptRec> list = new ArrayList<>();
        int paid = 0;
        for (ReceiptRec r : db.receipts.values()) {
            if (r.counterId == c.id && r.createTime >= range[0] && r.createTime < range[1]) {
                list.add(r);
                if (r.state == 1) {
                    paid++;
                }
            }
        }
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : Integer.compare(b.id, a.id));
        JSONArray rows = new JSONArray();
        for (ReceiptRec r : Api.page(list, p.intOr("page", 1), p.intOr("rows", 20))) {
            rows.add(Views.receipt(r));
        }
        JSONObject page = Views.obj();
        page.put("total", list.size());
        page.put("rows", rows);
        JSONObject data = Views.obj();
        data.put("stateNum", paid);
        data.put("page", page);
        return Reply.ok(data);
    }

    /**
     * Contract: creates a receipt (state 0, awaiting the cashier) from receiptOrderItem, a JSON array of
     * {activityProductId, skuId, quantity, price?}. data = the receipt, with its 16-character receiptNo.
     */
    static Reply addReceipt(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        JSONArray items = p.jsonArray("receiptOrderItem");
        if (items.isEmpty()) {
            throw new Fail("请至少选择一件商品");
        }
        Map<String, Integer> wanted = new LinkedHashMap<>();
        List<ReceiptItemRec> lines = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object e = items.get(i);
            if (!(e instanceof JSONObject)) {
                throw new Fail("receiptOrderItem的元素必须是对象");
            }
            JSONObject o = (JSONObject) e;
            Long apId = o.getLong("activityProductId");
            if (apId == null) {
                throw new Fail("缺少 activityProductId");
            }
            ActivityProductRec ap = Api.ownProduct(db, apId, c.storeId, c.id);
            int skuId = o.getIntValue("skuId");
            if (skuId == 0) {
                if (ap.skus.size() != 1) {
                    throw new Fail("请选择「" + db.displayName(ap) + "」的规格");
                }
                skuId = ap.skus.keySet().iterator().next();
            }
            ActSkuRec as = ap.skus.get(skuId);
            SkuRec sku = db.skus.get(skuId);
            if (as == null || sku == null) {
                throw new Fail("「" + db.displayName(ap) + "」没有该规格：" + skuId);
            }
            int quantity = o.getIntValue("quantity");
            if (quantity < 1) {
                throw new Fail("数量必须大于0");
            }
            if (as.state != 1) {
                throw new Fail("「" + db.displayName(ap) + "」该规格已停售");
            }
            String key = ap.id + "/" + skuId;
            int total = wanted.merge(key, quantity, Integer::sum);
            if (total > as.qty) {
                throw new Fail("「" + db.displayName(ap) + " " + Db.attrText(sku.attrs, ":", " ") + "」库存不足，剩余" + as.qty + "件");
            }
            BigDecimal price = o.getBigDecimal("price");
            if (price != null) {
                price = Api.checkPrice(price, "价格");
            }
            lines.add(db.receiptItem(ap.id, skuId, quantity, price));
        }
        ReceiptRec r = new ReceiptRec();
        r.id = (int) db.nextId("receipt");
        r.storeId = c.storeId;
        r.counterId = c.id;
        r.state = 0;
        r.createTime = Db.now();
        r.receiptNo = new SimpleDateFormat("yyMMddHHmmss").format(new Date(r.createTime)) + String.format("%04d", r.id % 10000);
        SellerRec s = Api.creator(db, p);
        r.creator = s == null ? p.text("creator") : s.username;
        r.totalAmount = Db.total(lines);
        r.items = lines;
        db.receipts.put(r.id, r);
        return Reply.ok(Views.receipt(r), "小票已生成");
    }
}
