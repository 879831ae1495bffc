/*
 * Shows one product's tag image, barcode and sale price, draws a QR code for its listing page with
 * a logo in the middle, and lets the user change the sale price (or the discount) and send it to
 * the server. iniDatas loads the prices, barcode and image URL, either from intent extras or from
 * the CounterProductDao record, and the later steps read those fields. The price and discount
 * fields are kept in step by a TgouProductTextWatcher that is attached to whichever field has
 * focus. The button is enabled only while the discount is above 0 and at most 10. A successful
 * update writes the rounded price back into the local record and the label. Leaving through the
 * action-bar button or the back key returns RESULT_OK, with the product id and list position added
 * unless the screen was opened from the success screen.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.UpdQuickMallProductHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.DecimalDigitsInputFilter;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.utils.TgouProductTextWatcher;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.widget.ExtendedEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

//生成快捷二维码
public class ShortcutQrAct extends BaseAct implements View.OnFocusChangeListener, BaseHttpRequest.HttpResponseInterface {
	private ImageView mImgHangTag, mImgQr;
	private TextView mTvBarcode, mTvTgouPrice;
	private ExtendedEditText mEtTgouPrice, mEtTgouDiscount;
	private Button mBtnCreateQr;

	/**
	 * Loaded by mMallActivityProductId in iniDatas; after a successful update its soldPrice is
	 * replaced and the record is saved again.
	 */
	private CounterProduct mCounterProduct;

	private User mUser;
	/**
	 * mOriginalPrice is the divisor in every discount calculation, and mTgouPrice is the starting
	 * sale price, which is zero when the product was never priced.
	 */
	private BigDecimal mTgouPrice, mOriginalPrice;
	/**
	 * Decides whether prices come from the extras or from the stored record, and whether leaving
	 * the screen returns extras.
	 */
	private boolean mFromSuccessAct = false;// 是否从成功页跳转过来
	private boolean mOnlyTakePic = false;// 是否仅拍照
	private String mImageUrl, mBarcode;
	/**
	 * Stays -1 unless the caller sends a position; it is passed back unchanged so the caller can
	 * find its list row.
	 */
	private int mPosition = -1;
	/**
	 * Is -1 when the extra is missing; iniViews then skips drawing the QR code.
	 */
	private long mMallActivityProductId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shortcut_qr);
		// When logged out, none of the init steps run, so the view fields stay unset.
		if (BaseApp.isLogout()) {
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		} else {
			mUser = BaseApp.getLoginUser();
			// The order matters: iniDatas fills the data fields that iniViews reads, and getViews
			// must run before iniViews and setListeners because both of them use the views.
			iniDatas();
			getViews();
			iniViews();
			setListeners();
		}

	}

	@Override
	public void iniDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFromSuccessAct = bundle.getBoolean("fromSuccessAct");
			mMallActivityProductId = bundle.getLong("mallActivityProductId", -1);
			mPosition = bundle.getInt("position", -1);
			mOnlyTakePic = bundle.getBoolean("only_take_pic");
			// In this branch the tgouPrice and price extras must be numeric strings, because new
			// BigDecimal rejects null and non-numeric text.
			if (mFromSuccessAct) {
				mCounterProduct = CounterProductDao.get(this, mMallActivityProductId);
				mTgouPrice = new BigDecimal(bundle.getString("tgouPrice"));
				mOriginalPrice = new BigDecimal(bundle.getString("price"));
				mBarcode = bundle.getString("barcode");
				mImageUrl = bundle.getString("imageUrl");
			} else {
				mCounterProduct = CounterProductDao.get(this, mMallActivityProductId);
				// A product never priced has no sale price; it counts as zero below.
				mTgouPrice = mCounterProduct.soldPrice != null ? mCounterProduct.soldPrice : BigDecimal.ZERO;
				mOriginalPrice = mCounterProduct.originalPrice;
				mBarcode = mCounterProduct.product.barcode;
				mImageUrl = mCounterProduct.imageUrl;
			}
		} else {
			// Without extras only a toast is shown and every data field keeps its default.
			showShortToast("数据加载失败");
		}

	}

	@Override
	public void getViews() {
		mImgHangTag = (ImageView) findViewById(R.id.img_hang_tag);
		mTvBarcode = (TextView) findViewById(R.id.tv_tgou_barcode);
		mTvTgouPrice = (TextView) findViewById(R.id.tv_tgou_price);
		mImgQr = (ImageView) findViewById(R.id.img_qr);
		mEtTgouPrice = (ExtendedEditText) findViewById(R.id.et_tgou_price);
		mEtTgouDiscount = (ExtendedEditText) findViewById(R.id.et_tgou_discount);
		mBtnCreateQr = (Button) findViewById(R.id.btn_repaly_create);
	}

	@Override
	public void iniViews() {
		setActionBarTitle("二维码");
		// The QR code is drawn only when a product id was supplied.
		if (mMallActivityProductId!=-1) {
			createQr();
		}

		// A square thumbnail whose side is converted from dip to pixels for this screen.
		int width = SizeUtil.dip2px(this, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
		int height = width;
		// The placeholder shows first; the remote image replaces it later and reuses the same
		// placeholder while loading and on error, while no URL at all shows the no-picture image.
		mImgHangTag.setImageResource(R.drawable.instead);// 显示默认图片
		if (!TextUtils.isEmpty(mImageUrl)) {
			ImageUtil.setFtpImage(this, mImageUrl, width, height, mImgHangTag, R.drawable.instead, R.drawable.instead);
		} else {
			mImgHangTag.setImageResource(R.drawable.no_pic);
		}
		mTvBarcode.setText(mBarcode);
		// 设置商品现价和天狗价
		BigDecimal tgouPrice = mTgouPrice.setScale(0, RoundingMode.HALF_UP);// 天狗价
		BigDecimal price = mOriginalPrice.setScale(0, RoundingMode.HALF_UP);// 原价
		// An unpriced product (sale price 0) falls back to the rounded original price, so the edit
		// field never starts at 0; for example, an original price of 199.6 shows as 200.
		if (tgouPrice.compareTo(BigDecimal.ZERO) == 0) {
			mTvTgouPrice.setText(getResources().getString(R.string.rmb) + price);
			mEtTgouPrice.setText(price + "");
		} else {
			mTvTgouPrice.setText(getResources().getString(R.string.rmb) + tgouPrice);
			mEtTgouPrice.setText(tgouPrice + "");
		}
		// Both helpers read the price text just set, so they must run after setText.
		computeDiscount();
		judgeBtn();
	}

	@Override
	public void setListeners() {
		mEtTgouPrice.setOnFocusChangeListener(this);
		mEtTgouPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(DecimalDigitsInputFilter.TGOU_PRICE_VERIFY) });
		mEtTgouDiscount.setOnFocusChangeListener(this);
		mEtTgouDiscount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(DecimalDigitsInputFilter.DISCOUNT_VERFIY) });
		// Both clicks go to this activity's onClick, which also handles the action-bar left
		// button.
		mBtnCreateQr.setOnClickListener(this);
		mImgHangTag.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			// Coming from the success screen returns no data; both other branches return the same
			// id and position.
			if (mFromSuccessAct) {
				setResult(RESULT_OK);
				finish();
			} else {
				if (mOnlyTakePic) {
					Intent i = new Intent();
					i.putExtra("mallActivityProductId", mMallActivityProductId);
					i.putExtra("position", mPosition);
					setResult(RESULT_OK, i);
					finish();
				} else {
					Intent i = new Intent();
					i.putExtra("mallActivityProductId", mMallActivityProductId);
					i.putExtra("position", mPosition);
					setResult(RESULT_OK, i);
					finish();
				}
			}
			break;
		case R.id.img_hang_tag:
			// ----------查看大图---------
			Intent intent = new Intent(ShortcutQrAct.this, FullScreenImgAct.class);
			// When there is no URL, an Image with no url set is passed to the full-screen viewer.
			Image image = new Image();
			if (!TextUtils.isEmpty(mImageUrl)) {
				image.url = mImageUrl;
			}
			intent.putExtra("image", image);
			startActivity(intent);
			break;
		case R.id.btn_repaly_create:
			// The price is sent exactly as typed, not rounded; the reply comes back to
			// onHttpSuccess under the update request code.
			if (checkInfo()) {
				UpdQuickMallProductHttpReq updQuickMallProductHttpReq = new UpdQuickMallProductHttpReq(this);
				BaseParams params = new BaseParams(mUser);
				params.put("mallActivityProductId", mMallActivityProductId);
				params.put("storeId", mUser.getStoreId());
				params.put("counterId", mUser.getCounterId());
				params.put("price", mEtTgouPrice.getText().toString());
				params.put("imageUrl", mImageUrl);
				addRequestHandle(updQuickMallProductHttpReq.post(this, params));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects an empty price or an empty discount first, then any value that is 0 or below after
	 * rounding to two decimals; for example, "0.004" rounds to 0.00 and is rejected, since
	 * compareTo != 1 means "not greater".
	 */
	private boolean checkInfo() {
		boolean result = true;
		if (TextUtils.isEmpty(mEtTgouPrice.getText().toString())) {
			showShortToast("请输入天狗价哦！");
			result = false;
		} else if (TextUtils.isEmpty(mEtTgouDiscount.getText().toString())) {
			showShortToast("请输入折扣哦！");
			result = false;
		}
		if (!result) {
			return false;
		}
		BigDecimal tgouPrice = new BigDecimal(mEtTgouPrice.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal discount = new BigDecimal(mEtTgouDiscount.getText().toString()).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		if (tgouPrice.compareTo(new BigDecimal(0)) != 1) {
			showShortToast("天狗价必须大于0，请重新输入");
			result = false;
		} else if (discount.compareTo(BigDecimal.ZERO) != 1) {
			showShortToast("折扣必须大于0，请重新输入");
			result = false;
		}
		return result;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		TgouProductTextWatcher textWatcher;
		switch (v.getId()) {
		case R.id.et_tgou_price:
			textWatcher = new TgouProductTextWatcher(this, mEtTgouPrice, mEtTgouDiscount,
					1, mOriginalPrice);

			// On focus, both fields lose their watchers before new ones are added, so only the
			// focused field drives the other through TgouProductTextWatcher (mode 1 when the price
			// is edited, mode 0 when the discount is edited).
			if (hasFocus) {
				mEtTgouPrice.clearTextChangedListeners();
				mEtTgouDiscount.clearTextChangedListeners();
				mEtTgouPrice.addTextChangedListener(textWatcher);
				// The button state always follows the discount text, including when the price
				// watcher rewrites that text.
				mEtTgouDiscount.addTextChangedListener(new CanCreateQrListener());
			}
			break;
		case R.id.et_tgou_discount:
			textWatcher = new TgouProductTextWatcher(this, mEtTgouDiscount, mEtTgouPrice,
					0, mOriginalPrice);

			if (hasFocus) {
				mEtTgouPrice.clearTextChangedListeners();
				mEtTgouDiscount.clearTextChangedListeners();

				mEtTgouDiscount.addTextChangedListener(textWatcher);
				mEtTgouDiscount.addTextChangedListener(new CanCreateQrListener());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 生成二维码
	 */
	private void createQr() {
		try {
			// The base address comes from the app's "tgou" meta-data, followed by the product,
			// store and counter ids and fixed listing flags.
			String str = CONFIG.getMetaDataString(this, "tgou") + "/product/listing.html?id=" + mMallActivityProductId + "&storeId="
					+ mUser.getStoreId() + "&counterId=" + mUser.getCounterId() + "&kuaiJie=true&onShelfType=1";
			Debug.error(str);
			Bitmap mBitmap = Create2DCode(str);
			// The logo is decoded from resources, scaled to 85x85 px and drawn in the centre of
			// the code.
			mImgQr.setImageBitmap(createBitmap(mBitmap,
					zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo), 85, 85)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap Create2DCode(String str) throws WriterException {
		// 生成二维矩阵,编码时指定大小
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 500, 500);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Pixels are stored row by row, so with width 500 the point (3,2) is index
					// 1003; unset modules stay 0, which is fully transparent in ARGB_8888.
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
	 * zoomBitmap
	 *
	 * @param bitmap
	 *            被缩放的Bitmap
	 * @param w
	 *            输出Bitmap的Width
	 * @param h
	 *            输出Bitmap的Height
	 * @return 输出的Bitmap
	 */
	private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		int newWidth = w;
		int newHeight = h;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		return newBitmap;
	}

	/**
	 * Returns null when src is null; otherwise the result is a copy of src with the watermark
	 * drawn in its centre.
	 */
	private Bitmap createBitmap(Bitmap src, Bitmap watermark) {
		Debug.debug("createBitmap", "create a new bitmap");
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark.getWidth();
		int wh = watermark.getHeight();
		// create the new blank bitmap
		Bitmap newb = Bitmap.createBitmap(w, h,
				Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		// draw src into
		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
		// draw watermark into
		cv.drawBitmap(watermark, w / 2 - ww / 2, h / 2 - wh / 2, null);// 在src的中间画入水印
		// save all clip
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		// restore
		cv.restore();// 恢复
		return newb;
	}

	@Override
	public void onHttpSuccess(int requestCode, int result, Object object) {
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT:
			BaseVo baseVo = (BaseVo) object;
			// The typed price is rounded to whole units half up before it is stored and shown,
			// while the edit field keeps the text as typed.
			if (baseVo != null && baseVo.success) {
				showShortToast("重新生成二维码成功");
				mTgouPrice = new BigDecimal(mEtTgouPrice.getText().toString()).setScale(0, RoundingMode.HALF_UP);
				if (mCounterProduct != null) {
					mCounterProduct.soldPrice = mTgouPrice;
					CounterProductDao.update(this, mCounterProduct);
				}
				mTvTgouPrice.setText(getResources().getString(R.string.rmb) + mTgouPrice);
			} else {
				// Falls back to the network-error text when the reply is null or has no message.
				showShortToast(baseVo == null || StringUtil.isEmpty(baseVo.message) ? getResources().getString(R.string.net_error_msg) : baseVo.message);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int result, Throwable error) {
		// Every failure, whatever the request code, shows the same network-error text.
		showShortToast(getResources().getString(R.string.net_error_msg));
	}

	/***
	 * 按返回键时
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event (repeat count 0) sets the result, and it does so before finish
		// and before super handles the key, so the caller receives it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mFromSuccessAct) {
				setResult(RESULT_OK);
				finish();
			} else {
				if (mOnlyTakePic) {
					Intent i = new Intent();
					i.putExtra("mallActivityProductId", mMallActivityProductId);
					i.putExtra("position", mPosition);
					setResult(RESULT_OK, i);
					finish();
				} else {
					Intent i = new Intent();
					i.putExtra("mallActivityProductId", mMallActivityProductId);
					i.putExtra("position", mPosition);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 计算折扣
	 */
	private void computeDiscount() {
		if (!TextUtils.isEmpty(mEtTgouPrice.getText().toString())) {
			BigDecimal tgouPrice = new BigDecimal(mEtTgouPrice.getText().toString());
			BigDecimal discount = null;
			if (tgouPrice != null) {
				// The discount is price ÷ original to 3 decimals, times 10, rounded to 1 decimal:
				// 150/200 gives 0.750, then 7.50, then 7.5.
				discount = tgouPrice.divide(mOriginalPrice, 3, RoundingMode.HALF_UP)
						.multiply(new BigDecimal(10)).setScale(1, BigDecimal.ROUND_HALF_UP);
			}
			// Above 3 the discount shows in normal black; above 10 (price over original, e.g.
			// 210/200 gives 10.5) the field is cleared and a hint is shown instead.
			if (discount.compareTo(new BigDecimal(3)) == 1) { // 折扣大于3才有可能有错
				mEtTgouDiscount.setTextColor(getResources().getColor(R.color.black));
				TextPaint tp = mEtTgouDiscount.getPaint();
				tp.setFakeBoldText(false);
				if (discount.compareTo(new BigDecimal(10)) == 1) { // 大于10就是折扣有错
					mEtTgouDiscount.setText("");
					mEtTgouDiscount.setHint("折扣有误");
				} else { // 否则折扣正常
					mEtTgouDiscount.setText(String.valueOf(discount));
				}
			} else {
				// A discount of 3 or less, e.g. 50/200 giving 2.5, is shown in bold red.
				mEtTgouDiscount.setText(String.valueOf(discount));
				mEtTgouDiscount.setTextColor(getResources().getColor(R.color.tv_red));
				TextPaint tp = mEtTgouDiscount.getPaint();
				tp.setFakeBoldText(true);
			}

		} else {
			// An empty price only clears the bold style and leaves the discount text as it is.
			TextPaint tp = mEtTgouDiscount.getPaint();
			tp.setFakeBoldText(false);
		}
	}

	/**
	 * 设置“生成二维码”按钮是否可以点击
	 */
	private void judgeBtn() {
		if (!TextUtils.isEmpty(mEtTgouPrice.getText().toString())) {
			BigDecimal tgouPrice = new BigDecimal(mEtTgouPrice.getText().toString());
			// Uses the same formula as computeDiscount, so both helpers agree on the value.
			BigDecimal discount = tgouPrice.divide(mOriginalPrice, 3, RoundingMode.HALF_UP)
					.multiply(new BigDecimal(10)).setScale(1, BigDecimal.ROUND_HALF_UP);// 四舍五入取一位

			int compareToZero = discount.compareTo(new BigDecimal(0));
			int compareToTen = discount.compareTo(new BigDecimal(10));
			// Enabled only for 0 < discount ≤ 10: a price of 0 or 210 against an original of 200
			// disables the button.
			if (compareToZero == 1 && compareToTen != 1) { // 大于0 且小于等于10
				mBtnCreateQr.setEnabled(true);
			} else {
				mBtnCreateQr.setEnabled(false);
			}
		} else {
			mBtnCreateQr.setEnabled(false);
		}
	}

	/**
	 * Reads the discount field directly rather than the changed text, and applies the same 0 <
	 * discount ≤ 10 rule as judgeBtn.
	 */
	class CanCreateQrListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(mEtTgouDiscount.getText().toString())) {
				BigDecimal discount = new BigDecimal(mEtTgouDiscount.getText().toString());
				int compareToZero = discount.compareTo(new BigDecimal(0));
				int compareToTen = discount.compareTo(new BigDecimal(10));
				if (compareToZero == 1 && compareToTen != 1) { // 大于0 且小于等于10
					mBtnCreateQr.setEnabled(true);
				} else {
					mBtnCreateQr.setEnabled(false);
				}
			} else {
				mBtnCreateQr.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
