/*
 * Tests VelmerioManageAct's five tabs against the seeded server. It checks the counts in the tab
 * titles, each tab's product order and row buttons, sorting from the action-bar popup (also after
 * the activity is recreated), deletion by long press, the screens that row clicks open, and paging
 * of twenty per load. The helpers read everything through the views: titles from the indicator
 * strip, names from each row's tv_name with header and footer rows left out, and buttons from row
 * visibility. names with expected values waits until both the shown rows and the fragment's
 * getTotal agree, because lists load asynchronously.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.fragment.ProductFra;
import com.velmerio.guider.http.ProductSetStateHttpReq;
import com.velmerio.guider.store.CounterProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10: the tgou products of the counter (VelmerioManageAct, its ProductFra tabs and their rows). */
public class VelmerioManageTest extends AppTestCase {

    /**
     * Titles of seeded products that several tests look for.
     */
    private static final String TEE = "曼妮 纯棉圆领T恤 百搭款";
    private static final String DRESS = "【春季新品】曼妮真丝印花连衣裙";
    private static final String SCARF = "曼妮 桑蚕丝方巾";

    /**
     * Each title reads as a count, a newline and a state, in the order on shelf, pending, failed
     * review, off shelf and drafts.
     */
    @Test
    public void theTabsShowTheServersCountsAndListTheirStatesInTheChosenOrder() throws Exception {
        VelmerioManageAct act = open();
        titles(act, "2\n已上架", "2\n待审核", "1\n审核失败", "1\n已下架", "1\n草稿箱");
        // Newest change first; the pending tab takes store-pending products too.
        String[][] lists = {{TEE, DRESS}, {"曼妮 羊毛针织开衫", "曼妮 法式碎花长裙"}, {"曼妮 条纹针织衫"},
                {"曼妮 亚麻衬衫裙"}, {SCARF}};
        // Stock on shelf only, no edit under review.
        List<List<Boolean>> offered = Arrays.asList(Arrays.asList(true, true), Arrays.asList(false, false),
                Arrays.asList(false, true), Arrays.asList(false, true), Arrays.asList(false, true));
        // The loop walks from the draft tab back to the on-shelf tab, so tab 0 is the selected tab
        // when the sort is checked below.
        for (int tab = lists.length - 1; tab >= 0; tab--) {
            ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(tab);
            names(act, tab, lists[tab]);
            // buttons reports row 0's visibility as [stock, edit].
            assertEquals(offered.get(tab), buttons(act, tab, 0));
        }

        click(act, R.id.actionBarRightBtn);
        // The sort menu is a PopupWindow, which the shadow application returns as its latest
        // popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.pop_menu_list);
        assertEquals("按浏览排序", items.getAdapter().getItem(2));
        // Choosing item 2, 按浏览排序, closes the popup, relabels the action-bar button 浏览 and swaps
        // tab 0 to DRESS before TEE.
        items.performItemClick(null, 2, 2);
        assertFalse(menu.isShowing());
        assertEquals("浏览", ((TextView) act.findViewById(R.id.actionBarRightBtn)).getText().toString());
        names(act, 0, DRESS, TEE);
    }

