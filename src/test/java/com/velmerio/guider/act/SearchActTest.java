/*
 * These Robolectric tests drive SearchAct with the same clicks a user makes. They wait on each
 * asynchronous reply through waitUntil conditions and then read the results back by asking the
 * list adapter to build every row. The search helper types a key, presses search, and waits either
 * for a given row count or for the no-result layout. The tests reopen SearchAct from Home or
 * relaunch it with the KEY_SEARCH_TYPE extra. This checks that the search history carries over
 * between launches, newest first, and is capped and cleared as expected.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tgou.codescan.MipcaActivityCapture;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J13: searching counter products, tgou products and orders (SearchAct), and the legacy pair. */
public class SearchActTest extends AppTestCase {

    @Test
    public void aCounterProductSearchByNameFindsTheProductAndJoinsTheHistory() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_search);
        SearchAct search = next(home, SearchAct.class);
        // Waits for exactly two rows; a row count of zero would make search wait for the no-result
        // layout instead.
        search(search, "针织", 2);
        List<String> rows = rows(search);
        // Passing the row list as the message prints every row when the order or content is wrong.
        assertTrue(rows.toString(), rows.get(0).contains("曼妮 羊毛针织开衫") && rows.get(1).contains("曼妮 条纹针织衫"));

        // A fresh SearchAct is opened, so the history shown comes from what the previous screen
        // stored, not from its memory.
        click(home, R.id.layout_search);
        search = next(home, SearchAct.class);
        assertEquals(Arrays.asList("针织"), history(search));
        // The footer holds the clear button pressed further down.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_list_footer).getVisibility());

        // ten searches later the first one has dropped out, newest first
        for (int i = 1; i <= 10; i++) {
            // Each key finds nothing, yet the count asserted below shows that failed searches join
            // the history too.
            search(search, "无此商品" + i, 0);
        }
        click(home, R.id.layout_search);
        search = next(home, SearchAct.class);
        List<String> history = history(search);
        // Eleven keys were searched in all (the first one plus ten), but only ten remain: the
        // oldest, the first key, was dropped.
        assertEquals(10, history.size());
        assertEquals("无此商品10", history.get(0));
        assertEquals("无此商品1", history.get(9));

        // Clearing empties the list on screen; the relaunch below confirms the stored history is
        // gone as well.
        search.findViewById(R.id.search_history_list_footer_clear).performClick();
        assertEquals(0, history(search).size());
        click(home, R.id.layout_search);
        assertEquals(0, history(next(home, SearchAct.class)).size());
    }

    @Test
    public void anOrderSearchByPhoneFindsTheOrderAndANewSearchReplacesIt() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_order);
        VelmerioOrderAct orders = next(home, VelmerioOrderAct.class);
        click(orders, R.id.btn_search);
        SearchAct search = next(orders, SearchAct.class);
        search(search, "13800000002", 2);
        assertTrue(rows(search).get(0).contains("TG101000002"));
        assertTrue(rows(search).get(1).contains("TG101000008"));

        // A second search on the same screen replaces the rows rather than appending: the count
        // stays 2, not 4, and rows 0 and 1 now carry the other order numbers.
        search(search, "13800000001", 2);
        assertTrue(rows(search).get(0).contains("TG101000001"));
        assertTrue(rows(search).get(1).contains("TG101000006"));
    }

    @Test
    public void orderResultsPageOnPullUp() throws Exception {
        HomeAct home = login("bulv01", PASSWORD);
        // Launching with search type 3 skips the home navigation and opens the kind of search this
        // test pages through.
        SearchAct search = launch(SearchAct.class,
                new Intent(home, SearchAct.class).putExtra(SearchAct.KEY_SEARCH_TYPE, 3));
        // First page: 10 rows; the first pull adds 2 for 12, the second adds none and reports that
        // no more data exists.
        search(search, "TG104", 10);
        pullUp(search, 12);
        pullUp(search, 12);
        assertEquals("无更多数据！", toast());
    }

    @Test
    public void counterProductResultsPageOnPullUp() throws Exception {
        HomeAct home = login("bulv02", PASSWORD);
        SearchAct search = launch(SearchAct.class,
                new Intent(home, SearchAct.class).putExtra(SearchAct.KEY_SEARCH_TYPE, 2));
        // First page: 20 rows; one pull adds the 21st, which is index 20 in the rows list.
        search(search, "围巾", 20);
        pullUp(search, 21);
        assertTrue(rows(search).get(20).contains("步履 针织围巾 21"));
    }

    @Test
    public void aScanFromHomeOrFromTheSearchSearchesTheCode() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.img_scan);
        // Answers the capture activity that the scan icon started; the code is then searched
        // without pressing search.
        scanned(home, "MN24S003");
        final SearchAct search = next(home, SearchAct.class);
        waitForRows(search, 1);
        assertTrue(rows(search).get(0).contains("曼妮 羊毛针织开衫"));
        // The scanned code is also placed in the key field.
        assertEquals("MN24S003", ((TextView) search.findViewById(R.id.et_search_key)).getText().toString());

        click(search, R.id.img_scan);
        scanned(search, "MN24S005");
        // Requiring exactly one row proves the first code's result was replaced, not kept
        // alongside.
        waitUntil("the second code's product", new Check() {
            @Override
            public boolean holds() {
                List<String> rows = rows(search);
                return rows.size() == 1 && rows.get(0).contains("曼妮 条纹针织衫");
            }
        });
        // Scanned codes join the history like typed keys, newest first.
        assertEquals(Arrays.asList("MN24S005", "MN24S003"), history(launch(SearchAct.class,
                new Intent(home, SearchAct.class).putExtra(SearchAct.KEY_SEARCH_TYPE, 2))));
    }

    @Test
    public void aTgouProductSearchFromTheTgouProductsFindsTheProduct() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_product);
        VelmerioManageAct manage = next(home, VelmerioManageAct.class);
        click(manage, R.id.actionBarSearchBtn);
        SearchAct search = next(manage, SearchAct.class);
        search(search, "T恤", 1);
        assertTrue(rows(search).get(0).contains("曼妮 纯棉圆领T恤 百搭款"));
    }

    @Test
    public void theLegacyPairSearchesTgouProductsAndKeepsTheHistory() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        // The older history and result screens, opened with history type 1.
        Intent start = new Intent(home, SearchHistoryAct.class).putExtra(SearchHistoryAct.INTENT_SEARCH_HISTORY_TYPE, 1);
        SearchHistoryAct history = launch(SearchHistoryAct.class, start);
        type(history, R.id.et_search_key, "曼妮");
        click(history, R.id.img_search);
        final SearchResultAct result = next(history, SearchResultAct.class);
        // Waits on the list becoming visible rather than on a row count.
        waitUntil("the products", new Check() {
            @Override
            public boolean holds() {
                return result.findViewById(R.id.search_result_list).getVisibility() == View.VISIBLE;
            }
        });
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.search_result_list)).getRefreshableView();
        // The adapter of a pull-to-refresh list also counts its header and footer views, so these
        // are subtracted to get the 7 result rows.
        assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Relaunching with the same intent shows the key just searched at the top of the history.
        ListView again = (ListView) launch(SearchHistoryAct.class, start).findViewById(R.id.search_history_list);
        assertEquals("曼妮", again.getAdapter().getItem(0));
    }

    /** Types the key, searches as the user does and waits for the fragment to show {@code rows} rows. */
    private static void search(final SearchAct search, String key, int rows) throws Exception {
        type(search, R.id.et_search_key, key);
        click(search, R.id.img_search);
        // With zero rows expected, the no-result layout is the sign of completion, since an empty
        // list could already hold before the reply arrives.
        if (rows > 0) {
            waitForRows(search, rows);
        } else {
            waitUntil("no result for " + key, new Check() {
                @Override
                public boolean holds() {
                    return search.findViewById(R.id.layout_no_search_result).getVisibility() == View.VISIBLE;
                }
            });
        }
    }

    private static void waitForRows(final SearchAct search, final int rows) throws Exception {
        waitUntil(rows + " rows", new Check() {
            @Override
            public boolean holds() {
                // The fragment container must be visible as well as hold the count, so a list that
                // is not yet shown does not pass.
                return search.findViewById(R.id.layout_fra_container).getVisibility() == View.VISIBLE
                        && rows(search).size() == rows;
            }
        });
    }

    private static ListView list(SearchAct search) {
        // The widget wraps a plain ListView; only the inner view has the adapter and header
        // counts.
        return ((PullToRefreshListView) search.findViewById(R.id.list)).getRefreshableView();
    }

    private static View row(SearchAct search, int i) {
        ListView list = list(search);
        // Adapter positions start with the header views, so data row i sits at i plus the header
        // count; a null convertView builds a fresh row.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The texts of each result row as its adapter draws it. */
    private static List<String> rows(SearchAct search) {
        ListView list = list(search);
        List<String> rows = new ArrayList<String>();
        int n = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < n; i++) {
            // Each row becomes its visible texts joined by spaces, which the tests then search
            // with contains.
            rows.add(visibleTexts(row(search, i), ' '));
        }
        return rows;
    }

    /** The history entries the list shows, top first. */
    private static List<String> history(SearchAct search) {
        ListView list = (ListView) search.findViewById(R.id.search_history_list);
        List<String> entries = new ArrayList<String>();
        // Only footers are subtracted here; every item counted is cast to String.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            entries.add((String) list.getAdapter().getItem(i));
        }
        return entries;
    }

    /** Answers the scanner that {@code screen} started with {@code code}. */
    private static void scanned(Activity screen, String code) {
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // Fails unless the next activity started for a result is the capture screen.
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        // Delivers RESULT_OK with the code under "result", as a finished scan would.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /** Pulls the result list up as the user does and waits until it holds {@code rows} rows again. */
    private static void pullUp(final SearchAct search, final int rows) throws Exception {
        pullUp((PullToRefreshListView) search.findViewById(R.id.list));
        waitUntil(rows + " rows after the pull", new Check() {
            @Override
            public boolean holds() {
                // Also waiting for the refresh to end keeps a following pull from starting
                // mid-refresh, and makes a pull that adds nothing (12 stays 12) wait for the end
                // of its refresh.
                return rows(search).size() == rows && !((PullToRefreshListView) search.findViewById(R.id.list)).isRefreshing();
            }
        });
    }
}
