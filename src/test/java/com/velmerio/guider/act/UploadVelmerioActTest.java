/*
 * Drives UploadVelmerioAct under Robolectric against the stub server, through three paths. In the
 * first, a counter product is published with a picture from the image store and its required
 * property, and the new listing is then found pending in the manage screen. In the second, submit
 * refuses a listing that lacks the property, while save keeps it as a draft whose local picture
 * reaches the FTP root. In the third, an on-shelf listing is edited, and only save is offered for
 * it. The helpers find rows by product id, in the counter list by adapter position and in
 * ProductFra tabs by data index.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.GvAddImageAdapter;
import com.velmerio.guider.fragment.ProductFra;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.ImageUrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/** J11: publishing or editing a counter product as a tgou listing (UploadVelmerioAct). */
public class UploadVelmerioActTest extends AppTestCase {

    /** Seed: 5008 is only on the counter (T恤: 材质 required, 风格, 产地); 5002 is on shelf. */
    private static final long OFFLINE = 5008;
    private static final long ONSHELF = 5002;

    /**
     * The full publish path runs in order: the counter list, the upload form, the image store, the
     * property picker, submit, and then the tgou manage screen.
     */
    @Test
    public void aCounterProductPublishedWithAPictureAndAPropertyShowsAsPending() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        final CounterProductAct counter = next(home, CounterProductAct.class);
        final ListView list = ((PullToRefreshListView) counter.findViewById(R.id.lv_counterproduct))
                .getRefreshableView();
        // The counter list fills asynchronously, so position returns -1 until the product's row
        // data has arrived.
        waitUntil("the counter products", new Check() {
            @Override
            public boolean holds() {
                return position(list, OFFLINE) >= 0;
            }
        });
        // getView with a null convertView builds a fresh row from the adapter, so the upload
        // button can be clicked whether or not the list has laid out that position.
        list.getAdapter().getView(position(list, OFFLINE), null, list).findViewById(R.id.btn_upload_tgou)
                .performClick();
        UploadVelmerioAct upload = open(counter);
        // The name field starts out filled from the counter product.
        assertEquals("曼妮童装 小熊印花T恤", text(upload, R.id.et_name));

        type(upload, R.id.et_name, "小熊印花T恤 童装新款");
        type(upload, R.id.et_tgou_price, "159");
        // A picture of the product's image store.
        GridView grid = (GridView) upload.findViewById(R.id.gv_image);
        // With no picture chosen yet, the grid holds a single cell, and count - 1 targets it. Its
        // chooser dialog leads to ImageStoreAct from item 1, while pickLocalPicture uses item 0
        // for ImageFolderAct.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final ImageStoreAct store = next(upload, ImageStoreAct.class);
        final GridView storeGrid = (GridView) store.findViewById(R.id.gv_imagestore);
        waitUntil("the image store", new Check() {
            @Override
            public boolean holds() {
                // The seeded image store holds exactly one image.
                return storeGrid.getChildCount() == 1;
            }
        });
        storeGrid.performItemClick(storeGrid.getChildAt(0), 0, 0);
        // The action-bar button confirms the choice, and returnTo hands ImageStoreAct's result
        // back to the form, which grows the grid from 1 to 2 cells.
        click(store, R.id.actionBarRightBtn);
        returnTo(upload, store);
        assertEquals(2, grid.getCount());
        // The required property 材质, chosen in PropertySelectAct.
        ListView attributes = (ListView) upload.findViewById(R.id.lv_attribute);
        View row = attributes.getChildAt(0);
        // Row 0 of the property list is the required 材质.
        assertEquals("材质：", ((TextView) row.findViewById(R.id.checkAttributeName)).getText().toString());
        row.findViewById(R.id.checkLayout).performClick();
        PropertySelectAct select = next(upload, PropertySelectAct.class);
        ListView values = (ListView) select.findViewById(R.id.list);
        // Picking the first value returns to the form, which then shows 纯棉 in that row.
        values.performItemClick(values.getAdapter().getView(0, null, values), 0, 0);
        returnTo(upload, select);
        assertEquals("纯棉", ((TextView) attributes.getChildAt(0).findViewById(R.id.checkName)).getText().toString());

