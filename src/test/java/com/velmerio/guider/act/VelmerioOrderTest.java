/*
 * Tests VelmerioOrderAct, whose two tabs, 未完成 and 已完成, carry order counts in their titles. The
 * tests cover write-off of an order through OrderVerificationAct, where each item needs a MIS
 * number, the order detail screen, and paging by ten. openOrders waits for both titles to show the
 * server's counts before the test goes on. The row helpers count and find orders by VelmerioOrder
 * items in the tab's adapter, so other adapter items are ignored. Every screen is reached from the
 * one before it with next, so later steps depend on earlier screens having started them.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.common.PushManager;
import com.velmerio.guider.store.VelmerioOrder;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: online orders (VelmerioOrderAct), their detail and their write-off by MIS number. */
public class VelmerioOrderTest extends AppTestCase {

    /**
     * Opening the orders clears the seller's push count, and a written-off order moves from the
     * undone tab to the done tab.
     */
    @Test
    public void anUndoneOrderWrittenOffMovesToDone() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        // A pending push count is added first, so the 0 asserted below shows that opening the
        // orders cleared it.
        PushManager.addOrderPushNum(home, SELLER);
        click(home, R.id.layout_tgou_order);
        VelmerioOrderAct orders = openOrders(home, "未完成 (4)", "已完成 (3)");
        assertEquals(0, PushManager.getOrderPushNum(home, SELLER));

