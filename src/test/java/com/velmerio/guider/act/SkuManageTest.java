/*
 * Drives the SKU stock and new-SKU screens through Robolectric the way a seller would: each test
 * logs in, reaches a product list, opens SkuManageAct from a row and compares its rows as plain
 * text lines. The test launches each child screen itself from the intent its parent started. It
 * then hands the child's result back by hand with receiveResult and that same intent. The helpers
 * compose: openSkus finds a row and captures the started intent, skus waits until the row texts
 * match, changeStock and pick drive the stock dialog and the attribute picker, and save finishes
 * the screen and returns its result. Reopening a screen afterwards checks what was actually
 * stored.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.fragment.ProductFra;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.ProductAttribute;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J9: a counter product's SKU stock (SkuManageAct) and new SKUs (AddSkuAct, CategoryAttributeAct). */
public class SkuManageTest extends AppTestCase {

    /**
     * Product names as the list rows show them; TEE is looked up on the counter list, DRESS on the
     * tgou on-shelf tab.
     */
    private static final String TEE = "曼妮 纯棉圆领T恤";
    private static final String DRESS = "【春季新品】曼妮真丝印花连衣裙";

    /**
     * Adds 4 to the first SKU and cuts 2 from the second, after a cut of 7 from a stock of 6 is
     * refused; the saved total 14 + 4 + 12 = 30 comes back as qty and as the row's remaining
     * quantity.
     */
    @Test
    public void aChangedQuantityIsSavedAndReadBack() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct list = next(home, CounterProductAct.class);
        // The captured intent serves twice, to launch the SKU screen and later to route its result
        // back to list.
        ShadowActivity.IntentForResult opened = openSkus(list, TEE);
        SkuManageAct sku = launch(SkuManageAct.class, opened.intent);
        // Each expected line is attribute values, quantity and shelf state, as skuTexts builds it.
        skus(sku, "白色 M 10 上架", "白色 L 6 上架", "黑色 M 12 上架");

        // add_2 picks the add change type in the stock dialog before the number is typed.
        changeStock(sku, 0, R.id.add_2, "4");
        // A cut may not take more than the stock.
        changeStock(sku, 1, R.id.cut_2, "7");
        assertEquals("出库数量不能大于库存数量!", toast());
        changeStock(sku, 1, R.id.cut_2, "2");
        // An unsaved change shows the new stock with its delta: 10 + 4 gives 14(+4), 6 − 2 gives
        // 4(-2).
        skus(sku, "白色 M 14(+4) 上架", "白色 L 4(-2) 上架", "黑色 M 12 上架");

        // Back with unsaved changes asks first, and the screen stays for a cancel.
        back(sku);
        // The back press was idled in back(), so the warning dialog is already the latest one.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SKU尚未保存，是否确定退出！", shadowOf(warning).getMessage().toString());
        assertFalse(sku.isFinishing());
        // The negative button is the cancel; the activity must still be running afterwards.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(sku.isFinishing());

        Intent result = save(sku);
        // The two defaults differ (-1 and -2) so an index missing on both sides cannot pass as
        // equal.
        assertEquals(opened.intent.getIntExtra("index", -1), result.getIntExtra("index", -2));
        // 14 + 4 + 12 = 30, the sum of all three SKUs after the edits.
        assertEquals(30, result.getIntExtra("qty", 0));
        // With a false default, a missing extra passes as well as an explicit false.
        assertFalse(result.getBooleanExtra("all_sku_offshelf", false));
        // Delivers the result to the list by hand, as the system would on return.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, result);
        assertEquals("余量：30", counterRowText(list, TEE, R.id.tv_remainqty));

