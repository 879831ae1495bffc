/*
 * Drives the app from its launch screen under Robolectric, twice in one test, and prints every
 * screen it reaches with its visible texts. start launches SplashAct and advances the main looper
 * so the splash can move on. It then hands each screen to follow, which polls for the next started
 * intent and builds that activity from it. show and collect turn a screen into one printed line.
 */
package com.velmerio.guider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerio.guider.act.SplashAct;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Starts the app as the launcher does, in Robolectric (the app's host here), against the stand-in backend, and
 * prints each screen it lands on with its visible texts. Run it with the README's start command; with
 * -Dlogin=user:password it also logs in on the login screen.
 */
@RunWith(GuiderTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Both runs share one process and one backend, so anything the first run stored is still
        // there for the second; only the second run tries to log in.
        for (int run = 1; run <= 2; run++) {
            System.out.println("== start " + run + ": launcher -> SplashAct");
            Activity screen = Robolectric.buildActivity(SplashAct.class).setup().get();
            show(screen);
            // Three steps of 1200 ms of looper time, 3.6 s in all, let the splash's delayed posts
            // run before follow looks for a started screen.
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
                show(screen);
            }
            screen = follow(screen);
            // The lookup is null when the screen reached has no pager, and then the guide walk is
            // skipped.
            ViewPager guide = (ViewPager) screen.findViewById(R.id.view_pager);
            if (guide != null) {
                for (int page = 0; page < guide.getAdapter().getCount(); page++) {
                    guide.setCurrentItem(page);
                    System.out.println("   guide page " + (page + 1) + " of " + guide.getAdapter().getCount());
                    show(screen);
                }
                screen.findViewById(R.id.btn_enter).performClick();
                screen = follow(screen);
            }
            String login = System.getProperty("login");
            // The property has the form user:password and is split at the colons.
            if (run == 2 && login != null && screen.findViewById(R.id.btn_login) != null) {
                ((EditText) screen.findViewById(R.id.edit_user_name)).setText(login.split(":")[0]);
                ((EditText) screen.findViewById(R.id.edit_user_passwd)).setText(login.split(":")[1]);
                screen.findViewById(R.id.btn_login).performClick();
                screen = follow(screen);
            }
        }
    }

    /** Opens the screen that {@code from} starts, once the backend has answered. */
    private static Activity follow(Activity from) throws Exception {
        // Each of up to 500 rounds runs the main looper's pending work and then sleeps 20 ms, so
        // background replies get about ten seconds to arrive.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started intent removes it from the shadow's queue, so each intent
            // is followed once.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The activity is built with the intent so that its extras reach it.
                Activity next = Robolectric.buildActivity(cls, intent).setup().get();
                show(next);
                return next;
            }
            Thread.sleep(20);
        }
        // After the last round the same screen is returned, and the caller carries on from it.
        System.out.println("   (stays on " + from.getClass().getSimpleName() + ")");
        show(from);
        return from;
    }

    private static void show(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("-> " + screen.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so empty input fields still print their hint.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.append(" [").append(text).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
