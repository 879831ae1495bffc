/*
 * Checks LoginAct. A seeded seller reaches Home with their name and brand shown, and is stored
 * through UserDao, so a later LoginAct forwards straight to HomeAct. A wrong password waits for
 * the server's message toast and starts nothing. A missing password is refused on the spot.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.db.UserDao;

import org.junit.Test;

/** J2: logging in from LoginAct. */
public class LoginTest extends AppTestCase {

    @Test
    public void aSeededSellerOpensHomeAndIsKeptForTheNextStart() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        String name = ((TextView) home.findViewById(R.id.tv_username)).getText().toString();
        String brand = ((TextView) home.findViewById(R.id.tv_brand_mall)).getText().toString();
        assertTrue(name, name.contains("王店长"));
        assertTrue(brand, brand.contains("曼妮") && brand.contains("银泰百货城西店"));
        // The logged-in user is saved to the local database, which is what the next launch relies
        // on.
        assertEquals(SELLER, UserDao.get(home).getUsername());

        LoginAct again = launch(LoginAct.class);
        // A fresh LoginAct, with the saved user present, starts HomeAct at once without any form
        // input.
        assertEquals(HomeAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        final LoginAct login = launch(LoginAct.class);
        submitLogin(login, SELLER, "wrong");
        waitUntil("the server's answer", new Check() {
            @Override
            public boolean holds() {
                return "账号或密码错误".equals(toast());
            }
        });
        // A null next intent means no activity was started after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutARequest() throws Exception {
        LoginAct login = launch(LoginAct.class);
        type(login, R.id.edit_user_name, SELLER);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.loginAct_username_passwd_isEmpty), toast());
        // No loading dialog shows, so the check stops the login before any request is made.
        assertFalse(login.isLoadingDialogShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
