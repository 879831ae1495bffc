/*
 * Lets a logged-in seller edit their nickname, send it to the server, and return the trimmed name
 * to the caller through the activity result. onCreate reads the prefilled name from the "nickname"
 * extra, then binds and fills the edit box. The save button in the action bar runs the checks in
 * onClick before updateNickName posts sellerId and nickName. The loading indicator shown before
 * the request is hidden in both HTTP callbacks, and a successful reply finishes the screen with
 * RESULT_OK.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.UpdatePersonalInfoHttpReq;
import com.velmerio.guider.utils.EmojiUtil;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.widget.ClearEditText;

public class UpdateNicknameAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface{

	private ClearEditText mEtNickName;
	private String mNickName;
	private User mUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_update_nickname);
		// When the session has expired the screen is not set up at all, so mUser and the view
		// fields stay null and BaseApp.logout takes over from here.
		if (BaseApp.isLogout()) {
			showShortToast("登录超时，请重新登录");
			
			BaseApp.logout(this);
		}else{
			mUser = BaseApp.getLoginUser();
			iniDatas();
			getViews();
			iniViews();
		}
	}
	
	
	@Override
	public void iniDatas() {
		mNickName = getIntent().getStringExtra("nickname");
	}

	
	@Override
	public void getViews() {
		mEtNickName = (ClearEditText) findViewById(R.id.et_nickname);
	}

	
	@Override
	public void iniViews() {
		setActionBarTitle(getString(R.string.update_nickname));
		setActionBarRightTitle(getString(R.string.save));
		setActionBarRightBtnVisibility(View.VISIBLE);
		// Strips a leading space as it is typed; because setText fires this watcher again, a run
		// of leading spaces is removed one per pass until the first character is not a space.
		mEtNickName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s) && start == 0){
					if(s.toString().substring(0, 1).equals(" ")){
						mEtNickName.setText(s.toString().substring(1));
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Putting the cursor after the prefilled name lets the user keep typing at the end.
		if(!TextUtils.isEmpty(mNickName)){
			mEtNickName.setText(mNickName);
			mEtNickName.setSelection(mNickName.length());
		}
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn:
			mNickName = mEtNickName.getText().toString();
			// Checks run on the trimmed text in this order: blank, emoji, then
			// MethodUtil.checkLength with limit 20; only input that passes all three is sent. For
			// example "  Amy " passes and is sent as "Amy".
			if(mNickName == null || mNickName.trim().equals("")){
				showLongToast(getString(R.string.nickname_empty));
			}else if(EmojiUtil.containsEmoji(mNickName.trim())){
				showShortToast("请不要输入特殊表情哦！");
			}else if(MethodUtil.checkLength(mNickName.trim(), 20, true)){
				showShortToast("您输入的昵称超过20个字符，请重新输入哦！");
			}else{
				showLoading(this);
				// mNickName keeps the trimmed value so that onHttpSuccess returns exactly what was
				// sent.
				mNickName = mNickName.trim();
				updateNickName(mNickName);
			}
			break;
		}
	}
	
	
	/**
	 * 修改昵称
	 */
	private void updateNickName(String nickName){
		UpdatePersonalInfoHttpReq http = new UpdatePersonalInfoHttpReq(this);
		RequestParams params = new RequestParams();
		params.put("sellerId", mUser.getSellerId());
		params.put("nickName", nickName);
		// The returned handle goes to addRequestHandle in the base activity, and the reply comes
		// back through this class's HttpResponseInterface callbacks.
		addRequestHandle(http.update(this, params));
	}
	
	
	@Override
	public void onHttpSuccess(int requestCode,int statusCode, Object response) {
		// Responses for other request codes are ignored; 1040 is the code this screen waits for.
		if(requestCode != RequestCode.HTTP_REQUESTCODE_UPDATE_PERSONAL_INFO){
    		return;
    	}
		BaseVo vo = (BaseVo)response;
		dismissLoading();
		if(vo.success){
			// The caller reads the new name from the "nickname" extra; on a failed reply the
			// screen stays open and shows the server message if there is one.
			Intent intent = new Intent();
			intent.putExtra("nickname", mNickName);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			if(!TextUtils.isEmpty(vo.message)){
				showShortToast(vo.message);
			}
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		
		// Unlike onHttpSuccess this does not check requestCode, so any failed request clears the
		// loading indicator and shows the network error.
		dismissLoading();
		showShortToast(getResources().getString(R.string.net_error_msg));
	}
}
