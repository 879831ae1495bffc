/*
 * These tests cover the quick-sale QR screen (ShortcutQrAct) and the camera route taken for a
 * counter product without a photo. Native graphics mode gives the QR image real pixels, which
 * qrText decodes with ZXing. The FilmCamera shadow returns the JPEG that the test stores in its
 * static jpeg field, so that field is set before shooting. The decoded QR text is a URL on the
 * local server, and the tests fetch it to check the product page. Helpers such as row, shoot, back
 * and waitForUpload come from HangtagUploadTest.
 */
package com.velmerio.guider.act;

import static com.velmerio.guider.act.HangtagUploadTest.back;
import static com.velmerio.guider.act.HangtagUploadTest.hangTag;
import static com.velmerio.guider.act.HangtagUploadTest.read;
import static com.velmerio.guider.act.HangtagUploadTest.row;
import static com.velmerio.guider.act.HangtagUploadTest.shoot;
import static com.velmerio.guider.act.HangtagUploadTest.texts;
import static com.velmerio.guider.act.HangtagUploadTest.waitForUpload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.http.ProductSetStateHttpReq;
import com.velmerio.guider.utils.ImageUrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.URL;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** J8: the quick-sale QR of a counter product, and a first photo for one that has none. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HangtagUploadTest.FilmCamera.class)
public class ShortcutQrTest extends AppTestCase {

    /** See HangtagUploadTest.legacyGallery: the app targets SDK 22. */
    @Before
    public void legacyGallery() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    @Test
    public void aPriceTypedInShortcutQrReachesTheServerAndTheQrNamesProductAndCounter() throws Exception {
        HomeAct home = login(SELLER, PASSWORD);
        click(home, R.id.layout_counter_product);
        CounterProductAct list = next(home, CounterProductAct.class);
        row(list, "曼妮童装 小熊印花T恤").findViewById(R.id.btn_shortcut_sale).performClick();
        final ShortcutQrAct qr = next(list, ShortcutQrAct.class);
        EditText price = (EditText) qr.findViewById(R.id.et_tgou_price);
        // The starting price is 199 and drives the worked numbers below.
        assertEquals("199", price.getText().toString());
        EditText discount = (EditText) qr.findViewById(R.id.et_tgou_discount);
        discount.requestFocus();
        discount.setText("8");
        // A discount of 8 gives 199 × 0.8 = 159.2, shown as 159.
        assertEquals("159", price.getText().toString());
        // A digit typed over the selected discount replaces it.
        discount.getText().replace(0, 1, "9");
        assertEquals("9", discount.getText().toString());
        // A discount of 9 gives 199 × 0.9 = 179.1, shown as 179.
        assertEquals("179", price.getText().toString());
        price.requestFocus();
        price.setText("150");
        // A price of 150 gives 150 / 199 × 10 ≈ 7.54, shown as 7.5.
        assertEquals("7.5", discount.getText().toString());
        // Regenerating the QR also saves the price, confirmed by the success toast.
        click(qr, R.id.btn_repaly_create);
        waitUntil("the price to be saved", new Check() {
            @Override
            public boolean holds() {
                return "重新生成二维码成功".equals(toast());
            }
        });
        assertEquals("￥150", text(qr, R.id.tv_tgou_price));

        String text = qrText((ImageView) qr.findViewById(R.id.img_qr));
        // The query ties the listing to product 5008 and the counter it is sold at.
        assertTrue(text, text.endsWith("/product/listing.html?id=5008&storeId=12&counterId=101&kuaiJie=true&onShelfType=1"));
        // Fetches the page the QR points to and checks name, price, counter and the quick-buy
        // text.
        String page = new String(read(new URL(text).openStream()), "UTF-8");
        assertTrue(page, page.contains("曼妮童装 小熊印花T恤") && page.contains("天狗价 ￥150")
                && page.contains("曼妮女装专柜") && page.contains("快捷购买"));

        back(qr);
        // Going back returns the product id, so the list can refresh that row.
        assertEquals(5008, shadowOf(qr).getResultIntent().getLongExtra("mallActivityProductId", -1));
        // Hands the QR screen's result to the list, after which the row shows the new price.
        returnTo(list, qr);
        assertTrue(texts(row(list, "曼妮童装 小熊印花T恤")).contains("￥150"));
    }

