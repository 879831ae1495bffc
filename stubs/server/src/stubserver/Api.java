package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Db.ActivityProductRec;
import stubserver.Db.CounterRec;
import stubserver.Db.SellerRec;

/**
 * Helpers shared by the endpoint classes: ownership checks, paging and sorting.
 */
final class Api {

    private Api() {
    }

    /** Registers every endpoint the app's http classes call. */
    static void registerAll(Map<String, Reply.Handler> routes) {
        AuthApi.register(routes);
        CatalogApi.register(routes);
        CounterProductApi.register(routes);
        ListingApi.register(routes);
        OrderApi.register(routes);
        FittingApi.register(routes);
        StatsApi.register(routes);
    }

    /** The counter named by the parameter (which must be present); the storeId parameter, when sent, must match. */
    static CounterRec counter(Db db, Params p, String key) {
        int id = p.requiredInt(key);
        CounterRec c = db.counters.get(id);
        if (c == null) {
            throw new Fail("专柜不存在：" + id);
        }
        Integer storeId = p.intOrNull("storeId");
        if (storeId != null && storeId != c.storeId) {
            throw new Fail("专柜" + id + "不属于门店" + storeId);
        }
        return c;
    }

    /** A counter product that exists, is not deleted and belongs to the counter (and store, when given). */
    static ActivityProductRec ownProduct(Db db, long id, Integer storeId, Integer counterId) {
        ActivityProductRec ap = db.activityProducts.get(id);
        if (ap == null || "deleted".equals(ap.state)) {
            throw new Fail("商品不存在或已删除：" + id);
        }
        if (counterId != null && ap.counterId != counterId) {
            throw new Fail("该商品不属于本专柜：" + id);
        }
        if (storeId != null && ap.storeId != storeId) {
            throw new Fail("该商品不属于本门店：" + id);
        }
        return ap;
    }

    static SellerRec creator(Db db, Params p) {
        String name = p.text("creator");
        return name.isEmpty() ? null : db.sellerByName(name);
    }

    /** Page (1-based) of rows. */
    static <T> List<T> page(List<T> all, int page, int rows) {
        if (page < 1) {
            page = 1;
        }
        if (rows < 1) {
            rows = 20;
        }
        return slice(all, (page - 1) * rows, rows);
    }

    /** count rows from offset start (0-based). */
    static <T> List<T> slice(List<T> all, int start, int count) {
        if (start < 0) {
            start = 0;
        }
        if (count < 1) {
            count = 10;
        }
        if (start >= all.size()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + count)));
    }

    /**
     * Sorts counter products by a sort expression such as "sold_qty DESC,map.modify_time" (terms: map.modify_time,
     * modify_time, sold_qty, pv, create_time); a term without a direction takes {@code order} (desc when absent).
     */
    static void sortProducts(List<ActivityProductRec> list, String sort, String order) {
        boolean defaultDesc = !"asc".equalsIgnoreCase(order == null ? "" : order.trim());
        Comparator<ActivityProductRec> cmp = null;
        if (sort != null) {
            for (String term : sort.split(",")) {
                String[] parts = term.trim().split("\\s+");
                if (parts.length == 0 || parts[0].isEmpty()) {
                    continue;
                }
                boolean desc = parts.length > 1 ? "desc".equalsIgnoreCase(parts[1]) : defaultDesc;
                String field = parts[0].toLowerCase();
                if (field.startsWith("map.")) {
                    field = field.substring(4);
                }
                Comparator<ActivityProductRec> c;
                switch (field) {
                    case "modify_time":
                    case "modifytime":
                        c = Comparator.comparingLong(ap -> ap.modifyTime);
                        break;
                    case "sold_qty":
                    case "soldqty":
                        c = Comparator.comparingInt(ap -> ap.soldQty);
                        break;
                    case "pv":
                        c = Comparator.comparingInt(ap -> ap.pv);
                        break;
                    case "create_time":
                    case "createtime":
                        c = Comparator.comparingLong(ap -> ap.createTime);
                        break;
                    default:
                        throw new Fail("不支持的排序字段：" + parts[0]);
                }
                if (desc) {
                    c = c.reversed();
                }
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
        }
        Comparator<ActivityProductRec> last = Comparator.comparingLong((ActivityProductRec ap) -> ap.modifyTime).reversed()
                .thenComparing(Comparator.comparingLong((ActivityProductRec ap) -> ap.id).reversed());
        list.sort(cmp == null ? last : cmp.thenComparing(last));
    }

    static boolean contains(String haystack, String needle) {
        return haystack != null && haystack.toLowerCase().contains(needle.toLowerCase());
    }

    /** A price: positive, at most 7 integer digits and 2 decimals. */
    static BigDecimal checkPrice(BigDecimal price, String what) {
        if (price == null) {
            throw new Fail("请输入" + what);
        }
        if (price.signum() <= 0) {
            throw new Fail(what + "必须大于0");
        }
        if (price.stripTrailingZeros().scale() > 2) {
            throw new Fail(what + "最多两位小数");
        }
        if (price.setScale(0, java.math.RoundingMode.DOWN).toPlainString().length() > 7) {
            throw new Fail(what + "整数部分最多7位");
        }
        return price.setScale(2, java.math.RoundingMode.HALF_UP);
    }
}
