/*
 * Shows orders in three tabs, each a VelmerioOrderFra for one status code, paged by a ViewPager
 * with a TabPageIndicator. The standard action bar is hidden and the layout's own return and
 * search buttons handle navigation. Each resume clears the stored order push count for the
 * logged-in user.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.PushManager;
import com.velmerio.guider.fragment.VelmerioOrderFra;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class VelmerioOrderAct extends BaseFraAct {

	/**
	 * Status codes in tab order; code i feeds the fragment shown under titles[i].
	 */
	private static final int[] STATUS = new int[] { 0, 1, 2 };

	private ViewPager mViewPager;

	private TabPageIndicator mIndicator;

	private TgouFragPagerAdapter mTgouFragPagerAdapter;

	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private Button mBtnReturn, mBtnSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_velmerio_order);
		// Views must be found before iniViews attaches the adapter and before listeners are set on
		// the buttons.
		getViews();
		iniViews();
		setListeners();
	}

	public void getViews() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mBtnReturn = (Button) findViewById(R.id.btn_return);
		mBtnSearch = (Button) findViewById(R.id.btn_search);
	}

	public void setListeners() {
		mBtnReturn.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
	}

	@Override
	public void iniViews() {
		// Builds one fragment per status, so mFragments holds three entries in STATUS order.
		for (int i : STATUS) {
			mFragments.add(VelmerioOrderFra.getInstance(i));
		}
		mTgouFragPagerAdapter = new TgouFragPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mTgouFragPagerAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when no user is logged in; otherwise the push count kept for that username is
		// cleared every time the screen returns to the front.
		if (BaseApp.getLoginUser() != null) {
			PushManager.clearOrderPushNum(this, BaseApp.getLoginUser()
					.getUsername());
		}
	}

	public TgouFragPagerAdapter getAdapter() {
		return mTgouFragPagerAdapter;
	}

	public TabPageIndicator getIndicator() {
		return mIndicator;
	}

	/**
	 * Never returns null: a missing page title becomes a single space.
	 */
	public CharSequence getTitle(int i) {
		CharSequence title = mViewPager.getAdapter().getPageTitle(i);
		if (title == null)
			title = " ";
		return title;
	}

	public class TgouFragPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Tab labels; the tab count is this array's length, and setTitles can swap it.
		 */
		private String[] titles = new String[] { "未完成", "已完成", "已关闭" };

		public TgouFragPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position % titles.length);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Labels are taken modulo the array length, so position 4 with three titles reads
			// titles[1].
			return titles[position % titles.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * Replaces the array itself; the new labels and count are read on the next getPageTitle or
		 * getCount call.
		 */
		public void setTitles(String[] titles) {
			this.titles = titles;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:// 返回
			finish();
			break;
		case R.id.btn_search:// 搜索
			Intent intent = new Intent(this, SearchAct.class);
			// Search type 3; the product screen opens the same search with 1.
			intent.putExtra(SearchAct.KEY_SEARCH_TYPE,
					3);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void setActionBarLayout(int layoutId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			// The bar is hidden since this screen uses the layout's own return and search buttons.
			actionBar.hide();
		}
	}
}
