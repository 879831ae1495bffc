/*
 * Lets a logged-in user change their password. If the session has ended, creation stops at a
 * logout; otherwise the three password fields and the commit button are wired to this activity.
 * Each text change in any field re-evaluates whether the button is enabled. A commit click
 * validates the input locally, then sends username, old, new and confirm passwords and the token
 * through UpdPasswordHttpReq behind a loading indicator, which both HTTP callbacks dismiss.
 * Success closes the screen; a rejection shows the server's message or a fallback string.
 */
package com.velmerio.guider.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.UpdPasswordHttpReq;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.BaseVo;

public class ResetPasswdAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface,TextWatcher {
	private User mUser;
	// 按钮
	private Button mCommitBtn;
	
	private EditText mOldPwdEdit;
	private EditText mNewPwdEdit;
	private EditText mConfirmPwdEdit;
	
	private String mOldPwd;
	private String mNewPwd;
	private String mConfirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reset_password);
		// When logged out, setup stops here: mUser stays null and no views or listeners are bound.
		if(BaseApp.isLogout()){
			showShortToast("\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
			BaseApp.logout(this);
		}else{
			mUser=BaseApp.getLoginUser();
			setActionBarTitle("\u5bc6\u7801\u4fee\u6539");
			getViews();
			setListeners();
		}
	}

	@Override
	public void getViews() {
		mOldPwdEdit=(EditText)findViewById(R.id.edit_old_pwd);
		mNewPwdEdit=(EditText)findViewById(R.id.edit_new_pwd);
		mConfirmPwdEdit=(EditText)findViewById(R.id.edit_confirm_pwd);
		mCommitBtn=(Button)findViewById(R.id.btn_reset_pwd_commit);
		
	}

	@Override
	public void setListeners() {
		mCommitBtn.setOnClickListener(this);
		mOldPwdEdit.addTextChangedListener(this);
		mNewPwdEdit.addTextChangedListener(this);
		mConfirmPwdEdit.addTextChangedListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// A fresh request helper is built on every click, but only the commit branch uses it.
		UpdPasswordHttpReq httpReq = new UpdPasswordHttpReq(this);
		switch (v.getId()){
			case R.id.actionBarLeftBtn:
				finish();
				break;
			case R.id.btn_reset_pwd_commit:
				boolean result=check();
				if(result){
					showLoading(this);
					BaseParams params = new BaseParams(mUser);
					params.add("username", mUser.getUsername());
					params.add("password", mOldPwd);
					params.add("newPwd", mNewPwd);
					params.add("confirmPwd", mConfirmPwd);
					params.add("token", mUser.getToken());
					// The returned handle goes to addRequestHandle; the reply is handled in
					// onHttpSuccess, which acts only on HTTP_REQUESTCODE_UPDPASSWORD.
					addRequestHandle(httpReq.search(this, params));
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Copies the three field texts into the fields that onClick sends. Every rule is tested
	 * without stopping at the first failure, so several toasts can appear at once. Example: old
	 * "a", new "a", confirm "b" fails both the mismatch rule and the same-as-old rule and returns
	 * false.
	 */
	private boolean check() {
		boolean result=true;
		mOldPwd=mOldPwdEdit.getText().toString();
		mNewPwd=mNewPwdEdit.getText().toString();
		mConfirmPwd=mConfirmPwdEdit.getText().toString();
		if(StringUtil.isEmpty(mOldPwd)){
            result=false;
            showLongToast("\u8bf7\u8f93\u5165\u65e7\u5bc6\u7801");
		}
		if(StringUtil.isEmpty(mNewPwd)){
            result=false;
            showLongToast("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
		}
		if(StringUtil.isEmpty(mConfirmPwd)){
            result=false;
            showLongToast("\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801");
		}
		if(!mNewPwd.equals(mConfirmPwd)){
            result=false;
            showLongToast("\u65b0\u5bc6\u7801\u548c\u786e\u8ba4\u5bc6\u7801\u4e0d\u4e00\u81f4");
		}
		if(mOldPwd.equals(mNewPwd)){
            result=false;
            showLongToast("\u65b0\u5bc6\u7801\u548c\u65e7\u5bc6\u7801\u76f8\u540c");
		}
		
		return result;
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		dismissLoading();
		switch(requestCode){
			case RequestCode.HTTP_REQUESTCODE_UPDPASSWORD:
			BaseVo baseVo = (BaseVo) obj;
			// A null reply or success false both fall to the error branch.
			if(baseVo!=null && baseVo.success){
                showShortToast("\u4fee\u6539\u5bc6\u7801\u6210\u529f");
                finish();
			}else{
                // The server's message is used when present; otherwise the changepwd_error_msg
                // resource is shown.
                showShortToast(baseVo==null || StringUtil.isEmpty(baseVo.message)?getResources().getString(R.string.changepwd_error_msg):baseVo.message);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		dismissLoading();
		// Every transport failure shows the same network message, whatever the request code.
		showShortToast(getResources().getString(R.string.net_error_msg));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on each keystroke in any of the three fields, so the button's enabled state always
		// follows the negated StringUtil.isEmpty result over all three current texts.
		mCommitBtn.setEnabled(!StringUtil.isEmpty(mOldPwdEdit.getText().toString(),
				mNewPwdEdit.getText().toString(),
				mConfirmPwdEdit.getText().toString()));
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}

}
