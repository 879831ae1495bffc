/*
 * Checks the counter notice screen reached from Home's tile: a saved notice is read back when the
 * screen opens again, and its input is checked for characters, length and the empty case. notice
 * reads the edit field, open launches a fresh screen and waits for its answer, and save types,
 * confirms and waits through the success dialog until the screen finishes.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** J16: the counter notice, from Home's tile. */
public class CounterNoticeTest extends AppTestCase {

    @Test
    public void aSavedNoticeIsReadBackWhenTheScreenOpensAgain() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_notice);
        CounterNoticeAct notice = answered(next(home, CounterNoticeAct.class));
        // This is the notice the backend holds for SELLER before any save.
        assertEquals("春季新品到店，会员享九五折", notice(notice));
        save(notice, "周末全场八折，欢迎光临");
        assertEquals("保存成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A fresh launch, so the text shown comes from a new load and not from the first screen.
        CounterNoticeAct again = open();
        assertEquals("周末全场八折，欢迎光临", notice(again));
        // The saved notice has 11 characters (6 + the full-width comma + 4), so 40 − 11 = 29
        // remain.
        assertEquals("还可以输入29个字", ((TextView) again.findViewById(R.id.tv_input_quantity)).getText().toString());
    }

    /** Emoji are refused without saving, the text stops at 40 CJK characters, and an empty notice clears it. */
    @Test
    public void emojiAreRefusedTheLengthIsCappedAndAnEmptyNoticeClears() throws Exception {
        login(SELLER, PASSWORD);
        CounterNoticeAct notice = open();
        // The escape is one surrogate pair, a single character outside the Basic Multilingual
        // Plane.
        type(notice, R.id.et_counter_notice, "新品\uD83D\uDE00到店");
        click(notice, R.id.actionBarRightBtn);
        assertEquals("请不要输入特殊符号", toast());
        // The screen stays open, so the save path that closes it was never reached.
        assertFalse(notice.isFinishing());

        type(notice, R.id.et_counter_notice, "");
        ((EditText) notice.findViewById(R.id.et_counter_notice)).append("一二三四五六七八九十一二三四五六七八九十"
                + "一二三四五六七八九十一二三四五六七八九十多出来");
        // Forty characters plus three more were appended; the field keeps 40, and the counter
        // shows 0.
        assertEquals(40, notice(notice).length());
        assertEquals("还可以输入0个字", ((TextView) notice.findViewById(R.id.tv_input_quantity)).getText().toString());

        type(notice, R.id.et_counter_notice, "");
        save(notice, "");
        assertEquals("", notice(open()));
    }

    private static String notice(CounterNoticeAct screen) {
        return ((TextView) screen.findViewById(R.id.et_counter_notice)).getText().toString();
    }

    private static CounterNoticeAct open() throws Exception {
        return answered(launch(CounterNoticeAct.class));
    }


    /** Saves the notice; the success dialog is drawn first and the screen closes two seconds later. */
    private static void save(final CounterNoticeAct screen, String text) throws Exception {
        type(screen, R.id.et_counter_notice, text);
        click(screen, R.id.actionBarRightBtn);
        // Either a dialog or a finishing screen ends the wait, so a screen that closes without its
        // dialog fails on the next assertion instead of timing out.
        waitUntil("the success dialog", new Check() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null || screen.isFinishing();
            }
        });
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(screen.isFinishing());
        // Two seconds of looper time run the delayed close before finished checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        finished(screen);
    }
}
