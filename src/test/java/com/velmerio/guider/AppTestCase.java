package com.velmerio.guider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.velmerio.guider.act.HomeAct;
import com.velmerio.guider.act.LoginAct;
import com.velmerio.guider.act.UploadVelmerioAct;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ProductSetStateHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.ActManager;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.vo.BaseVo;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
        // This runs before every test, so each test starts with the backend started and reset.
        StubServer.start();
        StubServer.reset();
        // Static state of the app outlives one test's Application in Robolectric's shared sandbox.
        BaseApp.setUser(null);
        BaseApp.setIsLogoutFromPush(false);
        BaseApp.setLogoutPushMessage(null);
        // Otherwise screens from earlier tests would still be listed in ActManager.
        ActManager.getInstance().getActs().clear();
        // A device of the app's era has its external storage mounted (photos, QR files).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the check holds: the backend answers from other threads. */
    protected static void waitUntil(String what, Check check) throws Exception {
        // The wait gives up after 20 seconds. Between checks the looper runs what other threads
        // posted, then the thread sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets replies posted to the main thread run before the check looks.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until every request the screen registered has been answered and its reply handled. */
    protected static <T extends Activity> T answered(final T screen) throws Exception {
        waitUntil(screen.getClass().getSimpleName() + "'s replies", new Check() {
            @Override
            public boolean holds() {
                // Requests are looked up by the screen's full class name. A screen with no
                // requests counts as answered at once.
                for (RequestHandle handle : HandleManager.getInstance().getRequestListByName(screen.getClass().getName())) {
                    if (!handle.isFinished()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // One more idle after every request has finished runs callbacks posted in the last round.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that {@code from} starts next, checks it is {@code screen}, and opens it. */
    protected static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
        return launch(screen, startedNext(from, screen));
    }

    /** Waits for the screen that {@code from} starts next and checks it is {@code screen}; returns it unopened. */
    protected static Intent startedNext(final Activity from, Class<? extends Activity> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName() + " to be started", new Check() {
            @Override
            public boolean holds() {
                // Each call takes one record off the shadow's list, so each started screen is seen
                // only once.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        // This fails if the next started screen is a different one, and that record is consumed
        // all the same.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The next screen of this class that {@code from} starts for a result; screens others started are skipped. */
    protected static ShadowActivity.IntentForResult startedForResult(final Activity from, final Class<?> screen)
            throws Exception {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(screen.getSimpleName() + " to be started", new Check() {
            @Override
            public boolean holds() {
                // The record is shared by every screen: skip what others started.
                for (found[0] = shadowOf(from).getNextStartedActivityForResult(); found[0] != null;
                        found[0] = shadowOf(from).getNextStartedActivityForResult()) {
                    if (found[0].intent.getComponent().getClassName().equals(screen.getName())) {
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** As startedForResult(from, screen), and checks the request code. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> screen, int requestCode)
            throws Exception {
        ShadowActivity.IntentForResult found = startedForResult(from, screen);
        assertEquals(requestCode, found.requestCode);
        return found;
    }

    /** Waits until the screen closes. */
    protected static void finished(final Activity screen) throws Exception {
        waitUntil(screen.getClass().getSimpleName() + " to finish", new Check() {
            @Override
            public boolean holds() {
                // isFinishing turns true as soon as finish() is called.
                return screen.isFinishing();
            }
        });
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent is passed as the request. The result code and data are
        // what it set before finishing.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        // Idling after the click runs what the click handler posted to the main thread.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drops the screens started so far (Robolectric keeps one list of them for the whole app). */
    protected static void forgetStartedScreens() {
        // Each call removes one record, so looping until null empties the list.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Logs in through LoginAct as the program does and returns the HomeAct it opens. */
    protected static HomeAct login(String username, String password) throws Exception {
        return loginKeepingHome(username, password).get();
    }

    /** As login(), but keeps Home's controller, so that a test can pause, resume or restart Home. */
    protected static ActivityController<HomeAct> loginKeepingHome(String username, String password) throws Exception {
        // Without this, startedNext could pick up a screen that an earlier step started instead of
        // HomeAct.
        forgetStartedScreens();
        // Home is built from the intent LoginAct started it with, so it gets exactly the extras
        // the program passes.
        return Robolectric.buildActivity(HomeAct.class, logIn(launch(LoginAct.class), username, password)).setup();
    }

    /** Logs in on this LoginAct and returns the intent it starts Home with, unopened. */
    protected static Intent logIn(LoginAct login, String username, String password) throws Exception {
        submitLogin(login, username, password);
        return startedNext(login, HomeAct.class);
    }

    /** Types the account and taps the login button, as the user does. */
    protected static void submitLogin(LoginAct login, String username, String password) {
        type(login, R.id.edit_user_name, username);
        type(login, R.id.edit_user_passwd, password);
        click(login, R.id.btn_login);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the visible views under {@code view}, in order, each followed by {@code separator}. */
    protected static String visibleTexts(View view, char separator) {
        // INVISIBLE and GONE subtrees contribute nothing, whatever their children's visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            // Example: texts "a" and "b" with separator '|' give "a|b|".
            texts.append(((TextView) view).getText()).append(separator);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i), separator));
            }
        }
        return texts.toString();
    }

    /** The view of the pager's fragment at this position, or null while there is none. */
    protected static View pagerView(FragmentActivity screen, int position) {
        Fragment fragment = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return fragment == null ? null : fragment.getView();
    }

    /** What the list's pull-up gesture calls. */
    @SuppressWarnings("unchecked")
    protected static void pullUp(PullToRefreshListView list) throws Exception {
        // This reads the library's private listener field by name. It works only when the list was
        // given an OnRefreshListener2, and the call runs on the test thread.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
    }

    /** Points a meta-data key of the app (the host of one of its services) elsewhere. */
    protected static void metaData(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        // This changes the installed package's meta-data in place, so later reads in the same test
        // see the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** As CounterProductUploadSuccessAct starts UploadVelmerioAct for a product just put on the counter. */
    protected static UploadVelmerioAct launchUpload(long id) throws Exception {
        CounterProduct product = new CounterProduct();
        product.id = id;
        // These are the extras that screen sets. The product id is the only value callers choose.
        product.state = "offline";
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        intent.putExtra("counterProduct", product);
        return loaded(launch(UploadVelmerioAct.class, intent));
    }

    /** Waits until UploadVelmerioAct has loaded the listing and its properties. */
    protected static UploadVelmerioAct loaded(final UploadVelmerioAct upload) throws Exception {
        waitUntil("the listing and its properties", new Check() {
            @Override
            public boolean holds() {
                // The enabled state of btn_save is the sign that both have loaded.
                return upload.findViewById(R.id.btn_save).isEnabled();
            }
        });
        return upload;
    }

    /** Puts counter products of the logged-in seller into this state through the app's own request. */
    protected static void setState(Context context, ProductSetStateHttpReq.ProductState state, Set<Long> ids)
            throws Exception {
        User user = BaseApp.getLoginUser();
        // This needs a logged-in user, because the store and counter ids come from it.
        BaseParams params = new BaseParams(user);
        params.put("storeId", String.valueOf(user.getStoreId()));
        params.put("counterId", String.valueOf(user.getCounterId()));
        params.put("mallProductIdSet", ids);
        Answer answer = new Answer();
        new ProductSetStateHttpReq(answer, state).post(context, params);
        Object reply = answer.await("the state " + state);
        // The assertion message shows the reply, including a failure's status and error.
        assertTrue(String.valueOf(reply), reply instanceof BaseVo && ((BaseVo) reply).success);
    }

    /** Keeps what one of the app's http classes hands its listener: the reply, or "failure <status> <error>". */
    public static final class Answer implements BaseHttpRequest.HttpResponseInterface {

        /**
         * This field is written by the http callbacks and read in await's loop, so volatile keeps
         * each write visible across threads.
         */
        private volatile Object reply;

        @Override
        public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
            reply = obj;
        }

        @Override
        public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
            reply = "failure " + statusCode + " " + error;
        }

        /** Waits for the reply and returns it. */
        public Object await(String what) throws Exception {
            waitUntil(what, new Check() {
                @Override
                public boolean holds() {
                    // A success with a null reply is never seen, and the wait then times out.
                    return reply != null;
                }
            });
            return reply;
        }
    }
}
