package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.widget.PullToRefreshHeaderGridView;

import org.junit.Test;

/** J21: the income prototype (IncomeAllGoodsAct); nothing in the app opens it. */
public class IncomeTest extends AppTestCase {

    /** Swiped to the third tab (the pager makes the fourth, 筛选) and back, the first tab shows its goods once. */
    @Test
    public void aGoodsTabShownAgainListsItsGoodsOnce() throws Exception {
        IncomeAllGoodsAct goods = launch(IncomeAllGoodsAct.class);
        assertEquals(7, grid(goods).getAdapter().getCount());

        ViewPager pager = (ViewPager) goods.findViewById(R.id.pager);
        // Without a smooth scroll the switch completes in the idle that follows.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 7, not 14: showing the tab again must not append its goods a second time.
        assertEquals(7, grid(goods).getAdapter().getCount());
    }

    private static GridView grid(IncomeAllGoodsAct goods) {
        // The adapter sits on the inner grid that getRefreshableView returns.
        return ((PullToRefreshHeaderGridView) pagerView(goods, 0).findViewById(R.id.income_all_goods))
                .getRefreshableView();
    }
}
