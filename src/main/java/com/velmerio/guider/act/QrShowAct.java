/*
 * Shows a product card built from intent extras, with a QR code that encodes a product URL, and
 * lets the user save the card as a PNG. After the login check, onCreate binds views, reads extras,
 * fills the views and sets listeners; iniViews needs both the views and the data, because createQr
 * reads path, mProductId and mUser. Saving starts in onClick, which builds the layout's drawing
 * cache and starts a worker thread running saveQr. saveQr writes the file and posts FLAG_SUCCESS
 * or FLAG_FAIL to handler, which ends the loading dialog on the main thread and, on success, asks
 * the media scanner to index the file.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.SizeUtil;

import java.io.FileOutputStream;

/**
 * 二维码展示
 *
 */
public class QrShowAct extends BaseAct {

    /**
     * Supplies the seller, counter and store ids that createQr puts into the QR URL; it stays
     * unset when onCreate takes the logout branch.
     */
    private User mUser;

    // UI
    private ImageView mProductImg;
    private TextView mProductNameTv;
    private TextView mProductIdTv;
    private TextView mProductBarcodeTv;
    private TextView mProductPriceTv;
    private ImageView mQrImg;

    private Button mSaveBtn;
    private LinearLayout mCropLy;

    // DATA
    private String path = "";
    /**
     * Bundle.getLong yields 0 when the extra is missing, and createQr treats 0 as "no QR code".
     */
    private long mProductId;
    private String mProductName;
    private String mProductPrice;
    private String mProductBarcode;
    private String mProductImgUrl;
    /**
     * Values for Message.what that saveQr posts and handler switches on.
     */
    private static final int FLAG_SUCCESS = 0x0;
    private static final int FLAG_FAIL = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qr_show);

        // When logged out, the views are never bound and no listeners are set; only the logout
        // runs.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(QrShowAct.this);
        } else {
            mUser = BaseApp.getLoginUser();
            getViews();

            iniDatas();
            iniViews();
            setListeners();
        }

    }


    @Override
    public void iniDatas() {
        // Base URL that ends in "id=", so createQr can append the product id straight after it.
        path = CONFIG.getMetaDataString(this, "tgou") + "/product/listing.html?id=";

        Bundle bundle = getIntent().getExtras();
        mProductId = bundle.getLong("productId");
        mProductName = bundle.getString("productName");
        mProductImgUrl = bundle.getString("productImgUrl");
        mProductBarcode = bundle.getString("productBarcode");
        mProductPrice = bundle.getString("productPrice");

    }

    @Override
    public void getViews() {
        mProductNameTv = (TextView) findViewById(R.id.tv_product_name);
        mProductIdTv = (TextView) findViewById(R.id.tv_product_id);
        mProductBarcodeTv = (TextView) findViewById(R.id.tv_product_barcode);
        mProductPriceTv = (TextView) findViewById(R.id.tv_product_price);
        mProductImg = (ImageView) findViewById(R.id.img_product);
        mQrImg = (ImageView) findViewById(R.id.img_qr);
        mCropLy = (LinearLayout) findViewById(R.id.layout_crop);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
    }

    @Override
    public void iniViews() {
        setActionBarTitle("二维码");

        // One pixel size is used for both sides, so the product image is resized into a square and
        // cropped from the centre.
        int mColunWidth = SizeUtil.dip2px(this, ImageUrlUtils.COLUMNWIDTHLITTLEDP);

        if (!TextUtils.isEmpty(mProductImgUrl)) {
            Picasso.with(this)
                    .load(ImageUrlUtils.getImageUrl(this, mProductImgUrl, ImageUrlUtils.HorizontalImageType.y))
                    .placeholder(R.drawable.pic_placeholder)
                    .error(R.drawable.pic_error)
                    .resize(mColunWidth, mColunWidth)
                    .centerCrop()
                    .into(mProductImg);
        }

        mProductNameTv.setText(mProductName);

        // Appends the id to the text the layout already gives the view, so running this twice on
        // the same views would append it twice.
        mProductIdTv.setText(mProductIdTv.getText().toString() + String.valueOf(mProductId));
        mProductBarcodeTv.setText(mProductBarcodeTv.getText().toString() + mProductBarcode);


        String rmb = getString(R.string.rmb);
        mProductPriceTv.setText(rmb + mProductPrice);

        // Runs last, after iniDatas has set path and mProductId, because both go into the encoded
        // URL.
        createQr();

    }

    @Override
    public void setListeners() {
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                showLoading(this);
                // The layout is drawn into its cache here, on the main thread.
                mCropLy.setDrawingCacheEnabled(true);
                mCropLy.buildDrawingCache();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs off the main thread: saveQr writes the layout's drawing cache
                        // and posts its result back through handler.
                        saveQr();
                    }
                }).start();

                break;
            case R.id.actionBarLeftBtn:
                finish();
                break;
            default:
                break;
        }
    }

    public void saveQr() {
        // This local path is the QR directory and shadows the URL base field of the same name.
        String path = ImageUrlUtils.getQrDir().getAbsolutePath();
        // The file is named by product id, so product 42 becomes "<qr dir>/42.png" and saving the
        // same product again overwrites that file.
        String fname = path + "/" + mProductId + ".png";

        Bitmap bitmap = mCropLy.getDrawingCache();

        // A null cache is reported as a failure, which takes down the loading dialog shown in onClick.
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(fname);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                // The file name travels in msg.obj so that handler can build the scan URI on the
                // main thread.
                Message msg = handler.obtainMessage();
                msg.what = FLAG_SUCCESS;
                msg.obj = fname;
                handler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(FLAG_FAIL);
            }
        } else {
            handler.sendEmptyMessage(FLAG_FAIL);
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views and toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the loading dialog from onClick ends whichever flag
            // saveQr posts.
            dismissLoading();
            switch (msg.what) {
                case FLAG_SUCCESS:
                    String fname = (String) msg.obj;
                    // The media scan broadcast makes the new PNG visible to gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fname)));
                    showShortToast("保存成功！");
                    break;
                case FLAG_FAIL:
                    showShortToast("保存失败！");
                    break;
                default:
                    break;
            }
        }
    };

    private void createQr() {

        try {

            // With id 0 nothing is encoded and the QR view stays empty.
            if (mProductId != 0) {
                // For product 42 the result is the base URL followed by
                // "42&_pushId=<seller>&counterId=<counter>&storeId=<store>".
                String urlStr = path + mProductId + "&_pushId=" + mUser.getSellerId() + "&counterId=" + mUser.getCounterId() + "&storeId=" + mUser.getStoreId();
                Debug.error(urlStr);
                Bitmap mBitmap = Create2DCode(urlStr);
                // The logo is decoded, scaled to 75 by 75 pixels and drawn over the centre of the
                // code; any exception on this path is caught below and leaves the QR view empty.
                mQrImg.setImageBitmap(createBitmap(mBitmap, zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo), 75, 75)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ZXing for a 500 by 500 matrix and copies it into an ARGB bitmap. Set modules become
     * opaque black; all other pixels keep the array's default of 0, which is fully transparent, so
     * the light areas show whatever lies behind the ImageView.
     */
    public Bitmap Create2DCode(String str) throws WriterException {
        // 生成二维矩阵,编码时指定大小
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 500, 500);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // The layout is row-major: with width 500, module (x=3, y=2) goes to index
                    // 2*500+3 = 1003.
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // 通过像素数组生成bitmap
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 创建一个水印图片
     *
     * @param src
     * @param watermark
     * @return
     */
    private Bitmap createBitmap(Bitmap src, Bitmap watermark) {
        // The returned bitmap matches src in size, with watermark painted on top of it; a null src
        // returns null before watermark is read.
        String tag = "createBitmap";
        Debug.debug(tag, "create a new bitmap");
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        int wh = watermark.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        // Centring uses integer division: a 500 by 500 code and a 75 by 75 logo put the logo at
        // 250-37 = 213 on both axes.
        Canvas cv = new Canvas(newb);
        // draw src into
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        // draw watermark into
        cv.drawBitmap(watermark, w / 2 - ww / 2, h / 2 - wh / 2, null);// 在src的中心画入水印
        // save all clip
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();
        return newb;
    }

    /**
     * 将图片缩放到目标尺寸
     *
     * @param src
     * @param destWidth
     * @param destHeigth
     * @return
     */
    private Bitmap zoomBitmap(Bitmap src, int destWidth, int destHeigth) {
        // Scales by independent width and height factors, so the aspect ratio is not kept; a null
        // src returns null.
        String tag = "lessenBitmap";
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) destWidth) / w;
        float scaleHeight = ((float) destHeigth) / h;

        Debug.debug(tag, "bitmap width is :" + w);
        Debug.debug(tag, "bitmap height is :" + h);
        Debug.debug(tag, "new width is :" + destWidth);
        Debug.debug(tag, "new height is :" + destHeigth);
        Debug.debug(tag, "scale width is :" + scaleWidth);
        Debug.debug(tag, "scale height is :" + scaleHeight);

        // For example, a 150 by 150 logo scaled to 75 by 75 gets factors 0.5 and 0.5; passing true
        // to createBitmap filters the pixels while scaling.
        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newb = Bitmap.createBitmap(src, 0, 0, w, h, m, true);

        return newb;
    }


}