    /**
     * The sort must still reach the visible tab after the activity is recreated.
     */
    @Test
    public void afterARotationTheNewSortReordersTheShownTab() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_product);
        // The activity is built from the intent home started, through an ActivityController, so
        // that it can be recreated below.
        ActivityController<VelmerioManageAct> screen = Robolectric.buildActivity(VelmerioManageAct.class,
                startedNext(home, VelmerioManageAct.class)).setup();
        names(screen.get(), 0, TEE, DRESS);
        // recreate runs a configuration change, which destroys and rebuilds the activity and its
        // fragments.
        VelmerioManageAct act = screen.recreate().get();
        names(act, 0, TEE, DRESS);
        // pagerView's page 0 must be the very view of the fragment that getFras returns, otherwise
        // the sort would reorder a list that is not shown.
        assertSame(pagerView(act, 0), tab(act, 0).getView());
        click(act, R.id.actionBarRightBtn);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_menu_list)).performItemClick(null, 2, 2);
        names(act, 0, DRESS, TEE);
    }

    /**
     * Deletion is refused on shelf and allowed for a draft, and the title count and the empty view
     * follow the delete.
     */
    @Test
    public void deletingADraftDropsItsCountAndTheEmptyTabOffersTheCounterProducts() throws Exception {
        VelmerioManageAct act = open();
        titles(act, "2\n已上架", "2\n待审核", "1\n审核失败", "1\n已下架", "1\n草稿箱");
        // A product on shelf cannot be deleted: the confirmation sends nothing.
        names(act, 0, TEE, DRESS);
        // A long press on the on-shelf row shows the cannot-delete message instead of a delete
        // confirmation.
        AlertDialog refusal = longPress(act, 0, 0);
        assertEquals(act.getString(R.string.counter_product_cannotdelete_product),
                shadowOf(refusal).getMessage().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(4);
        names(act, 4, SCARF);
        AlertDialog confirm = longPress(act, 4, 0);
        assertEquals(act.getString(R.string.counter_product_ensuretodelete_product_norecover),
                shadowOf(confirm).getMessage().toString());
        // Confirming the draft's deletion drops the 草稿箱 count from 1 to 0 and shows 删除成功!.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        titles(act, "2\n已上架", "2\n待审核", "1\n审核失败", "1\n已下架", "0\n草稿箱");
        assertEquals("删除成功!", toast());
        // With no expected names, this waits for an empty tab whose total is 0.
        names(act, 4);

        ListView list = tab(act, 4).getListView();
        // The empty tab shows btn_default inside its list, and clicking it opens
        // CounterProductAct.
        View empty = list.findViewById(R.id.btn_default);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        next(act, CounterProductAct.class);
    }

    /**
     * A row click opens the preview, the edit button opens UploadVelmerioAct for a result, and the
     * search button opens SearchAct.
     */
    @Test
    public void theRowsOpenThePreviewTheEditorAndTheSearch() throws Exception {
        VelmerioManageAct act = open();
        names(act, 0, TEE, DRESS);
        String preview = "http://127.0.0.1:8090/product/listing.html?id=5002&air=1&first=true";
        ListView list = tab(act, 0).getListView();
        // Adapter positions count header rows, so the first product sits at the header count.
        int first = list.getHeaderViewsCount();
        list.performItemClick(row(act, 0, 0), first, first);
        // The preview address reaches WebviewAct through EXTRA_URL.
        assertEquals(preview, next(act, WebviewAct.class).getIntent().getStringExtra(WebviewAct.EXTRA_URL));

        // Editing the draft: the row shows what UploadVelmerioAct saved.
        ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(4);
        names(act, 4, SCARF);
        // The edit button starts UploadVelmerioAct for a result. The asserts below fix its
        // contract: request code 1, type 1, the row index 0, and the draft's CounterProduct 5007.
        row(act, 4, 0).findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(UploadVelmerioAct.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.requestCode);
        assertEquals(1, edit.intent.getIntExtra("type", 0));
        assertEquals(0, edit.intent.getIntExtra("index", -1));
        assertEquals(5007L, ((CounterProduct) edit.intent.getSerializableExtra("counterProduct")).id);
        // The editor is launched from the captured intent, because the shadow only records
        // activities started for a result.
        UploadVelmerioAct editor = loaded(launch(UploadVelmerioAct.class, edit.intent));
        type(editor, R.id.et_name, "桑蚕丝方巾 新款");
        type(editor, R.id.et_tgou_price, "329");
        click(editor, R.id.btn_save);
        finished(editor);
        // The editor's result code and intent are fed back to the manage screen, which redraws the
        // row with the new name and price.
        shadowOf(act).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        View edited = row(act, 4, 0);
        assertEquals("桑蚕丝方巾 新款", ((TextView) edited.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("天狗价 ￥329", ((TextView) edited.findViewById(R.id.tv_price)).getText().toString());

        click(act, R.id.actionBarSearchBtn);
        // The search opens with KEY_SEARCH_TYPE 1.
        assertEquals(1, next(act, SearchAct.class).getIntent().getIntExtra(SearchAct.KEY_SEARCH_TYPE, 0));
    }

    /**
     * A tab loads twenty rows at a time and shows a toast once nothing more is left.
     */
    @Test
    public void aTabLoadsTwentyAtATimeAndMoreOnPullUp() throws Exception {
        // Counter 105's 21 counter products, made drafts as the tgou upload does.
        login("bulv02", PASSWORD);
        // The ids 5020 to 5040 inclusive make the 21 products.
        Set<Long> ids = new HashSet<Long>();
        for (long id = 5020; id <= 5040; id++) {
            ids.add(id);
        }
        // The products become drafts before the screen opens, so the first load counts 21 in the
        // draft tab title and 0 elsewhere.
        setState(RuntimeEnvironment.getApplication(), ProductSetStateHttpReq.ProductState.draft, ids);

        final VelmerioManageAct act = launch(VelmerioManageAct.class);
        titles(act, "0\n已上架", "0\n待审核", "0\n审核失败", "0\n已下架", "21\n草稿箱");
        ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(4);
        // The first load shows 20 rows. One pull-up adds the last row, and a second pull finds
        // nothing more and shows 无更多数据！.
        rowCount(act, 4, 20);
        pullUp(tab(act, 4));
        rowCount(act, 4, 21);
        pullUp(tab(act, 4));
        waitUntil("the end of the list", new Check() {
            @Override
            public boolean holds() {
                return "无更多数据！".equals(toast());
            }
        });
        assertEquals(21, names(act, 4).size());
    }

    // ---------------------------------------------------------------- helpers

    private static void rowCount(final VelmerioManageAct act, final int tab, final int count) throws Exception {
        // rowCount polls the drawn row count of the tab, which grows asynchronously after a load.
        waitUntil(count + " rows", new Check() {
            @Override
            public boolean holds() {
                return names(act, tab).size() == count;
            }
        });
    }

    private static void pullUp(ProductFra fra) throws Exception {
        // The pull goes to the PullToRefreshListView with id list inside the fragment's view.
        pullUp((PullToRefreshListView) fra.getView().findViewById(R.id.list));
    }

    private static VelmerioManageAct open() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_product);
        return next(home, VelmerioManageAct.class);
    }

    private static ProductFra tab(VelmerioManageAct act, int tab) {
        return (ProductFra) act.getFras().get(tab);
    }

    /**
     * index counts products only, so the header count is added to get the adapter position that
     * getView expects.
     */
    private static View row(VelmerioManageAct act, int tab, int index) {
        ListView list = tab(act, tab).getListView();
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** Whether the row offers stock and edit. */
    private static List<Boolean> buttons(VelmerioManageAct act, int tab, int index) {
        View row = row(act, tab, index);
        List<Boolean> shown = new ArrayList<Boolean>();
        for (int id : new int[] {R.id.btn_sku, R.id.btn_edit}) {
            shown.add(row.findViewById(id).getVisibility() == View.VISIBLE);
        }
        return shown;
    }

    private static List<String> names(VelmerioManageAct act, int tab) {
        ProductFra fra = tab(act, tab);
        List<String> names = new ArrayList<String>();
        // Before the fragment has created its list view there is nothing to read, so an empty list
        // is returned.
        if (fra.getListView() == null) {
            return names;
        }
        ListView list = fra.getListView();
        // Header and footer rows are subtracted, so only product rows are named.
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < rows; i++) {
            names.add(((TextView) row(act, tab, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void names(final VelmerioManageAct act, final int tab, String... expected) throws Exception {
        final List<String> wanted = Arrays.asList(expected);
        waitUntil("tab " + tab + " to list " + wanted, new Check() {
            @Override
            public boolean holds() {
                // Matching names alone is not enough: the fragment's getTotal must also equal the
                // expected count, so the check fails while more data is still awaited.
                return names(act, tab).equals(wanted) && tab(act, tab).getTotal() == wanted.size();
            }
        });
    }

    private static void titles(final VelmerioManageAct act, String... expected) throws Exception {
        final List<String> wanted = Arrays.asList(expected);
        waitUntil("the titles " + wanted, new Check() {
            @Override
            public boolean holds() {
                // The indicator's first child holds one TextView per tab, in tab order.
                ViewGroup tabs = (ViewGroup) ((ViewGroup) act.findViewById(R.id.indicator)).getChildAt(0);
                List<String> shown = new ArrayList<String>();
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    shown.add(((TextView) tabs.getChildAt(i)).getText().toString());
                }
                return shown.equals(wanted);
            }
        });
    }

    /**
     * The fragment's long-click listener is called directly with the drawn row and its adapter
     * position, the way a user's long press reaches it.
     */
    private static AlertDialog longPress(VelmerioManageAct act, int tab, int index) {
        ListView list = tab(act, tab).getListView();
        int position = list.getHeaderViewsCount() + index;
        list.getOnItemLongClickListener().onItemLongClick(list, row(act, tab, index), position, position);
        // Idling the main looper runs any posted work before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
