/*
 * Builds a popup menu from an array of strings and shows it white, 140 dp wide and as tall as its
 * content. Item clicks go to the listener passed to setOnItemClickListener.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velmerio.guider.R;

/**
 * 下拉菜单（如排序方式），显示在锚点控件下方
 */
public class PopMenu extends PopupWindow {

	/** 菜单宽度(dp) */
	private static final int MENU_WIDTH_DP = 140;

	private View mMenuView;
	private ListView mListView;

	/**
	 * @param items 菜单项文字，点击回调中的position即其下标
	 */
	public PopMenu(Context context, String[] items) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; setContentView makes the popup its container.
		mMenuView = inflater.inflate(R.layout.pop_menu, null);
		mListView = (ListView) mMenuView.findViewById(R.id.pop_menu_list);
		mListView.setAdapter(new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.tv_pop_menu_item, items));

		this.setContentView(mMenuView);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounded to the nearest pixel. Example: at density 1.5, 140 dp
		// becomes 210 px.
		this.setWidth((int) (MENU_WIDTH_DP * density + 0.5f));
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 点击菜单外部时关闭（需要背景才生效）
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * 菜单项点击
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

}
