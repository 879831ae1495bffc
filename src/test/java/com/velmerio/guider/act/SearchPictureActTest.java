/*
 * A single test writes two small files beginning with the JPEG marker under the StubServer FTP
 * root, one named with an extension and one without. It then opens SearchPictureAct from the
 * upload screen's image grid. It checks the one-time guide and the search page the WebView loads.
 * Next, it long-presses each served picture and chooses the first popup action, waiting for a
 * thumbnail each time. Finally, it confirms that the crop screen receives both downloaded files,
 * with their sizes unchanged, in a Download folder, and that a later launch no longer shows the
 * guide.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.ImageUrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * J12: the cloud picture search (SearchPictureAct). The shopping sites can't be reached here: a picture the
 * stand-in backend serves takes the place of one on their pages.
 */
public class SearchPictureActTest extends AppTestCase {

    @Test
    public void theGuideShowsOnceAndAFoundPictureIsDownloadedForCropping() throws Exception {
        // Marks external storage as mounted so the activity has somewhere to save downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File served = new File(StubServer.ftpRoot(), "web/bear.jpg");
        served.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(served);
        // Four bytes, matched by the file length asserted for the first downloaded image.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
        out.close();
        // A picture whose address has no extension.
        out = new FileOutputStream(new File(served.getParentFile(), "bear"));
        // Three bytes, matched by the length asserted for the second image.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 3});
        out.close();
        login(SELLER, PASSWORD);
        final UploadVelmerioAct upload = launchUpload(5008);
        GridView grid = (GridView) upload.findViewById(R.id.gv_image);
        // Clicks the last grid cell; the dialog's third item starts SearchPictureAct, whose intent
        // is reused for both launches below.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent started = shadowOf(upload).getNextStartedActivity();

        final SearchPictureAct search = launch(SearchPictureAct.class, started);
        View guide = search.findViewById(R.id.layout_cloud_search_guider);
        assertEquals(View.VISIBLE, guide.getVisibility());
        WebView web = (WebView) ((FrameLayout) search.findViewById(R.id.container)).getChildAt(0);
        assertEquals("http://s.m.tmall.com/m/search.htm?q=%E6%9B%BC%E5%A6%AE%E7%AB%A5%E8%A3%85+"
                + "%E5%B0%8F%E7%86%8A%E5%8D%B0%E8%8A%B1T%E6%81%A4", shadowOf(web).getLastLoadedUrl());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // The expected thumbnail count grows from 1 to 2, so each use adds exactly one picture.
        usePicture(search, web, "http://127.0.0.1:8090/images/web/bear.jpg", 1);
        usePicture(search, web, "http://127.0.0.1:8090/images/web/bear", 2);
        click(search, R.id.actionBarRightBtn);
        Intent crop = shadowOf(search).getNextStartedActivity();
        assertEquals(CropImageAct.class.getName(), crop.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        File file = new File(((List<Image>) crop.getSerializableExtra("images")).get(0).path);
        assertEquals(new File(ImageUrlUtils.getDetailImageDir(), "Download"), file.getParentFile());
        // The first address ends in .jpg, and so does the saved name; no name check is made for
        // the extensionless second one.
        assertTrue(file.getName().endsWith(".jpg"));
        assertEquals(4, file.length());
        file = new File(((List<Image>) crop.getSerializableExtra("images")).get(1).path);
        assertEquals(new File(ImageUrlUtils.getDetailImageDir(), "Download"), file.getParentFile());
        assertEquals(3, file.length());

        SearchPictureAct again = launch(SearchPictureAct.class, started);
        // The dismissal outlives the activity: the same start intent now opens with the guide
        // gone.
        assertEquals(View.GONE, again.findViewById(R.id.layout_cloud_search_guider).getVisibility());
    }

    /** A long press on a picture of the page, then "use picture"; waits until the gallery holds {@code count}. */
    private static void usePicture(final SearchPictureAct search, WebView web, String url, final int count)
            throws Exception {
        // Makes the WebView report an image at url as the long-pressed item.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // WebView has no public getter for its long-click listener, so it is read from View's
        // ListenerInfo by reflection and called directly.
        Object listeners = ReflectionHelpers.callInstanceMethod(View.class, web, "getListenerInfo");
        ((View.OnLongClickListener) ReflectionHelpers.getField(listeners, "mOnLongClickListener")).onLongClick(web);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.button_container)).getChildAt(0).performClick();
        waitUntil("the downloaded picture in the gallery", new Check() {
            @Override
            public boolean holds() {
                // The gallery's scroller holds one row of thumbnails.
                ViewGroup gallery = (ViewGroup) search.findViewById(R.id.gallery);
                // Drills from the gallery into its scroller and then the row, counting the
                // thumbnails there.
                return ((ViewGroup) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0)).getChildCount() == count;
            }
        });
    }
}
