/*
 * Bottom popup menu with a translucent dark background and a cancel button. Buttons are added one
 * at a time through addButton, each separated by a thin divider. Touching above the menu panel
 * dismisses it.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velmerio.guider.R;

/**
 * 创建底部菜单
 */
public class MenuPopupWindow extends PopupWindow {
	
	private Context mContext;
	private LinearLayout mButtonContainer;
	private View mMenuView;
	private Button mCancelBtn;

	public MenuPopupWindow(Context context) {
		super(context);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent; the popup's own width and height settings below
		// decide its size.
		mMenuView = inflater.inflate(R.layout.set_popup_window, null);
		mButtonContainer = (LinearLayout) mMenuView.findViewById(R.id.button_container);
		// 取消按钮
		mCancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger-up, a touch whose y lies above the top of pop_layout, in the
				// translucent area, closes the popup. Every touch is consumed by returning true.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 按钮添加
	 */
	public MenuPopupWindow addButton(String buttonText, View.OnClickListener onClickListener) {
		// A divider goes in only when the container already has a child, so the first button gets
		// none and each later button gets one above it.
		if (mButtonContainer.getChildCount() > 0) {
			// 添加一道分割线
			View divider = new View(mContext);
			divider.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2));
			divider.setBackgroundColor(mContext.getResources().getColor(R.color.border_mid_gray));
			mButtonContainer.addView(divider);
		}
		Button button = new Button(mContext);
		button.setText(buttonText);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		button.setOnClickListener(onClickListener);
		mButtonContainer.addView(button);
		// Returning this lets several addButton calls be chained on one instance.
		return this;
	}

}
