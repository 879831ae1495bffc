/*
 * Checks yesterday's ranked report and the statistics tabs. Expectations come from two sources.
 * seedVisits() reads counter 101's visits from stubs/server/data.json, where index 0 is today.
 * fromServer() sends a QueryStatisticHttpReq for the logged-in counter and time type. Persistence
 * is checked by pointing the statistics metadata at DOWN and relaunching: the figures must then
 * come from the database. reportRows() and page() poll until their views hold data, because the
 * requests answer asynchronously.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.StatisticDao;
import com.velmerio.guider.db.model.Statistic;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryStatisticHttpReq;
import com.velmerio.guider.vo.StatisticVo;
import com.velmerio.guider.widget.AnnularProgressBar;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.Test;

/** J5: yesterday's report (ReportAct) and the store statistics (StatisticsAct). */
public class ReportActTest extends AppTestCase {

    /** A URL the stand-in answers with 404. */
    private static final String DOWN = "http://127.0.0.1:8090/images";

    @Test
    public void ranksTheSeededCountersAndOpensTheChampionsPage() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_statistic_data);
        ReportAct report = next(home, ReportAct.class);
        ListView list = reportRows(report);
        assertEquals("在天狗3家女装专柜中进行排名！", text(report, R.id.tv_title));

        // stubs/server/data.json visits of counters 101/102/103: uv yesterday 36/54/34, the day before 28/49/29.
        final View uv = list.getAdapter().getView(0, null, list);
        assertEquals("访客数", text(uv, R.id.tv_type));
        assertEquals("36", text(uv, R.id.tv_my));
        // The average of 36, 54 and 34 is 124/3, which is 41.33 to two places.
        assertEquals("同品类均值41.33", text(uv, R.id.tv_avg));
        // Yesterday's uv order is 54, 36, 34, so counter 101 ranks 2. The day before it was 49,
        // 29, 28, putting 101 third, so it rose by one.
        assertEquals("专柜排名 2", text(uv, R.id.tv_rank));
        assertEquals("上升1个名次 ", text(uv, R.id.tv_rank_change));
        assertEquals("悦澜女装专柜", text(uv, R.id.tv_champion_name));
        assertEquals("访客数：54", text(uv, R.id.tv_champion_value));
        // pv yesterday 125/163/122, the day before 170/156/99.
        View pv = list.getAdapter().getView(1, null, list);
        assertEquals("125", text(pv, R.id.tv_my));
        // Yesterday's pv order is 163, 125, 122, giving rank 2. The day before, 170 led, giving
        // rank 1, so it fell by one.
        assertEquals("下降1个名次 ", text(pv, R.id.tv_rank_change));
        String[] types = {"订单总数", "订单总金额", "在售商品数"};
        // Rows 2 to 4 are matched against types[i - 2].
        for (int i = 2; i < 5; i++) {
            assertEquals(types[i - 2], text(list.getAdapter().getView(i, null, list), R.id.tv_type));
        }
        String amount = text(list.getAdapter().getView(3, null, list), R.id.tv_my);
        // The amount is "￥" with digits and two decimals, and no space or grouping separator.
        assertTrue(amount, amount.matches("￥\\d+\\.\\d\\d"));
        // The ring shows the share of the other counters beaten: 1 of 2.
        waitUntil("the ring to fill", new Check() {
            @Override
            public boolean holds() {
                // Counter 101 beat one of the two other counters, so the ring should reach 50.
                return ((AnnularProgressBar) uv.findViewById(R.id.bar)).getProgress() == 50;
            }
        });

        uv.findViewById(R.id.tv_champion_name).performClick();
        Intent page = shadowOf(report).getNextStartedActivity();
        assertEquals(WebviewAct.class.getName(), page.getComponent().getClassName());
        assertEquals("访客数冠军", page.getStringExtra(WebviewAct.EXTRA_TITLE));
        // Counter 102 leads uv with 54, so the champion page is that counter's detail page.
        assertEquals(CONFIG.getMetaDataString(report, "tgou") + "/counter/counterDetail.html?id=102",
                page.getStringExtra(WebviewAct.EXTRA_URL));

        // Kept: the report opens again from the database while the statistics service is down.
        metaData("statistics", DOWN);
        // With the service returning 404, the five rows and the value 36 can only come from what
        // the first visit saved.
        ReportAct again = launch(ReportAct.class);
        ListView kept = (ListView) again.findViewById(R.id.list_report);
        assertEquals(5, kept.getAdapter().getCount());
        assertEquals("36", text(kept.getAdapter().getView(0, null, kept), R.id.tv_my));
    }

    @Test
    public void aCounterWithoutMainCategoryIsNotRanked() throws Exception {
        HomeAct home = login("bulv01", PASSWORD);
        click(home, R.id.layout_statistic_data);
        final ReportAct report = next(home, ReportAct.class);
        waitUntil("the hint", new Check() {
            @Override
            public boolean holds() {
                return report.findViewById(R.id.layout_default).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("至卖家中心维护专柜主营品牌，即可查看成绩单！", text(report, R.id.tv_default));
        assertEquals(View.GONE, report.findViewById(R.id.list_report).getVisibility());
    }

    @Test
    public void theStatisticsShowYesterdayAndSwitchToThisWeek() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_statistic_data);
        ReportAct report = next(home, ReportAct.class);
        // The report's right action button opens StatisticsAct.
        click(report, R.id.actionBarRightBtn);
        StatisticsAct stats = next(report, StatisticsAct.class);

        View day = page(stats, 0);
        JSONArray uv = seedVisits("uv");
        JSONArray pv = seedVisits("pv");
        // Index 1 of the seeded array is yesterday.
        assertEquals(uv.getString(1), text(day, R.id.tv_uv));
        assertEquals(pv.getString(1), text(day, R.id.tv_pv));
        assertShows(fromServer(stats, "dd"), day);

        ((ViewPager) stats.findViewById(R.id.pager)).setCurrentItem(1);
        View week = page(stats, 1);
        // This week is Monday until yesterday (StatisticExplainAct).
        int weekUv = 0;
        int weekPv = 0;
        // getDayOfWeek counts Monday as 1, so the loop sums the days from yesterday back to
        // Monday. On Thursday (4) it adds days ago 1, 2 and 3. On Monday it adds nothing, so both
        // sums are 0.
        for (int daysAgo = 1; daysAgo < LocalDate.now().getDayOfWeek().getValue(); daysAgo++) {
            weekUv += uv.getIntValue(daysAgo);
            weekPv += pv.getIntValue(daysAgo);
        }
        assertEquals(String.valueOf(weekUv), text(week, R.id.tv_uv));
        assertEquals(String.valueOf(weekPv), text(week, R.id.tv_pv));
        assertShows(fromServer(stats, "iw"), week);

        click(stats, R.id.actionBarRightBtn);
        StatisticExplainAct explain = next(stats, StatisticExplainAct.class);
        // The explanation list is expected to hold 11 rows.
        assertEquals(11, ((ListView) explain.findViewById(R.id.statistic_explain_list)).getAdapter().getCount());
    }

    @Test
    public void yesterdaysFiguresFromAWeekAgoAreFetchedAgainAndThenKept() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        // What a visit on this weekday a week ago left in the database.
        Statistic old = new Statistic();
        // The id joins the counter id and the time type. It names the same row that the yesterday
        // tab keeps for counter 101.
        old.setId("101_dd");
        old.setCounterId(101);
        // The record is stamped exactly seven days back with uv 999. The tab must refetch it
        // instead of showing it, so the expected value is the seed's yesterday.
        old.setTimeStamp(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
        old.setUv("999");
        old.setOrderAmount("0");
        old.setVerifyAmount("0");
        StatisticDao.save(home, old);

        View day = page(launch(StatisticsAct.class), 0);
        assertEquals(seedVisits("uv").getString(1), text(day, R.id.tv_uv));

        // With the service down, the refetched value is expected to have been saved, replacing the
        // week-old row.
        metaData("statistics", DOWN);
        View kept = page(launch(StatisticsAct.class), 0);
        assertEquals(seedVisits("uv").getString(1), text(kept, R.id.tv_uv));
    }

    private static ListView reportRows(Activity report) throws Exception {
        final ListView list = (ListView) report.findViewById(R.id.list_report);
        waitUntil("the report", new Check() {
            @Override
            public boolean holds() {
                // The adapter stays null until data is set, so it is checked before counting.
                return list.getAdapter() != null && list.getAdapter().getCount() == 5;
            }
        });
        return list;
    }

    /** The view of the statistics tab at this position, once its figures are drawn. */
    private static View page(final StatisticsAct stats, final int position) throws Exception {
        // A one-element array lets the anonymous Check hand the found view back, since the local
        // must be final.
        final View[] view = new View[1];
        waitUntil("the figures of tab " + position, new Check() {
            @Override
            public boolean holds() {
                view[0] = pagerView(stats, position);
                // pagerView can return null before the pager creates the page. "— —" is the tab's
                // placeholder before its figures arrive.
                return view[0] != null && !"— —".equals(text(view[0], R.id.tv_uv));
            }
        });
        return view[0];
    }

    private static void assertShows(StatisticVo.Data d, View page) {
        // values and ids pair by index, fourteen each, so any change must keep both arrays in
        // step.
        String[] values = {d.uv, d.pv, d.orderCount, money(d.orderAmount), d.verifyCount, money(d.verifyAmount),
                d.onlineProduct, d.sellingProduct, d.pushgetCount, d.pushCount, d.getCount, d.pushgetCountVerify,
                d.pushCountVerify, d.getCountVerify};
        int[] ids = {R.id.tv_uv, R.id.tv_pv, R.id.tv_order_count, R.id.tv_order_amount, R.id.tv_verify_count,
                R.id.tv_verify_amount, R.id.tv_online_product, R.id.tv_selling_product, R.id.tv_coupon_issued_amount,
                R.id.tv_issued_coupon_by_kzdg_amount, R.id.tv_issued_coupon_by_receive_amount,
                R.id.tv_coupon_used_amount, R.id.tv_coupon_used_by_kzdg, R.id.tv_coupon_used_by_online};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(page, ids[i]));
        }
    }

    private static String money(String amount) {
        // Rounds half up to two decimals behind "￥ " with a space. For example, "12.345" becomes
        // "￥ 12.35". A non-numeric amount throws NumberFormatException.
        return "￥ " + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /** The logged-in counter's figures of this time type as the server computes them. */
    private static StatisticVo.Data fromServer(Activity context, String timeType) throws Exception {
        User user = BaseApp.getLoginUser();
        BaseParams params = new BaseParams(user);
        params.add("counterId", String.valueOf(user.getCounterId()));
        params.add("timeType", timeType);
        Answer answer = new Answer();
        new QueryStatisticHttpReq(answer).queryStatistic(context, params);
        // Only the reply's first data entry is compared.
        return ((StatisticVo) answer.await("the server's " + timeType + " figures")).data.get(0);
    }

    /** Counter 101's seeded visits (uv or pv), index = days ago. */
    private static JSONArray seedVisits(String kind) throws Exception {
        // The path is relative, so the tests must run from the project directory.
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8));
        JSONArray visits = seed.getJSONArray("visits");
        for (int i = 0; i < visits.size(); i++) {
            if (visits.getJSONObject(i).getIntValue("counterId") == 101) {
                return visits.getJSONObject(i).getJSONArray(kind);
            }
        }
        // Fails the test when the seed has no visits for counter 101.
        throw new AssertionError("no visits of counter 101");
    }
}
