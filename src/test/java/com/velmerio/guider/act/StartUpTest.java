/*
 * Checks start-up timing on the main looper: the splash changes its loading text at about 1 s and
 * 2 s and moves on after a little over 3 s in total. On the first run it goes to GuideAct; once
 * the guide has been passed it goes straight to LoginAct. Leaving the guide sets the
 * 1.0.0_firstKey preference to false, and that is what skips the guide on the second splash. A
 * second test checks that backing out of the splash starts nothing later.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1: the splash, the first-run guide once per app version, then the login screen. */
public class StartUpTest extends AppTestCase {

    @Test
    public void firstStartShowsTheGuideOnceThenLogin() throws Exception {
        SplashAct splash = launch(SplashAct.class);
        TextView loading = (TextView) splash.findViewById(R.id.tv_loading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(splash.getString(R.string.loading_text2), loading.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(splash.getString(R.string.loading_text3), loading.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        GuideAct guide = next(splash, GuideAct.class);
        View enter = guide.findViewById(R.id.btn_enter);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        // The enter button stays hidden until the last of the three pages is shown.
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        click(guide, R.id.btn_enter);
        next(guide, LoginAct.class);
        assertFalse(guide.getSharedPreferences("guider", Context.MODE_PRIVATE).getBoolean("1.0.0_firstKey", true));

        SplashAct again = launch(SplashAct.class);
        // 3300 ms covers the whole splash delay without the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        next(again, LoginAct.class);
    }

    @Test
    public void aSplashLeftWithBackOpensNothingLater() throws Exception {
        ActivityController<SplashAct> splash = Robolectric.buildActivity(SplashAct.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.get().onBackPressed();
        // The splash is destroyed before its delay ends; the 3000 ms idle must not start any
        // screen.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
