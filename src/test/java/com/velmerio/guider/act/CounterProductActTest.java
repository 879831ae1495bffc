/*
 * Tests the counter's product list and its row buttons against the backend's seed data. Each test
 * logs in, opens CounterProductAct from Home or launches it, and waits for an exact row count. It
 * then acts on rows found by product name and checks toasts, dialogs, started intents, returned
 * results and the local copy in CounterProductDao. names, row and longPress all map a product name
 * to its adapter position by adding the list's header count. started and the camera helpers read
 * intents from the activity's shadow, which removes each intent it reads.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.http.ProductSetStateHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.store.Sku;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6: the counter's products (CounterProductAct and its rows). */
public class CounterProductActTest extends AppTestCase {

    @Test
    public void listsAndPagesTheCountersProductsOnce() throws Exception {
        // Counter 105 (stubs/server/data.json) has 21 products, newest first; 5020 ("01") has no picture.
        HomeAct home = login("bulv02", PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct act = next(home, CounterProductAct.class);
        // The first load shows 20 of the counter's 21 products, so one page holds 20 rows here.
        rows(act, 20);
        View first = row(act, "步履 针织围巾 01");
        assertEquals("BL25P001", text(first, R.id.tv_barcode));
        assertEquals("￥199", text(first, R.id.tv_price));
        // With no separate tgou price set, both price fields show ￥199.
        assertEquals("￥199", text(first, R.id.tv_tgou_price));
        assertEquals("余量：1", text(first, R.id.tv_remainqty));
        // For a product that is not on shelf, the flag is hidden and only the upload button shows;
        // the edit button is for products on shelf.
        assertEquals(View.GONE, first.findViewById(R.id.tv_flag).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_upload_tgou).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btn_edit_tgou).getVisibility());

        // The second page brings the single remaining product, which goes last in newest-first
        // order.
        pullUp(act);
        rows(act, 21);
        assertEquals("步履 针织围巾 21", names(act).get(20));
        // A third pull after the last page only shows a toast; the count check below proves no
        // rows were added twice.
        pullUp(act);
        waitUntil("the last page to be told", new Check() {
            @Override
            public boolean holds() {
                return "无更多数据！".equals(toast());
            }
        });
        assertEquals(21, names(act).size());

