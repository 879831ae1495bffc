/*
 * Shows a three-page swipeable introduction; from the last page the enter button opens the login
 * screen and records in shared preferences that the introduction was seen for the current app
 * version. The pager adapter builds one full-size ImageView per page and keeps it in a cache keyed
 * by position, reusing it when that page is created again. The enter button is hidden on the first
 * two pages and shown on the third.
 */
package com.velmerio.guider.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmerio.guider.R;
import com.velmerio.guider.utils.MethodUtil;

public class GuideAct extends BaseAct implements View.OnClickListener {
	/**
	 * Page views by position; entries stay for the activity's lifetime, even after destroyItem
	 * takes a view out of the container.
	 */
	private SparseArray<ImageView> mImageViewCache = new SparseArray<ImageView>();
	private SharedPreferences mSharedPreferences;
	private ViewPager mViewPager;
	/**
	 * Holds the page view built most recently; it is only read inside instantiateItem.
	 */
	private ImageView mImageView;
	private Button mEnter;
	private LinearLayout.LayoutParams mLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		iniDatas();
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void iniDatas() {
		mSharedPreferences = getSharedPreferences("guider", Context.MODE_PRIVATE);
	}

	@Override
	public void getViews() {
		mEnter = (Button) findViewById(R.id.btn_enter);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	public void iniViews() {
		mViewPager.setAdapter(new GuideAdapter());
		mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only position 2, the last of the three pages, reaches default and shows the
				// enter button.
				switch (position) {
				case 0:
					mEnter.setVisibility(View.GONE);
					break;
				case 1:
					mEnter.setVisibility(View.GONE);
					break;
				default:
					mEnter.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	@Override
	public void setListeners() {
		mEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
			// The key includes the version name, so a new version name gives a new key with no
			// stored value; commit writes the flag before the screen finishes.
			mSharedPreferences.edit().putBoolean(getFirstKey(), false).commit();
			finish();
			break;
		}
	}

	/**
	 * For example, a version name of 1.0 gives the key 1.0_firstKey.
	 */
	public String getFirstKey() {
		return MethodUtil.getVersionName(getApplicationContext()) + "_firstKey";
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Must match the three drawables assigned in instantiateItem.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so comparing
			// identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A cached view can be added again because destroyItem already removed it from the
			// container.
			mImageView = mImageViewCache.get(position);
			if (mImageView == null) {
				mImageView = new ImageView(GuideAct.this);
				mImageViewCache.put(position, mImageView);
			}
			if (position == 0) {
				mImageView.setBackgroundResource(R.drawable.start_1);
			} else if (position == 1) {
				mImageView.setBackgroundResource(R.drawable.start_2);
			} else if (position == 2) {
				mImageView.setBackgroundResource(R.drawable.start_3);
			}
			// Full-size layout params make each image fill the page.
			container.addView(mImageView, 0, mLayoutParams);
			return mImageView;
		}

	}
}
