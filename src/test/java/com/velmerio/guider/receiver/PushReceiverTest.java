/*
 * Tests the app's push handling under Robolectric, delivering each message through push() the way
 * the push service does and then checking what the app shows. A code 1 message is a new order: it
 * shows a dialog and a badge while Home is in front, and a notification per message while the app
 * is in the background. Codes 2 to 4 carry "logout" and end the session, returning to the login
 * screen with a reason. The last test holds the backend's lock so Home's requests stay unanswered,
 * which checks that a logout waits until loading ends or the app is resumed.
 */
package com.velmerio.guider.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.act.HomeAct;
import com.velmerio.guider.act.LoginAct;
import com.velmerio.guider.act.PushDialogActivity;
import com.velmerio.guider.act.VelmerioOrderAct;
import com.velmerio.guider.db.UserDao;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18: push messages, sent as a broadcast the way the JPush service delivers them. */
public class PushReceiverTest extends AppTestCase {

    /**
     * The new-order text, compared verbatim with the dialog message and the notification content.
     */
    private static final String ORDER = "您有新的天狗订单，请及时处理";

    @Test
    public void aNewOrderWithHomeInFrontShowsTheDialogAndTheBadgeUntilTheOrdersAreSeen() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        View badge = home.findViewById(R.id.icon_tgou_order_new_message);
        // Hidden before any push, so its later visibility comes from the push alone.
        assertEquals(View.GONE, badge.getVisibility());

        push(1, ORDER);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // With Home in front the receiver starts the dialog screen rather than posting a
        // notification; getNextStartedActivity consumes that recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the captured intent is launched by hand
        // to get the dialog.
        PushDialogActivity dialogAct = launch(PushDialogActivity.class, started);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ORDER, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button click queued, so the dialog screen is finishing before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogAct.isFinishing());

        click(home, R.id.layout_tgou_order);
        // Opening the orders screen is what hides the badge again.
        next(home, VelmerioOrderAct.class);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aNewOrderInTheBackgroundPostsOneNotificationEachThatOpensTheOrders() throws Exception {
        ActivityController<HomeAct> home = loginKeepingHome(SELLER, PASSWORD);
        // Pausing and stopping Home puts the app in the background, where pushes become
        // notifications instead of dialogs.
        home.pause().stop();

        push(1, ORDER);
        push(1, "第二个订单");
        // Null shows that no dialog screen was started while in the background.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two pushes leave two notifications, so the second does not replace the first.
        assertEquals(2, posted.size());
        Notification first = posted.get(0);
        assertEquals(R.drawable.icon, first.icon);
        assertEquals("android.resource://com.velmerio.guider/" + R.raw.music, first.sound.toString());
        assertEquals(home.get().getString(R.string.app_name), shadowOf(first).getContentTitle().toString());
        assertEquals(ORDER, shadowOf(first).getContentText().toString());
        assertEquals("第二个订单", shadowOf(posted.get(1)).getContentText().toString());

        // getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(HomeAct.class.getName(), open.getComponent().getClassName());
        // Delivering the notification's intent to the existing Home and resuming it acts like
        // tapping the notification.
        home.newIntent(open).restart().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.icon_tgou_order_new_message).getVisibility());
        next(home.get(), VelmerioOrderAct.class);
        assertEquals(View.GONE, home.get().findViewById(R.id.icon_tgou_order_new_message).getVisibility());
    }

    @Test
    public void anAccountUsedElsewhereLogsOutToLoginWhichShowsTheReasonOnce() throws Exception {
        HomeAct home = answered(login(SELLER, PASSWORD));

        push(2, "logout");
        LoginAct login = next(home, LoginAct.class);
        assertTrue(home.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());   // no stored user to log in with again
        assertEquals("您的账号已在其他设备上登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clears the recorded dialog, so the null below proves a fresh login screen does not show
        // the reason a second time.
        ShadowAlertDialog.reset();
        launch(LoginAct.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLogoutPushWaitsForTheLoadingDialogOrForTheAppToComeBack() throws Exception {
        // While the backend is held, Home's requests wait and its loading dialog stays up.
        Intent toHome = logIn(launch(LoginAct.class), SELLER, PASSWORD);
        ActivityController<HomeAct> home;
        // While this lock is held no backend request can be answered, so Home's loading dialog
        // stays up when the push arrives.
        synchronized (backendLock()) {
            home = Robolectric.buildActivity(HomeAct.class, toHome).setup();
            assertTrue(home.get().isLoadingDialogShowing());
            push(3, "logout");
            // The logout is put off: no screen starts and the stored user is still there.
            assertNull(shadowOf(home.get()).getNextStartedActivity());
            assertNotNull(UserDao.get(home.get()));
        }
        // Releasing the lock lets the requests finish, and the logout that was put off then goes
        // to the login screen.
        LoginAct login = next(home.get(), LoginAct.class);
        assertEquals("账号或密码被修改！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        forgetStartedScreens();
        home = Robolectric.buildActivity(HomeAct.class, logIn(login, SELLER, PASSWORD)).setup();
        HomeAct loaded = answered(home.get());
        // This time the app is in the background with loading done, so the logout should wait for
        // the resume.
        home.pause().stop();
        push(4, "logout");
        assertNotNull(UserDao.get(loaded));
        home.restart().resume();
        // Resuming carries out the waiting logout, which also removes the stored user.
        next(loaded, LoginAct.class);
        assertNull(UserDao.get(loaded));
    }

    /** Sends a custom message as the push service does: EXTRA_MESSAGE and the JSON EXTRA_EXTRA with its code. */
    private static void push(int code, String message) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.addCategory("com.velmerio.guider");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        // The code is sent as JSON, so push(2, "logout") puts {"code":2} in the extra.
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"code\":" + code + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver, so callers
        // can assert right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock every request of the stand-in backend is answered under. */
    private static Object backendLock() throws Exception {
        // LOCK is a static field, which is why it is read with get(null) after being made
        // accessible.
        Field lock = Class.forName("stubserver.Db").getDeclaredField("LOCK");
        lock.setAccessible(true);
        return lock.get(null);
    }
}
