/*
 * Checks the product image store opened from the upload screen, and the whole-picture pager.
 * edit() launches UploadVelmerioAct with the extras for editing an existing counter product and
 * passes it through loaded(). openStore() clicks the grid's last cell, picks the dialog's second
 * item, and returns the store grid of the ImageStoreAct that follows. urls() renders the upload
 * adapter's images as a bracketed list, leaving out the trailing entry. The first test removes a
 * picture, ticks it again in the store, and hands the store's result back to the upload screen by
 * hand, which restores both pictures.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.GvAddImageAdapter;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J12: the product's image store (ImageStoreAct type 0) and the whole-picture pager (WholeImageAct). */
public class ImageStoreActTest extends AppTestCase {

    @Test
    public void theImageStoreListsTheServersPicturesForAProduct() throws Exception {
        // Seed: 5001 (product 3001) is on shelf with both pictures of the product's store.
        login(SELLER, PASSWORD);
        UploadVelmerioAct upload = edit(5001, 3001, "onshelf");
        GridView grid = (GridView) upload.findViewById(R.id.gv_image);
        assertEquals("[product/seed/5001.jpg, product/seed/5001-2.jpg]", urls(grid));
        // Deleting through the second cell's delete button leaves only the first seeded picture.
        grid.getChildAt(1).findViewById(R.id.ib_delete).performClick();
        assertEquals("[product/seed/5001.jpg]", urls(grid));

        final GridView store = openStore(upload);
        waitUntil("the store's pictures", new Check() {
            @Override
            public boolean holds() {
                return store.getChildCount() == 2;
            }
        });
        // Newest first; the picture the listing still has is ticked.
        assertEquals(R.drawable.check_box_unselect, tick(store, 0));
        assertEquals(R.drawable.check_box_select, tick(store, 1));
        // Clicking position 0 ticks the newest picture, which is the one just deleted. Both are
        // now selected.
        store.performItemClick(store.getChildAt(0), 0, 0);
        assertEquals(R.drawable.check_box_select, tick(store, 0));
        ImageStoreAct storeScreen = (ImageStoreAct) store.getContext();
        click(storeScreen, R.id.actionBarRightBtn);
        // The result carries type 0, the store kind this screen was opened with.
        assertEquals(0, shadowOf(storeScreen).getResultIntent().getIntExtra("type", -1));
        // Robolectric does not pass results between activities on its own. receiveResult delivers
        // the store's result intent to the upload screen, and idling the main looper lets it apply
        // before the grid is read.
        shadowOf(upload).receiveResult(storeScreen.getIntent(), Activity.RESULT_OK,
                shadowOf(storeScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[product/seed/5001.jpg, product/seed/5001-2.jpg]", urls(grid));

        // Opening the second cell shows the pager over both pictures, starting at index 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        WholeImageAct whole = next(upload, WholeImageAct.class);
        ViewPager pager = (ViewPager) whole.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anEmptyImageStoreSaysSo() throws Exception {
        // Seed: 5007 (product 3007) has no pictures in its store.
        login(SELLER, PASSWORD);
        // The product is a draft whose store holds no pictures, so the only answer is the toast.
        final GridView store = openStore(edit(5007, 3007, "draft"));
        waitUntil("the store's answer", new Check() {
            @Override
            public boolean holds() {
                return "该商品暂无图片库！".equals(toast());
            }
        });
        assertEquals(0, store.getCount());
    }

    /** As VelmerioAdapter starts the edit of a tgou product. */
    private static UploadVelmerioAct edit(long id, int productId, String state) throws Exception {
        CounterProduct product = new CounterProduct();
        product.id = id;
        product.fkProductId = productId;
        product.state = state;
        return loaded(launch(UploadVelmerioAct.class,
                new Intent().putExtra("type", 1).putExtra("index", 0).putExtra("counterProduct", product)));
    }

    private static GridView openStore(UploadVelmerioAct upload) throws Exception {
        GridView grid = (GridView) upload.findViewById(R.id.gv_image);
        // No view is passed, only the last position. That position is the trailing entry that
        // urls() leaves out.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        // The dialog's item 1 is the choice that leads on to ImageStoreAct.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return (GridView) next(upload, ImageStoreAct.class).findViewById(R.id.gv_imagestore);
    }

    private static String urls(GridView grid) {
        // Idles first so any pending adapter change is applied before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Image> images = ((GvAddImageAdapter) grid.getAdapter()).mImages;
        StringBuilder urls = new StringBuilder();
        // subList stops one short of the end, so the trailing non-picture entry is excluded. Two
        // pictures plus that entry yield "[a, b]".
        for (Image image : images.subList(0, images.size() - 1)) {
            urls.append(urls.length() == 0 ? "[" : ", ").append(image.url);
        }
        return urls.append(']').toString();
    }

    private static int tick(GridView store, int position) {
        ImageView tick = (ImageView) store.getChildAt(position).findViewById(R.id.iv_selected);
        // Compares resource ids, not bitmaps: the id the tick drawable was created from.
        return shadowOf(tick.getDrawable()).getCreatedFromResId();
    }
}