    @Test
    public void fromTheSearchAPhotoTakenForAProductWithoutOneReachesTheFtpAndThenTheQrOpens() throws Exception {
        HangtagUploadTest.FilmCamera.jpeg = hangTag("YL24S002");
        login("yuelan01", PASSWORD);
        SearchAct search = launch(SearchAct.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchAct.class).putExtra("com.velmerio.guider.act.SearchAct.key_search_type", 2));
        type(search, R.id.et_search_key, "廓形");
        click(search, R.id.img_search);

        // Left without a photo: the camera reports RESULT_OK with no data.
        row(search, "悦澜 廓形T恤").findViewById(R.id.btn_shortcut_sale).performClick();
        HangtagCameraAct camera = next(search, HangtagCameraAct.class);
        click(camera, R.id.btn_return);
        // Leaving the camera without a shot returns to the search with nothing changed.
        returnTo(search, camera);

        row(search, "悦澜 廓形T恤").findViewById(R.id.btn_shortcut_sale).performClick();
        camera = next(search, HangtagCameraAct.class);
        // The camera is opened only to take a picture for this product.
        assertTrue(camera.getIntent().getBooleanExtra("only_take_pic", false));
        shoot(camera);
        ShortcutQrAct qr = next(camera, ShortcutQrAct.class);
        back(qr);
        returnTo(camera, qr);
        returnTo(search, camera);
        row(search, "悦澜 廓形T恤").findViewById(R.id.btn_shortcut_sale).performClick();
        // The third press goes straight to the QR screen, so the product now has a photo.
        assertEquals(ShortcutQrAct.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // The server has the photo's path, and the upload job brings the file there.
        String page = new String(read(new URL(qrText((ImageView) qr.findViewById(R.id.img_qr)))
                .openStream()), "UTF-8");
        // The page names the photo by a path under /images/; group 1 is that relative path.
        Matcher img = Pattern.compile("<img src=\"/images/([^\"]+)\"").matcher(page);
        assertTrue(page, img.find());
        final URL served = new URL(ImageUrlUtils.getImageUrl(search, img.group(1), ImageUrlUtils.HorizontalImageType.y));
        // Read errors, such as the file not having arrived yet, count as not uploaded and keep the
        // wait going.
        waitForUpload("the photo on the image server", new Check() {
            @Override
            public boolean holds() {
                try {
                    return read(served.openStream()).length > 0;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // The served bytes equal the shot exactly.
        assertArrayEquals(HangtagUploadTest.FilmCamera.jpeg, read(served.openStream()));
    }

    @Test
    public void aFailedPhotoUpdateClosesTheCameraWithoutOpeningTheNewProductScreen() throws Exception {
        HangtagUploadTest.FilmCamera.jpeg = hangTag("YL24S002");
        login("yuelan01", PASSWORD);
        CounterProductAct list = launch(CounterProductAct.class);
        row(list, "悦澜 廓形T恤").findViewById(R.id.btn_shortcut_sale).performClick();
        final HangtagCameraAct camera = next(list, HangtagCameraAct.class);
        // With the server stopped, the update fails: the camera closes with the network error and
        // opens nothing else.
        StubServer.stop();
        shoot(camera);
        finished(camera);
        assertEquals(camera.getString(R.string.net_error_msg), toast());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void aRefusedPhotoUpdateLeavesTheCameraUsable() throws Exception {
        HangtagUploadTest.FilmCamera.jpeg = hangTag("YL24S002");
        HomeAct home = login("yuelan01", PASSWORD);
        CounterProductAct list = launch(CounterProductAct.class);
        row(list, "悦澜 廓形T恤").findViewById(R.id.btn_shortcut_sale).performClick();
        HangtagCameraAct camera = next(list, HangtagCameraAct.class);
        // Deleted meanwhile on another device: the server refuses the update.
        setState(home, ProductSetStateHttpReq.ProductState.deleted,
                Collections.singleton(camera.getIntent().getLongExtra("mallActivityProductId", 0)));
        shoot(camera);
        answered(camera);
        // Loading hidden, footer shown and next enabled: the camera can be used again.
        assertEquals(View.GONE, camera.findViewById(R.id.layout_camera_loading).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_footer).getVisibility());
        assertTrue(camera.findViewById(R.id.btn_next).isEnabled());
    }

    private static String qrText(ImageView qr) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // The code's light modules are left transparent: read them as white.
            pixels[i] = (pixels[i] >>> 24) < 0x80 ? 0xffffffff : pixels[i];
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching the image for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // decode throws if no code is found, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h,
                pixels))), hints).getText();
    }
}
