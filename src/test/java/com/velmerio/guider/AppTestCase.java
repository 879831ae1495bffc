package com.velmerio.guider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velmerio.guider.act.HomeAct;
import com.velmerio.guider.act.LoginAct;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.utils.ActManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in backend runs in this JVM with its seed data, and each test drives the
 * app's own screens the way the program joins them.
 */
@RunWith(GuiderTestRunner.class)
public abstract class AppTestCase {

    /** A seeded counter master of counter 101 (stubs/server/data.json). */
    protected static final String SELLER = "manni01";
    protected static final String PASSWORD = "123456";

    @Before
    public void startBackend() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Static state of the app outlives one test's Application in Robolectric's shared sandbox.
        BaseApp.setUser(null);
        BaseApp.setIsLogoutFromPush(false);
        BaseApp.setLogoutPushMessage(null);
        ActManager.getInstance().getActs().clear();
        // A device of the app's era has its external storage mounted (photos, QR files).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the check holds: the backend answers from other threads. */
    protected static void waitUntil(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that {@code from} starts next, checks it is {@code screen}, and opens it. */
    protected static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName() + " to be started", new Check() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return launch(screen, started[0]);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drops the screens started so far (Robolectric keeps one list of them for the whole app). */
    protected static void forgetStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Logs in through LoginAct as the program does and returns the HomeAct it opens. */
    protected static HomeAct login(String username, String password) throws Exception {
        forgetStartedScreens();
        LoginAct login = launch(LoginAct.class);
        type(login, R.id.edit_user_name, username);
        type(login, R.id.edit_user_passwd, password);
        click(login, R.id.btn_login);
        return next(login, HomeAct.class);
    }
}
