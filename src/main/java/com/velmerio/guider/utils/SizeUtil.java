/*
 * Static Android sizing helpers: dp-to-pixel conversion, screen size and aspect ratio read from
 * the display metrics, and a method that fixes a ListView's height to the sum of its rows. The
 * private constructor keeps the class from being instantiated, and each method reads only its
 * arguments and the resources of the given context.
 */
package com.velmerio.guider.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 尺寸工具
 */
public class SizeUtil {

	private SizeUtil() {
	}

	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, stored as 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽高（像素），x为宽，y为高
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 屏幕高宽比（高/宽）
	 */
	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		// Both sides are cast to float so this is not integer division: a 1080x1920 screen gives
		// 1920 / 1080 ≈ 1.78.
		return (float) p.y / (float) p.x;
	}

	/**
	 * 按所有子项的高度设置ListView的高度（ListView嵌在ScrollView中时使用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Items are measured at the list's width when it is known, so wrapping text counts.
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Before the list has been laid out its width is 0 or less, so items are measured without
		// a width limit and take their natural width.
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convert view makes the adapter build a fresh view for each row
			// just for measuring.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers between them; with no rows the count stays 0 instead of going
		// negative.
		int dividers = adapter.getCount() > 0 ? listView.getDividerHeight() * (adapter.getCount() - 1) : 0;
		params.height = totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
