/*
 * Full-width bottom popup with a call button and a cancel button over a translucent backdrop.
 * Pressing call closes the popup and then passes the click to the caller's listener. Cancel, or a
 * touch released above the menu panel, only closes it. The inflated content view is kept in a
 * field so the touch handler can find the panel's top edge.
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
 * 拨打客服电话的底部弹出框
 */
public class CallPopupWindow extends PopupWindow {

	private View mMenuView;
	private Button mCallBtn;
	private Button mCancelBtn;

	/**
	 * @param itemsOnClick 点击电话号码时的回调（拨号），弹出框随后关闭
	 */
	public CallPopupWindow(Context context, final View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because setContentView below makes the popup its container.
		mMenuView = inflater.inflate(R.layout.call_popup_window, null);
		mCallBtn = (Button) mMenuView.findViewById(R.id.btn_call);
		mCancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 拨号
		mCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the caller's listener runs with the popup already closed.
				dismiss();
				itemsOnClick.onClick(v);
			}
		});
		// 取消按钮
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// Full width and content height, so the translucent backdrop spans only the inflated
		// layout's own height.
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		// Touches above pop_layout, in the translucent area, close the popup.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge, in the content view's coordinates, marks where the
				// translucent area ends; event.getY() uses the same coordinates because the
				// listener sits on the content view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Acting only on ACTION_UP closes the popup when the finger lifts, not when it
				// first touches down.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches the content view is reported as handled, whether or not
				// it closed the popup.
				return true;
			}
		});
	}

}
