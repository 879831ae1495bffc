package com.velmerio.guider.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.act.HomeAct;

import org.junit.Test;

/** The application object: the logged-in user outlives the process through the database. */
public class BaseAppTest extends AppTestCase {

    @Test
    public void aLoggedInUserSurvivesAnAppRestart() throws Exception {
        login(SELLER, PASSWORD);
        // A restart loses what is in memory; LoginAct's auto-login then opens Home without setUser.
        BaseApp.setUser(null);
        assertFalse(BaseApp.isLogout());
        HomeAct home = launch(HomeAct.class);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("王店长 ", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(101, BaseApp.getUser_2().getCounterId());
    }
}
