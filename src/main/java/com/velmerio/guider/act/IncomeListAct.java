/*
 * Income list screen: it sets the layout and looks up the title bar, the three income TextViews in
 * the header, the tab indicator and the ViewPager. It then stores them in fields, and sets no
 * text, adapter or listeners here.
 */
package com.velmerio.guider.act;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.viewpagerindicator.TabPageIndicator;

public class IncomeListAct extends BaseAct {

	private TextView mCurrentMonthIncomeView;	// 本月收益
	private TextView mNewIncomeView;			// 新增收益
	private TextView mLastMonthIncomeView;		// 上月收益
	private TabPageIndicator mTab;				// tab
	private ViewPager mViewPager;				// viewpager

	private View mTitleBarBack;
	private TextView mTitleBarTitle;			// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_list_act);

		// Both lookups run after setContentView, since findViewById searches the layout set there.
		initTitleBar();
		initView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mTitleBarBack = findViewById(R.id.titlebar_normal_back);
		mTitleBarTitle = (TextView) findViewById(R.id.titlebar_normal_title);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		mCurrentMonthIncomeView = (TextView) findViewById(R.id.income_list_act_header_current_month_income);
		mNewIncomeView = (TextView) findViewById(R.id.income_list_act_header_new_income);
		mLastMonthIncomeView = (TextView) findViewById(R.id.income_list_act_header_last_month_income);
		// The tab indicator is not linked to the ViewPager here.
		mTab = (TabPageIndicator) findViewById(R.id.income_list_act_tab);
		mViewPager = (ViewPager) findViewById(R.id.income_list_act_viewpager);

	}
}
