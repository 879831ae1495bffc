/*
 * Tabbed goods screen: a ViewPager with four pages under a TabPageIndicator. The first three pages
 * are IncomeAllGoodsFra instances, one built for each sort key in STATUS, and the fourth is an
 * IncomeFilterGoodsFra. The activity also listens to page changes itself, and on selection it
 * moves the indicator for the first three pages. The action bar is hidden, and the title-bar back
 * and search buttons are handled in onClick.
 */
package com.velmerio.guider.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.velmerio.guider.R;
import com.velmerio.guider.fragment.IncomeAllGoodsFra;
import com.velmerio.guider.fragment.IncomeFilterGoodsFra;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IncomeAllGoodsAct extends BaseFraAct implements OnPageChangeListener {

	/**
	 * Sort keys, one per fragment. Index i must line up with titles[i] in the adapter, which
	 * covers the first three tabs.
	 */
	private static final String[] STATUS = { "map.start_time", "commission",
			"map.sold_qty" };
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private IncomeAllGoodsPagerAdapter mIncomeAllGoodsPagerAdapter;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private ImageView mBtnBack;
	private ImageView mBtnSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_all_goods_act);

		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void getViews() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mBtnBack = (ImageView) findViewById(R.id.titlebar_normal_back);
		mBtnSearch = (ImageView) findViewById(R.id.titlebar_normal_right_search);
	}

	@Override
	public void setListeners() {
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
	}

	@Override
	public void iniViews() {
		for (int i = 0; i < STATUS.length; i++) {
			mFragments.add(IncomeAllGoodsFra.getInstance(STATUS[i]));
		}

		mIncomeAllGoodsPagerAdapter = new IncomeAllGoodsPagerAdapter(
				getSupportFragmentManager());

		mViewPager.setAdapter(mIncomeAllGoodsPagerAdapter);
		// ViewPager raises any value below 1 to its default of 1, so neighbouring pages are still
		// kept alive.
		mViewPager.setOffscreenPageLimit(0);
		// The indicator reads its tabs from the pager's adapter, so the adapter must be set first.
		mIndicator.setViewPager(mViewPager);
		// Set after setViewPager, which registers the indicator as the pager's listener. This call
		// replaces that listener, so the indicator only follows page changes through
		// onPageSelected.
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_normal_back:
			showShortToast("返回");
			break;
		case R.id.titlebar_normal_right_search:
			showShortToast("搜索");
			break;
		default:
			break;
		}
	}

	@Override
	protected void setActionBarLayout(int layoutId) {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.hide();
		}
	}

	/**
	 * 适配器
	 * */
	public class IncomeAllGoodsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The fourth title is the filter page, which is not one of mFragments.
		 */
		private String[] titles = { "新品", "佣金", "热门", "筛选" };

		public IncomeAllGoodsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only for a position whose fragment is not already held
		 * by the FragmentManager, so a new filter fragment is created only then.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 3)
				return IncomeFilterGoodsFra.getInstance();
			// With four titles, positions 0 to 2 map to themselves and index the three sort
			// fragments.
			return mFragments.get(position % titles.length);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// The count follows titles, so a shorter array from setTitles would also drop pages,
			// including the filter page at position 3.
			return titles.length;
		}

		public void setTitles(String[] titles) {
			this.titles = titles;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		Log.e("onPageScrollStateChanged", String.valueOf(arg0));

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		Log.e("onPageScrolled", "arg0 = " + arg0 + " , arg1 = " + arg1
				+ " , arg2 = " + arg2);

	}

	@Override
	public void onPageSelected(int position) {
		// Position 3, the filter page, does not move the indicator here.
		if (position < 3) {
			mIndicator.setCurrentItem(position);
		}
		Log.e("onPageSelected", String.valueOf(position));

	}

}