        // Reopening reads the stored stock, so the deltas in parentheses are gone.
        SkuManageAct again = launch(SkuManageAct.class, openSkus(list, TEE).intent);
        skus(again, "白色 M 14 上架", "白色 L 4 上架", "黑色 M 12 上架");
    }

    /**
     * The first pick, 白色 M, already exists and is refused; adding XL to the size picks yields one
     * new SKU, 白色 XL with stock 0, listed first before saving and last after reopening.
     */
    @Test
    public void aNewColourSizeCombinationBecomesASku() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct list = next(home, CounterProductAct.class);
        SkuManageAct sku = launch(SkuManageAct.class, openSkus(list, TEE).intent);
        skus(sku, "白色 M 10 上架", "白色 L 6 上架", "黑色 M 12 上架");

        click(sku, R.id.img_add_sku);
        ShadowActivity.IntentForResult adding = startedForResult(sku, AddSkuAct.class);
        // The add screen receives the product's id under the key productId.
        assertEquals(3002, adding.intent.getIntExtra("productId", 0));
        AddSkuAct add = launch(AddSkuAct.class, adding.intent);
        // 颜色: grouped values; 白色 is in 黑白灰.
        pick(add, 0, "黑白灰", "白色");
        // Size values are not grouped, so no group is tapped.
        pick(add, 1, null, "M");
        // Row 0 is the colour attribute; its value text shows the picked value.
        assertEquals("白色", attrValue(add, 0));
        // Back with picks made asks first; the negative button keeps the add screen open.
        back(add);
        assertFalse(add.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        click(add, R.id.btn_add_sku_save);
        // The picked combination matches an existing SKU, so save is refused and the screen stays.
        assertEquals("该SKU已存在，请不要重复提交！", toast());
        assertFalse(add.isFinishing());
        // The values picked before stay checked: M and XL give 白色 M (there already) and 白色 XL (new).
        pick(add, 1, null, "XL");
        // Several picked values are joined with a full-width comma.
        assertEquals("M，XL", attrValue(add, 1));
        click(add, R.id.btn_add_sku_save);
        finished(add);
        // The add screen's own result code and intent are what the SKU screen receives.
        shadowOf(sku).receiveResult(adding.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Before saving the new SKU is placed at the top of the list.
        skus(sku, "白色 XL 0 上架", "白色 M 10 上架", "白色 L 6 上架", "黑色 M 12 上架");
        save(sku);

        SkuManageAct again = launch(SkuManageAct.class, openSkus(list, TEE).intent);
        // After saving and reopening the new SKU comes back last, after the three that already
        // existed.
        skus(again, "白色 M 10 上架", "白色 L 6 上架", "黑色 M 12 上架", "白色 XL 0 上架");
    }

    /**
     * The h170dp qualifier makes the screen so short that one attribute row fits, so the colour
     * row is scrolled away when size is picked and must still count at save.
     */
    @Test
    @Config(qualifiers = "h170dp")
    public void onAShortScreenTheAttributeRowsScrolledAwayStillCount() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct list = next(home, CounterProductAct.class);
        SkuManageAct sku = launch(SkuManageAct.class, openSkus(list, TEE).intent);
        skus(sku, "白色 M 10 上架", "白色 L 6 上架", "黑色 M 12 上架");
        click(sku, R.id.img_add_sku);
        ShadowActivity.IntentForResult adding = startedForResult(sku, AddSkuAct.class);
        AddSkuAct add = launch(AddSkuAct.class, adding.intent);

        // One attribute row fits above the save button; each pick scrolls to its row.
        pick(add, 0, "黑白灰", "白色");
        // With only the colour picked, save is refused with the prompt for the size.
        click(add, R.id.btn_add_sku_save);
        assertEquals("请输入吊牌尺码", toast());
        pick(add, 1, null, "XL");
        // Back after both picks asks first; cancelling keeps the picks for the save that follows.
        back(add);
        assertFalse(add.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(add, R.id.btn_add_sku_save);
        finished(add);
        shadowOf(sku).receiveResult(adding.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        skus(sku, "白色 XL 0 上架", "白色 M 10 上架", "白色 L 6 上架", "黑色 M 12 上架");
    }

    /**
     * Launches the picker directly with the extras the add screen passes, two groups of one value
     * each.
     */
    @Test
    public void aColourGroupNamedWithOneCharacterOpens() throws Exception {
        // As AddSkuAct opens the picker for 颜色 when the server groups 大红 under 红.
        Intent intent = new Intent().putExtra("title", "颜色").putExtra("attId", 1).putExtra("postion", 0)
                .putExtra("attributes", new ArrayList<ProductAttribute>(Arrays.asList(group("黑白灰", "白色"),
                        group("红", "大红"))));
        CategoryAttributeAct picker = launch(CategoryAttributeAct.class, intent);
        // Lets the picker fill its parent list and value grid before tapping.
        shadowOf(Looper.getMainLooper()).idle();
        tap((AbsListView) picker.findViewById(R.id.list_view_parent_attr), "红", R.id.tv_parent_category_item);
        tap((AbsListView) picker.findViewById(R.id.grid_view_son_attr), "大红", R.id.tv_son_category_item);
        click(picker, R.id.actionBarRightBtn);
        List<?> result = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("result");
        // Result index 1 is the 红 group; its only value must come back checked.
        assertTrue(((ProductAttribute) result.get(1)).childs.get(0).isCheck);
    }

    @Test
    public void takingEverySkuOffShelfAsksBeforeUnbindingTheActivity() throws Exception {
        // 5001 is on shelf and bound to an activity; from the tgou on-shelf tab it is row 1.
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_product);
        final VelmerioManageAct tgou = next(home, VelmerioManageAct.class);
        // Fragment 0 of the tgou screen is the on-shelf tab.
        final ListView onshelf = ((ProductFra) tgou.getFras().get(0)).getListView();
        // Rows here show the longer tgou name, so the counter name plus " 百搭款" is expected.
        tgouRows(onshelf, TEE + " 百搭款", DRESS);
        // One past the header offset is the second product row, the one the test's comment refers
        // to.
        onshelf.getAdapter().getView(onshelf.getHeaderViewsCount() + 1, null, onshelf).findViewById(R.id.btn_sku)
                .performClick();
        ShadowActivity.IntentForResult opened = startedForResult(tgou, SkuManageAct.class);
        // The SKU screen must be started with the tgou screen's stock-management request code.
        assertEquals(VelmerioManageAct.ACT_REQUEST_CODE_STOCKMNG, opened.requestCode);
        assertEquals(5001L, ((CounterProduct) opened.intent.getSerializableExtra("counterProduct")).id);
        SkuManageAct sku = launch(SkuManageAct.class, opened.intent);
        // Three SKUs are on shelf and 藏青 L is already off shelf.
        skus(sku, "大红 S 5 上架", "大红 M 8 上架", "藏青 M 3 上架", "藏青 L 0 下架");
        // Tapping the state of the first three rows takes every on-shelf SKU off, leaving none on
        // shelf.
        for (int i = 0; i < 3; i++) {
            skuRow(sku, i).findViewById(R.id.tv_sku_state).performClick();
        }

        // Cancelling the unbind saves nothing.
        click(sku, R.id.finishBtn);
        // The negative answer cancels; the screen stays open.
        unbindQuestion().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(sku.isFinishing());
        // Tab 0 still lists 2 on-shelf products, so nothing was stored by the cancelled attempt.
        reopenedTitle(0, "2\n已上架");

        click(sku, R.id.finishBtn);
        // The positive answer confirms the unbind and lets the save go ahead.
        unbindQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finished(sku);
        Intent result = shadowOf(sku).getResultIntent();
        assertTrue(result.getBooleanExtra("all_sku_offshelf", false));
        // The returned index matches the row tapped, second product row.
        assertEquals(1, result.getIntExtra("index", -1));
        shadowOf(tgou).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // Once the result is received the on-shelf tab no longer lists the dress.
        tgouRows(onshelf, TEE + " 百搭款");
        // Freshly opened tabs now count 1 on shelf and 2 off shelf.
        reopenedTitle(0, "1\n已上架");
        reopenedTitle(3, "2\n已下架");
    }

    // ---------------------------------------------------------------- helpers

    private static View counterRow(CounterProductAct act, String name) {
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.lv_counterproduct)).getRefreshableView();
        // Starting at the header count skips headers; the instanceof check skips any item that is
        // not a product.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CounterProduct && name.equals(((CounterProduct) item).product.name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static String counterRowText(CounterProductAct act, String name, int id) {
        return ((TextView) counterRow(act, name).findViewById(id)).getText().toString();
    }

    /** The product's remaining-qty button, as a user taps it once the list is in. */
    private static ShadowActivity.IntentForResult openSkus(final CounterProductAct act, final String name)
            throws Exception {
        // The list loads after the screen opens, so the row is waited for before its button is
        // clicked.
        waitUntil("the row of " + name, new Check() {
            @Override
            public boolean holds() {
                return counterRow(act, name) != null;
            }
        });
        counterRow(act, name).findViewById(R.id.btn_remainqty_manage).performClick();
        // The SKU screen must be started for result with request code 4100.
        return startedForResult(act, SkuManageAct.class, 4100);
    }

    /**
     * index counts SKU rows only; the header count is added to reach the adapter position.
     */
    private static View skuRow(SkuManageAct act, int index) {
        ListView list = (ListView) act.findViewById(R.id.list_sku);
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** Each SKU row as "attr values… qty state". */
    private static List<String> skuTexts(SkuManageAct act) {
        ListView list = (ListView) act.findViewById(R.id.list_sku);
        List<String> texts = new ArrayList<String>();
        // The loop bound subtracts headers, so i runs over SKU rows only.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            View row = skuRow(act, i);
            StringBuilder text = new StringBuilder();
            LinearLayout attrs = (LinearLayout) row.findViewById(R.id.layout_sku_attrs);
            // Each attribute value is its own TextView child; a trailing space separates each from
            // the next field.
            for (int c = 0; c < attrs.getChildCount(); c++) {
                text.append(((TextView) attrs.getChildAt(c)).getText()).append(' ');
            }
            text.append(((TextView) row.findViewById(R.id.tv_sku_qty)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_sku_state)).getText());
            texts.add(text.toString());
        }
        return texts;
    }

    /**
     * Waits until the row texts equal the expected list exactly, in order, so a reordered list
     * does not match.
     */
    private static void skus(final SkuManageAct act, final String... expected) throws Exception {
        final List<String> wanted = Arrays.asList(expected);
        waitUntil("the SKUs " + wanted, new Check() {
            @Override
            public boolean holds() {
                return skuTexts(act).equals(wanted);
            }
        });
    }

    /** The SKU's quantity → StockAlert: a change type, a number, OK. */
    private static void changeStock(SkuManageAct act, int index, int type, String number) {
        skuRow(act, index).findViewById(R.id.tv_sku_qty).performClick();
        // The latest dialog is the stock dialog the quantity tap opened; the change type is picked
        // before the number.
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numEdit)).setText(number);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Idles so the dialog's outcome, a row update or a toast, has run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks finish, then expects the screen finished, the success toast and RESULT_OK before
     * returning the result intent.
     */
    private static Intent save(SkuManageAct act) throws Exception {
        click(act, R.id.finishBtn);
        finished(act);
        assertEquals("保存成功！", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent();
    }

    /**
     * Waits for a showing dialog whose message starts with the unbind prefix, then returns that
     * latest dialog.
     */
    private static AlertDialog unbindQuestion() throws Exception {
        waitUntil("the unbind question", new Check() {
            @Override
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && shadowOf(dialog).getMessage().toString().startsWith("该商品已被绑定活动");
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Sends both key down and key up, as a real back press does, then idles so any dialog is
     * shown.
     */
    private static void back(Activity act) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getChildAt uses the on-screen child index, so the row must be laid out and the list scrolled
     * to the top.
     */
    private static String attrValue(AddSkuAct act, int row) {
        ListView rows = (ListView) act.findViewById(R.id.sku_attr_list);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_attr_value_id)).getText().toString();
    }

    /** An attribute row (scrolled to) → its values (CategoryAttributeAct): a group (if any), a value, 确定. */
    private static void pick(AddSkuAct add, int row, String group, String value) throws Exception {
        ListView rows = (ListView) add.findViewById(R.id.sku_attr_list);
        // setSelection scrolls the row into view; the 100 ms idle lets the list lay it out.
        rows.setSelection(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The child index is offset by the first visible position; position and id are both the
        // row.
        rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, row);
        ShadowActivity.IntentForResult opened = startedForResult(add, CategoryAttributeAct.class);
        CategoryAttributeAct picker = launch(CategoryAttributeAct.class, opened.intent);
        // Idles so the picker's lists are filled before the group or value is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        if (group != null) {
            tap((AbsListView) picker.findViewById(R.id.list_view_parent_attr), group, R.id.tv_parent_category_item);
        }
        tap((AbsListView) picker.findViewById(R.id.grid_view_son_attr), value, R.id.tv_son_category_item);
        click(picker, R.id.actionBarRightBtn);
        // The picker's result goes back to the add screen with the intent it was started with.
        shadowOf(add).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A group of the picker with one value, as AddSkuAct builds it. */
    private static ProductAttribute group(String name, String value) {
        // The value is a leaf that names its group, under a group holding only it.
        ProductAttribute child = new ProductAttribute();
        child.name = value;
        child.groupName = name;
        child.isLeaf = true;
        ProductAttribute group = new ProductAttribute();
        group.name = name;
        group.childs = new ArrayList<ProductAttribute>(Arrays.asList(child));
        return group;
    }

    /**
     * Looks only at laid-out children, computes the adapter position from the first visible one
     * and fails with an AssertionError when no child shows the text.
     */
    private static void tap(AbsListView list, String text, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(textId)).getText().toString())) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(child, position, position);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The names a tgou tab lists. */
    private static void tgouRows(final ListView list, String... expected) throws Exception {
        final List<String> wanted = Arrays.asList(expected);
        waitUntil("the rows " + wanted, new Check() {
            @Override
            public boolean holds() {
                List<String> names = new ArrayList<String>();
                // Header and footer views are excluded, so only product rows are compared.
                int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                for (int i = 0; i < rows; i++) {
                    View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
                    names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
                }
                return names.equals(wanted);
            }
        });
    }

    /** The tab's title as VelmerioManageAct shows it when opened now. */
    private static void reopenedTitle(final int tab, final String expected) throws Exception {
        // A new tgou screen is launched on each call, so the counts come from what is now stored.
        final VelmerioManageAct act = launch(VelmerioManageAct.class);
        waitUntil("the title " + expected, new Check() {
            @Override
            public boolean holds() {
                // The indicator's first child holds one TextView per tab; its text is the count, a
                // newline, then the label.
                ViewGroup tabs = (ViewGroup) ((ViewGroup) act.findViewById(R.id.indicator)).getChildAt(0);
                return expected.equals(((TextView) tabs.getChildAt(tab)).getText().toString());
            }
        });
    }
}