        // TG101000002 has two items, so the verification screen asks for two MIS numbers.
        row(orders, 0, "TG101000002").findViewById(R.id.btn_verify).performClick();
        OrderVerificationAct verify = next(orders, OrderVerificationAct.class);
        misNo(verify, 0, "MIS1010002");
        misNo(verify, 1, "MIS1010001");
        click(verify, R.id.btn_verification);
        VerifyOrderResultAct result = next(verify, VerifyOrderResultAct.class);
        // Continue leads back to the orders, where one order has moved between the counts: 4/3
        // becomes 3/4.
        click(result, R.id.btn_continue_verify);
        orders = openOrders(result, "未完成 (3)", "已完成 (4)");
        assertNull(row(orders, 0, "TG101000002"));
    }

    /**
     * MIS numbers are checked before any request and by the server, and a second write-off of the
     * same order is refused.
     */
    @Test
    public void misNumbersAreCheckedAndAnOrderIsWrittenOffOnce() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_order);
        VelmerioOrderAct orders = openOrders(home, "未完成 (4)", "已完成 (3)");
        row(orders, 0, "TG101000002").findViewById(R.id.btn_verify).performClick();
        final OrderVerificationAct verify = next(orders, OrderVerificationAct.class);

        // blank numbers are refused before any request
        click(verify, R.id.btn_verification);
        // Both blank fields show the error, and no loading dialog means no request went out.
        assertEquals("请输入MIS货号", error(verify, 0));
        assertEquals("请输入MIS货号", error(verify, 1));
        assertFalse(verify.isLoadingDialogShowing());

        // code 1: only the row whose number the server names is marked
        misNo(verify, 0, "MIS9999999");
        // Only item 0 is wrong here; item 1 already has its valid number.
        misNo(verify, 1, "MIS1010001");
        click(verify, R.id.btn_verification);
        waitUntil("the rejection", new Check() {
            @Override
            public boolean holds() {
                return "核销失败".equals(toast());
            }
        });
        // The server's rejection marks only item 0, leaves item 1 without an error and starts no
        // screen.
        assertEquals("MIS货号无效", error(verify, 0));
        assertNull(error(verify, 1));
        assertNull(shadowOf(verify).getNextStartedActivity());

        // Only item 0 is corrected, and the verification then reaches the result screen.
        misNo(verify, 0, "MIS1010002");
        click(verify, R.id.btn_verification);
        next(verify, VerifyOrderResultAct.class);

        // code -1: the same order again is refused with the server's message, then back to the orders
        click(verify, R.id.btn_verification);
        // The same order is sent again from the same screen.
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "该订单已核销，请勿重复操作".equals(toast());
            }
        });
        // Advancing the main looper two seconds lets the posted return to VelmerioOrderAct run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(verify, VelmerioOrderAct.class);
    }

    /**
     * The detail screen shows items, amounts and delivery, calls the customer, and hides the
     * address for store pickup.
     */
    @Test
    public void theDetailShowsItemsAmountsDeliveryAndCallsTheCustomer() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_order);
        VelmerioOrderAct orders = openOrders(home, "未完成 (4)", "已完成 (3)");

        row(orders, 0, "TG101000002").performClick();
        VelmerioOrderDetailAct detail = next(orders, VelmerioOrderDetailAct.class);
        assertEquals("待审核", text(detail, R.id.tv_state));
        assertEquals("共 3 件", text(detail, R.id.tv_total_num));
        assertEquals("￥1477.00", text(detail, R.id.tv_total_amount));
        assertEquals("￥50.00", text(detail, R.id.tv_concessional_amount));
        assertEquals("￥10.00", text(detail, R.id.tv_ship_amount));
        // The pay amount is the total less the discount plus shipping: 1477.00 - 50.00 + 10.00 =
        // 1437.00.
        assertEquals("￥1437.00", text(detail, R.id.tv_pay_amount));
        assertEquals("浙江省 杭州市 西湖区 文一西路100号2幢301", text(detail, R.id.tv_deliver_Add));
        // The three pieces appear as two product lines.
        assertEquals(2, ((ListView) detail.findViewById(R.id.product_list)).getAdapter().getCount());

        // Tapping the phone asks for confirmation first, and the call starts only after the
        // positive button.
        click(detail, R.id.tv_customer_phone);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the click's work has run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // an order picked up in store has no address
        row(orders, 0, "TG101000001").performClick();
        // The orders screen is still in place, so the second detail starts from it as well.
        detail = next(orders, VelmerioOrderDetailAct.class);
        assertEquals("到店自提", text(detail, R.id.tv_pick_type));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_deliver_Add).getVisibility());
    }

    /**
     * A tab loads ten orders per page, a pull-up fetches the rest, and showing the tab again
     * starts over from page one.
     */
    @Test
    public void aTabPagesByTenAndStartsAgainWhenShownAgain() throws Exception {
        // bulv01 has 12 undone orders, which gives one full page of 10 and then 2 more.
        HomeAct home = login("bulv01", PASSWORD);
        click(home, R.id.layout_tgou_order);
        final VelmerioOrderAct orders = openOrders(home, "未完成 (12)", "已完成 (0)");
        assertEquals(10, rows(orders, 0));
        pullUp(orders, 0, 12);

        select(orders, 1);
        // Switching away and back must reload the tab from its first page, so the count falls back
        // to 10.
        select(orders, 0);
        waitUntil("the first page again", new Check() {
            @Override
            public boolean holds() {
                return rows(orders, 0) == 10;
            }
        });
        pullUp(orders, 0, 12);
    }

    private static void select(VelmerioOrderAct orders, int tab) {
        ((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(tab);
        // Idling lets the pager's page-change work run before the test reads the tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the tab titles with the server's counts and returns the order screen {@code from} opened. */
    private static VelmerioOrderAct openOrders(Activity from, final String undone, final String done)
            throws Exception {
        // next returns the VelmerioOrderAct that from started, and the titles are filled in only
        // after the counts arrive.
        final VelmerioOrderAct orders = next(from, VelmerioOrderAct.class);
        waitUntil("the counts " + undone + ", " + done, new Check() {
            @Override
            public boolean holds() {
                return undone.equals(orders.getTitle(0).toString()) && done.equals(orders.getTitle(1).toString());
            }
        });
        return orders;
    }

    private static ListView list(VelmerioOrderAct orders, int tab) {
        // The tab's fragment comes from the activity's pager adapter, and its view holds the
        // pull-to-refresh list.
        View page = orders.getAdapter().getItem(tab).getView();
        return ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
    }

    private static int rows(VelmerioOrderAct orders, int tab) {
        ListView list = list(orders, tab);
        int n = 0;
        // Only VelmerioOrder items are counted, so any other adapter items do not add to the rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof VelmerioOrder ? 1 : 0;
        }
        return n;
    }

    /** The row of an order as the tab's list draws it, or null. */
    private static View row(VelmerioOrderAct orders, int tab, String orderId) {
        ListView list = list(orders, tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The match is by order id, and the row is drawn fresh through getView.
            if (item instanceof VelmerioOrder && orderId.equals(((VelmerioOrder) item).id)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** Pulls the tab's list up as the user does and waits for {@code expected} rows. */
    private static void pullUp(final VelmerioOrderAct orders, final int tab, final int expected) throws Exception {
        // After the pull, the helper waits until the tab counts exactly expected orders.
        pullUp((PullToRefreshListView) orders.getAdapter().getItem(tab).getView().findViewById(R.id.list));
        waitUntil(expected + " rows", new Check() {
            @Override
            public boolean holds() {
                return rows(orders, tab) == expected;
            }
        });
    }

    /**
     * The container holds one child view per order item, in item order, each with its own MIS
     * field.
     */
    private static void misNo(OrderVerificationAct verify, int item, String misNo) {
        ((EditText) ((LinearLayout) verify.findViewById(R.id.container)).getChildAt(item)
                .findViewById(R.id.et_mis_no)).setText(misNo);
    }

    /** The error shown under an item, or null when none is shown. */
    private static String error(OrderVerificationAct verify, int item) {
        TextView error = (TextView) ((LinearLayout) verify.findViewById(R.id.container)).getChildAt(item)
                .findViewById(R.id.error_msg);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }
}
