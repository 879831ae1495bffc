/*
 * Drives the fitting-record screen, reached from Home's tile, against the stub server after
 * logging in as the seller. The tests open the coupon screen from a dress row's send button and
 * check what the customer list, the send button and the confirm dialog show for the chosen coupon.
 * The helpers share one path: row waits through listOf until find sees a row bearing the name,
 * then returns that row's view. Each screen is followed to the next one it starts, so every step
 * acts on the activity the previous one opened.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import stubserver.StubServer;

/** J15: fitting records and the coupons sent from them, from Home's tile. */
@Config(qualifiers = "h900dp")
public class FittingRecordTest extends AppTestCase {

    /**
     * The product name the tests look up; find compares whole texts for equality, so it must match
     * the server's name character for character.
     */
    private static final String DRESS = "【春季新品】曼妮真丝印花连衣裙";

    /**
     * Sends an 8.5 discount coupon from the dress row, returns through the result screen's
     * continue button, and checks on a fresh coupon screen that the coupon sits under the chosen
     * customer and not under the other one.
     */
    @Test
    public void aDiscountCouponPushedToOneCustomerShowsOnThatCustomer() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_fitting_record);
        FittingRecordAct records = next(home, FittingRecordAct.class);
        View dress = row(records, R.id.lv_fitting, DRESS);
        // The dress row's counts come from the stub server's data: four fittings and one item
        // bought.
        assertEquals("试衣 4 次", text(dress, R.id.tv_fitting_count));
        assertEquals("购买 1 件", text(dress, R.id.tv_buy_count));
        dress.findViewById(R.id.btn_send).performClick();

        CreateCouponAct coupon = next(records, CreateCouponAct.class);
        // Waiting for this row first makes sure the customer list has loaded before select-all
        // acts on it.
        row(coupon, R.id.lv_customer, "王先生");
        // After select-all and then this row's checkbox, the coupon goes to 李女士 only, as the rows
        // checked at the end of the test show.
        click(coupon, R.id.cb_select_all);
        row(coupon, R.id.lv_customer, "李女士").findViewById(R.id.cb_select).performClick();
        // radio2 is the discount type, whose value goes in the second type's field; with a
        // customer chosen and a value typed, send is enabled.
        click(coupon, R.id.radio2);
        type(coupon, R.id.et_ticket_type2_value, "8.5");
        assertTrue(coupon.findViewById(R.id.actionBarRightBtn).isEnabled());
        click(coupon, R.id.actionBarRightBtn);

        SendCouponResultAct sent = next(coupon, SendCouponResultAct.class);
        click(sent, R.id.btn_continue_send_coupon);
        // Continue leads back to the record list, so the coupon screen opened next loads the
        // customers again, now with the coupon just sent.
        records = next(sent, FittingRecordAct.class);
        row(records, R.id.lv_fitting, DRESS).findViewById(R.id.btn_send).performClick();
        coupon = next(records, CreateCouponAct.class);
        View lady = row(coupon, R.id.lv_customer, "李女士");
        assertEquals("8.5折折扣券", text(lady, R.id.tv_coupon_title));
        assertEquals("4天过期", text(lady, R.id.tv_coupon_expire));
        // 王先生 was not chosen, so his row carries no coupon title.
        assertEquals("", text(row(coupon, R.id.lv_customer, "王先生"), R.id.tv_coupon_title));
    }

    /** Sorting by time, a buyer who cannot be picked, and the cash coupon's limits. */
    @Test
    public void theTimeSortAndTheCashCouponLimitsHold() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_fitting_record);
        FittingRecordAct records = next(home, FittingRecordAct.class);
        // listOf waits until the dress row exists; child 1 is read before and after the sort, so
        // the sort shows up as a different product in that position.
        ListView list = listOf(records, R.id.lv_fitting, DRESS);
        assertEquals(DRESS, text(list.getChildAt(1), R.id.tv_product_name));
        // The action bar's right button opens a popup menu, and its second entry (position 1)
        // switches to the time sort.
        click(records, R.id.actionBarRightBtn);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_menu_list);
        menu.performItemClick(null, 1, 1);
        final ListView sorted = list;
        // Each poll advances the main looper by 100 ms so the reloaded list can be laid out before
        // child 1 is read again.
        waitUntil("the latest fitting first", new Check() {
            @Override
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return "曼妮童装 小熊印花T恤".equals(text(sorted.getChildAt(1), R.id.tv_product_name));
            }
        });
        // After the switch the button's label names the active sort.
        assertEquals("时间", text(records.getWindow().getDecorView(), R.id.actionBarRightBtn));

        row(records, R.id.lv_fitting, DRESS).findViewById(R.id.btn_send).performClick();
        CreateCouponAct coupon = next(records, CreateCouponAct.class);
        // 张小姐's checkbox is disabled, so she cannot be chosen for the coupon.
        assertFalse(row(coupon, R.id.lv_customer, "张小姐").findViewById(R.id.cb_select).isEnabled());
        // A cash value of 999 leaves send disabled while 500 enables it, so the cash coupon's
        // upper limit lies between the two.
        type(coupon, R.id.et_ticket_type1_value, "999");
        assertFalse(coupon.findViewById(R.id.actionBarRightBtn).isEnabled());
        type(coupon, R.id.et_ticket_type1_value, "500");
        assertTrue(coupon.findViewById(R.id.actionBarRightBtn).isEnabled());
        click(coupon, R.id.actionBarRightBtn);
        // Send asks for confirmation first, with the amount formatted into cash_coupon_confirm.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(coupon.getString(R.string.cash_coupon_confirm, "500"), shadowOf(confirm).getMessage().toString());
        // Cancelling the dialog and draining the looper must not start the result screen.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(coupon).getNextStartedActivity());

        // A second coupon screen built from the same intent loads the customers again; 李女士 has no
        // coupon title, so the cancelled dialog sent nothing.
        CreateCouponAct again = launch(CreateCouponAct.class, coupon.getIntent());
        assertEquals("", text(row(again, R.id.lv_customer, "李女士"), R.id.tv_coupon_title));
    }

    /** A switch of coupon type checks the new type; a date picker outlives a rotation; month ends compare right. */
    @Test
    public void theCouponTypeSwitchTheRotatedDatePickerAndAMonthEndHold() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_fitting_record);
        FittingRecordAct records = next(home, FittingRecordAct.class);
        row(records, R.id.lv_fitting, DRESS).findViewById(R.id.btn_send).performClick();
        CreateCouponAct coupon = next(records, CreateCouponAct.class);
        row(coupon, R.id.lv_customer, "李女士").findViewById(R.id.cb_select).performClick();
        type(coupon, R.id.et_ticket_type1_value, "500");
        assertTrue(coupon.findViewById(R.id.actionBarRightBtn).isEnabled());
        // The cash field still holds a valid 500, yet switching to the discount type disables send
        // because the empty discount field is now the one checked.
        click(coupon, R.id.radio2);
        assertFalse(coupon.findViewById(R.id.actionBarRightBtn).isEnabled());

        // Made on 31 January, the coupon starts on 1 February; the screen turns while the picker is up.
        Calendar made = Calendar.getInstance();
        made.set(2026, Calendar.JANUARY, 31, 10, 0, 0);
        // The currentTimestamp extra gives the screen its creation time instead of the clock,
        // which pins the creation to the last day of a month.
        Intent intent = new Intent(coupon.getIntent()).putExtra("currentTimestamp", made.getTimeInMillis());
        // A controller of its own lets the test recreate this screen the way a rotation would.
        ActivityController<CreateCouponAct> screen = Robolectric.buildActivity(CreateCouponAct.class, intent).setup();
        click(screen.get(), R.id.tv_start_date);
        screen.recreate();
        coupon = screen.get();
        // After recreate, the picker is found again through its fragment tag, which shows the
        // dialog fragment came back with the new activity.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) coupon.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(2026, Calendar.FEBRUARY, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked day is shown as year/month/day, with the month and day padded to two digits.
        assertEquals("2026/02/01", text(coupon, R.id.tv_start_date));
        // The choice and the value are entered again after the rotation; the confirm dialog with
        // the amount shows that the first day of the next month was accepted against a month-end
        // creation time.
        row(coupon, R.id.lv_customer, "李女士").findViewById(R.id.cb_select).performClick();
        type(coupon, R.id.et_ticket_type1_value, "500");
        click(coupon, R.id.actionBarRightBtn);
        assertEquals(coupon.getString(R.string.cash_coupon_confirm, "500"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Stops the stub server and fires a pull-down refresh; the failed request must end with the
     * error toast, the list back in view and its earlier rows kept.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aPullDownThatFailsShowsTheRowsAgain() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_fitting_record);
        final FittingRecordAct records = next(home, FittingRecordAct.class);
        row(records, R.id.lv_fitting, DRESS);
        // With the stub server stopped, the refresh request can only fail.
        StubServer.stop();
        // The pull-down gesture: the list shows it is refreshing and its listener asks for the first page.
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.lv_fitting);
        list.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(list, "mOnRefreshListener2"))
                .onPullDownToRefresh(list);
        // Polls until the network-error toast appears, advancing the looper 100 ms on each poll.
        waitUntil("the failed refresh", new Check() {
            @Override
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return records.getString(R.string.net_error_msg).equals(toast());
            }
        });
        // After the failure the list is visible again and the loading layout is hidden.
        assertEquals(View.VISIBLE, records.findViewById(R.id.lv_fitting).getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.layout_loading).getVisibility());
        row(records, R.id.lv_fitting, DRESS);
    }

    /** Waits until the screen's list shows a row named {@code name}. */
    private static ListView listOf(final android.app.Activity screen, int id, final String name) throws Exception {
        // The pull-to-refresh widget wraps a plain ListView that carries android.R.id.list, so for
        // lv_fitting that inner list is the one searched.
        final ListView list = (ListView) (id == R.id.lv_fitting ? screen.findViewById(android.R.id.list) : screen.findViewById(id));
        // Polls the same ListView object, advancing the main looper 100 ms each time, until find
        // sees a child with the name.
        waitUntil("a row " + name, new Check() {
            @Override
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return find(list, name) != null;
            }
        });
        return list;
    }

    /**
     * The row is found twice, once inside listOf's wait and once here to return it; the looper
     * does not run between the two searches.
     */
    private static View row(android.app.Activity screen, int id, String name) throws Exception {
        return find(listOf(screen, id, name), name);
    }

    /**
     * Scans only the children the ListView has laid out, not the adapter's whole data, so a row
     * below the visible height is not found; the 900dp-high screen the class asks for gives more
     * rows a child view.
     */
    private static View find(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Record rows name a product and customer rows a customer, so each child is matched on
            // whichever of the two views it has; the first child with equal text wins, and null
            // means there was no match.
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_product_name);
            if (tv == null) {
                tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_customer);
            }
            if (tv != null && tv.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
