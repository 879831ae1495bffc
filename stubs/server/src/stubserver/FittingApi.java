package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Db.ActivityProductRec;
import stubserver.Db.CounterRec;
import stubserver.Db.CouponRec;
import stubserver.Db.FittingRec;
import stubserver.Db.MemberRec;
import stubserver.Db.ProductRec;
import stubserver.Db.SellerRec;
import stubserver.Db.SkuRec;

/**
 * Fitting records (customers who tried a product on) and the coupons pushed to them.
 */
final class FittingApi {

    private FittingApi() {
    }

    static void register(Map<String, Reply.Handler> routes) {
        routes.put("/mallProductToFitting/queryFittingRecord", FittingApi::records);
        routes.put("/mallProductToFitting/queryFittingRecordByMember", FittingApi::customers);
        routes.put("/mallProductToFitting/pushCoupon", FittingApi::pushCoupon);
    }

    /** #26: one row per counter product tried on at the counter; sort fittingNum | createTime (latest fitting). */
    static Reply records(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        Map<Long, List<FittingRec>> byProduct = new LinkedHashMap<>();
        for (FittingRec f : db.fittings.values()) {
            if (f.counterId == c.id) {
                byProduct.computeIfAbsent(f.activityProductId, k -> new ArrayList<>()).add(f);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Long, List<FittingRec>> e : byProduct.entrySet()) {
            ActivityProductRec ap = db.activityProducts.get(e.getKey());
            if (ap == null) {
                continue;
            }
            ProductRec pr = db.products.get(ap.productId);
            boolean live = !"deleted".equals(ap.state);
            long latest = 0;
            long sold = 0;
            for (FittingRec f : e.getValue()) {
                latest = Math.max(latest, f.createTime);
                sold += f.soldQty > 0 ? 1 : 0;
            }
            JSONObject o = Views.obj();
            o.put("fkMallActivityProductId", live ? ap.id : null);
            o.put("mallActivityProductName", db.displayName(ap));
            o.put("mallActivityProductState", ap.state);
            o.put("mallActivityProductImgUrl", ap.imageUrl);
            o.put("productName", pr == null ? null : pr.name);
            o.put("barcode", pr == null ? null : pr.barcode);
            o.put("mallPrice", ap.soldPrice);
            o.put("originalPrice", pr == null ? null : pr.price);
            o.put("fittingNum", e.getValue().size());
            o.put("soldFittingQtys", sold);
            o.put("createTime", latest);
            rows.add(o);
        }
        String sort = p.text("sort");
        boolean asc = "asc".equalsIgnoreCase(p.text("order"));
        Comparator<JSONObject> byTime = Comparator.comparingLong(o -> o.getLongValue("createTime"));
        Comparator<JSONObject> cmp;
        if (sort.isEmpty() || "fittingNum".equals(sort)) {
            cmp = Comparator.comparingInt((JSONObject o) -> o.getIntValue("fittingNum"));
            cmp = (asc ? cmp : cmp.reversed()).thenComparing(byTime.reversed());
        } else if ("createTime".equals(sort)) {
            cmp = asc ? byTime : byTime.reversed();
        } else {
            throw new Fail("不支持的排序字段：" + sort);
        }
        rows.sort(cmp);
        JSONArray a = new JSONArray();
        a.addAll(Api.slice(rows, p.intOr("startNum", 0), p.intOr("pageCount", 20)));
        return Reply.ok(a);
    }

    private static CouponRec latestCoupon(Db db, long fittingId) {
        CouponRec best = null;
        for (CouponRec cp : db.coupons) {
            if (cp.fittingId != null && cp.fittingId == fittingId && (best == null || cp.createTime >= best.createTime)) {
                best = cp;
            }
        }
        return best;
    }

    /** #27: the customers who tried the counter product on, with their latest coupon. */
    static Reply customers(Db db, Params p) {
        CounterRec c = Api.counter(db, p, "counterId");
        long apId = p.requiredLong("mallActivityProductId");
        ActivityProductRec ap = db.activityProducts.get(apId);
        if (ap == null || ap.counterId != c.id) {
            throw new Fail("该商品不属于本专柜：" + apId);
        }
        List<FittingRec> list = new ArrayList<>();
        for (FittingRec f : db.fittings.values()) {
            if (f.activityProductId == apId) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        JSONArray a = new JSONArray();
        for (FittingRec f : list) {
            MemberRec m = db.members.get(f.memberId);
            SkuRec s = db.skus.get(f.skuId);
            JSONObject o = Views.obj();
            o.put("id", f.id);
            o.put("nickName", m == null ? null : m.nickName);
            o.put("cellPhone", m == null ? null : m.cellPhone);
            o.put("createTime", f.createTime);
            o.put("soldFittingQty", f.soldQty);
            o.put("skuAttributeStr", s == null || s.attrs.isEmpty() ? null : Db.attrText(s.attrs, "：", "；"));
            CouponRec cp = latestCoupon(db, f.id);
            if (cp != null) {
                o.put("couponType", cp.type);
                o.put("rule", Views.plain(cp.rule));
                o.put("value", Views.plain(cp.value));
                o.put("endTime", cp.endTime);
            } else {
                o.put("couponType", 0);
            }
            a.add(o);
        }
        return Reply.ok(a);
    }

    /**
     * #28: fittingIdList + couponStr {type, rule, value, startTime, endTime, creater, barcode, dataSource}.
     * One coupon per selected fitting; customers who bought cannot get one.
     */
    static Reply pushCoupon(Db db, Params p) {
        Set<Long> ids = p.longSet("fittingIdList");
        if (ids.isEmpty()) {
            throw new Fail("请选择要发券的顾客");
        }
        JSONObject coupon = p.jsonObject("couponStr");
        String creater = coupon.getString("creater");
        SellerRec seller = creater == null ? null : db.sellerByName(creater);
        if (seller == null) {
            throw new Fail("发券人不存在：" + creater);
        }
        List<FittingRec> fittings = new ArrayList<>();
        for (long id : ids) {
            FittingRec f = db.fittings.get(id);
            if (f == null) {
                throw new Fail("试衣记录不存在：" + id);
            }
            if (f.counterId != seller.counterId) {
                throw new Fail("试衣记录不属于本专柜：" + id);
            }
            if (f.soldQty > 0) {
                MemberRec m = db.members.get(f.memberId);
                throw new Fail("顾客" + (m == null ? "" : m.nickName != null ? m.nickName : m.cellPhone) + "已购买，不能发券");
            }
            fittings.add(f);
        }
        int type = coupon.getIntValue("type");
        BigDecimal rule = coupon.getBigDecimal("rule");
        BigDecimal value = coupon.getBigDecimal("value");
        if (value == null) {
            throw new Fail("请输入优惠金额");
        }
        switch (type) {
            case 1:
                if (value.stripTrailingZeros().scale() > 0 || value.signum() <= 0) {
                    throw new Fail("抵用券金额必须是正整数");
                }
                for (FittingRec f : fittings) {
                    ActivityProductRec ap = db.activityProducts.get(f.activityProductId);
                    BigDecimal price = ap == null ? null : db.sellingPrice(ap);
                    if (price != null && value.compareTo(price) >= 0) {
                        throw new Fail("抵用金额必须小于商品价格" + Views.plain(price));
                    }
                }
                rule = null;
                break;
            case 2:
                if (value.signum() <= 0 || value.compareTo(BigDecimal.TEN) > 0 || value.stripTrailingZeros().scale() > 1) {
                    throw new Fail("折扣必须大于0且不超过10，最多一位小数");
                }
                rule = null;
                break;
            case 3:
                if (rule == null) {
                    throw new Fail("请输入满减条件");
                }
                if (rule.stripTrailingZeros().scale() > 0 || value.stripTrailingZeros().scale() > 0) {
                    throw new Fail("满减金额必须是整数");
                }
                if (!(rule.compareTo(value) > 0 && value.signum() > 0)) {
                    throw new Fail("满减条件必须大于减免金额，且减免金额大于0");
                }
                break;
            default:
                throw new Fail("优惠券类型错误：" + type);
        }
        Long start = coupon.getLong("startTime");
        Long end = coupon.getLong("endTime");
        if (start == null || end == null) {
            throw new Fail("请选择有效期");
        }
        if (start > end) {
            throw new Fail("开始日期不能晚于结束日期");
        }
        long now = Db.now();
        if (end < now) {
            throw new Fail("结束日期不能早于今天");
        }
        for (FittingRec f : fittings) {
            CouponRec cp = new CouponRec();
            cp.id = db.nextId("coupon");
            cp.fittingId = f.id;
            cp.counterId = f.counterId;
            cp.activityProductId = f.activityProductId;
            cp.type = type;
            cp.rule = rule;
            cp.value = value;
            cp.startTime = start;
            cp.endTime = end;
            cp.creater = seller.username;
            cp.barcode = coupon.getString("barcode");
            cp.dataSource = coupon.containsKey("dataSource") ? coupon.getIntValue("dataSource") : 3;
            cp.createTime = now;
            db.coupons.add(cp);
        }
        return Reply.done("发券成功，共" + fittings.size() + "位顾客");
    }
}
