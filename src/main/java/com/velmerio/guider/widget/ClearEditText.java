package com.velmerio.guider.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空内容。
 * The icon is the right compound drawable from the layout, or the platform's clear icon when the
 * layout gives none.
 */
public class ClearEditText extends EditText {

	/** 清除图标 */
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 of the compound drawables is the right one (order: left, top, right, bottom).
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			// Bounds must be set by hand, because setCompoundDrawables uses each drawable's bounds
			// as they are.
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			// Scaled to the text height so the icon does not stretch the field.
			int size = (int) (getTextSize() * 1.5f);
			mClearDrawable.setBounds(0, 0, size, size);
		} else {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
					mClearDrawable.getIntrinsicHeight());
		}
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checks the drawable currently shown, so a tap in that area does nothing while the icon
		// is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标区域内时清空
			int right = getWidth() - getPaddingRight();
			// The hit area is the icon's width left of the right padding, at any height.
			int left = right - mClearDrawable.getBounds().width();
			boolean touchable = event.getX() >= left && event.getX() <= right;
			if (touchable) {
				setText("");
			}
		}
		// The event still reaches EditText, so focus and cursor handling go on as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	/**
	 * 有内容且有焦点时显示清除图标，否则隐藏
	 */
	private void updateClearIcon() {
		// onTextChanged runs from TextView's constructor, before the icon is set.
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Left, top and bottom drawables are kept; only the right one is toggled.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

}
