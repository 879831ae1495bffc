/*
 * Shows ticket records in four tabs, each a TicketFra built from a status string and paged with a
 * ViewPager labelled by a TabPageIndicator. Titles in CONTENT and statuses in STATUS are paired by
 * index, so both arrays must keep the same length and order.
 */
package com.velmerio.guider.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velmerio.guider.R;
import com.velmerio.guider.fragment.TicketFra;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子小票纪录
 * 
 */
public class SmallTicketRecordAct extends BaseFraAct {
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private static final String[] CONTENT = new String[] { "今日", "本周", "本月", "全部" };
	/**
	 * Matched to CONTENT by index; for example, the second tab, "本周", gets status "3".
	 */
	private static final String[] STATUS = new String[] { "1", "3", "2", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_velmerio_manage);
		iniDatas();
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void iniDatas() {
	}

	@Override
	public void getViews() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	@Override
	public void iniViews() {
		setActionBarTitle("电子小票纪录");
		for (int i = 0; i < STATUS.length; i++) {
			mFragments.add(TicketFra.getInstance(STATUS[i]));
		}

		FragmentPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// The pager must already have its adapter, because the indicator builds its tabs from the
		// adapter's count and titles.
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	public void setListeners() {

	}

	class RecordPagerAdapter extends FragmentPagerAdapter {
		public RecordPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount equals CONTENT.length, so positions run from 0 to 3 and the modulo leaves
			// them unchanged.
			return mFragments.get(position % CONTENT.length);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// toUpperCase does not change these Chinese titles.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		}

	}
}
