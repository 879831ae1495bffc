/*
 * Tests choosing and cropping a picture from the device's album. Pictures stands in for MediaStore
 * with rows that the first test writes into its static ROWS before registering it. That test goes
 * from UploadVelmerioAct through ImageFolderAct and ImageStoreAct to CropImageAct, then returns
 * the results back down the chain and decodes the saved JPEG. The second test launches
 * CropImageAct directly with pictures that cannot be read and a crop that cannot be written.
 * settled waits for each background crop job by watching for a new dialog that has closed.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageView;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.GvAddImageAdapter;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.ImageUrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** J12: a picture of the device's album, chosen in ImageFolderAct and ImageStoreAct and cropped in CropImageAct. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActTest extends AppTestCase {

    /** The device's MediaStore: one row per picture file, filtered by the MIME types asked for. */
    public static class Pictures extends ContentProvider {
        /**
         * Both slots must be filled before any query, since every row's MIME type is read.
         */
        static final String[][] ROWS = new String[2][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE});
            for (String[] row : ROWS) {
                // The selection args are taken as the list of MIME types asked for, and the
                // selection text is not read. Asking for image/jpeg and image/png keeps the JPEG
                // row and drops the GIF row.
                if (args == null || Arrays.asList(args).contains(row[1])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: inserts give null, and deletes and updates change 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aLocalPictureCroppedToOneToOneComesBackAsAJpegOfTheAskedSize() throws Exception {
        // An 800×600 photo: red, with a blue band left of x 160 and a green one right of x 640.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        // The clip limits the next fill to x 0..160; the new Canvas at x 640 starts without that
        // clip.
        canvas.clipRect(0, 0, 160, 600);
        canvas.drawColor(Color.BLUE);
        canvas = new Canvas(photo);
        canvas.clipRect(640, 0, 800, 600);
        canvas.drawColor(Color.GREEN);
        final File picture = new File(camera, "IMG_0001.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // JPEG is lossy, so the pixel checks below use the margins over 200 and under 60 instead
        // of exact colours.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        Pictures.ROWS[0] = new String[] {picture.getPath(), "image/jpeg"};
        Pictures.ROWS[1] = new String[] {new File(camera.getParentFile(), "Gif/a.gif").getPath(), "image/gif"};
        // Registered under the MediaStore authority, so the app's album queries reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

        login(SELLER, PASSWORD);
        final UploadVelmerioAct upload = launchUpload(5008);
        final GridView grid = (GridView) upload.findViewById(R.id.gv_image);
        // The grid's last cell is clicked, and then the first item of the dialog that opens, which
        // leads to ImageFolderAct.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        ImageFolderAct folders = next(upload, ImageFolderAct.class);
        final GridView folderGrid = (GridView) folders.findViewById(R.id.main_grid);
        waitUntil("the picture folders", new Check() {
            @Override
            public boolean holds() {
                return folderGrid.getChildCount() > 0;
            }
        });
        // Only the Camera folder with its one JPEG is listed; the GIF row adds no folder.
        assertEquals(1, folderGrid.getCount());
        assertEquals("Camera", ((TextView) folderGrid.getChildAt(0).findViewById(R.id.tv_folder_name)).getText());
        assertEquals("1张", ((TextView) folderGrid.getChildAt(0).findViewById(R.id.tv_folder_count)).getText());
        folderGrid.performItemClick(folderGrid.getChildAt(0), 0, 0);

        ImageStoreAct pictures = next(folders, ImageStoreAct.class);
        GridView pictureGrid = (GridView) pictures.findViewById(R.id.gv_imagestore);
        // The looper runs once so the picture grid has laid out its first child before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pictureGrid.performItemClick(pictureGrid.getChildAt(0), 0, 0);
        click(pictures, R.id.actionBarRightBtn);

        final CropImageAct crop = next(pictures, CropImageAct.class);
        final CropImageView cropView = (CropImageView) crop.findViewById(R.id.crop_image);
        waitUntil("the crop box", new Check() {
            @Override
            public boolean holds() {
                // The wait ends once the crop view has a highlight box and the latest dialog, the
                // loading one, has closed.
                return !cropView.highlightViews.isEmpty() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("one crop box on the first picture", 1, cropView.highlightViews.size());
        click(crop, R.id.actionBarRightBtn);
        // Confirming before any crop is done brings up the alert about pictures still uncropped.
        assertEquals("还有尚未裁剪的图片！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(crop, R.id.btn_done);
        waitUntil("the cropped picture", new Check() {
            @Override
            public boolean holds() {
                return !ShadowDialog.getLatestDialog().isShowing()
                        && crop.findViewById(R.id.img_croped).getVisibility() == View.VISIBLE;
            }
        });
        click(crop, R.id.actionBarRightBtn);
        // Each screen must have set RESULT_OK, and each result goes to the screen below it, from
        // CropImageAct back down to UploadVelmerioAct.
        returnResult(crop, pictures);
        returnResult(pictures, folders);
        returnResult(folders, upload);

        assertEquals(2, grid.getCount());
        Image cropped = ((GvAddImageAdapter) grid.getAdapter()).mImages.get(0);
        File file = new File(cropped.path);
        // The cropped file is saved in the detail image directory, under the name the Image
        // carries.
        assertEquals(ImageUrlUtils.getDetailImageDir(), file.getParentFile());
        assertEquals(file.getName(), cropped.fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream in = new FileInputStream(file);
        Bitmap result = BitmapFactory.decodeStream(in, null, options);
        in.close();
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(640, result.getWidth());
        // The default 1:1 box is the photo's middle 480×480 square, scaled by 4/3 to 640×640;
        // point 634 maps back to x 160 + 634 × 0.75 ≈ 635.5, still inside the red.
        assertEquals(640, result.getHeight());
        // The default box is the middle square of the photo (x 160..640, y 60..540): red all over.
        for (int[] point : new int[][] {{5, 5}, {634, 5}, {5, 634}, {634, 634}, {320, 320}}) {
            int pixel = result.getPixel(point[0], point[1]);
            // The pixel's hex value is the failure message.
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60
                    && Color.blue(pixel) < 60);
        }
    }

    /** A file that is no picture, a picture that cannot be read and a crop that cannot be saved are no crops. */
    @Test
    public void unreadablePicturesAndAnUnsavedCropAreNotTakenForCrops() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File photo = new File(camera, "IMG_0001.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        File unreadable = new File(camera, "IMG_0002.jpg");
        // A directory with a picture's name is a path that cannot be read as an image.
        unreadable.mkdirs();
        File broken = new File(camera, "IMG_0003.jpg");
        out = new FileOutputStream(broken);
        out.write("no picture".getBytes("UTF-8"));
        out.close();
        ArrayList<Image> images = new ArrayList<Image>();
        for (File file : new File[] {photo, unreadable, broken}) {
            Image image = new Image();
            image.path = file.getPath();
            image.fileName = file.getName();
            images.add(image);
        }
        final CropImageAct crop = launch(CropImageAct.class, new Intent().putExtra("images", images));
        CropImageView view = (CropImageView) crop.findViewById(R.id.crop_image);
        // With null, the first finished job of the screen is enough.
        settled(null);

        // The first picture's bitmap, given up when the unreadable one is chosen, is not shown again.
        galleryItem(crop, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法解析该图片！", toast());
        // Choosing the unreadable entry clears the view, so the first picture's bitmap is not
        // shown any more.
        assertNull(view.getDrawable());
        // The toast record is cleared so the next check can only pass on a new toast.
        ShadowToast.reset();
        galleryItem(crop, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法解析该图片！", toast());

        // The cropped file cannot be written: the picture stays as it was, not cropped.
        Dialog shown = ShadowDialog.getLatestDialog();
        galleryItem(crop, 0).performClick();
        settled(shown);
        File detail = ImageUrlUtils.getDetailImageDir();
        // The crop directory and its files are removed so the next crop cannot be saved.
        for (File file : detail.listFiles()) {
            file.delete();
        }
        detail.delete();
        shown = ShadowDialog.getLatestDialog();
        click(crop, R.id.btn_done);
        settled(shown);
        // A failed save leaves the picture marked as not cropped, so confirming is refused again.
        assertEquals(View.GONE, galleryItem(crop, 0).findViewById(R.id.img_croped).getVisibility());
        click(crop, R.id.actionBarRightBtn);
        assertEquals("还有尚未裁剪的图片！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Waits until the screen's background job that followed {@code before} is done. */
    private static void settled(final Dialog before) throws Exception {
        waitUntil("the crop job", new Check() {
            @Override
            public boolean holds() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // The dialog must differ from the one before, so the job started by the last click
                // is the one waited for; null means no job has shown its dialog yet.
                return latest != null && latest != before && !latest.isShowing();
            }
        });
    }

    private static View galleryItem(CropImageAct crop, int position) {
        ViewGroup gallery = (ViewGroup) crop.findViewById(R.id.ll_gallery);
        // The gallery's items sit two layers below ll_gallery, each under that layer's first
        // child, in picture order.
        return ((ViewGroup) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    private static void returnResult(Activity from, Activity to) {
        assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
        // The finished screen's result is then passed to the screen it returns to.
        returnTo(to, from);
    }
}
