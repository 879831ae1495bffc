/*
 * Splash screen that shows two loading texts on timed handler messages and then opens either the
 * guide or the login screen. iniDatas reads a per-version first-launch flag from the "guider"
 * preferences, and message 3 chooses GuideAct while the flag is true. The messages chain 1 → 2 → 3
 * with delays of 1 s, 1 s and 1.2 s, about 3.2 s in total.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.utils.MethodUtil;

/**
 * 启动界面
 * 
 */

public class SplashAct extends BaseAct implements View.OnClickListener {
	private TextView mLoadingTv;
	private SharedPreferences mSharedPreferences;
	private Intent mIntent;
	private boolean mIsFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		iniDatas();
		getViews();
		iniViews();
	}
	

	@Override
	public void iniDatas() {
		mSharedPreferences = getSharedPreferences("guider", MODE_PRIVATE);
		// Defaults to true when the key is absent, so a fresh install or a new version goes to the
		// guide. The flag is never written here.
		mIsFirst = mSharedPreferences.getBoolean(getFirstKey(), true);
	}

	@Override
	public void getViews() {

		mLoadingTv = (TextView) findViewById(R.id.tv_loading);
	}

	@Override
	public void iniViews() {
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void setListeners() {

	}

	@Override
	public void onClick(View v) {
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingTv.setText(getString(R.string.loading_text2));
				handler.sendEmptyMessageDelayed(2, 1000);
				break;
			case 2:

				mLoadingTv.setText(getString(R.string.loading_text3));
				handler.sendEmptyMessageDelayed(3, 1200);
				break;
			case 3:
				if (mIsFirst) {
					mIntent = new Intent(SplashAct.this, GuideAct.class);
				} else {
					mIntent = new Intent(SplashAct.this, LoginAct.class);
				}

				startActivity(mIntent);
				// Finishing removes the splash, so Back from the next screen does not return to
				// it.
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash closed before its delays run out leaves no message behind to open the next screen.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The key is prefixed with the app's version name, so each version reads its own first-launch
	 * flag.
	 */
	public String getFirstKey() {
		return MethodUtil.getVersionName(getApplicationContext()) + "_" + "firstKey";
	}

}
