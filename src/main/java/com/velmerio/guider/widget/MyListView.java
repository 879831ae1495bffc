/*
 * Measures a ListView at the full height of all its rows, for use inside a scrolling parent.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView：高度按全部行计算，所有行都显示出来，由外层ScrollView滚动
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 keeps the size within a MeasureSpec's 30 size bits and leaves the
		// top two bits for the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
