/*
 * Title row that shows text between a left line and a right line. The title text, its color and
 * size, and the line color come from XML attributes or from built-in defaults. The constructor
 * reads these values first, then inflates the row, pushes the values into its views, and adds the
 * row as this layout's only child at full width.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerio.guider.R;

public class TipsTitleView extends LinearLayout {
	private TextView lineLeftTv;
	private TextView lineRightTv;
	private TextView tipsTitleTv;

	private int mLineColor;

	private int mTitleColor;

	private float mTitleTextSize;

	private String mTitleText;

	public TipsTitleView(Context context) {
		// Passing null attrs selects the default branch in getAttrs: placeholder title, gray
		// colors and a size of 16 px.
		this(context, null);
	}

	public TipsTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获得xml中各个属性的值
		getAttrs(context, attrs);

		// The row is inflated without a parent and then added below with match-parent width, so it
		// sits nested inside this LinearLayout.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.tips_title_view, null);

		lineLeftTv = (TextView) view.findViewById(R.id.lineLeft);
		lineRightTv = (TextView) view.findViewById(R.id.lineRight);
		tipsTitleTv = (TextView) view.findViewById(R.id.tipsTitle);

		// 将这些属性设置到对应的控件
		setTipsTitle(mTitleText);// 设置标题
		// These setters rely on getAttrs having filled the fields and on the child views having
		// been found above.
		setTipsTitleColor(mTitleColor); // 设置标题颜色
		setTipsLineColor(mLineColor);// 设置线的颜色
		setTitleTextSize(mTitleTextSize);// 设置标题大小

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);
	}

	/**
	 * 从xml中获取属性值，若没有则设置成对应的默认值
	 */
	private void getAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// 把属性解析为数组
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.TipsTitleView);
			// 获取自定义属性的属性值
			mTitleText = ta.getString(R.styleable.TipsTitleView_tipsTitle);
			mTitleColor = ta.getColor(R.styleable.TipsTitleView_tipsColor,
					context.getResources().getColor(R.color.gray));// 默认是灰色
			mLineColor = ta.getColor(R.styleable.TipsTitleView_tipsLineColor,
					context.getResources().getColor(R.color.gray));// 默认是灰色
			// A missing size attribute falls back to 14 px, while the no-attrs branch uses 16 px.
			// Both values are pixels, because setTitleTextSize applies the PX unit.
			mTitleTextSize = ta.getDimensionPixelSize(
					R.styleable.TipsTitleView_tipsTitleSize, 14);
			ta.recycle();
		} else {
			// 默认属性
			mTitleText = "未设标题";
			mTitleColor = context.getResources().getColor(R.color.gray);
			mLineColor = context.getResources().getColor(R.color.gray);
			mTitleTextSize = 16;
		}

	}

	/**
	 * 设置标题内容
	 * 
	 * @param text
	 */
	public void setTipsTitle(String text) {
		tipsTitleTv.setText(text);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param resId
	 */
	public void setTipsTitle(int resId) {
		tipsTitleTv.setText(resId);
	}

	/**
	 * 设置线的颜色
	 * 
	 * @param resId
	 */
	public void setTipsLineColor(int resId) {
		// The argument is a color value, not a resource id, since it goes straight to
		// setBackgroundColor.
		lineLeftTv.setBackgroundColor(resId);
		lineRightTv.setBackgroundColor(resId);
	}

	/**
	 * 设置标题颜色
	 * 
	 * @param resId
	 */
	public void setTipsTitleColor(int resId) {
		tipsTitleTv.setTextColor(resId);
	}

	/**
	 * 设置标题字体大小
	 * 
	 * @param size
	 */
	public void setTitleTextSize(float size) {
		// The size is taken as raw pixels, so dimensions read from XML are not scaled a second
		// time.
		tipsTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

}
