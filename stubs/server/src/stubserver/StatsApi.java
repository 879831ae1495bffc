package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Db.ActivityProductRec;
import stubserver.Db.BrandRec;
import stubserver.Db.CounterRec;
import stubserver.Db.CouponRec;
import stubserver.Db.OrderRec;
import stubserver.Db.SellerRec;

/**
 * Statistics, the yesterday/today rankings, and the counter's own page (notice, image).
 */
final class StatsApi {

    private StatsApi() {
    }

    static void register(Map<String, Reply.Handler> routes) {
        routes.put("/airapi/statisticData", StatsApi::statistics);
        routes.put("/airapi/yesterdayData", (db, p) -> report(db, p, Db.today().minusDays(1)));
        routes.put("/airapi/homePageData", (db, p) -> report(db, p, Db.today()));
        routes.put("/counter/info", StatsApi::counterInfo);
        routes.put("/counter/upd", StatsApi::updateCounter);
        routes.put("/counter/queryCounterImage", StatsApi::counterImage);
        routes.put("/counter/updCounterImage", StatsApi::updateCounterImage);
    }

    /** The figures of one counter over [from, to). */
    static final class Figures {
        long uv;
        long pv;
        long orderCount;
        BigDecimal orderAmount = BigDecimal.ZERO;
        long verifyCount;
        BigDecimal verifyAmount = BigDecimal.ZERO;
        long onlineProduct;
        long sellingProduct;
        long pushCount;
        long getCount;
        long pushCountVerify;
        long getCountVerify;
    }

    static Figures figures(Db db, int counterId, long from, long to) {
        Figures f = new Figures();
        Map<LocalDate, int[]> visits = db.visits.get(counterId);
        if (visits != null) {
            for (Map.Entry<LocalDate, int[]> e : visits.entrySet()) {
                long day = Db.startOf(e.getKey());
                if (day >= from && day < to) {
                    f.uv += e.getValue()[0];
                    f.pv += e.getValue()[1];
                }
            }
        }
        for (OrderRec r : db.orders.values()) {
            if (r.counterId != counterId) {
                continue;
            }
            if (r.createTime >= from && r.createTime < to && !"Canceled".equals(r.state)) {
                f.orderCount++;
                f.orderAmount = f.orderAmount.add(r.totalAmount);
            }
            if (Db.DONE_ORDER_STATES.contains(r.state) && r.endTime >= from && r.endTime < to) {
                f.verifyCount++;
                f.verifyAmount = f.verifyAmount.add(r.totalAmount);
            }
        }
        // As StatisticExplainAct explains them: 在售商品数 = products on shelf, 新增商品数 = put on shelf in the period.
        for (ActivityProductRec ap : db.activityProducts.values()) {
            if (ap.counterId == counterId && "onshelf".equals(ap.state)) {
                f.sellingProduct++;
                if (ap.onshelfTime != null && ap.onshelfTime >= from && ap.onshelfTime < to) {
                    f.onlineProduct++;
                }
            }
        }
        for (CouponRec cp : db.coupons) {
            if (cp.counterId != counterId) {
                continue;
            }
            boolean pushed = cp.dataSource == 3;
            if (cp.createTime >= from && cp.createTime < to) {
                if (pushed) {
                    f.pushCount++;
                } else {
                    f.getCount++;
                }
            }
            if (cp.usedTime != null && cp.usedTime >= from && cp.usedTime < to) {
                if (pushed) {
                    f.pushCountVerify++;
                } else {
                    f.getCountVerify++;
                }
            }
        }
        return f;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * #31: counterId + timeType: dd = yesterday, iw = this week (Monday until yesterday), mm = this month (the 1st
     * until yesterday), as StatisticExplainAct explains them. data = [one row of strings].
     */
    static Reply statistics(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        String type = p.text("timeType");
        LocalDate today = Db.today();
        long from;
        long to;
        switch (type) {
            case "dd":
                from = Db.startOf(today.minusDays(1));
                to = Db.startOf(today);
                break;
            case "iw":
                from = Db.startOf(today.with(DayOfWeek.MONDAY));
                to = Db.startOf(today);
                break;
            case "mm":
                from = Db.startOf(today.withDayOfMonth(1));
                to = Db.startOf(today);
                break;
            default:
                throw new Fail("timeType 只能是dd、iw或mm");
        }
        Figures f = figures(db, c.id, from, to);
        JSONObject o = Views.obj();
        o.put("uv", String.valueOf(f.uv));
        o.put("pv", String.valueOf(f.pv));
        o.put("orderCount", String.valueOf(f.orderCount));
        o.put("orderAmount", money(f.orderAmount));
        o.put("verifyCount", String.valueOf(f.verifyCount));
        o.put("verifyAmount", money(f.verifyAmount));
        o.put("onlineProduct", String.valueOf(f.onlineProduct));
        o.put("sellingProduct", String.valueOf(f.sellingProduct));
        o.put("pushgetCount", String.valueOf(f.pushCount + f.getCount));
        o.put("pushCount", String.valueOf(f.pushCount));
        o.put("getCount", String.valueOf(f.getCount));
        o.put("pushgetCountVerify", String.valueOf(f.pushCountVerify + f.getCountVerify));
        o.put("pushCountVerify", String.valueOf(f.pushCountVerify));
        o.put("getCountVerify", String.valueOf(f.getCountVerify));
        JSONArray a = new JSONArray();
        a.add(o);
        return Reply.ok(a);
    }

    private static final String[] REPORT_TYPES = {"uv", "pv", "orderCount", "orderAmount", "sellingProduct"};

