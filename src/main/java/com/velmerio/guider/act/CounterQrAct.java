/*
 * Shows a QR code for the logged-in user's counter, with the brand and store names, and saves that
 * layout as a PNG. The QR encodes a URL built from the "tgou" meta-data value and the counter id.
 * ZXing renders it at 500×500, and an 85-pixel logo is drawn in the centre. On save, the main
 * thread captures the layout's drawing cache and a background thread writes the file. The thread
 * then reports through mHandler, which re-enables the button and either starts a media scan or
 * shows a failure toast.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.ImageUrlUtils;

import java.io.FileOutputStream;

public class CounterQrAct extends BaseAct {
	private User mUser;
	private TextView mBrandName;
	private TextView mStoreName;
	private ImageView mQr;
	private Button mSave;
	private RelativeLayout mCropScope;
	private static final int FLAG_SUCCESS = 0;
	private static final int FLAG_FAIL = 1;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views after the background save. It dismisses the loading indicator and re-enables saving
	 * for both outcomes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			mSave.setEnabled(true);
			switch (msg.what) {
			case FLAG_SUCCESS:
				String fname = (String) msg.obj;
				// The media scan broadcast lets the gallery list the new file.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + fname)));
				showShortToast("图片已保存到系统");
				break;
			case FLAG_FAIL:
				showShortToast("保存失败！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_counter_qr);
		if (BaseApp.isLogout()) {
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		} else {
			mUser = BaseApp.getLoginUser();
			getViews();
			iniViews();
			setListeners();
		}
	}

	@Override
	public void iniViews() {
		setActionBarTitle("专柜二维码");
		mBrandName.setText(mUser.getBrand().name);
		mStoreName.setText(mUser.getStoreName());
		createQr();
	}

	@Override
	public void getViews() {
		mBrandName = (TextView) findViewById(R.id.tv_brand_name);
		mStoreName = (TextView) findViewById(R.id.tv_store_name);
		mQr = (ImageView) findViewById(R.id.img_qr);
		mSave = (Button) findViewById(R.id.btn_save);
		mCropScope = (RelativeLayout) findViewById(R.id.layout_crop_scope);
	}

	@Override
	public void setListeners() {
		mSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Stays disabled until mHandler gets the save result, so a second save cannot start
			// meanwhile.
			mSave.setEnabled(false);
			// Captures the whole crop layout, not just the QR bitmap, so the brand and store text are
			// saved along with it. The layout is drawn into its cache here, on the main thread;
			// saveQr only writes the picture.
			mCropScope.setDrawingCacheEnabled(true);
			mCropScope.buildDrawingCache();
			new Thread(new Runnable() {

				@Override
				public void run() {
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

	/**
	 * 保存图片
	 */
	public void saveQr() {
		String path = ImageUrlUtils.getQrDir().getAbsolutePath();
		// The file is named after the counter id, so each save replaces that counter's earlier
		// picture.
		String fname = path + "/" + mUser.getCounterId() + ".png";
		Bitmap bitmap = mCropScope.getDrawingCache();
		// When the drawing cache is null the failure is reported, which enables the save button
		// again.
		if (bitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(fname);
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				Message msg = mHandler.obtainMessage();
				msg.what = FLAG_SUCCESS;
				msg.obj = fname;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FLAG_FAIL);
			}
		} else {
			mHandler.sendEmptyMessage(FLAG_FAIL);
		}
	}

	/**
	 * Any failure is only printed, leaving the image view empty.
	 */
	private void createQr() {
		try {
			String urlStr = CONFIG.getMetaDataString(this, "tgou")
					+ "/counter/counterDetail.html?id=" + mUser.getCounterId();
			Debug.error(urlStr);
			Bitmap mBitmap = Create2DCode(urlStr);
			// 加载要合成的图片  
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo); 
            // 调用合成的函数 
            int logoWidth = 85;
            int logoHeight = logoWidth;
            logo = zoomBitmap(logo, logoWidth, logoHeight);
            mBitmap = createBitmap(mBitmap, logo);
			mQr.setImageBitmap(mBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成二维码
	 */
	public Bitmap Create2DCode(String str) throws WriterException {
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败  
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,
				500, 500);
		// Pixel arrays are sized from the returned matrix rather than from the requested 500.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		// 二维矩阵转为一维像素数组,也就是一直横着排了  
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Set modules become opaque black; every other entry stays 0, which is fully
					// transparent in ARGB_8888, so the background shows through.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;

	}

	/** 
     * 缩放Bitmap 
     */  
    private Bitmap zoomBitmap(Bitmap src, int destWidth, int destHeigth) {  
        if (src == null) {  
            return null;  
        }  
        // Scales each axis on its own: a logo 170 pixels wide scaled to 85 gives a factor of 0.5,
        // with filtering for a smoother result.
        int w = src.getWidth();  
        int h = src.getHeight();  
        // 指定要的宽度、高度  
        float scaleWidth = (float) destWidth / w;  
        float scaleHeight = (float) destHeigth / h;  
        // 产生出scale matrix  
        Matrix m = new Matrix();  
        m.postScale(scaleWidth, scaleHeight);  
        // 根据scale来产生Bitmap  
        return Bitmap.createBitmap(src, 0, 0, w, h, m, true);  
    } 
    
    /** 
     * 对两个Bitmap做合成 
     */  
    private Bitmap createBitmap(Bitmap src, Bitmap watermark) {  
    	Debug.debug("createBitmap", "create a new bitmap");  
        if (src == null) {  
            return null;  
        }  
        // The result keeps the QR's size; the logo is only drawn over it.
        int w = src.getWidth();  
        int h = src.getHeight();  
        int ww = watermark.getWidth();  
        int wh = watermark.getHeight();  
  
        // 以src的宽度、高度为准创建出一个Bitmap  
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
        Canvas cv = new Canvas(newb);  
  
        cv.drawBitmap(src, 0, 0, null);// 在0，0坐标开始画入src  
  
        // Integer halves centre the logo: on a 500-pixel code with an 85-pixel logo, 250 - 42 =
        // 208 on each axis.
        cv.drawBitmap(watermark, w / 2 - ww / 2, h / 2 - wh / 2, null);  
        cv.save(Canvas.ALL_SAVE_FLAG);  
        // 存储新合成的Bitmap  
        cv.restore();  
        return newb;  
    }
}
