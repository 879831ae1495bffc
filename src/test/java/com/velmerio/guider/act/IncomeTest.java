package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.widget.PullToRefreshHeaderGridView;

import org.junit.Test;

/** J21: the income prototype (IncomeAllGoodsAct); nothing in the app opens it. */
public class IncomeTest extends AppTestCase {

    /** A goods tab whose view is made again, as the pager does when it comes back to it, shows its goods once. */
    @Test
    public void aGoodsTabShownAgainListsItsGoodsOnce() throws Exception {
        IncomeAllGoodsAct goods = launch(IncomeAllGoodsAct.class);
        assertEquals(7, grid(goods).getAdapter().getCount());

        // What the pager's adapter does with a tab it leaves (detach) and comes back to (attach).
        FragmentManager fm = goods.getSupportFragmentManager();
        Fragment tab = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        fm.beginTransaction().detach(tab).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(tab).commit();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, grid(goods).getAdapter().getCount());
    }

    private static GridView grid(IncomeAllGoodsAct goods) {
        return ((PullToRefreshHeaderGridView) pagerView(goods, 0).findViewById(R.id.income_all_goods))
                .getRefreshableView();
    }
}
