/*
 * Shows the screen reached after a photographed product has been uploaded, and offers three ways
 * on: shoot another product, hand the product to UploadVelmerioAct, or enter a tgou price and
 * discount and post them to the server to get a QR code. onCreate runs iniDatas before iniViews,
 * because iniViews reads mPrice to prefill the price and derive the discount. Focus changes swap
 * the text watchers that tie the price and discount fields together. When the server accepts the
 * update, the stored CounterProduct gets the new sold price and ShortcutQrAct opens. When any
 * child screen returns RESULT_OK, this screen also finishes with RESULT_OK.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.UpdQuickMallProductHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Product;
import com.velmerio.guider.utils.DecimalDigitsInputFilter;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.utils.TgouProductTextWatcher;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.widget.ExtendedEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 拍摄上架产品成功界面
 */
public class CounterProductUploadSuccessAct extends BaseAct implements
		View.OnFocusChangeListener, BaseHttpRequest.HttpResponseInterface {
	private Button mBtnContinue;
	private Button mBtnUploadTgou;
	private ExtendedEditText mEtTgouPrice;
	private ExtendedEditText mEtTgouDiscount;
	private Button mBtnCreateQr;
	/**
	 * 快速收藏虚拟商品id
	 */
	private long mMallActivityProductId;
	private Product mProduct;
	private BigDecimal mPrice;
	private User mUser;
	private String mFtpImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_counter_product_upload_success);
		if (BaseApp.isLogout()) {
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		} else {
			mUser = BaseApp.getLoginUser();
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
			// Read as an int extra and widened into the long field; the same id is later passed on
			// with putLong.
			mMallActivityProductId = bundle.getInt("mallActivityProductId");
			// mProduct must be present whenever extras exist, since its price is read at once.
			// With no extras, mProduct, mPrice and mFtpImageUrl stay null and the id stays 0.
			mProduct = (Product) bundle.getSerializable("product");
			mPrice = mProduct.price;
			mFtpImageUrl = bundle.getString("imageUrl");
		}
	}

	@Override
	public void getViews() {
		mBtnContinue = (Button) findViewById(R.id.btn_continue);
		mBtnUploadTgou = (Button) findViewById(R.id.btn_upload_tgou);
		mEtTgouPrice = (ExtendedEditText) findViewById(R.id.et_tgou_price);
		mEtTgouDiscount = (ExtendedEditText) findViewById(R.id.et_tgou_discount);
		mBtnCreateQr = (Button) findViewById(R.id.btn_create_qr);
	}

	@Override
	public void iniViews() {
		setActionBarTitle("上传成功");
		// Prefills only when the original price is above zero, which also keeps computeDiscount
		// from dividing by zero or null. HALF_UP to a whole number turns 199.50 into 200;
		// computeDiscount then gives 200/199.50 = 1.003, times 10 = 10.0.
		if (mPrice != null && mPrice.compareTo(BigDecimal.ZERO) == 1) {
			mEtTgouPrice.setText(String.valueOf(mPrice.setScale(0,
					BigDecimal.ROUND_HALF_UP)));
			computeDiscount();
		}
	}

	@Override
	public void setListeners() {
		mBtnContinue.setOnClickListener(this);
		mBtnUploadTgou.setOnClickListener(this);
		// Focus changes on both fields decide which field's edits drive the other; see
		// onFocusChange.
		mEtTgouPrice.setOnFocusChangeListener(this);
		// The price field takes a whole tgou price and the discount field up to 10 with one
		// decimal, both by DecimalDigitsInputFilter.
		mEtTgouPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				DecimalDigitsInputFilter.TGOU_PRICE_VERIFY) });
		mEtTgouDiscount.setOnFocusChangeListener(this);
		mEtTgouDiscount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				DecimalDigitsInputFilter.DISCOUNT_VERFIY) });
		mBtnCreateQr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload_tgou:
			// Copies only the descriptive fields of mProduct; the id is the quick-collect virtual
			// product id, not mProduct's own.
			CounterProduct counterProduct = new CounterProduct();
			counterProduct.id = mMallActivityProductId;
			CounterProduct.Product product = CounterProduct.Product
					.getInsance();
			product.name = mProduct.name;
			product.barcode = mProduct.barcode;
			product.categoryName = mProduct.categoryName;
			product.brandName = mProduct.brandName;
			product.categoryCode = mProduct.categoryCode;
			counterProduct.product = product;
			// The product handed to UploadVelmerioAct always starts out with the state "offline"
			// and the original price, never with the price typed here.
			counterProduct.state = "offline";
			counterProduct.originalPrice = mPrice;
			Intent intent = new Intent(this, UploadVelmerioAct.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putSerializable("counterProduct", counterProduct);
			bundle.putInt("from", 3);
			intent.putExtras(bundle);
			// Result code 4099 makes onActivityResult close this screen once the upload screen
			// reports RESULT_OK.
			startActivityForResult(intent, 4099);
			break;
		case R.id.btn_continue:
			startActivityForResult(new Intent(this, HangtagCameraAct.class),
					4098);
			break;
		case R.id.btn_create_qr:
			// The price is sent as the raw field text, not the two-place value checkInfo
			// validated. The reply arrives in onHttpSuccess or onHttpFailure because this activity
			// is the response interface.
			if (checkInfo()) {
				UpdQuickMallProductHttpReq httpReq = new UpdQuickMallProductHttpReq(
						this);
				BaseParams params = new BaseParams(mUser);
				params.put("mallActivityProductId", mMallActivityProductId);
				params.put("storeId", mUser.getStoreId());
				params.put("counterId", mUser.getCounterId());
				params.put("price", mEtTgouPrice.getText().toString());
				params.put("imageUrl", mFtpImageUrl);
				addRequestHandle(httpReq.post(this, params));
			}
			break;
		// The action-bar back button reports RESULT_OK, like the hardware back key in onKeyDown.
		case R.id.actionBarLeftBtn:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 4097, 4098 and 4099 all end the same way, passing RESULT_OK up so the caller
		// can close its own screen too. Cancelled results and other codes leave this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4097:
				setResult(RESULT_OK);
				finish();
				break;
			case 4098:
				setResult(RESULT_OK);
				finish();
				break;
			case 4099:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Checks in order: price present, discount present, price above 0, discount above 0, and shows
	 * one toast for the first failure. Values are rounded to two places first, so "0.004" becomes
	 * 0.00 and is rejected. No upper bound is checked here; CanCreateQrListener keeps the button
	 * disabled above 10.
	 */
	private boolean checkInfo() {
		boolean result = true;
		if (TextUtils.isEmpty(mEtTgouPrice.getText().toString())) {
			showShortToast("请输入天狗价哦！");
			return false;
		} else if (TextUtils.isEmpty(mEtTgouDiscount.getText().toString())) {
			showShortToast("请输入折扣哦！");
			return false;
		}
		BigDecimal tgouPrice = new BigDecimal(mEtTgouPrice.getText().toString())
				.setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal discount = new BigDecimal(mEtTgouDiscount.getText()
				.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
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
		// Only gaining focus changes anything; the watcher built on focus loss is dropped unused.
		switch (v.getId()) {
		case R.id.et_tgou_price:
			TgouProductTextWatcher tgouPriceTextWatcher = new TgouProductTextWatcher(
					this, mEtTgouPrice, mEtTgouDiscount,
					1, mPrice);
			if (hasFocus) {
				// Clearing both fields first leaves one TgouProductTextWatcher attached at a time,
				// with the focused field as its source and the other as its target, so repeated
				// focus changes do not stack watchers.
				mEtTgouPrice.clearTextChangedListeners();
				mEtTgouDiscount.clearTextChangedListeners();
				mEtTgouPrice.addTextChangedListener(tgouPriceTextWatcher);
				// 监听折扣
				mEtTgouDiscount.addTextChangedListener(new CanCreateQrListener());
			}
			break;
		// Mirror of the price case with source and target fields swapped and a different mode
		// argument.
		case R.id.et_tgou_discount:
			TgouProductTextWatcher tgouDiscountTextWatcher = new TgouProductTextWatcher(
					this, mEtTgouDiscount, mEtTgouPrice,
					0, mPrice);
			if (hasFocus) {
				mEtTgouPrice.clearTextChangedListeners();
				mEtTgouDiscount.clearTextChangedListeners();
				mEtTgouDiscount.addTextChangedListener(tgouDiscountTextWatcher);
				// 监听折扣
				mEtTgouDiscount.addTextChangedListener(new CanCreateQrListener());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 能否生成二维码并更新到快速收藏虚拟商品
	 */
	class CanCreateQrListener implements TextWatcher {

		/**
		 * Enables the QR button only for 0 < discount <= 10: "10" enables it, "10.5", "0" and an
		 * empty field disable it. It reads the discount field directly, so it is only meaningful
		 * on that field.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!TextUtils.isEmpty(mEtTgouDiscount.getText().toString())) {
				BigDecimal discount = new BigDecimal(mEtTgouDiscount.getText()
						.toString());
				int compareToZero = discount.compareTo(new BigDecimal(0));
				int compareToTen = discount.compareTo(new BigDecimal(10));
				if (compareToZero == 1 && compareToTen != 1) {
					mBtnCreateQr.setEnabled(true);
				} else {
					mBtnCreateQr.setEnabled(false);
				}
			} else {
				mBtnCreateQr.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Http请求后的UI操作
	 */
	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT:
			BaseVo vo = (BaseVo) obj;
			// A null or unsuccessful reply shows the server message, or the generic network error
			// when there is none.
			if (vo != null && vo.success) {
				String soldPrice = mEtTgouPrice.getText().toString();
				
				// 更新产品soldPrice
				CounterProduct cp = CounterProductDao.get(this,
						mMallActivityProductId);
				// When no local record exists for the id, the database update is skipped but the
				// QR screen still opens.
				if (cp != null) {
					cp.soldPrice = new BigDecimal(soldPrice);
					CounterProductDao.update(this, cp);
				}
				
				Intent intent = new Intent(this, ShortcutQrAct.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromSuccessAct", true);
				bundle.putLong("mallActivityProductId", mMallActivityProductId);
				bundle.putString("tgouPrice", soldPrice);
				bundle.putString("barcode", mProduct.barcode);
				// String.valueOf yields "null" when no original price arrived with the intent.
				bundle.putString("price", String.valueOf(mPrice));
				bundle.putString("imageUrl", mFtpImageUrl);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4097);
			} else {
				showShortToast(vo == null || StringUtil.isEmpty(vo.message) ? getResources()
						.getString(R.string.net_error_msg) : vo.message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		// Shown for every request code, because this screen sends only one kind of request.
		showShortToast(getResources().getString(R.string.net_error_msg));
	}

	/**
	 * 按下返回键时设置结果并关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press sets RESULT_OK and finishes; the event still
		// goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据天狗价计算折扣
	 * 
	 */
	private void computeDiscount() {
		// Discount is tgou price over original price, rounded to three places, times ten, then
		// rounded to one place. Its caller only runs it when mPrice is above zero.
		if (!TextUtils.isEmpty(mEtTgouPrice.getText().toString())) {
			BigDecimal tgouPrice = new BigDecimal(mEtTgouPrice.getText()
					.toString());
			BigDecimal discount = null;
			if (tgouPrice != null) {
				discount = tgouPrice.divide(mPrice, 3, RoundingMode.HALF_UP)
						.multiply(new BigDecimal(10))
						.setScale(1, BigDecimal.ROUND_HALF_UP);
			}
			// A discount of 3 or below is shown red and bold: price 50 over 200 gives 0.250 × 10 =
			// 2.5.
			if (discount.compareTo(new BigDecimal(3)) != 1) {
				mEtTgouDiscount.setText(String.valueOf(discount));
				mEtTgouDiscount.setTextColor(getResources().getColor(
						R.color.tv_red));
				TextPaint textPaint = mEtTgouDiscount.getPaint();
				textPaint.setFakeBoldText(true);
			} else {
				mEtTgouDiscount.setTextColor(getResources().getColor(
						R.color.black));
				TextPaint textPaint = mEtTgouDiscount.getPaint();
				textPaint.setFakeBoldText(false);
				// Above 10 the field is emptied and a hint shown instead: price 300 over 200 gives
				// 15.0.
				if (discount.compareTo(new BigDecimal(10)) == 1) {
					mEtTgouDiscount.setText("");
					mEtTgouDiscount.setHint("折扣有误");
				} else {
					mEtTgouDiscount.setText(String.valueOf(discount));
				}
			}
		} else {
			// With no price only the bold style is reset; the discount text is left as it was.
			TextPaint textPaint = mEtTgouDiscount.getPaint();
			textPaint.setFakeBoldText(false);
		}

	}
}
