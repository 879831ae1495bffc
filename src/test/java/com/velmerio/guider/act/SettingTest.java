/*
 * Three tests reach SettingAct from the Home header and cover nickname editing, password change
 * and logout. Each checks the refusals made on the screen itself (no loading dialog, screen left
 * open) before the accepted change. It then checks that the change survives a fresh login against
 * the server. The nickname test points the "login_and_verify" meta-data at an HTML page to get a
 * reply that is not JSON, then restores it.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J4: the seller's settings, opened from the Home header. */
public class SettingTest extends AppTestCase {

    @Test
    public void aNewNicknameReachesTheServerAndShowsInSettingsAndOnHome() throws Exception {
        // Keeping the controller lets the test pause and resume Home later so it shows the new
        // name.
        ActivityController<HomeAct> home = loginKeepingHome(SELLER, PASSWORD);
        click(home.get(), R.id.layout_user_and_brand);
        SettingAct settings = next(home.get(), SettingAct.class);
        assertEquals("王店长", text(settings, R.id.tv_nickname));

        click(settings, R.id.layout_nickname);
        // Only the intent is taken here, so the test can launch the editor itself and later feed
        // its result back to settings with the same intent.
        Intent toEditor = startedNext(settings, UpdateNicknameAct.class);
        final UpdateNicknameAct editor = launch(UpdateNicknameAct.class, toEditor);
        assertEquals("王店长", text(editor, R.id.et_nickname));
        // Whitespace alone counts as an empty nickname.
        type(editor, R.id.et_nickname, "   ");
        click(editor, R.id.actionBarRightBtn);
        assertEquals(editor.getString(R.string.nickname_empty), toast());
        // A surrogate pair in the name is refused on the screen before any request: no loading
        // dialog and the editor stays open.
        type(editor, R.id.et_nickname, "小王\uD83D\uDE00");
        click(editor, R.id.actionBarRightBtn);
        assertEquals("请不要输入特殊表情哦！", toast());
        assertFalse(editor.isLoadingDialogShowing());
        assertFalse(editor.isFinishing());
        // A reply that is not JSON (a web page) is a failure: the editor stays open.
        metaData("login_and_verify", "http://127.0.0.1:8090/mine/helpCenterAir.html?");
        type(editor, R.id.et_nickname, " 小王 ");
        click(editor, R.id.actionBarRightBtn);
        answered(editor);
        // The page served at that address is HTML, so the save fails with the network error
        // message.
        assertEquals(editor.getString(R.string.net_error_msg), toast());
        assertFalse(editor.isLoadingDialogShowing());
        assertFalse(editor.isFinishing());
        metaData("login_and_verify", "http://127.0.0.1:8090");

        // Surrounding spaces: settings then shows the trimmed name, while the Home text asserted
        // below ends in a space.
        type(editor, R.id.et_nickname, " 小王 ");
        click(editor, R.id.actionBarRightBtn);
        finished(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not pass results between activities it launched, so the editor's result
        // intent is handed to settings here.
        shadowOf(settings).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("小王", text(settings, R.id.tv_nickname));
        // The pause and resume make Home refresh the user line.
        home.pause().resume();
        assertEquals("小王 ", text(home.get(), R.id.tv_username));

        // The server keeps it: the next login returns it.
        click(settings, R.id.btn_logout);
        HomeAct again = login(SELLER, PASSWORD);
        assertEquals("小王 ", text(again, R.id.tv_username));
    }

    @Test
    public void aNewPasswordHoldsAtTheNextLoginAndTheOldOneNoLonger() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_user_and_brand);
        SettingAct settings = next(home, SettingAct.class);
        click(settings, R.id.layout_reset_password);
        final ResetPasswdAct reset = next(settings, ResetPasswdAct.class);
        // Refused on the screen: a confirmation that differs, a new password equal to the old one.
        password(reset, PASSWORD, "654321", "654320");
        assertFalse(reset.isLoadingDialogShowing());
        // A new password equal to the old one is refused the same way.
        password(reset, PASSWORD, PASSWORD, PASSWORD);
        assertFalse(reset.isLoadingDialogShowing());
        // Refused by the server: a wrong old password.
        password(reset, "000000", "654321", "654321");
        waitUntil("the server's refusal", new Check() {
            @Override
            public boolean holds() {
                return "旧密码错误".equals(toast());
            }
        });
        assertFalse(reset.isFinishing());
        password(reset, PASSWORD, "654321", "654321");
        finished(reset);

        click(settings, R.id.btn_logout);
        LoginAct login = next(settings, LoginAct.class);
        submitLogin(login, SELLER, PASSWORD);
        waitUntil("the old password to be refused", new Check() {
            @Override
            public boolean holds() {
                return "账号或密码错误".equals(toast());
            }
        });
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Succeeds only because the server now holds the new password.
        login(SELLER, "654321");
    }

    @Test
    public void logoutLeadsToTheLoginScreenAndTheNextStartAsksAgain() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_user_and_brand);
        SettingAct settings = next(home, SettingAct.class);
        click(settings, R.id.btn_logout);
        next(settings, LoginAct.class);
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());

        // The next start: nothing left in memory or in the database.
        BaseApp.setUser(null);
        assertTrue(BaseApp.isLogout());
        LoginAct login = launch(LoginAct.class);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * Fills old, new and confirmation fields in that order, then presses commit.
     */
    private static void password(ResetPasswdAct reset, String old, String newPwd, String confirm) {
        type(reset, R.id.edit_old_pwd, old);
        type(reset, R.id.edit_new_pwd, newPwd);
        type(reset, R.id.edit_confirm_pwd, confirm);
        click(reset, R.id.btn_reset_pwd_commit);
    }
}