    private static BigDecimal metric(Figures f, String type) {
        switch (type) {
            case "uv":
                return BigDecimal.valueOf(f.uv);
            case "pv":
                return BigDecimal.valueOf(f.pv);
            case "orderCount":
                return BigDecimal.valueOf(f.orderCount);
            case "orderAmount":
                return f.orderAmount;
            default:
                return BigDecimal.valueOf(f.sellingProduct);
        }
    }

    private static String number(BigDecimal v, String type) {
        if ("orderAmount".equals(type)) {
            return money(v);
        }
        BigDecimal s = v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0).toPlainString() : s.toPlainString();
    }

    private static int rank(Map<Integer, Figures> peers, int counterId, String type) {
        BigDecimal mine = metric(peers.get(counterId), type);
        int rank = 1;
        for (Figures f : peers.values()) {
            if (metric(f, type).compareTo(mine) > 0) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * #32 (day = yesterday) and the contract's homePageData (day = today): the counter's five figures of that day
     * ranked among the counters of its category (rankChange against the day before).
     */
    static Reply report(Db db, Params p, LocalDate day) {
        CounterRec c = Api.counter(db, p, "counterId");
        boolean hasCategory = c.categoryName != null && !c.categoryName.isEmpty();
        List<CounterRec> peerList = new ArrayList<>();
        for (CounterRec other : db.counters.values()) {
            if (other.id == c.id || hasCategory && c.categoryName.equals(other.categoryName)) {
                peerList.add(other);
            }
        }
        long from = Db.startOf(day);
        long to = day.equals(Db.today()) ? Db.now() + 1 : Db.startOf(day.plusDays(1));
        Map<Integer, Figures> now = new LinkedHashMap<>();
        Map<Integer, Figures> before = new LinkedHashMap<>();
        for (CounterRec peer : peerList) {
            now.put(peer.id, figures(db, peer.id, from, to));
            before.put(peer.id, figures(db, peer.id, Db.startOf(day.minusDays(1)), from));
        }
        int n = peerList.size();
        JSONArray details = new JSONArray();
        for (String type : REPORT_TYPES) {
            BigDecimal mine = metric(now.get(c.id), type);
            BigDecimal sum = BigDecimal.ZERO;
            BigDecimal first = null;
            CounterRec firstCounter = null;
            int lower = 0;
            for (CounterRec peer : peerList) {
                BigDecimal v = metric(now.get(peer.id), type);
                sum = sum.add(v);
                if (first == null || v.compareTo(first) > 0) {
                    first = v;
                    firstCounter = peer;
                }
                if (v.compareTo(mine) < 0) {
                    lower++;
                }
            }
            int rank = rank(now, c.id, type);
            int prevRank = rank(before, c.id, type);
            JSONObject o = Views.obj();
            o.put("type", type);
            o.put("my", number(mine, type));
            o.put("rank", String.valueOf(rank));
            o.put("rankChange", prevRank - rank);
            o.put("first", number(first, type));
            o.put("firstCounter", firstCounter.name);
            o.put("firstCounterId", String.valueOf(firstCounter.id));
            o.put("avg", number(sum.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP), type));
            o.put("beat", n > 1 ? BigDecimal.valueOf(lower).divide(BigDecimal.valueOf(n - 1), 4, RoundingMode.DOWN)
                    : BigDecimal.ZERO);
            details.add(o);
        }
        JSONObject data = Views.obj();
        data.put("categoryName", hasCategory ? c.categoryName : "");
        data.put("hasCategory", hasCategory);
        data.put("counterCount", String.valueOf(n));
        data.put("details", details);
        return Reply.ok(data);
    }

    /** #33 */
    static Reply counterInfo(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        return Reply.ok(Views.counterInfo(db, c));
    }

    /** A seller named as creator may change only his own counter's {@code what}. */
    private static void checkOwnCounter(Db db, Params p, CounterRec c, String what) {
        SellerRec s = Api.creator(db, p);
        if (s != null && s.counterId != c.id) {
            throw new Fail("无权修改其他专柜的" + what);
        }
    }

    /** Width of a notice as CounterNoticeAct counts it: a char above 255 counts 2, others 1. */
    static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += s.charAt(i) <= 255 ? 1 : 2;
        }
        return w;
    }

    /**
     * #30: id (counter), brandStr, announcement (absent = cleared, at most 80 bytes counting a CJK character as 2),
     * misCode and name (changed when sent).
     */
    static Reply updateCounter(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "id");
        checkOwnCounter(db, p, c, "公告");
        for (String brand : p.list("brandStr")) {
            int id;
            try {
                id = Integer.parseInt(brand);
            } catch (NumberFormatException e) {
                throw new Fail("品牌id无效：" + brand);
            }
            BrandRec b = db.brands.get(id);
            if (b == null || !c.brandIds.contains(id)) {
                throw new Fail("品牌不属于本专柜：" + brand);
            }
        }
        String notice = p.text("announcement");
        if (width(notice) > 80) {
            throw new Fail("公告不能超过40个汉字");
        }
        for (int i = 0; i < notice.length(); ) {
            int cp = notice.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp)) {
                throw new Fail("公告不能包含表情符号");
            }
            i += Character.charCount(cp);
        }
        c.announcement = notice;
        if (p.has("misCode")) {
            c.misCode = p.text("misCode");
        }
        if (p.has("name")) {
            c.name = p.text("name");
        }
        return Reply.done("保存成功");
    }

    /** Contract: the counter's background picture. */
    static Reply counterImage(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        JSONObject o = Views.obj();
        o.put("counterId", c.id);
        o.put("imageUrl", c.imageUrl);
        return Reply.ok(o);
    }

    /** Contract: sets the counter's background picture (an FTP path). */
    static Reply updateCounterImage(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        checkOwnCounter(db, p, c, "背景图");
        c.imageUrl = p.required("imageUrl");
        return Reply.done("保存成功");
    }
}
