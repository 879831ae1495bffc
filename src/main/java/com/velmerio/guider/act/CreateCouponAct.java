/*
 * Lets a signed-in user build a coupon for one product and send it to customers picked from a list
 * of that product's fitting records. onCreate fills the product header and a default validity
 * window, then asks the server for the customer list, which feeds the adapter behind the list
 * view. Coupon type, customer checkboxes and the value fields all drive one enable rule for the
 * send button. Pressing send first checks the dates and how large the value is; an unusually
 * generous value needs a confirm dialog. The coupon is then posted as JSON along with the checked
 * fitting ids.
 */
package com.velmerio.guider.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.FittingCustomerListAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.PushCouponHttpReq;
import com.velmerio.guider.http.QueryFittingCustomerHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.utils.DateUtils;
import com.velmerio.guider.utils.DecimalDigitsInputFilter;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.vo.FittingRecordVo;
import com.velmerio.guider.vo.QueryFittingCustomerVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateCouponAct extends BaseAct implements
		BaseHttpRequest.HttpResponseInterface {
	private ImageView mIvProductImage;
	private TextView mTvProductName;
	private TextView mTvBarcode;
	private TextView mTvMallPrice;
	private TextView mTvOriginalPrice;
	private TextView mTvFittingNum;
	private TextView mTvBuyNum;
	private ListView mLvFittingCustomer;

	private TextView mTvStartDate;
	private TextView mTvEndDate;
	private RadioGroup mRgTicket;

	private FittingCustomerListAdapter mAdapter;

	/**
	 * The same list object is handed to the adapter in iniViews, so the adapter and the activity
	 * share it.
	 */
	private List<QueryFittingCustomerVo.FittingCustomer> mDatas = new ArrayList<>();
	/**
	 * 券类型（1=抵用，2=折扣，3=满减）
	 */
	private int mCouponType;
	private EditText mType1Value;
	private EditText mType2Value;
	private EditText mType3Rule;
	private EditText mType3Value;
	/**
	 * Panels are indexed by coupon type minus one; the radio listener shows exactly one of them.
	 */
	private View[] mTicketTypeViews = new View[3];
	private int mColunWidth;
	private FittingRecordVo.FittingRecord mFittingRecord;
	/**
	 * Reference "now" for every date rule on this screen; it comes from the intent and falls back
	 * to the device clock.
	 */
	private Long currentTimestamp;
	private Long startTimestamp;
	/**
	 * Tells the date picker callback whether to write startTimestamp or endTimestamp; set before
	 * the picker is shown.
	 */
	private boolean mSettingStartDate;
	/**
	 * Days added to the start day to get the default end day, so a start on the 10th ends on the
	 * 14th at 23:59:59.
	 */
	private static final int EXPIRE_INTERVAL = 4;
	private Long endTimestamp;
	private Integer mSortType;
	/**
	 * Set while the adapter's callback changes the header checkbox, so that the checkbox listener
	 * skips one call and does not call checkAll again.
	 */
	private boolean mFromSublistClick = false;
	/**
	 * Set by initValidDate when "now" falls before a fixed cutoff; setListeners then locks the
	 * date fields. initValidDate therefore has to run before setListeners.
	 */
	private boolean mSpecialFlag = false;
	private CheckBox mCbCheckAll;
	/**
	 * Ceiling on value divided by base amount for cash and spend-and-save coupons; above it,
	 * sending needs confirmation.
	 */
	private static final double DISCOUNT_PERCENT = 0.40d;
	/**
	 * Discount level below which sending a discount coupon needs confirmation, so 5.5 asks and 6
	 * does not.
	 */
	private static final double DISCOUNT_PERCENT2 = 6d;
	
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_coupon);
		// After a logout none of the setup runs, so no field below is ever initialised for this
		// instance.
		if(BaseApp.isLogout()){
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		}else{
			mUser = BaseApp.getLoginUser();
			iniDatas();
			getViews();
			iniViews();
			setListeners();
		}

	}

	@Override
	public void iniDatas() {
		Intent intent = getIntent();
		mFittingRecord = (FittingRecordVo.FittingRecord) intent.getSerializableExtra("record");
		// A missing extra falls back to the device time at the moment of reading.
		currentTimestamp = intent.getLongExtra("currentTimestamp", Calendar.getInstance().getTimeInMillis());
		mSortType = intent.getIntExtra("sortType", 0);
		// Both sides of the product thumbnail, in pixels, used by Picasso's resize in
		// initProductInfo.
		mColunWidth = SizeUtil.dip2px(this, 90f);
	}

	@Override
	public void getViews() {
		mIvProductImage = (ImageView) findViewById(R.id.iv_product_image);
		mTvProductName = (TextView) findViewById(R.id.tv_product_name);
		mTvBarcode = (TextView) findViewById(R.id.tv_kuanhao);
		mTvMallPrice = (TextView) findViewById(R.id.tv_velmerio_price);
		mTvOriginalPrice = (TextView) findViewById(R.id.tv_diaopan_price);
		mTvFittingNum = (TextView) findViewById(R.id.tv_fitting_count);
		mTvBuyNum = (TextView) findViewById(R.id.tv_buy_count);
		mLvFittingCustomer = (ListView) findViewById(R.id.lv_customer);

		mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
		mTvEndDate = (TextView) findViewById(R.id.tv_end_date);

		mRgTicket = (RadioGroup) findViewById(R.id.rg_ticket);
		mTicketTypeViews[0] = findViewById(R.id.ticket_type1);
		mTicketTypeViews[1] = findViewById(R.id.ticket_type2);
		mTicketTypeViews[2] = findViewById(R.id.ticket_type3);

		mType1Value = (EditText) findViewById(R.id.et_ticket_type1_value);
		mType2Value = (EditText) findViewById(R.id.et_ticket_type2_value);
		mType3Rule = (EditText) findViewById(R.id.et_ticket_type3_rule);
		mType3Value = (EditText) findViewById(R.id.et_ticket_type3_value);
	}

	@SuppressLint("NewApi")
	@Override
	public void iniViews() {
		setActionBarTitle(getString(R.string.act_send_ticket));
		setActionBarRightTitle(getString(R.string.send_coupon));
		// when select valid input, enable the button and show the text color
		// with white
		setActionBarRightBtnVisibility(View.VISIBLE);
		// Starts disabled because no value is typed and no customer is checked yet.
		enableSendButton(false);

		if (mFittingRecord != null)
			initProductInfo(mFittingRecord);

		initValidDate();

		mAdapter = new FittingCustomerListAdapter(this, R.layout.item_fitting_customer, mDatas);
		
		View headview = LayoutInflater.from(this).inflate(R.layout.headview_checkbox, null);
		mCbCheckAll = (CheckBox) headview.findViewById(R.id.cb_select_all);
		// The header is added before setAdapter, which ListView needs on older platform levels.
		mLvFittingCustomer.addHeaderView(headview);
		mAdapter.setCurrentTimestamp(currentTimestamp);
		mLvFittingCustomer.setAdapter(mAdapter);

		// Shows the loading dialog; onHttpSuccess or onHttpFailure later closes it.
		queryFittingCustomers();

		// default display ticket type is ticket1
		mCouponType = 1;
		mType1Value.requestFocus();

		// the discount coupon's value: up to 10 with one decimal
		mType2Value.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(DecimalDigitsInputFilter.DISCOUNT_VERFIY) });

		// This is the same view as mTvOriginalPrice; the strike-through marks it as the old price
		// next to the mall price.
		TextView originalPrice = (TextView) findViewById(R.id.tv_diaopan_price);
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void setListeners() {
		// In the fixed-window case the date fields get no click listener and are greyed out, so
		// the dates cannot be changed.
		if (!mSpecialFlag) {
			mTvStartDate.setOnClickListener(this);
			mTvEndDate.setOnClickListener(this);
		} else {
			mTvStartDate.setTextColor(getResources().getColor(R.color.tv_gray2));
			mTvEndDate.setTextColor(getResources().getColor(R.color.tv_gray2));
			((TextView) findViewById(R.id.dash)).setTextColor(getResources().getColor(R.color.tv_gray2));
		}

		mCbCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The header change came from the adapter's own all-checked callback, which has
				// already updated the rows.
				if(mFromSublistClick){
					mFromSublistClick = false;
					return;
				}
				// Nothing loaded yet, so there are no rows to check.
				if(mDatas.isEmpty()){
					return;
				}

				// The adapter receives 1 to check every row and 0 to clear every row.
				mAdapter.checkAll(isChecked ? 1 : 0);
				if (checkInput() && checkInputLimit()) {
					enableSendButton(true);
				} else {
					enableSendButton(false);
				}
			}
		});

		mRgTicket.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio1:
					mTicketTypeViews[0].setVisibility(View.VISIBLE);
					mTicketTypeViews[1].setVisibility(View.GONE);
					mTicketTypeViews[2].setVisibility(View.GONE);
					// Each switch sets the type first, then clears the new panel's fields, so the
					// text watcher checks the new type and earlier typing never carries into it.
					mCouponType = 1;
					mType1Value.setText("");
					mType1Value.requestFocus();
					break;
				case R.id.radio2:
					mTicketTypeViews[0].setVisibility(View.GONE);
					mTicketTypeViews[1].setVisibility(View.VISIBLE);
					mTicketTypeViews[2].setVisibility(View.GONE);
					mCouponType = 2;
					mType2Value.setText("");
					mType2Value.requestFocus();
					break;
				case R.id.radio3:
					mTicketTypeViews[0].setVisibility(View.GONE);
					mTicketTypeViews[1].setVisibility(View.GONE);
					mTicketTypeViews[2].setVisibility(View.VISIBLE);
					mCouponType = 3;
					mType3Rule.setText("");
					mType3Value.setText("");
					mType3Rule.requestFocus();
					break;
				}
			}
		});

		mAdapter.setOnCheckedAllListener(new FittingCustomerListAdapter.OnCheckedAllListener() {
			@Override
			public void onCheckedAll(boolean isCheckAll) {
				// The flag only stays set when setChecked will really flip the box and fire its
				// listener. If the box already matches, no callback happens, so the flag is
				// cleared at once.
				mFromSublistClick = true;
				if (isCheckAll) {
					if (!mCbCheckAll.isChecked()) {
						mCbCheckAll.setChecked(true);
					} else {
						mFromSublistClick = false;
					}
				} else {
					if (mCbCheckAll.isChecked()) {
						mCbCheckAll.setChecked(false);
					} else {
						mFromSublistClick = false;
					}
				}

				if (checkInput() && checkInputLimit()) {
					enableSendButton(true);
				} else {
					enableSendButton(false);
				}
			}
		});

		// One watcher serves all four fields; it reads mCouponType, so only the visible panel's
		// fields count.
		mType1Value.addTextChangedListener(textWatcher);
		mType2Value.addTextChangedListener(textWatcher);
		mType3Rule.addTextChangedListener(textWatcher);
		mType3Value.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn:
			// checkCouponTime either allows sending now, blocks it with a toast, or opens a
			// confirm dialog that sends on OK.
			if (checkCouponTime()) {
				pushCouponReq();
			}
			break;
		case R.id.tv_start_date:
			// The flag is set again from the view id inside DatePickerFra; setting it here covers
			// the case where the picker is not re-created.
			mSettingStartDate = true;
			showDatePickerDialog(mTvStartDate);
			break;
		case R.id.tv_end_date:
			mSettingStartDate = false;
			showDatePickerDialog(mTvEndDate);
			break;
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text changes use only the range check; checkInputLimit also needs at least one
			// checked customer, so it covers checkInput's rules too.
			enableSendButton(checkInputLimit());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Check that the value of input to be greater than zero and lower than the
	 * mall price
	 */
	private boolean checkInputLimit() {
		// All three types need at least one checked customer. A cash value must be a whole number
		// above 0 and below the mall price, so with a price of 99.5 the value 99 passes and 100
		// fails. A discount must be above 0. For spend-and-save, both numbers must be above 0 and
		// the threshold must be larger, so 200/30 passes and 30/30 fails.
		boolean checkResult = false;
		switch (mCouponType) {
		case 1:
			String type1Value = mType1Value.getText().toString();
			if (!TextUtils.isEmpty(type1Value) && mAdapter.getCheckedFittingId().size() > 0) {
				// The int is compared against the double mall price, so a fractional price still
				// works as the upper bound.
				if (Integer.parseInt(type1Value) > 0 && Integer.parseInt(type1Value) < mFittingRecord.mallPrice.doubleValue()){
					checkResult = true;
				}
			}
			break;
		case 2:
			String type2Value = mType2Value.getText().toString();
			if (!TextUtils.isEmpty(type2Value)) {
				if (Float.parseFloat(type2Value) > 0 && mAdapter.getCheckedFittingId().size() > 0)
					checkResult = true;
			}
			break;
		case 3:
			String rule = mType3Rule.getText().toString();
			String value = mType3Value.getText().toString();
			if (!TextUtils.isEmpty(rule) && !TextUtils.isEmpty(value)) {
				if (Integer.parseInt(rule) > 0 && Integer.parseInt(value) > 0 && mAdapter.getCheckedFittingId().size() > 0
						&& Integer.parseInt(rule) > Integer.parseInt(value)){
					checkResult = true;
				}
			}
			break;
		}
		return checkResult;
	}

	@SuppressLint("NewApi")
	private void enableSendButton(boolean enable) {
		// The colour only shows the state; clickable and enabled are what actually block presses.
		if (enable)
			mActionBarRightBtn.setTextColor(getResources().getColor(R.color.tv_white));
		else
			mActionBarRightBtn.setTextColor(getResources().getColor(R.color.tv_disable));

		mActionBarRightBtn.setClickable(enable);
		mActionBarRightBtn.setEnabled(enable);
	}

	/**
	 * Dates are compared as whole days. Start counts from midnight, end counts up to 23:59:59, and
	 * "now" counts from midnight. For a spend-and-save coupon the value is also compared against
	 * the threshold. A false result means either a toast or a pending confirm dialog.
	 */
	private boolean checkCouponTime() {
		boolean checkResult = true;
		Calendar time20151109 = Calendar.getInstance();
		// Calendar months are zero-based, so 10 here is November.
		time20151109.set(2015, 10, 9, 0, 0, 0);
		time20151109.set(Calendar.MILLISECOND, 0);
		
		Calendar effectiveStartTime = Calendar.getInstance();
		effectiveStartTime.setTimeInMillis(startTimestamp);
		effectiveStartTime.set(Calendar.MILLISECOND, 0);
		// Each date's time is set to midnight, or 23:59:59 for the end.
		effectiveStartTime.set(effectiveStartTime.get(Calendar.YEAR), 
				effectiveStartTime.get(Calendar.MONTH), 
				effectiveStartTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		Calendar effectiveEndTime = Calendar.getInstance();
		effectiveEndTime.setTimeInMillis(endTimestamp);
		effectiveEndTime.set(Calendar.MILLISECOND, 0);
		effectiveEndTime.set(effectiveEndTime.get(Calendar.YEAR), 
				effectiveEndTime.get(Calendar.MONTH), 
				effectiveEndTime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

		Calendar createCouponTime = Calendar.getInstance();
		createCouponTime.setTimeInMillis(currentTimestamp);
		createCouponTime.set(Calendar.MILLISECOND, 0);
		createCouponTime.set(createCouponTime.get(Calendar.YEAR), 
				createCouponTime.get(Calendar.MONTH), 
				createCouponTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		
		// Do not check the creating coupon before day of the 20151109 
		if (createCouponTime.compareTo(time20151109) != -1) {
			// Calendar.compareTo returns -1 only when the left value is earlier. Coupons created
			// before the fixed cutoff day skip every date rule.
			if (effectiveStartTime.compareTo(createCouponTime) == -1) {
				showShortToast("券的开始时间小于创建时间哦，请重新设置");
				return false;
			}
			if (effectiveEndTime.compareTo(createCouponTime) == -1) {
				showShortToast("券的结束时间小于创建时间哦，请重新设置");
				return false;
			}
			if (effectiveEndTime.compareTo(effectiveStartTime) == -1) {
				showShortToast("券的结束时间小于开始时间哦，请重新设置");
				return false;
			}
		} 

		// Up to here the dates passed; what follows decides whether the value needs confirmation
		// before sending.
		switch (mCouponType) {

		case 1:
			String cash = mType1Value.getText().toString();
			// Cash divided by mall price, rounded to two places. A value of 50 on a price of 100
			// gives 0.50, which is above 0.40 and asks for confirmation; 40 gives exactly 0.40 and
			// sends at once.
			BigDecimal percent = new BigDecimal(cash).divide(
					mFittingRecord.mallPrice, 2, BigDecimal.ROUND_HALF_UP);
			if (percent.doubleValue() > DISCOUNT_PERCENT) {
				checkResult = false;
				alert(String.format(getString(R.string.cash_coupon_confirm),
						cash));
			}
			break;
		case 2:
			// Here a smaller number means a bigger discount, so the rule is reversed from the
			// other two types.
			String discount = mType2Value.getText().toString();
			// 折扣 when between the 0 and 6 then showing message
			if (Double.parseDouble(discount) < DISCOUNT_PERCENT2) {
				checkResult = false;
				alert(String.format(
						getString(R.string.discount_coupon_confirm), discount));
			}
			break;

		case 3:
			// 满减
			String rule = mType3Rule.getText().toString();
			String value = mType3Value.getText().toString();

			BigDecimal intRule = new BigDecimal(mType3Rule.getText().toString());
			BigDecimal intValue = new BigDecimal(mType3Value.getText()
					.toString());

			// Saving divided by threshold, so 50 off 100 gives 0.50 and asks, while 30 off 100
			// gives 0.30 and sends at once.
			percent = intValue.divide(intRule, 2, BigDecimal.ROUND_HALF_UP);
			if (percent.doubleValue() > DISCOUNT_PERCENT) {
				checkResult = false;
				alert(String.format(
						getString(R.string.full_discount_coupon_confirm), rule,
						value));
			}
		}
		// False here always means either a toast or an alert is already on screen; onClick then
		// does nothing more.
		return checkResult;
	}

	/**
	 * Only checks that fields are present, not their ranges. A spend-and-save saving may equal its
	 * threshold here, but checkInputLimit rejects that.
	 */
	private boolean checkInput() {
		boolean checkResult = true;
		switch (mCouponType) {
		case 1:
			// 抵用优惠券
			String cash = mType1Value.getText().toString();
			if (TextUtils.isEmpty(cash)) {
				checkResult = false;
				break;
			}
			if (mAdapter.getCheckedFittingId().isEmpty()) {
				checkResult = false;
				break;
			}
			break;
		case 2:
			// 折扣优惠券
			String discount = mType2Value.getText().toString();
			if (TextUtils.isEmpty(discount)) {
				checkResult = false;
			}
			break;
		case 3:
			// 满减
			String rule = mType3Rule.getText().toString();
			String value = mType3Value.getText().toString();
			if (TextUtils.isEmpty(rule) || TextUtils.isEmpty(value)) {
				checkResult = false;
				break;
			}
			// Runs only when both fields are non-empty, because the empty case breaks out above.
			if (Integer.parseInt(rule) < Integer.parseInt(value)) {
				checkResult = false;
			}
			break;
		}

		// The customer rule is checked once for every type, including the discount type, which has
		// no check of its own.
		if (mAdapter.getCheckedFittingId().isEmpty()) {
			checkResult = false;
		}
		return checkResult;
	}

	private void alert(String msg) {
		final AlertDialog dialog = DialogUtil.getAlertDialog(this, msg);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				});
		// OK sends the coupon without rechecking anything, so the confirm step only asks for
		// consent.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						pushCouponReq();
					}
				});
		dialog.show();
	}

	private void showDatePickerDialog(TextView tvDate) {
		DialogFragment newFragment = new DatePickerFra(tvDate);
		// Only the view id travels to the fragment, through its arguments.
		newFragment.show(getFragmentManager(), "datePicker");
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		// Guarded because success can arrive after the dialog is already gone.
		if (isLoadingDialogShowing()) {
			dismissLoading();
		}
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_CUSTOMER:
			QueryFittingCustomerVo response = (QueryFittingCustomerVo) obj;
			if (response.success) {
				List<QueryFittingCustomerVo.FittingCustomer> dataList = response.data;
				// An empty or missing list leaves the adapter unchanged, with no message shown.
				if (dataList != null && !dataList.isEmpty()) {
					mAdapter.notifyDataSetChanged(dataList);
				}
			} else {
				if (!TextUtils.isEmpty(response.message))
					showShortToast(response.message);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_PUSH_COUPON:
			BaseVo res = (BaseVo) obj;
			if (res.success) {
				// This screen stays on the back stack; the sort type is passed on to the result
				// screen.
				Intent intent = new Intent(CreateCouponAct.this, SendCouponResultAct.class);
				intent.putExtra("sortType", mSortType);
				startActivity(intent);
			} else {
				if (!TextUtils.isEmpty(res.message))
					showShortToast(res.message);
			}
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		// One network error message covers both the customer query and the coupon send.
		dismissLoading();
		showShortToast(getString(R.string.net_error_msg));
	}

	private void initProductInfo(FittingRecordVo.FittingRecord record) {
		if (record.mallActivityProductImgUrl != null) {
			Picasso.with(this).load(
					ImageUrlUtils.getImageUrl(this,
							record.mallActivityProductImgUrl, null))
					.placeholder(R.drawable.instead)
					.resize(mColunWidth, mColunWidth).centerCrop()
					.error(R.drawable.instead).into(mIvProductImage);
		}
		if (record.mallActivityProductState != null) {
			if (record.mallActivityProductState.equals("offline")) {
				if (!TextUtils.isEmpty(record.productName))
					mTvProductName.setText(record.productName);// 活动已经结束，使用productName
			} else if (!TextUtils.isEmpty(record.mallActivityProductName)) {
				mTvProductName.setText(record.mallActivityProductName);
			}
		}
		if (record.barcode != null) {
			mTvBarcode.setText("款号 : " + record.barcode);
		}
		// A missing or zero mall price is replaced in the record itself by the original price.
		// checkInputLimit and checkCouponTime both divide by or compare with this field.
		if (record.mallPrice != null) {
			if (record.mallPrice.doubleValue() == 0.0) {
				record.mallPrice = record.originalPrice;
			}
		} else {
			record.mallPrice = record.originalPrice;
		}
		// Prints "null" after the currency sign if both prices were missing.
		mTvMallPrice.setText("￥" + record.mallPrice);

		if (record.originalPrice != null) {
			mTvOriginalPrice.setText("￥" + record.originalPrice);
		}
		mTvFittingNum.setText(String.format(getString(R.string.fitting_num),
				record.fittingNum));
		mTvBuyNum.setText(String.format(getString(R.string.buy_num),
				record.soldFittingQtys));
	}

	/**
	 * Sets the start and end timestamps and their labels, and sets mSpecialFlag, before
	 * setListeners reads that flag.
	 */
	private void initValidDate() {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(currentTimestamp);

		Calendar specialCal = Calendar.getInstance();
		specialCal.set(2015, 10, 8, 23, 59, 59);
		// Before the cutoff, the window is fixed whatever "now" is.
		if (currentCal.before(specialCal)) {
			start.set(2015, 10, 6, 0, 0, 0);
			end.set(2015, 10, 8, 23, 59, 59);
			startTimestamp = start.getTimeInMillis();
			endTimestamp = end.getTimeInMillis();

			mTvStartDate.setText("2015-11-06");
			mTvEndDate.setText("2015-11-08");

			mSpecialFlag = true;
		} else {
			start = Calendar.getInstance();
			// Start is "now" at midnight; only hour, minute and second are reset here.
			start.setTimeInMillis(currentTimestamp);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);

			int year = start.get(Calendar.YEAR);
			int month = start.get(Calendar.MONTH);
			int day = start.get(Calendar.DATE);
			startTimestamp = start.getTimeInMillis();
			mTvStartDate.setText(DateUtils.getDoubleBitDate(year, month, day));

			// Calendar is lenient, so a day past the month's end rolls over: day 29 in a 30-day
			// month plus 4 becomes day 3 of the next month.
			start.set(Calendar.DAY_OF_MONTH, day + EXPIRE_INTERVAL);
			start.set(Calendar.HOUR_OF_DAY, 23);
			start.set(Calendar.MINUTE, 59);
			start.set(Calendar.SECOND, 59);

			year = start.get(Calendar.YEAR);
			month = start.get(Calendar.MONTH);
			day = start.get(Calendar.DATE);

			endTimestamp = start.getTimeInMillis();
			mTvEndDate.setText(DateUtils.getDoubleBitDate(year, month, day));
		}

	}

	/**
	 * The types are parsed differently. Cash and the spend-and-save threshold must be whole
	 * numbers, and Long.parseLong throws on "12.5". The discount and the spend-and-save saving
	 * accept decimals.
	 */
	private void pushCouponReq() {
		showLoading(this);
		RequestParams params = new RequestParams();
		BigDecimal rule = null;
		BigDecimal value = null;
		switch (mCouponType) {
		case 1:
			// 抵用: value为优惠金额
			value = BigDecimal.valueOf(Long.parseLong(mType1Value.getText()
					.toString()));
			break;
		case 2:
			value = BigDecimal.valueOf(Double.parseDouble(mType2Value.getText()
					.toString()));
			break;
		case 3:
			rule = BigDecimal.valueOf(Long.parseLong(mType3Rule.getText().toString()));
			value = BigDecimal.valueOf(Double.parseDouble(mType3Value.getText().toString()));
			break;
		default:
			break;
		}

		// The coupon fields go in one JSON string; rule stays null for cash and discount coupons.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", mCouponType);
		map.put("rule", rule);
		map.put("value", value);
		map.put("startTime", startTimestamp);
		map.put("endTime", endTimestamp);
		map.put("creater", mUser.getUsername());
		map.put("barcode", mFittingRecord.barcode);
		map.put("dataSource", 3);
		// The checked fitting ids go in a separate form parameter, not inside the JSON.
		params.put("fittingIdList", mAdapter.getCheckedFittingId());
		params.put("couponStr", JSON.toJSONString(map));
		HandleManager.getInstance().addHandle(
				new PushCouponHttpReq(this).post(this, params), this, true);
	}

	private void queryFittingCustomers() {
		showLoading(this);
		RequestParams params = new RequestParams();
		// The query is limited to the user's store and counter and to the product's activity id.
		params.put("storeId", mUser.getStoreId());
		params.put("counterId", mUser.getCounterId());
		params.put("mallActivityProductId", mFittingRecord.fkMallActivityProductId);
		addRequestHandle(new QueryFittingCustomerHttpReq(this).post(this, params));
	}

	/**
	 * Static, with the date view's id in its arguments, so that the framework can re-create it
	 * after a rotation. It writes the activity's timestamps; which one depends on mSettingStartDate,
	 * which is set before show and restored from the date view's id.
	 */
	public static class DatePickerFra extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		/**
		 * Set only in onCreateDialog, from the id saved in the arguments, because the constructor
		 * does not store the view.
		 */
		TextView tvDate;
		int mYear;
		int mMonth;
		int mDay;

		public DatePickerFra() {
		}

		@SuppressLint("ValidFragment")
		DatePickerFra(TextView textView) {
			// Only the id is kept, so a framework re-creation through the empty constructor can
			// find the view again.
			Bundle args = new Bundle();
			args.putInt("dateViewId", textView.getId());
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			tvDate = (TextView) getActivity().findViewById(getArguments().getInt("dateViewId"));
			((CreateCouponAct) getActivity()).mSettingStartDate = tvDate.getId() == R.id.tv_start_date;
			// Use the date shown in the text view as the default date in the picker
			String[] fields = tvDate.getText().toString().split("/");
			// The label is split on "/" into year, month and day; the picker takes a zero-based
			// month, hence the minus one.
			mYear = Integer.parseInt(fields[0]);
			mMonth = Integer.parseInt(fields[1]) - 1;
			mDay = Integer.parseInt(fields[2]);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			CreateCouponAct act = (CreateCouponAct) getActivity();
			// The clock time is set to the start or end of the chosen day, the same as
			// initValidDate's bounds, so checkCouponTime compares whole days.
			Calendar cal = Calendar.getInstance();
			if (act.mSettingStartDate) {
				cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				act.startTimestamp = cal.getTimeInMillis();
			} else {
				cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
				act.endTimestamp = cal.getTimeInMillis();
			}
			// The label is rewritten in the shared date format, so the next picker opened on this
			// field reads it back.
			tvDate.setText(DateUtils.getDoubleBitDate(year, monthOfYear,
					dayOfMonth));
		}
	}

}
