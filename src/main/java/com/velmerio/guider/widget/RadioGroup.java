/*
 * Keeps one RadioButton checked at a time among all buttons under the group, including those
 * nested inside rows. A hierarchy listener set in the constructor scans each child as it is added
 * and attaches one shared check listener to every button it finds. Removing a child detaches the
 * listener from its buttons. Checking a button unchecks the one recorded in mCheckedId, then
 * records the new id and tells the group's listener.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选按钮组：与android.widget.RadioGroup相同，但单选按钮可以嵌套在子布局中（如按行排列）。
 * Buttons are found when their row is added to the group, which is how a layout is inflated.
 */
public class RadioGroup extends LinearLayout {

	/**
	 * 选中的按钮变化时回调；clearCheck后checkedId为-1
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	private int mCheckedId = View.NO_ID;
	/** 程序内部改变选中状态时不处理 */
	private boolean mProtectFromCheckedChange = false;

	private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener =
			new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks, and changes made inside setCheckedStateForView, are ignored; only a newly
			// checked button changes the choice.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			int id = buttonView.getId();
			// Example: with A checked, tapping B unchecks A under the guard, then records B and
			// notifies the listener.
			if (mCheckedId != View.NO_ID && mCheckedId != id) {
				setCheckedStateForView(mCheckedId, false);
			}
			setCheckedId(id);
		}
	};

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fires only for this group's own children, so a button added to a row that is already in
		// the group is not registered. Setting another hierarchy listener on this group replaces
		// this one.
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				registerRadioButtons(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				unregisterRadioButtons(child);
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * 清除选中状态
	 */
	public void clearCheck() {
		if (mCheckedId != View.NO_ID) {
			setCheckedStateForView(mCheckedId, false);
		}
		// The listener hears -1 even when nothing was checked.
		setCheckedId(View.NO_ID);
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// findViewById also searches nested rows; if the id does not belong to a RadioButton
		// there, nothing changes.
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) checkedView).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	/**
	 * 找出child（含其子布局）中的单选按钮并监听其选中状态
	 */
	private void registerRadioButtons(View child) {
		if (child instanceof RadioButton) {
			RadioButton button = (RadioButton) child;
			if (button.getId() == View.NO_ID) {
				// The choice is tracked by id, so a button without an id is given a generated one.
				button.setId(generateViewId());
			}
			// A button checked in the layout becomes the group's choice; no listener is set yet
			// while the layout inflates.
			if (button.isChecked()) {
				// When several buttons are checked in the layout, the last one registered stays
				// checked, and the listener is not called.
				if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
					setCheckedStateForView(mCheckedId, false);
				}
				mCheckedId = button.getId();
			}
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
		} else if (child instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) child;
			for (int i = 0; i < group.getChildCount(); i++) {
				registerRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void unregisterRadioButtons(View child) {
		if (child instanceof RadioButton) {
			((RadioButton) child).setOnCheckedChangeListener(null);
			// Removing the checked button forgets the choice without calling the listener.
			if (child.getId() == mCheckedId) {
				mCheckedId = View.NO_ID;
			}
		} else if (child instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) child;
			for (int i = 0; i < group.getChildCount(); i++) {
				unregisterRadioButtons(group.getChildAt(i));
			}
		}
	}

}
