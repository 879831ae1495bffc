/*
 * Walks the small-ticket flow on a tall h900dp screen: picking a product and its attributes in
 * SmallTicketPropertyAct, pricing it in SmallTicketQtyPriceAct, submitting, and finding the
 * receipt in SmallTicketRecordAct and its details. Child results are handed back by hand with
 * receiveResult. settle runs 100 ms of main-looper time after each tap so that delayed posts run.
 * Rows are found among laid-out children by name prefix, attribute values by a depth-first
 * RadioButton search, and record tabs by polling the pager view until its count text matches.
 * Other tests cover scanning and searching, paging and leaving the record screen mid-load.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.http.AddReceiptOrderHttpReq;
import com.velmerio.guider.http.BaseParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** J17: electronic small tickets, started at SmallTicketQtyPriceAct (nothing else in the app opens it). */
@Config(qualifiers = "h900dp")
public class SmallTicketTest extends AppTestCase {

    /**
     * A price of 199 and one tap on plus give a quantity of 2 and a total of ￥398.00, which the
     * success screen, the record and the details all show.
     */
    @Test
    public void aPickedAndPricedProductBecomesAReceiptThatTodaysRecordLists() throws Exception {
        login(SELLER, PASSWORD);
        SmallTicketQtyPriceAct ticket = launch(SmallTicketQtyPriceAct.class);
        click(ticket, R.id.searchLayout);
        // The search layout click starts the product picker; its intent is reused to launch it and
        // to return its result.
        Intent search = shadowOf(ticket).getNextStartedActivity();
        SmallTicketPropertyAct pick = launch(SmallTicketPropertyAct.class, search);
        ListView products = listOf(pick, "曼妮 纯棉圆领T恤");
        // The product's layout is tapped before values are chosen; settle lets the row lay out its
        // choices.
        row(products, "曼妮 纯棉圆领T恤").findViewById(R.id.layout_product).performClick();
        settle();
        choose(row(products, "曼妮 纯棉圆领T恤"), "黑色");
        choose(row(products, "曼妮 纯棉圆领T恤"), "M");
        row(products, "曼妮 纯棉圆领T恤").findViewById(R.id.btn_confirm).performClick();
        // A complete choice finishes the picker at once.
        assertTrue(pick.isFinishing());
        shadowOf(ticket).receiveResult(search, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        settle();

        ListView lines = ((PullToRefreshListView) ticket.findViewById(R.id.list)).getRefreshableView();
        View line = row(lines, "曼妮 纯棉圆领T恤");
        assertEquals("颜色：黑色；尺码：M", text(line, R.id.tv_attr));
        ((TextView) line.findViewById(R.id.et_price)).setText("199");
        // One plus tap takes the quantity to 2, as 199 × 2 = 398 in the total confirms.
        line.findViewById(R.id.btn_plus).performClick();
        settle();
        assertEquals("￥398.00", text(ticket.getWindow().getDecorView(), R.id.tv_total_amount));
        click(ticket, R.id.btn_submit);

        SmallTicketCreateSuccessAct created = next(ticket, SmallTicketCreateSuccessAct.class);
        // The start code's dashes are removed before it is joined to the end code; the joined code
        // must be 16 characters.
        String code = text(created.getWindow().getDecorView(), R.id.tv_startcode).replace("-", "")
                + text(created.getWindow().getDecorView(), R.id.tv_endcode);
        assertEquals(16, code.length());
        View product = row((ListView) created.findViewById(R.id.list), "曼妮 纯棉圆领T恤");
        assertEquals("×2", text(product, R.id.tv_quantity));

        click(created, R.id.actionBarRightBtn);
        final SmallTicketRecordAct record = next(created, SmallTicketRecordAct.class);
        // Today's tab (position 0) must count 3 receipts once the new one is in.
        View today = tab(record, 0, "3");
        assertEquals("1", text(today, R.id.tv_ticket_checked_num));
        ListView receipts = ((PullToRefreshListView) today.findViewById(R.id.list)).getRefreshableView();
        // The receipt is read from the list's second laid-out child.
        View receipt = receipts.getChildAt(1);
        // The receipt number is split over a plain and a blue text view; joined they must equal
        // the created code.
        assertEquals(code, text(receipt, R.id.tv_receipt_no) + text(receipt, R.id.tv_receipt_no_blue));
        assertEquals("等待收银", text(receipt, R.id.tv_state));
        assertEquals("￥398.00", text(receipt, R.id.tv_count_price));

        // Clicking the receipt opens its details, which must show the same code and amount.
        receipt.performClick();
        SmallTicketDetailsAct details = next(record, SmallTicketDetailsAct.class);
        assertEquals(code, text(details.getWindow().getDecorView(), R.id.tv_receipt_no)
                + text(details.getWindow().getDecorView(), R.id.tv_receipt_no_blue));
        assertEquals("￥398.00", text(details.getWindow().getDecorView(), R.id.tv_count_price));
    }

    /**
     * The scanner fills the search, an incomplete choice is refused, a search that finds nothing says so, and the
     * record tabs survive a recreation.
     */
    @Test
    public void scanningSearchesAndTheRecordKeepsItsTabsAcrossARecreation() throws Exception {
        login(SELLER, PASSWORD);
        SmallTicketPropertyAct pick = launch(SmallTicketPropertyAct.class);
        final ListView products = listOf(pick, "曼妮 纯棉圆领T恤");
        click(pick, R.id.ib_scancode);
        Intent scan = shadowOf(pick).getNextStartedActivity();
        // Stands in for the scanner with a result extra holding the code; the search field must
        // show it.
        shadowOf(pick).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "MN24S001"));
        assertEquals("MN24S001", ((TextView) pick.findViewById(R.id.et_search)).getText().toString());
        click(pick, R.id.ib_search);
        waitUntil("only the scanned product", new Check() {
            @Override
            public boolean holds() {
                // The adapter count of 3 is taken as the list narrowed to the scanned product.
                return products.getAdapter().getCount() == 3;
            }
        });
        settle();
        View found = row(products, "【春季新品】曼妮真丝印花连衣裙");
        found.findViewById(R.id.layout_product).performClick();
        settle();
        // Only the colour is chosen, so confirm is refused and the picker stays.
        choose(row(products, "【春季新品】曼妮真丝印花连衣裙"), "藏青");
        row(products, "【春季新品】曼妮真丝印花连衣裙").findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择完整的商品属性", toast());
        assertFalse(pick.isFinishing());
        type(pick, R.id.et_search, "没有这个商品");
        click(pick, R.id.ib_search);
        // A search that finds nothing shows the default layout with its message.
        final View empty = pick.findViewById(R.id.layout_default);
        waitUntil("the empty-result view", new Check() {
            @Override
            public boolean holds() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("主人，没有找到您想要的小票哦，继续努力哈！", text(pick, R.id.tv_default));

        // setup runs the record screen through create, start and resume.
        ActivityController<SmallTicketRecordAct> controller = Robolectric.buildActivity(SmallTicketRecordAct.class).setup();
        tab(controller.get(), 0, "2");
        // After switching to 全部, tab 3 counts 5 and its checked count is 3.
        clickTab(controller.get(), "全部");
        View all = tab(controller.get(), 3, "5");
        assertEquals("3", text(all, R.id.tv_ticket_checked_num));
        // recreate replaces the activity, so the tab is read again through controller.get().
        controller.recreate();
        all = tab(controller.get(), 3, "5");
        assertEquals("3", text(all, R.id.tv_ticket_checked_num));
    }

    /**
     * A day of exactly one page (20 receipts) keeps its rows and count when the pull-up finds nothing more.
     */
    @Test
    public void aFullPageKeepsItsRowsWhenTheNextPageIsEmpty() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        // Counter 101 has 2 receipts of today (stubs/server/data.json); 18 more make one full page.
        for (int i = 0; i < 18; i++) {
            // Each request is built from the logged-in user's store and counter, with one item of
            // quantity 1.
            BaseParams params = new BaseParams(BaseApp.getLoginUser());
            params.put("storeId", BaseApp.getLoginUser().getStoreId());
            params.put("counterId", BaseApp.getLoginUser().getCounterId());
            params.put("receiptOrderItem", "[{\"activityProductId\":5002,\"skuId\":9006,\"quantity\":1}]");
            Answer answer = new Answer();
            new AddReceiptOrderHttpReq(answer).post(home, params);
            // Each post is awaited before the next, so all 18 receipts exist before the record
            // opens.
            answer.await("receipt " + i);
        }
        SmallTicketRecordAct record = launch(SmallTicketRecordAct.class);
        // 2 + 18 = 20 receipts, one full page.
        View today = tab(record, 0, "20");
        // The pull-up asks for a second page, which is empty.
        pullUp((PullToRefreshListView) today.findViewById(R.id.list));
        answered(record);
        // The count stays visible and the empty view stays hidden, so the full page was kept.
        assertEquals(View.VISIBLE, today.findViewById(R.id.layout_ticket_count).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.layout_default).getVisibility());
    }

    /**
     * A page that failed to load is asked for again by the next pull-up, and leaving the screen while the end of
     * the list is being told is safe.
     */
    @Test
    public void aFailedPageIsAskedForAgainAndLeavingAtTheEndIsSafe() throws Exception {
        login(SELLER, PASSWORD);
        // The first load uses a base URL with an extra path, the failing page; the right base is
        // restored before the pull-up.
        metaData("tgouOrder", "http://127.0.0.1:8090/images");
        ActivityController<SmallTicketRecordAct> controller = Robolectric.buildActivity(SmallTicketRecordAct.class).setup();
        answered(controller.get());
        metaData("tgouOrder", "http://127.0.0.1:8090");
        PullToRefreshListView list = (PullToRefreshListView) pagerView(controller.get(), 0).findViewById(R.id.list);
        pullUp(list);
        // The retried page loads and tab 0 counts 2.
        tab(controller.get(), 0, "2");

        // The second pull-up reaches the end of the list; the screen is destroyed while that is
        // being shown.
        pullUp(list);
        controller.pause().stop().destroy();
        // The 1.5 s real sleep lets background work finish, then the idle runs its posted
        // callbacks against the destroyed screen; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the search screen's list to show the product. */
    private static ListView listOf(Activity screen, final String name) throws Exception {
        // Each check settles first; row throws an AssertionError while the product is absent,
        // which counts as not yet.
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        waitUntil("the counter's products", new Check() {
            @Override
            public boolean holds() {
                settle();
                try {
                    return row(list, name) != null;
                } catch (AssertionError notYet) {
                    return false;
                }
            }
        });
        return list;
    }

    /**
     * Matches by name prefix among laid-out children only and fails with an AssertionError when
     * none matches.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && tv.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the attribute value button with this text. */
    private static void choose(View view, String value) {
        RadioButton button = find(view, value);
        if (button == null) {
            throw new AssertionError("no value " + value);
        }
        button.performClick();
        settle();
    }

    /**
     * Depth-first search returning the first RadioButton whose text equals the value, or null.
     */
    private static RadioButton find(View view, String value) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(value)) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = find(((ViewGroup) view).getChildAt(i), value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Tab titles are the TextView children of the indicator's first child; fails when no title
     * matches.
     */
    private static void clickTab(SmallTicketRecordAct record, String title) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) record.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
                tabs.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The view of tab {@code position} once it shows {@code total} receipts. */
    private static View tab(final SmallTicketRecordAct record, final int position, final String total)
            throws Exception {
        // A one-element array lets the anonymous Check hand the view back; it stays null until the
        // pager has built that tab.
        final View[] view = new View[1];
        waitUntil("tab " + position + " to count " + total, new Check() {
            @Override
            public boolean holds() {
                settle();
                view[0] = pagerView(record, position);
                return view[0] != null && total.equals(text(view[0], R.id.tv_ticket_record_num));
            }
        });
        return view[0];
    }
}
