/*
 * Loading dialog that starts its image's frame animation when shown, cannot be dismissed by an
 * outside touch, and guards dismiss against repeated calls.
 */
package com.velmerio.guider.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.velmerio.guider.R;

/**
 * 刷新对话框
 * 
 */
public class LoadingDialog extends Dialog {

	private ImageView mImg;
	private Context mContext;
	
	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		mImg = (ImageView) findViewById(R.id.img_loading_dialog);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 显示
	 */
	@Override
	public void show() {
		super.show();
		// mImg is only assigned in onCreate, which Dialog runs during the first super.show(), so
		// this line must follow it. The image's drawable must be an AnimationDrawable, or the cast
		// fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) mImg.getDrawable();
		if (animationDrawable != null) {
			animationDrawable.start();
		}
	}
	
	/**
	 * 取消
	 */
	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		// Calls made while the dialog is not showing are ignored, so dismissing twice is harmless.
		if (getContext() != null && isShowing()) {
			super.dismiss();			
		}
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
	
}
