/*
 * ViewGroup that lays children out in rows, starting a new row when the next child would pass the
 * right padding edge. onMeasure and onLayout apply the same wrapping test. Each RadioButton added
 * as a child gets a shared listener that keeps one choice in mCheckedId, unchecks the previous
 * button and reports the new id. mProtectFromCheckedChange keeps that unchecking from being
 * handled as a new choice. Children need MarginLayoutParams, which the generate methods supply.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 流式布局：子控件从左到右排列，放不下时换行。
 * Radio buttons added to it form one group: checking one unchecks the others and reports the
 * checked button's id to the OnCheckedChangeListener.
 */
public class FlowViewGroup extends ViewGroup {

	/**
	 * 选中的按钮变化时回调，checkedId为按钮的id
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(ViewGroup group, int checkedId);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * Id of the chosen button, or NO_ID when none is chosen or the chosen button was removed.
	 */
	private int mCheckedId = View.NO_ID;
	/** 程序内部改变选中状态时不回调 */
	private boolean mProtectFromCheckedChange = false;

	/**
	 * One listener shared by every radio child; only a button becoming checked changes the choice.
	 */
	private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener =
			new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The flag is raised while this class unchecks a button itself, and uncheck events
			// never change the choice.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			int id = buttonView.getId();
			// Only a different, previously chosen button is unchecked before the new id is stored.
			if (mCheckedId != View.NO_ID && mCheckedId != id) {
				setCheckedStateForView(mCheckedId, false);
			}
			mCheckedId = id;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(FlowViewGroup.this, id);
			}
		}
	};

	public FlowViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hooks child adds and removes so radio buttons join or leave the group without the caller
		// wiring any listeners.
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child instanceof RadioButton) {
					RadioButton button = (RadioButton) child;
					if (button.getId() == View.NO_ID) {
						// A generated id lets buttons created in code take part, because the group
						// tracks its choice by id.
						button.setId(generateViewId());
					}
					// A button added already checked (a restored choice) becomes the group's
					// choice without a callback.
					if (button.isChecked()) {
						if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
							setCheckedStateForView(mCheckedId, false);
						}
						mCheckedId = button.getId();
					}
					// Replaces any listener the button already had, so callers listen through this
					// group instead.
					button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (child instanceof RadioButton) {
					((RadioButton) child).setOnCheckedChangeListener(null);
					// Removing the chosen button leaves the group with no choice, and no callback
					// is made.
					if (child.getId() == mCheckedId) {
						mCheckedId = View.NO_ID;
					}
				}
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * Looks among the children only: the group's own id may equal a button's id (the adapter
	 * numbers both from 1), so findViewById could return the group itself.
	 */
	private void setCheckedStateForView(int viewId, boolean checked) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getId() == viewId && child instanceof RadioButton) {
				// The flag is raised only around setChecked, so the callback it triggers returns
				// early.
				mProtectFromCheckedChange = true;
				((RadioButton) child).setChecked(checked);
				mProtectFromCheckedChange = false;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// With no width limit, every visible child fits on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// No width is counted as used, so each child is measured against the group's full
			// width spec.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// The lineWidth > 0 test keeps the first child on a row even when it is wider than the
			// limit. With a 300px limit and children 120, 120 and 100 wide, the third gives 340 >
			// 300 and starts row two, and the height adds row one's tallest child.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// The widest row plus padding; the last row is added here because the loop adds a row's
		// height only when the next row begins.
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();

		// An exact spec is kept as given; otherwise resolveSize fits the content size within the
		// parent's limit.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(width, widthMeasureSpec),
				heightMode == MeasureSpec.EXACTLY ? heightSize : resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right edge for children in the group's own coordinates; l and r are in the parent's, so
		// their difference is the width.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// left > paddingLeft means the row already holds a child, mirroring the lineWidth > 0
			// test in onMeasure.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				// 换行
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			// Margins belong to each child's slot, so the view itself is placed inside them.
			int childLeft = left + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Layout XML attributes are read into MarginLayoutParams, so children declared in XML can
		// set margins; the casts in onMeasure and onLayout rely on this.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Other params types fail this check, so ViewGroup converts them through
		// generateLayoutParams(LayoutParams) when a child is added.
		return p instanceof MarginLayoutParams;
	}

}
