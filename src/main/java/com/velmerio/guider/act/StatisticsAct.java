package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.fragment.StatisticsFra;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺数据
 * <p>
 * One StatisticsFra per time type (yesterday, this week, this month) in tabs; the right button of
 * the action bar explains the figures.
 */
public class StatisticsAct extends BaseFraAct {

	/**
	 * Time types of QueryStatisticHttpReq, in tab order; TITLES[i] labels the fragment of
	 * STATES[i], so both arrays keep the same order and length.
	 */
	private static final String[] STATES = new String[] { "dd", "iw", "mm" };

	/**
	 * Tab labels; getCount returns this length, so a new state in STATES needs a title here at the
	 * same index.
	 */
	private static final String[] TITLES = new String[] { "昨日", "本周", "本月" };

	private ViewPager mViewPager;

	private TabPageIndicator mIndicator;

	/**
	 * Filled once in iniViews with one fragment per entry of STATES, in the same order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_statistics);
		// StatisticsFra reads the counter id from the logged-in user, so no tab is built
		// without one.
		if (BaseApp.isLogout()) {
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		} else {
			getViews();
			iniViews();
		}
	}

	@Override
	public void getViews() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	@Override
	public void iniViews() {
		setActionBarTitle("店铺数据");
		setActionBarRightTitle("说明");
		setActionBarRightBtnVisibility(View.VISIBLE);
		// Fragment i shows STATES[i]; for example, tab 1 (本周) gets "iw".
		for (String state : STATES) {
			mFragments.add(StatisticsFra.getInstance(state));
		}
		FragmentPagerAdapter adapter = new StatisticsAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);
	}

	class StatisticsAdapter extends FragmentPagerAdapter {

		public StatisticsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position is below getCount, so the modulo leaves it unchanged. It also keeps the
			// index inside mFragments, which has the same length as TITLES.
			return mFragments.get(position % TITLES.length);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position % TITLES.length];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn:
			Intent intent = new Intent(this, StatisticExplainAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
