/*
 * Runs hang-tag flows end to end against the stub server. A shadow camera hands the app a
 * generated barcode JPEG, the upload screen fills the style from it, and the test then picks the
 * barcode's product and SKUs; the finished upload must reach the stub FTP and the upload records.
 * Other tests add an unknown barcode's product by hand, choose between two products sharing a
 * barcode, and return to the camera with a cancelled result. Each test sets FilmCamera.jpeg before
 * the shutter is pressed, since the shadow reads that static field, and the helpers poll for views
 * that the server's answers fill in.
 */
package com.velmerio.guider.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.j256.ormlite.dao.Dao;
import com.tgou.codescan.MipcaActivityCapture;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.camera.CameraInterface;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.DBHelper;
import com.velmerio.guider.db.model.UploadImageModel;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ProductAddHttpReq;
import com.velmerio.guider.store.Attribute;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.vo.BaseVo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import stubserver.StubServer;

/** J7/J19: a hang-tag photo becomes a new counter product, and the photo reaches the image FTP. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HangtagUploadTest.FilmCamera.class)
public class HangtagUploadTest extends AppTestCase {

    /** Robolectric's camera, loaded: the JPEG callback gets {@link #jpeg} instead of an empty array. */
    @Implements(Camera.class)
    public static class FilmCamera extends ShadowCamera {
        /**
         * Shared by every shadowed camera and null until a test sets it; whatever it holds when
         * the shutter is pressed is what the app receives.
         */
        static byte[] jpeg;
        /**
         * The real Camera this shadow backs, passed back as the callback's camera argument.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            // The shutter and raw callbacks are not called; only the JPEG callback runs, at once
            // and on the calling thread.
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    /**
     * The app targets SDK 22, where the gallery takes a file by its _data path; Robolectric's fake media
     * provider refuses that, so the media authority falls back to ShadowContentResolver's plain recording.
     */
    @Before
    public void legacyGallery() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    @Test
    public void aHangTagPhotoPutsTheProductOnTheCounterAndReachesTheFtp() throws Exception {
        // The tag's barcode carries the style code the upload screen is later expected to show.
        FilmCamera.jpeg = hangTag("MN24S008");
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        final CounterProductAct list = next(home, CounterProductAct.class);
        click(list, R.id.icon_upload_counter_product);
        HangtagCameraAct camera = next(list, HangtagCameraAct.class);
        Camera device = openPreview(camera);
        // The parameters are read, changed on their shadow and set back, so the flash button finds
        // ON among the supported modes.
        Camera.Parameters parameters = device.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF);
        device.setParameters(parameters);
        click(camera, R.id.btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device.getParameters().getFlashMode());
        // A retake must bring the shutter back and hide next, so the second shot below is the one
        // carried forward.
        click(camera, R.id.btn_shutter);
        click(camera, R.id.btn_retake);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_shutter).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.btn_next).getVisibility());
        click(camera, R.id.btn_shutter);
        click(camera, R.id.btn_next);
        UploadCounterProductAct upload = next(camera, UploadCounterProductAct.class);
        // Both fields are filled from the photographed barcode.
        assertEquals("MN24S008", text(upload, R.id.edit_style));
        assertEquals("曼妮 MANNI", text(upload, R.id.edit_brand));

        click(upload, R.id.nextBtn1);
        ListView skus = skusOfTheProduct(upload);
        // The barcode's product has three SKUs, and finish is already enabled before any quantity
        // changes.
        assertEquals(3, skus.getAdapter().getCount());
        assertTrue(upload.findViewById(R.id.finishBtn).isEnabled());
        // getView with a null convertView binds a fresh row for SKU 1, and a click on its quantity
        // opens the quantity dialog.
        skus.getAdapter().getView(1, null, skus).findViewById(R.id.tv_sku_qty).performClick();
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // add_1 is pressed before the field is set to 5, so the typed value replaces what the
        // button made; the row then shows the new quantity with the change in brackets.
        alert.findViewById(R.id.add_1).performClick();
        ((EditText) alert.findViewById(R.id.numEdit)).setText("5");
        alert.findViewById(R.id.okBtn).performClick();
        assertEquals("5(+5)", text(skus.getAdapter().getView(1, null, skus), R.id.tv_sku_qty));

        click(upload, R.id.finishBtn);
        CounterProductUploadSuccessAct success = next(upload, CounterProductUploadSuccessAct.class);
        // imageUrl is the photo's FTP path, relative to the stub FTP root, and also the url key of
        // the upload records.
        final String ftpPath = success.getIntent().getStringExtra("imageUrl");
        final File stored = new File(StubServer.ftpRoot(), ftpPath);
        // The upload counts as done once the stored file has the JPEG's length; the bytes are then
        // compared through the image URL built for type y.
        waitForUpload("the photo on the FTP", new Check() {
            @Override
            public boolean holds() {
                return stored.isFile() && stored.length() == FilmCamera.jpeg.length;
            }
        });
        assertArrayEquals(FilmCamera.jpeg, read(new URL(ImageUrlUtils.getImageUrl(success, ftpPath,
                ImageUrlUtils.HorizontalImageType.y)).openStream()));
        // The photo in the hang-tag folder is recorded (by the screen and again by the queued job); the job marks
        // every record of it uploaded (status 0).
        final Dao<UploadImageModel, Integer> records = new DBHelper(success).getUploadImageDao();
        // SQL LIKE pattern matching any path under the hang-tag folder.
        final String photos = ImageUrlUtils.getHangTagImageDir() + "/%";
        waitUntil("the upload to be recorded as done", new Check() {
            @Override
            public boolean holds() throws Exception {
                // The matching records must equal the whole table, so no record with another URL,
                // path or status may remain; an empty table fails the first test and the wait goes
                // on.
                return records.countOf() > 0 && records.queryBuilder().where().eq("url", ftpPath).and()
                        .like("localPath", photos).and().eq("status", 0).countOf() == records.countOf();
            }
        });

        // The success screen's QR (at the tag price); back from it, every screen closes down to the list.
        click(success, R.id.btn_create_qr);
        ShortcutQrAct qr = next(success, ShortcutQrAct.class);
        // The QR screen shows the product's tag price.
        assertEquals("￥259", text(qr, R.id.tv_tgou_price));
        // back presses Back on the QR screen and asserts that it finishes; the returnTo calls then
        // name each screen in turn, down to the counter list.
        back(qr);
        returnTo(success, qr);
        returnTo(upload, success);
        returnTo(camera, upload);
        returnTo(list, camera);
        // The counter list now shows the new product by name.
        row(list, "曼妮 V领修身T恤");
        // The quantity reached the counter: the product's SKUs, queried again, carry it.
        upload = launch(UploadCounterProductAct.class);
        type(upload, R.id.edit_style, "MN24S008");
        click(upload, R.id.nextBtn1);
        skus = skusOfTheProduct(upload);
        assertEquals("5", text(skus.getAdapter().getView(1, null, skus), R.id.tv_sku_qty));
    }

    /** Backed out of the new-product screen, the camera's next and footer work again. */
    @Test
    public void backFromTheNewProductScreenTheCameraGoesOnAgain() throws Exception {
        FilmCamera.jpeg = hangTag("MN24S008");
        login(SELLER, PASSWORD);
        HangtagCameraAct camera = launch(HangtagCameraAct.class);
        // shoot opens the preview, takes the photo and presses next, which starts the upload
        // screen.
        shoot(camera);
        // The upload screen's start is answered with RESULT_CANCELED and no data.
        shadowOf(camera).receiveResult(startedNext(camera, UploadCounterProductAct.class), Activity.RESULT_CANCELED,
                null);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera screen must drop its loading layout and show the footer with next enabled, so
        // a second next can start the upload screen again.
        assertEquals(View.GONE, camera.findViewById(R.id.layout_camera_loading).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_footer).getVisibility());
        assertTrue(camera.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void anUnknownBarcodeAddsTheProductThroughSingleProductInfo() throws Exception {
        login(SELLER, PASSWORD);
        final UploadCounterProductAct upload = launch(UploadCounterProductAct.class);
        click(upload, R.id.edit_brand);
        final BrandAct brands = next(upload, BrandAct.class);
        final ListView brandList = (ListView) brands.findViewById(R.id.lv_brand);
        // The server fills the brand list; the second entry (position 1) is picked once both
        // brands are there.
        waitUntil("the counter's brands", new Check() {
            @Override
            public boolean holds() {
                return brandList.getAdapter().getCount() == 2;
            }
        });
        brandList.performItemClick(null, 1, 1);
        returnTo(upload, brands);
        assertEquals("曼妮童装 MANNI KIDS", text(upload, R.id.edit_brand));
        click(upload, R.id.img_scan);
        MipcaActivityCapture scan = next(upload, MipcaActivityCapture.class);
        // The scan screen's manual form is the first child of its content view: child 0 is the
        // code field and child 1 the button whose click hands the code back.
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("MNK24S099");
        form.getChildAt(1).performClick();
        returnTo(upload, scan);
        assertEquals("MNK24S099", text(upload, R.id.edit_style));

        click(upload, R.id.nextBtn1);
        // The server has no product for this style and says so in a toast.
        waitUntil("the server's answer", new Check() {
            @Override
            public boolean holds() {
                return "当前没有单款信息，请自行添加".equals(toast());
            }
        });
        click(upload, R.id.img_add);
        final SingleProductInfoAct info = next(upload, SingleProductInfoAct.class);
        click(info, R.id.saveBtn);
        assertEquals("分类不能为空哦！请重新输入", toast());
        click(info, R.id.edit_category);
        CategoryAct tree = next(info, CategoryAct.class);
        // Each tap waits for its node, since the categories of each level come from the server.
        tap(tree, "服装");
        tap(tree, "女装");
        tap(tree, "T恤");
        returnTo(info, tree);
        assertEquals("服装>女装>T恤", text(info, R.id.edit_category));
        // Choosing the leaf also fills the name with the leaf's title.
        assertEquals("T恤", text(info, R.id.edit_name));
        // A freshly launched category screen lists the chosen path as its first history entry, so
        // the choice outlives this screen.
        assertEquals("服装>女装>T恤", text(launch(CategoryAct.class), R.id.tv_category_history_1));

        type(info, R.id.edit_name, "曼妮童装 星星卫衣");
        // A tag price of 0 is refused; 239 passes and the info screen finishes.
        type(info, R.id.edit_price, "0");
        click(info, R.id.saveBtn);
        assertEquals("您输入的吊牌价需要大于0！请重新输入", toast());
        type(info, R.id.edit_price, "239");
        click(info, R.id.saveBtn);
        finished(info);
        returnTo(upload, info);
        ListView products = (ListView) upload.findViewById(R.id.productList);
        skusOfTheProduct(upload);
        // skusOfTheProduct waited for the new product to be the only one and selected it, so it is
        // row 0.
        assertTrue(texts(products.getAdapter().getView(0, null, products)).contains("曼妮童装 星星卫衣\n"));
        // A category with sale attributes and a product without SKUs: finishing waits for AddSkuAct.
        assertFalse(upload.findViewById(R.id.finishBtn).isEnabled());
        click(upload, R.id.img_add_sku);
        // The add-SKU screen lists the category's sale attributes by name.
        String attrs = texts(next(upload, AddSkuAct.class).getWindow().getDecorView());
        assertTrue(attrs, attrs.contains("颜色\n") && attrs.contains("尺码\n"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChosenOfTwoProductsBringsItsOwnAttributesAndTheScreenStaysUsable() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        // A shoe of the brand (单鞋: 颜色 and 鞋码) under the barcode of a T恤 (颜色 and 尺码).
        String shoe = "曼妮 V领单鞋";
        // The shoe is added through the request class directly, under the T恤's barcode, so the
        // barcode lookup lists it beside the T恤.
        BaseParams params = new BaseParams(BaseApp.getLoginUser());
        params.add("categoryId", "10");
        params.add("name", shoe);
        params.add("price", "399");
        params.add("barcode", "MN24S008");
        params.add("brandId", "7001");
        // The answer awaited is cast to BaseVo and must report success before the screens are
        // used.
        Answer answer = new Answer();
        new ProductAddHttpReq(answer).add(home, params);
        assertTrue(((BaseVo) answer.await("the shoe")).success);

        final UploadCounterProductAct upload = launch(UploadCounterProductAct.class);
        type(upload, R.id.edit_style, "MN24S008");
        click(upload, R.id.nextBtn1);
        pick(upload, shoe);
        waitUntil("the shoe's SKU table", new Check() {
            @Override
            public boolean holds() {
                return upload.findViewById(R.id.layoutSku).getVisibility() == View.VISIBLE;
            }
        });
        click(upload, R.id.img_add_sku);
        // attrs is read from the intent that started AddSkuAct; its second attribute is the shoe
        // size, so the picked product's own attributes were passed on.
        List<Attribute> attrs = (List<Attribute>) startedNext(upload, AddSkuAct.class).getSerializableExtra("attrs");
        assertEquals("鞋码", attrs.get(1).name);

        // Back to the products; the shoe has left the server meanwhile, and adding stays open.
        click(upload, R.id.img_add);
        // img_add asks first; confirming returns to the product list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Resetting the stub server drops the shoe added above, so picking it again is refused.
        StubServer.reset();
        pick(upload, shoe);
        waitUntil("the server's refusal", new Check() {
            @Override
            public boolean holds() {
                return toast() != null && toast().startsWith("商品不存在");
            }
        });
        // After the refusal the add button is still enabled.
        assertTrue(upload.findViewById(R.id.img_add).isEnabled());

        // Back asks first, and the screen stays until that is confirmed.
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Key down and key up are both dispatched, as a real Back press sends them.
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("返回会导致已编辑的信息丢失，是否确定返回？", shadowOf(ask).getMessage().toString());
        // Until the dialog is confirmed the screen is not finishing.
        assertFalse(upload.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finished(upload);
    }

    /** Waits for the barcode's product of this name and taps it. */
    private static void pick(UploadCounterProductAct upload, final String name) throws Exception {
        final ListView products = (ListView) upload.findViewById(R.id.productList);
        // A one-slot array carries the matched position out of the anonymous Check; after a failed
        // pass it holds the adapter count, and the next poll starts again from 0.
        final int[] at = new int[1];
        waitUntil(name + " among the barcode's products", new Check() {
            @Override
            public boolean holds() {
                for (at[0] = 0; at[0] < products.getAdapter().getCount(); at[0]++) {
                    // Matching on the name plus a line break finds a TextView whose text ends with
                    // the name, since texts ends every text with a line break.
                    if (texts(products.getAdapter().getView(at[0], null, products)).contains(name + "\n")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Clicks through the list, at the position found by the successful poll and with a freshly
        // bound row.
        products.performItemClick(products.getAdapter().getView(at[0], null, products), at[0], at[0]);
    }

    /** Waits for the barcode's single product, picks it and waits for its SKU table. */
    private static ListView skusOfTheProduct(final UploadCounterProductAct upload) throws Exception {
        final ListView products = (ListView) upload.findViewById(R.id.productList);
        // The helper expects the barcode to list exactly one product and always picks position 0.
        waitUntil("the barcode's product", new Check() {
            @Override
            public boolean holds() {
                return products.getAdapter().getCount() == 1;
            }
        });
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        // The SKU table shows once the picked product's SKUs have loaded.
        waitUntil("the product's SKU table", new Check() {
            @Override
            public boolean holds() {
                return upload.findViewById(R.id.layoutSku).getVisibility() == View.VISIBLE;
            }
        });
        return (ListView) upload.findViewById(R.id.list_sku);
    }

    /** Taps the category tree's node with this title once the server's categories have come. */
    private static void tap(final Activity tree, final String title) throws Exception {
        final View[] node = new View[1];
        waitUntil(title + " in the tree", new Check() {
            @Override
            public boolean holds() {
                // Searches the whole window, depth first, for a TextView whose text is exactly the
                // title.
                node[0] = find(tree.getWindow().getDecorView(), title);
                return node[0] != null;
            }
        });
        View v = node[0];
        // The text view itself may have no click listener, so the nearest ancestor that has one is
        // the node tapped.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Draining the looper lets the tap take effect before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first match in depth-first order, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for the upload job. JobQueue's consumer thread can miss the notice of a job queued in the
     * background and sleep on to its keep-alive (120 s); the connectivity broadcast Android sends when the
     * network comes up (NetworkUtilImpl listens for it) wakes it.
     */
    static void waitForUpload(String what, final Check check) throws Exception {
        // Counts failed polls so the broadcast goes out on the 25th, 50th and every further 25th
        // miss rather than on every poll.
        final int[] polls = new int[1];
        waitUntil(what, new Check() {
            @Override
            public boolean holds() throws Exception {
                // The caller's check runs first, so a condition already met ends the wait without
                // a broadcast.
                if (check.holds()) {
                    return true;
                }
                if (++polls[0] % 25 == 0) {
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }
                return false;
            }
        });
    }

    /** The row of a list on the screen that shows this product, as its adapter binds it. */
    static View row(final Activity screen, final String name) throws Exception {
        // Holds the row found by the last poll, so it can be returned once the wait ends.
        final View[] row = new View[1];
        waitUntil(name + " in the list", new Check() {
            @Override
            public boolean holds() {
                row[0] = row(screen.getWindow().getDecorView(), name);
                return row[0] != null;
            }
        });
        return row[0];
    }

    static View row(View view, String name) {
        // Only shown lists are searched, and their rows come from the adapter with a null
        // convertView, which reaches rows that are off screen; a shown ListView without a match
        // returns null without searching its own children.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && HangtagUploadTest.texts(row).contains(name + "\n")) {
                    return row;
                }
            }
        } else if (view instanceof ViewGroup) {
            // Any other view group is searched child by child, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = row(((ViewGroup) view).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    static void back(Activity screen) {
        // Calls the activity's onKeyDown directly rather than dispatching the event, and the
        // screen must finish from that call alone.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    /** Creates the preview surface, as the window would, so the camera opens; returns the camera. */
    static Camera openPreview(HangtagCameraAct camera) {
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.camera_surfaceview);
        // Each callback registered on the fake holder is told that the surface was created, which
        // is what makes the screen open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera comes from CameraInterface's instance for this screen, the object the screen
        // opened.
        return CameraInterface.getInstance(camera).getmCamera();
    }

    /** Photographs the hang tag and goes on. */
    static void shoot(HangtagCameraAct camera) {
        openPreview(camera);
        click(camera, R.id.btn_shutter);
        click(camera, R.id.btn_next);
    }

    /** A JPEG of a hang tag whose only print is the barcode. */
    static byte[] hangTag(String code) throws Exception {
        // A CODE_128 matrix asked for at 600 by 240; each set module becomes a black pixel and
        // every other one white, stored row by row at y*w+x.
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 240);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The ARGB_8888 bitmap is compressed to JPEG at quality 95, and these bytes are what
        // FilmCamera hands the app.
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Every text under the view, a line each. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Each TextView adds its text and a line break, and groups add their children in order, so
        // lines follow the depth-first view order.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1 at the end of the stream; the finally block closes the
            // stream whether or not reading fails.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
