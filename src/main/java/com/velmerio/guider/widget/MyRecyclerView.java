/*
 * Adds nothing to RecyclerView except the constructor that layout inflation calls.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 图片选择条（横向列表），布局中使用
 */
public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
