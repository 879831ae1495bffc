/*
 * Confirms that a coupon was sent and offers two exits. Continuing, the action bar's left button
 * and back all open FittingRecordAct with the sortType received in the launching intent, while the
 * home button opens HomeAct. Both targets are started with the CLEAR_TOP and NEW_TASK flags.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velmerio.guider.R;

/**
 * 功能说明：发送优惠券结果页面
 */

public class SendCouponResultAct extends BaseAct {

    private Button mBtnReturnHome;
    private Button mBtnSendCoupon;
    private Integer mSortType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_coupon_result);
        iniDatas();
        getViews();
        iniViews();
        setListeners();
    }

    @Override
    public void iniDatas() {
        // sortType defaults to 0 when the launching intent has none and is passed on unchanged.
        mSortType = getIntent().getIntExtra("sortType", 0);
    }

    @Override
    public void getViews() {
        mBtnReturnHome = (Button) findViewById(R.id.btn_return_home);
        mBtnSendCoupon = (Button) findViewById(R.id.btn_continue_send_coupon);
    }

    @Override
    public void iniViews() {
        setActionBarTitle("发券成功");
    }

    @Override
    public void setListeners() {
        mBtnReturnHome.setOnClickListener(this);
        mBtnSendCoupon.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it does not simply close this screen. Instead it
        // opens the fitting record list with the same sortType, as the continue button does.
        Intent goTodayFittingIntent = new Intent(SendCouponResultAct.this, FittingRecordAct.class);
        goTodayFittingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goTodayFittingIntent.putExtra("sortType", mSortType);
        startActivity(goTodayFittingIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The left action bar button takes the same path as continuing to send coupons.
            case R.id.actionBarLeftBtn:
            case R.id.btn_continue_send_coupon:
                Intent goTodayFittingIntent = new Intent(SendCouponResultAct.this, FittingRecordAct.class);
                goTodayFittingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goTodayFittingIntent.putExtra("sortType", mSortType);
                startActivity(goTodayFittingIntent);
                break;
            case R.id.btn_return_home:
                // Home is opened without sortType.
                Intent goHomeIntent = new Intent(SendCouponResultAct.this, HomeAct.class);
                goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goHomeIntent);
                break;
        }
    }
}