        // Quick sale without a picture takes one first.
        row(act, "步履 针织围巾 01").findViewById(R.id.btn_shortcut_sale).performClick();
        // Request code 4098. The position extra is the row's index among products, 0 for the
        // newest.
        ShadowActivity.IntentForResult camera = startedForResult(act, HangtagCameraAct.class, 4098);
        assertTrue(camera.intent.getBooleanExtra("only_take_pic", false));
        assertEquals(5020L, camera.intent.getLongExtra("mallActivityProductId", -1));
        assertEquals(0, camera.intent.getIntExtra("position", -1));
    }

    /** As UploadCounterProductAct keeps a product just put on the counter in the list's cache. */
    @Test
    public void aProductSavedAgainMovesToTheHeadOfTheCacheOnce() {
        // Saving ids 1, 2, 1 gives the list [1], then [2, 1], then [1, 2]: saving an existing id
        // again moves it to the head and does not add a second entry.
        Context context = RuntimeEnvironment.getApplication();
        for (long id : new long[] {1, 2, 1}) {
            CounterProduct product = new CounterProduct();
            product.id = id;
            CounterProductDao.save(context, product, SELLER);
        }
        List<Long> ids = new ArrayList<Long>();
        for (CounterProduct product : CounterProductDao.getAll(context, 2, SELLER)) {
            ids.add(product.id);
        }
        assertEquals(Arrays.asList(1L, 2L), ids);
    }

    @Test
    public void aLongPressDeletesWhereTheStateAllowsIt() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct act = next(home, CounterProductAct.class);
        // SELLER's counter holds 8 products.
        rows(act, 8);

        // On shelf: the app refuses and sends nothing.
        longPress(act, "曼妮 真丝印花连衣裙", R.string.counter_product_cannotdelete_product);
        // Offline: deleted.
        longPress(act, "曼妮童装 小熊印花T恤", R.string.counter_product_ensuretodelete_product);
        // Only this second long-press reaches the backend; the first one ended at its refusal
        // dialog.
        waitUntil("the deletion", new Check() {
            @Override
            public boolean holds() {
                return "删除成功！".equals(toast());
            }
        });
        assertFalse(names(act).contains("曼妮童装 小熊印花T恤"));
        // One row fewer: 8 − 1 = 7.
        assertEquals(7, names(act).size());

        // A draft that has since been sent for review elsewhere: the server refuses with its message.
        setState(act, ProductSetStateHttpReq.ProductState.storePending, Collections.singleton(5007L));
        // The dialog is the warning for drafts. The backend now holds the product as storePending
        // and refuses to delete it.
        longPress(act, "曼妮 桑蚕丝方巾", R.string.counter_product_ensuretodelete_product_norecover);
        waitUntil("the server's refusal", new Check() {
            @Override
            public boolean holds() {
                String shown = toast();
                // The refusal is matched by its start, so any text the backend adds after it still
                // passes.
                return shown != null && shown.startsWith("上架或审核中的商品不能删除");
            }
        });
        assertTrue(names(act).contains("曼妮 桑蚕丝方巾"));

        // A fresh screen loads from the backend: the deletion kept, and the product on shelf is
        // still there after its refused delete.
        CounterProductAct again = launch(CounterProductAct.class);
        rows(again, 7);
        assertFalse(names(again).contains("曼妮童装 小熊印花T恤"));
        assertTrue(names(again).contains("曼妮 真丝印花连衣裙"));
    }

    @Test
    public void afterADeleteThePullUpFetchesNoPageAgain() throws Exception {
        HomeAct home = login("bulv02", PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct act = next(home, CounterProductAct.class);
        rows(act, 20);
        longPress(act, "步履 针织围巾 01", R.string.counter_product_ensuretodelete_product);
        // The delete takes 20 rows to 19.
        rows(act, 19);
        pullUp(act);
        // The count is read only after the pull-up's reply has been handled.
        answered(act);
        assertEquals(19, names(act).size());
        // The set removes duplicates, so a size of 19 shows that no row appears twice.
        assertEquals(19, new HashSet<String>(names(act)).size());
        // The local copy also holds 19 products, so the pull-up did not store a deleted or
        // repeated product again.
        assertEquals(19, CounterProductDao.getAll(act, 2, "bulv02").size());
    }

    @Test
    public void deletingTheLastRowAfterAFailedLoadAsksTheServerAgain() throws Exception {
        // Counter 104 holds 5301 alone, put off shelf here; the local copy keeps it.
        HomeAct home = login("bulv01", PASSWORD);
        // The state is changed on the backend before the list first opens.
        setState(home, ProductSetStateHttpReq.ProductState.offshelf, Collections.singleton(5301L));
        click(home, R.id.layout_counter_product);
        rows(next(home, CounterProductAct.class), 1);

        // The next opening fails to load; back from the camera, the list comes from the local copy.
        String item = CONFIG.getMetaDataString(home, "item");
        metaData("item", "http://127.0.0.1:8090/images");
        final CounterProductAct act = answered(launch(CounterProductAct.class));
        // The failure layout shows that this launch got no list.
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_load_failed).getVisibility());
        // Restored before the camera round trip, so the reload after the delete reaches the
        // backend again.
        metaData("item", item);
        click(act, R.id.icon_upload_counter_product);
        // Returning RESULT_OK from the camera makes the screen fill its list from the local copy,
        // which still holds 5301.
        shadowOf(act).receiveResult(startedForResult(act, HangtagCameraAct.class, 4098).intent, Activity.RESULT_OK,
                new Intent());
        rows(act, 1);
        longPress(act, "步履 羊皮尖头单鞋", R.string.counter_product_ensuretodelete_product_norecover);
        // The list is loaded again, and the server has no product left.
        waitUntil("the empty list", new Check() {
            @Override
            public boolean holds() {
                // The hint may not exist until the list is loaded, so it is checked for null
                // first; isShown needs the view and all its ancestors visible.
                View hint = act.findViewById(R.id.hint_no_datas);
                return hint != null && hint.isShown();
            }
        });
        // The local copy is emptied as well.
        assertTrue(CounterProductDao.getAll(act, 2, "bulv01").isEmpty());
    }

    @Test
    public void theRowButtonsOpenTheirScreensAndTheirResultsUpdateTheRow() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct act = next(home, CounterProductAct.class);
        rows(act, 8);
        String silk = "曼妮 真丝印花连衣裙";
        String kids = "曼妮童装 小熊印花T恤";

        // Remaining qty: the category's sale attributes, then SkuManageAct; its result shows the new stock.
        row(act, silk).findViewById(R.id.btn_remainqty_manage).performClick();
        // Request code 4100. The index extra is the row's place among products, without the list's
        // header views.
        ShadowActivity.IntentForResult sku = startedForResult(act, SkuManageAct.class, 4100);
        int index = names(act).indexOf(silk);
        assertEquals(index, sku.intent.getIntExtra("index", -1));
        assertEquals(5001L, ((CounterProduct) sku.intent.getSerializableExtra("counterProduct")).id);
        // The category's two sale attributes are passed on to SkuManageAct.
        assertEquals(2, ((List<?>) sku.intent.getSerializableExtra("attributes")).size());
        // The result carries only the index, the new quantity 99 and an empty sku list; the row
        // then shows 99.
        shadowOf(act).receiveResult(sku.intent, Activity.RESULT_OK, new Intent().putExtra("index", index)
                .putExtra("qty", 99).putExtra("skus", new ArrayList<Sku>()));
        assertEquals("余量：99", text(row(act, silk), R.id.tv_remainqty));
        row(act, "曼妮 桑蚕丝方巾").findViewById(R.id.btn_remainqty_manage).performClick();
        // A product without sale attributes opens no screen and shows a toast.
        waitUntil("the no-attribute hint", new Check() {
            @Override
            public boolean holds() {
                return "此单品没有销售属性!".equals(toast());
            }
        });
        row(act, "曼妮 羊毛针织开衫").findViewById(R.id.btn_remainqty_manage).performClick();
        // This product gets a dialog instead, with the message that its skus cannot be changed.
        assertEquals(act.getString(R.string.counter_product_cannot_alter_sku),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Edit (on shelf) and upload (offline) the tgou price: validated, then UploadVelmerioAct.
        row(act, silk).findViewById(R.id.btn_edit_tgou).performClick();
        ShadowActivity.IntentForResult edit = startedForResult(act, UploadVelmerioAct.class, 4099);
        // Type 1 marks editing the price of a product on shelf; type 0 below marks a first upload.
        assertEquals(1, edit.intent.getIntExtra("type", -1));
        assertEquals(5001L, ((CounterProduct) edit.intent.getSerializableExtra("counterProduct")).id);
        row(act, kids).findViewById(R.id.btn_upload_tgou).performClick();
        ShadowActivity.IntentForResult upload = startedForResult(act, UploadVelmerioAct.class, 4099);
        assertEquals(0, upload.intent.getIntExtra("type", -1));
        assertEquals(names(act).indexOf(kids), upload.intent.getIntExtra("index", -1));
        // UploadVelmerioAct keeps its price in the local copy; the list is rebuilt from it.
        CounterProduct stored = CounterProductDao.get(act, 5008L);
        stored.soldPrice = new BigDecimal("158");
        CounterProductDao.update(act, stored);
        shadowOf(act).receiveResult(upload.intent, Activity.RESULT_OK,
                new Intent().putExtra("index", names(act).indexOf(kids)));
        assertEquals("￥158", text(row(act, kids), R.id.tv_tgou_price));
        // The rebuild keeps the count at 8 products.
        assertEquals(8, names(act).size());

        // QR of a product on shelf; quick sale of one with a picture; the picture itself.
        row(act, silk).findViewById(R.id.btn_tgou_sale).performClick();
        Intent qr = started(act, QrShowAct.class);
        assertEquals(5001L, qr.getLongExtra("productId", -1));
        assertEquals("MN24S001", qr.getStringExtra("productBarcode"));
        row(act, kids).findViewById(R.id.btn_shortcut_sale).performClick();
        // Request code 4097: with a picture, quick sale goes straight to the QR screen, and not to
        // the camera as for 5020 above.
        ShadowActivity.IntentForResult quick = startedForResult(act, ShortcutQrAct.class, 4097);
        assertEquals(5008L, quick.intent.getLongExtra("mallActivityProductId", -1));
        assertEquals(names(act).indexOf(kids), quick.intent.getIntExtra("position", -1));
        row(act, kids).findViewById(R.id.img).performClick();
        assertEquals("product/seed/5008.jpg", ((Image) started(act, FullScreenImgAct.class)
                .getSerializableExtra("image")).url);

        // The header: upload and search.
        click(act, R.id.icon_upload_counter_product);
        startedForResult(act, HangtagCameraAct.class, 4098);
        click(act, R.id.icon_search_counter_product);
        // Search type 2 is the value the header's search icon passes for this list.
        assertEquals(2, started(act, SearchAct.class).getIntExtra(SearchAct.KEY_SEARCH_TYPE, 0));
    }

    private static ListView list(Activity act) {
        // The pull-to-refresh view wraps the ListView that holds the adapter and the listeners.
        return ((PullToRefreshListView) act.findViewById(R.id.lv_counterproduct)).getRefreshableView();
    }

    /** The product names in list order. */
    private static List<String> names(Activity act) {
        ListView list = list(act);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not products are skipped, so a name's index is its product index,
            // without headers.
            if (item instanceof CounterProduct) {
                names.add(((CounterProduct) item).product.name);
            }
        }
        return names;
    }

    private static void rows(final Activity act, final int count) throws Exception {
        waitUntil(count + " rows", new Check() {
            @Override
            public boolean holds() {
                // The count must match exactly; a list that grew past it keeps the wait going.
                return names(act).size() == count;
            }
        });
    }

    /** The product's row as the list draws it. */
    private static View row(Activity act, String name) {
        ListView list = list(act);
        // Adapter positions count the header views, so they are added to the product index.
        int position = list.getHeaderViewsCount() + names(act).indexOf(name);
        // With no view to reuse, the adapter draws a new row; clicks on it reach whatever
        // listeners the adapter's getView sets.
        return list.getAdapter().getView(position, null, list);
    }

    /** Long-presses the product's row, checks the dialog's message and confirms it. */
    private static void longPress(Activity act, String name, int message) {
        ListView list = list(act);
        int position = list.getHeaderViewsCount() + names(act).indexOf(name);
        // The listener is called directly, with the same number given as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(act, name), position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the work that the confirm button posted take place before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pullUp(Activity act) throws Exception {
        pullUp((PullToRefreshListView) act.findViewById(R.id.lv_counterproduct));
    }

    /** The next screen of this class the activity starts. */
    private static Intent started(final Activity act, final Class<?> screen) throws Exception {
        // A one-element array, because the anonymous Check can only capture final variables.
        final Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName() + " to be started", new Check() {
            @Override
            public boolean holds() {
                // Intents for other screens are read and dropped on the way, so a later call will
                // not see them.
                for (Intent i = shadowOf(act).getNextStartedActivity(); i != null;
                        i = shadowOf(act).getNextStartedActivity()) {
                    if (i.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
