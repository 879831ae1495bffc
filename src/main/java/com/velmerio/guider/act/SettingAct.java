package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.UserDao;
import com.velmerio.guider.db.model.User;

/**
 * 设置
 * <p>
 * The seller's own settings, opened from the Home header: nickname, store and brand, and the
 * entries to change the nickname or password, show the counter QR code, open the help center and
 * log out.
 */
public class SettingAct extends BaseAct {

	/** 修改昵称 */
	public static final int ACT_REQUEST_CODE_NICKNAME = 1;

	/**
	 * Null when the screen opened logged out; it is set before any view is bound.
	 */
	private User mUser;

	private LinearLayout mLayoutNickname;
	private TextView mTvNickname;
	private TextView mTvStoreName;
	private TextView mTvBrandName;
	private RelativeLayout mLayoutResetPassword;
	private RelativeLayout mLayoutCounterQr;
	private RelativeLayout mLayoutHelpCenter;
	private Button mBtnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		// Logged out: mUser, the views and the listeners stay unset, so no click handler below can
		// run.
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
	public void getViews() {
		mLayoutNickname = (LinearLayout) findViewById(R.id.layout_nickname);
		mTvNickname = (TextView) findViewById(R.id.tv_nickname);
		mTvStoreName = (TextView) findViewById(R.id.tv_store_name);
		mTvBrandName = (TextView) findViewById(R.id.tv_brand_name);
		mLayoutResetPassword = (RelativeLayout) findViewById(R.id.layout_reset_password);
		mLayoutCounterQr = (RelativeLayout) findViewById(R.id.layout_counter_qr);
		mLayoutHelpCenter = (RelativeLayout) findViewById(R.id.layout_help_center);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
	}

	@Override
	public void iniViews() {
		setActionBarTitle("设置");
		drawNickname();
		mTvStoreName.setText(mUser.getStoreName());
		// Brand may be missing, as in HomeAct.drawUserData.
		if (mUser.getBrand() != null) {
			mTvBrandName.setText(mUser.getBrand().name);
		}
	}

	@Override
	public void setListeners() {
		mLayoutNickname.setOnClickListener(this);
		mLayoutResetPassword.setOnClickListener(this);
		mLayoutCounterQr.setOnClickListener(this);
		mLayoutHelpCenter.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
	}

	/**
	 * 显示昵称，没有昵称时显示用户名（同首页）
	 */
	private void drawNickname() {
		if (!TextUtils.isEmpty(mUser.getNickName())) {
			mTvNickname.setText(mUser.getNickName());
		} else {
			mTvNickname.setText(mUser.getUsername());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.layout_nickname:
			intent = new Intent(this, UpdateNicknameAct.class);
			// UpdateNicknameAct fills its input with the current nickname.
			intent.putExtra("nickname", mUser.getNickName());
			// The edited nickname comes back in onActivityResult under this code.
			startActivityForResult(intent, ACT_REQUEST_CODE_NICKNAME);
			break;
		case R.id.layout_reset_password:
			intent = new Intent(this, ResetPasswdAct.class);
			startActivity(intent);
			break;
		case R.id.layout_counter_qr:
			intent = new Intent(this, CounterQrAct.class);
			startActivity(intent);
			break;
		case R.id.layout_help_center:
			intent = new Intent(this, VelmerioHelpCenterAct.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:
			BaseApp.logout(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit, another request code or a missing intent changes nothing.
		if (resultCode == RESULT_OK && requestCode == ACT_REQUEST_CODE_NICKNAME && data != null) {
			String nickname = data.getStringExtra("nickname");
			// An empty nickname is ignored, so this screen never clears the stored one and
			// drawNickname keeps showing the username.
			if (!TextUtils.isEmpty(nickname)) {
				// The server already holds the new nickname; the local user is updated in memory
				// and in the database so that the Home header shows it on resume.
				mUser.setNickName(nickname);
				BaseApp.setUser(mUser);
				UserDao.save(this, mUser);
				drawNickname();
			}
		}
	}
}