        // Submit must finish the form with RESULT_OK and the pending toast.
        click(upload, R.id.btn_submit);
        finishedOk(upload);
        assertEquals("提交成功，等待审核", toast());
        // Once the counter screen receives the result, the product's row shows the tgou price and
        // an edit button.
        returnTo(counter, upload);
        View product = list.getAdapter().getView(position(list, OFFLINE), null, list);
        assertEquals("￥159", ((TextView) product.findViewById(R.id.tv_tgou_price)).getText().toString());
        assertEquals(View.VISIBLE, product.findViewById(R.id.btn_edit_tgou).getVisibility());

        click(home, R.id.layout_tgou_product);
        VelmerioManageAct manage = next(home, VelmerioManageAct.class);
        ((ViewPager) manage.findViewById(R.id.pager)).setCurrentItem(1);
        // Tab 1 is the pending tab. listing joins the row's visible texts with "|", so the check
        // below covers name, state and price in that order.
        String pending = listing(manage, 1, OFFLINE);
        assertTrue(pending, pending.contains("小熊印花T恤 童装新款|待审核|天狗价 ￥159|"));
    }

    /**
     * Submit needs the required property while save does not, and the saved draft is reloaded with
     * its picture and price.
     */
    @Test
    public void aListingIsNotSubmittedWithoutARequiredPropertyButIsSavedAsADraft() throws Exception {
        login(SELLER, PASSWORD);
        UploadVelmerioAct upload = launchUpload(OFFLINE);
        type(upload, R.id.et_tgou_price, "159");
        // Three bytes are written, so a file length of 3 on the FTP shows that the whole picture
        // arrived.
        pickLocalPicture(upload, new byte[] {1, 2, 3});
        click(upload, R.id.btn_submit);
        // The rejected submit shows must_entered_msg and leaves the form open.
        assertEquals(upload.getString(R.string.must_entered_msg), toast());
        assertFalse(upload.isFinishing());

        // A draft may lack the property; its new local picture goes to the FTP under the path the listing keeps.
        click(upload, R.id.btn_save);
        // Save finishes with RESULT_OK, and the result intent carries the target state and the
        // picture's path.
        finishedOk(upload);
        Intent result = shadowOf(upload).getResultIntent();
        assertEquals("draft", result.getStringExtra("toState"));
        // imgUrl is the path of the picture relative to the stub server's FTP root.
        final File uploaded = new File(StubServer.ftpRoot(), result.getStringExtra("imgUrl"));
        // The file reaches the FTP after the form has finished, so the test waits on its length.
        waitUntil("the picture on the FTP", new Check() {
            @Override
            public boolean holds() {
                return uploaded.length() == 3;
            }
        });
        // Opening the same product again shows the saved draft: its first image carries the imgUrl
        // returned above, and the price is still 159.
        UploadVelmerioAct again = launchUpload(OFFLINE);
        Image shown = ((GvAddImageAdapter) ((GridView) again.findViewById(R.id.gv_image)).getAdapter()).mImages.get(0);
        assertEquals(result.getStringExtra("imgUrl"), shown.url);
        assertEquals("159", text(again, R.id.et_tgou_price));
    }

    /**
     * Editing from the on-shelf tab keeps the listing on shelf and shows the new price there.
     */
    @Test
    public void aListingOnShelfIsSavedInPlace() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_tgou_product);
        VelmerioManageAct manage = next(home, VelmerioManageAct.class);
        // listing is used here only to wait until tab 0 holds the product.
        listing(manage, 0, ONSHELF);
        ProductFra onshelf = (ProductFra) manage.getFras().get(0);
        ListView list = onshelf.getListView();
        // rowOf gives an index into mDatas, which has no header rows, so the header count is added
        // to get the adapter position.
        int row = rowOf(onshelf, ONSHELF) + list.getHeaderViewsCount();
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_edit).performClick();
        UploadVelmerioAct upload = open(manage);
        // For an on-shelf listing the submit button is hidden and save is labelled 保存.
        assertEquals(View.GONE, upload.findViewById(R.id.btn_submit).getVisibility());
        assertEquals("保存", ((Button) upload.findViewById(R.id.btn_save)).getText().toString());

        type(upload, R.id.et_tgou_price, "219");
        click(upload, R.id.btn_save);
        finishedOk(upload);
        // toState onshelf means the listing stays in its tab rather than moving to the pending or
        // draft tab.
        assertEquals("onshelf", shadowOf(upload).getResultIntent().getStringExtra("toState"));
        returnTo(manage, upload);
        String shown = listing(manage, 0, ONSHELF);
        assertTrue(shown, shown.contains("曼妮 纯棉圆领T恤 百搭款|已上架|天狗价 ￥219|"));
    }

    /** Opens the UploadVelmerioAct that caller started and waits for its listing and properties. */
    private static UploadVelmerioAct open(Activity caller) throws Exception {
        return loaded(next(caller, UploadVelmerioAct.class));
    }

    /** A local picture as the album picker hands it back: a cropped file in the detail folder. */
    private static void pickLocalPicture(UploadVelmerioAct upload, byte[] bytes) throws Exception {
        // External storage is marked mounted in the shadow environment before the chooser is used
        // and the file is written under the detail image directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView grid = (GridView) upload.findViewById(R.id.gv_image);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The chooser's item 0 starts ImageFolderAct. Only its intent is checked, because that
        // screen is not run.
        Intent folders = shadowOf(upload).getNextStartedActivity();
        assertEquals(ImageFolderAct.class.getName(), folders.getComponent().getClassName());
        // The bytes go into crop1.jpg in the detail image directory, which is where the result
        // below points.
        File file = new File(ImageUrlUtils.getDetailImageDir(), "crop1.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        Image image = new Image();
        image.path = file.getPath();
        image.fileName = file.getName();
        image.uploadFlag = 0;
        image.croped = true;
        ArrayList<Image> images = new ArrayList<Image>();
        images.add(image);
        // receiveResult delivers the folder screen's result to the form, with a one-picture
        // "images" list and type 1.
        shadowOf(upload).receiveResult(folders, Activity.RESULT_OK,
                new Intent().putExtra("images", images).putExtra("type", 1));
    }

    /**
     * The screen must have finished, and with RESULT_OK.
     */
    private static void finishedOk(Activity screen) throws Exception {
        finished(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Returns the adapter position of the CounterProduct with the given id, or -1 when there is no
     * adapter or no such item. Items of other types are skipped, so the position can be passed
     * straight to getView.
     */
    private static int position(ListView list, long id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CounterProduct && ((CounterProduct) item).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the product in the tab's mDatas, or -1. That index leaves out the
     * list's header rows.
     */
    private static int rowOf(ProductFra tab, long id) {
        for (int i = 0; i < tab.mDatas.size(); i++) {
            if (tab.mDatas.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /** The visible texts of the tab's row for the product, joined by "|", once the tab lists it. */
    private static String listing(VelmerioManageAct manage, int tab, final long id) throws Exception {
        // The wait covers both the fragment's list view not being created yet and the product not
        // being loaded yet.
        final ProductFra fra = (ProductFra) manage.getFras().get(tab);
        waitUntil("the product in tab " + tab, new Check() {
            @Override
            public boolean holds() {
                return fra.getListView() != null && rowOf(fra, id) >= 0;
            }
        });
        ListView list = fra.getListView();
        // The data index is shifted by the header count to reach the adapter row that getView
        // draws.
        return visibleTexts(list.getAdapter().getView(rowOf(fra, id) + list.getHeaderViewsCount(), null, list), '|');
    }
}
