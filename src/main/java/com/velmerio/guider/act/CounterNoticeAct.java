/*
 * Loads, edits and saves a counter's announcement text. After a login check, the current notice is
 * fetched, and its response fills the editor and keeps misCode and name. The save request sends
 * those two back only when both are present. Length is measured in units where chars 0–255 count 1
 * and any other char counts 2. An input filter stops input at 80 units, and a label shows the
 * remaining (80 − units)/2 characters. Saving refuses emoji and posts the update; on success it
 * shows a dialog and closes two seconds later.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.SearchCounterNoticeHttpReq;
import com.velmerio.guider.http.UpdateCounterNoticeHttpReq;
import com.velmerio.guider.store.CounterNoticeInfo;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.EmojiUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.vo.CounterNoticeInfoVo;

/**
 * 专柜公告
 */
public class CounterNoticeAct extends BaseAct implements TextWatcher, BaseHttpRequest.HttpResponseInterface {
	
	private User mUser;
	private String mNoticeContent;
	private CounterNoticeInfo mNoticeInfo;
	private TextView mTvQuantity;
	private EditText mEtNotice;
	private String mMisCode;
	private String mCounterName;
	private SearchCounterNoticeHttpReq mSearchCounterNoticeHttpReq;
	private UpdateCounterNoticeHttpReq mUpdateCounterNoticeHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_counter_notice);
		// With an expired login the method returns before any view is looked up, so no request is
		// sent.
		if(BaseApp.isLogout()){
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
			return;
		}
		mUser = BaseApp.getLoginUser();
		
		// getViews must come first because iniDatas and iniViews both read the editor.
		getViews();
		iniDatas();
        iniViews();
        setListeners();
	}

	@Override
	public void iniDatas() {
		// This is only the layout's initial text; the server's notice is put in later by
		// onHttpSuccess, whose setText fires onTextChanged and so refreshes the counter.
		mNoticeContent = mEtNotice.getText().toString();
		loadCounterNotice();
	}

	@Override
	public void getViews() {
		mEtNotice = (EditText) findViewById(R.id.et_counter_notice);
		mTvQuantity = (TextView) findViewById(R.id.tv_input_quantity);
	}

	@Override
	public void iniViews() {
		
		setActionBarTitle("专柜公告");
		setActionBarRightBtnVisibility(View.VISIBLE);
		setActionBarRightTitle("保存");
		
		mEtNotice.requestFocus();
		
		// Example: "ab" plus three Chinese characters is 2 + 6 = 8 units, shown as (80 − 8) / 2 =
		// 36; an odd remainder rounds down.
		int length = computeLength(mNoticeContent);
		if(length < 80) {
			mTvQuantity.setText(setTvQuantity((80 - length)/2));
		} else {
			mTvQuantity.setText(setTvQuantity(0));
		}
		
	}

	@Override
	public void setListeners() {
		
		mEtNotice.addTextChangedListener(this);
		
		mEtNotice.setFilters(new InputFilter[] {new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
				// Caps the whole text at 80 units: dest is measured first, then source is cut
				// before the first char that would push the total past 80. Example: with dest at
				// 78 units, source "ab中" keeps "ab" (1 + 1 = 2) and drops 中, which would make 4.
				int destLength = 0;
				int sourceLength = 0;
				
				// 目标文本长度
				char[] destChars = dest.toString().toCharArray();
				for (char c : destChars) {
					int asciiCode = c;
					if (asciiCode >= 0 && asciiCode <= 255) {
						destLength += 1;
					} else {
						destLength += 2;
					}
				}
				
				// 原文本长度
				char[] sourceChars = source.toString().toCharArray();
				for (int i = 0; i < sourceChars.length; i++) {
					int asciiCode = sourceChars[i];
					if (asciiCode >= 0 && asciiCode <= 255) {
						sourceLength += 1;
					} else {
						sourceLength += 2;
					}
					
					// 原文本有多少字符可以输入
					if (sourceLength > 80 - destLength) {
						source = source.toString().substring(0, i);
						break;
					}
				}
				
				return source;
			}
		}});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-measures the whole current text on every change, using the same rule and display as
		// iniViews.
		mNoticeContent = mEtNotice.getText().toString();
		
		int characters = computeLength(mNoticeContent);
		if(characters < 80) {
			mTvQuantity.setText(setTvQuantity((80 - characters)/2));
		} else {
			mTvQuantity.setText(setTvQuantity(0));
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	private SpannableString setTvQuantity(int quantity) {
		// Only "还可以输入" (chars 0–5) and the trailing "个字" are grayed, leaving the number in the
		// default color; e.g. "还可以输入36个字" grays 0–5 and 7–9.
		SpannableString str = new SpannableString("还可以输入" + quantity + "个字");
		str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_gray)), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_gray)), str.length() - 2, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return str;
	}
	
	private int computeLength(String resource) {
		int destLength = 0;
		// 文本长度，非单字节字符计为2
		char[] destChars = resource.toCharArray();
		// A surrogate pair is two chars above 255, so one emoji counts 4 units.
		for (char c : destChars) {
			int asciiCode = c;
			if (asciiCode >= 0 && asciiCode <= 255) {
				destLength += 1;
			} else {
				destLength += 2;
			}
		}
		return destLength;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn:
			mNoticeContent = mEtNotice.getText().toString();
			// Empty text skips the emoji check and still saves; the request then carries no
			// announcement field.
			if(!TextUtils.isEmpty(mNoticeContent)) {
				if(EmojiUtil.containsEmoji(mNoticeContent)){
					showShortToast("请不要输入特殊符号");
				}else{
					updCounterNotice();
				}
			} else {
				updCounterNotice();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**查看公告**/
	private void loadCounterNotice() {
		
		BaseParams baseParams=new BaseParams(mUser);
		baseParams.put("counterId", mUser.getCounterId());
		
		// Each request object is created once and reused for later calls.
		if(mSearchCounterNoticeHttpReq==null){
			mSearchCounterNoticeHttpReq=new SearchCounterNoticeHttpReq( 
					CounterNoticeAct.this);
		}
		addRequestHandle(
                mSearchCounterNoticeHttpReq.search(CounterNoticeAct.this, baseParams));
	}
	
	/**编辑保存公告**/
	private void updCounterNotice() {
		
		BaseParams baseParams=new BaseParams(mUser);
		// The counter id goes out as "id" here but as "counterId" in loadCounterNotice.
		baseParams.put("id", mUser.getCounterId());
		baseParams.put("brandStr", mUser.getBrand().id);
		if(!StringUtil.isEmpty(mEtNotice.getText().toString()))
		baseParams.put("announcement", mEtNotice.getText().toString());
		// misCode and name are set only by a successful load; otherwise both are left out.
		if(!StringUtil.isEmpty(mMisCode) && !StringUtil.isEmpty(mCounterName)) {
			baseParams.put("misCode", mMisCode);
			baseParams.put("name", mCounterName);
		}
		
		if(mUpdateCounterNoticeHttpReq==null){
			mUpdateCounterNoticeHttpReq=new UpdateCounterNoticeHttpReq( 
					CounterNoticeAct.this);
		}
		addRequestHandle(
                mUpdateCounterNoticeHttpReq.update(CounterNoticeAct.this, baseParams));
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		BaseVo baseVo;
		CounterNoticeInfoVo counterNoticeInfoVo;
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_SEARCH_COUNTER_NOTICE_INFO:
			// 查看公告
			counterNoticeInfoVo = (CounterNoticeInfoVo) obj;
			// A null or unsuccessful response leaves the editor, misCode and name as they were.
			if(null != counterNoticeInfoVo && counterNoticeInfoVo.success) {
				mNoticeInfo = counterNoticeInfoVo.data;
				mMisCode = mNoticeInfo.misCode;
				mCounterName = mNoticeInfo.name;
				mEtNotice.setText(mNoticeInfo.announcement);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_UPDATE_COUNTER_NOTICE:
			// 编辑保存公告
			baseVo = (BaseVo) obj;
			if(null != baseVo && baseVo.success) {
				alertSuccessInfo();
				// The screen closes two seconds later, so the main thread can draw the dialog.
				mEtNotice.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}
			break;

		default:
			break;
		}
	}
	
	private void alertSuccessInfo() {
		AlertDialog dialog = DialogUtil.getAlertDialog(this, "保存成功");
		dialog.show();
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		// Both requests share this generic failure handling; the switch has no per-request cases.
		dismissLoading();
		showShortToast(getResources().getString(
				R.string.net_error_msg));
		switch (requestCode) {
		default:
			break;
		}
	}

}
