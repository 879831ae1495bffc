/*
 * Checks the home dashboard after login against figures fetched from the server. Each test logs
 * in, or submits the login form, and polls until the dashboard replaces its "--" placeholders. It
 * then compares the shown text with what yesterday() gets back, formatted the same way. Because
 * yesterday() sends its own YesterdayDataHttpReq for the logged-in counter and indexes the reply's
 * details by type, the expectations follow the server's data. The failure test points the
 * statistics and item metadata at a 404 address after submitting the login but before taking the
 * Home screen, so those calls must stay in that order.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.YesterdayDataHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Report;
import com.velmerio.guider.vo.YesterdayDataVo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** J3: the home dashboard after login. */
public class HomeTest extends AppTestCase {

    @Test
    public void showsTheServersYesterdayFiguresAndHotProductsAndOpensTheCounterNotice() throws Exception {
        final HomeAct home = login(SELLER, PASSWORD);
        // Waits for both requests: the pv field losing its "--" placeholder and the hot list
        // gaining rows. Waiting on only one could let the asserts run before the other reply
        // arrives.
        waitUntil("yesterday's figures and the hot products", new Check() {
            @Override
            public boolean holds() {
                return !"--".equals(text(home, R.id.tv_pv)) && hotProducts(home).getAdapter().getCount() > 0;
            }
        });
        Map<String, Report.ReportItem> figures = yesterday(home);
        Report.ReportItem amount = figures.get("orderAmount");
        assertEquals(money(amount.my), text(home, R.id.tv_order_amount));
        assertEquals("排名" + amount.rank + " ", text(home, R.id.tv_order_amount_rank));
        // The expected arrow follows the sign of rankChange: above zero raises, zero is a flat
        // line, below zero declines. For example, rankChange -2 expects icon_rank_decline.
        int arrow = amount.rankChange > 0 ? R.drawable.icon_rank_raise
                : amount.rankChange == 0 ? R.drawable.icon_rank_line : R.drawable.icon_rank_decline;
        // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left, top,
        // right, bottom.
        Drawable shown = ((TextView) home.findViewById(R.id.tv_order_amount_rank)).getCompoundDrawables()[2];
        assertEquals(arrow, shadowOf(shown).getCreatedFromResId());
        assertEquals(figures.get("pv").my, text(home, R.id.tv_pv));
        assertEquals(figures.get("uv").my, text(home, R.id.tv_uv));
        assertEquals(figures.get("orderCount").my, text(home, R.id.tv_order_count));

        // Ten rows at most, best seller first (stubs/server/data.json: 5002 sold 41).
        ListView list = hotProducts(home);
        int rows = list.getAdapter().getCount();
        assertTrue(String.valueOf(rows), rows <= 10);
        assertEquals("曼妮 纯棉圆领T恤", ((CounterProduct) list.getAdapter().getItem(0)).product.name);

        // A second Home shows the same from its cache before any reply comes.
        HomeAct again = launch(HomeAct.class);
        assertEquals(money(amount.my), text(again, R.id.tv_order_amount));
        assertEquals(figures.get("pv").my, text(again, R.id.tv_pv));
        assertEquals(rows, hotProducts(again).getAdapter().getCount());

        // The click goes to the first Home, so next() reads the activity that Home started, not
        // the second one.
        click(home, R.id.layout_counter_notice);
        next(home, CounterNoticeAct.class);
    }

    @Test
    public void aCounterWithoutCategoryShowsItsOrderAmountUnranked() throws Exception {
        // The test name says this seeded account's counter has no category. Its amount is still
        // shown, but the rank label is fixed text instead of "排名" plus a number.
        final HomeAct home = login("bulv01", PASSWORD);
        waitUntil("yesterday's figures", new Check() {
            @Override
            public boolean holds() {
                return !"--".equals(text(home, R.id.tv_pv));
            }
        });
        Map<String, Report.ReportItem> figures = yesterday(home);
        assertEquals(money(figures.get("orderAmount").my), text(home, R.id.tv_order_amount));
        assertEquals("暂无排名", text(home, R.id.tv_order_amount_rank));
        assertEquals(figures.get("pv").my, text(home, R.id.tv_pv));
    }

    @Test
    public void aFailedBackendShowsDashesAndTheFailedList() throws Exception {
        LoginAct login = launch(LoginAct.class);
        submitLogin(login, SELLER, PASSWORD);
        // The statistics and item services answer 404 from here on.
        metaData("statistics", "http://127.0.0.1:8090/images");
        metaData("item", "http://127.0.0.1:8090/images");
        // The login was submitted before the metadata swap, so only requests made after it, which
        // include Home's, reach the 404 address.
        final HomeAct home = next(login, HomeAct.class);
        waitUntil("the failed list", new Check() {
            @Override
            public boolean holds() {
                return home.findViewById(R.id.layout_hot_cp_request_failed).getVisibility() == View.VISIBLE;
            }
        });
        // On failure the hot list is hidden, its failed layout is shown, both figures keep "--",
        // and the toast holds the app's net_error_msg string.
        assertEquals(View.GONE, hotProducts(home).getVisibility());
        assertEquals("--", text(home, R.id.tv_order_amount));
        assertEquals("--", text(home, R.id.tv_pv));
        assertEquals(home.getString(R.string.net_error_msg), toast());
    }

    private static ListView hotProducts(Activity home) {
        return (ListView) home.findViewById(R.id.lv_hot_counter_product);
    }

    /**
     * Parses the server's string as a double and formats it with grouping and two decimals. For
     * example, "12345.6" becomes "12,345.60". A non-numeric string throws NumberFormatException.
     */
    private static String money(String value) {
        return new DecimalFormat("#,##0.00").format(Double.valueOf(value));
    }

    /** Yesterday's figures of the logged-in seller's counter, as the server computes them, by type. */
    private static Map<String, Report.ReportItem> yesterday(Activity context) throws Exception {
        // Needs a logged-in user, so call it only after login has completed.
        User user = BaseApp.getLoginUser();
        BaseParams params = new BaseParams(user);
        params.add("counterId", String.valueOf(user.getCounterId()));
        Answer answer = new Answer();
        new YesterdayDataHttpReq(answer).queryYesterdayData(context, params);
        // Blocks until the request's callback hands over a reply. The cast below assumes that
        // reply is a YesterdayDataVo.
        Object reply = answer.await("yesterday's figures from the server");
        Map<String, Report.ReportItem> byType = new HashMap<String, Report.ReportItem>();
        for (Report.ReportItem item : ((YesterdayDataVo) reply).data.details) {
            // If two details share a type, the later one overwrites the earlier.
            byType.put(item.type, item);
        }
        return byType;
    }
}
