/*
 * Shows the success screen after an order is verified and offers two ways out: continue verifying
 * or go home. Both paths start their target with CLEAR_TOP and NEW_TASK, so if the target is
 * already in the task, it comes forward and the activities above it are finished.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velmerio.guider.R;

public class VerifyOrderResultAct extends BaseAct {
	
	
	private Button mBtnReturnHome,mBtnContinueVerify;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_verify_order_result);
		// iniDatas is not called here, and getViews must run before setListeners because
		// setListeners registers this activity on the two buttons it binds.
		getViews();
		iniViews();
		setListeners();
	}
	
	@Override
	public void iniDatas() {
		super.iniDatas();
	}
	@Override
	public void getViews() {
		mBtnReturnHome = (Button) findViewById(R.id.btn_return_home);
		mBtnContinueVerify = (Button) findViewById(R.id.btn_continue_verify);
	}
	@Override
	public void iniViews() {
		setActionBarTitle("核销成功");
	}

	@Override
	public void setListeners() {
		mBtnReturnHome.setOnClickListener(this);
		mBtnContinueVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		// The back button falls through to the continue case, so it also returns to the order
		// screen instead of simply finishing.
		case R.id.actionBarLeftBtn:
		case R.id.btn_continue_verify:
			intent = new Intent(VerifyOrderResultAct.this, VelmerioOrderAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.btn_return_home:
			intent = new Intent(VerifyOrderResultAct.this, HomeAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
    
}
