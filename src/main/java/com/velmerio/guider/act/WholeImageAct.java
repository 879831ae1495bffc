/*
 * Shows a list of images full screen in a swipeable ViewPager of zoomable PhotoView pages,
 * starting at a given position. iniDatas reads the "images" list and the "index" extra and builds
 * one PhotoView per image up front. MyAdapter then only attaches and detaches those prebuilt views
 * as pages scroll.
 */
package com.velmerio.guider.act;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.ImageUrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class WholeImageAct extends BaseAct {

	private ViewPager mViewPager;
	private List<Image> mImages;
	private List<PhotoView> mPhotoViews;
	private int mIndex;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wholeimage);	
		iniDatas();
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void iniDatas() {
	
		mImages = (List<Image>) getIntent().getSerializableExtra("images");	
		mIndex = getIntent().getIntExtra("index", 0);
	
		mPhotoViews = new ArrayList<PhotoView>();
		
		// Stops at the first image whose resId is icon_add_bg, so later entries get no page: for
		// [A, B, add, C] only A and B are shown.
		for(Image iamge : mImages){
			if(iamge.resId == R.drawable.icon_add_bg)
				break;
			
			// With uploadFlag 0 the named file is loaded from the detail image directory.
			// Otherwise a remote url wins over a local path, and an image with neither still gets
			// a page but loads nothing into it.
			PhotoView photoView = new PhotoView(this);
			
			//判断是否为从detail Act过来的
			if(iamge.uploadFlag == 0){
				Picasso.with(this).load(new File(ImageUrlUtils.getDetailImageDir(), iamge.fileName)).placeholder(R.drawable.pic_placeholder).into(photoView);
			}else{
				if(!TextUtils.isEmpty(iamge.url)){
					Picasso.with(this).load(ImageUrlUtils.getImageUrl(this, iamge.url, ImageUrlUtils.HorizontalImageType.y)).placeholder(R.drawable.pic_placeholder).error(R.drawable.pic_error).into(photoView);
				}else if(!TextUtils.isEmpty(iamge.path)){
					Picasso.with(this).load(new File(iamge.path)).placeholder(R.drawable.pic_placeholder).into(photoView);
				}
			}
			
    		mPhotoViews.add(photoView);
		}
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void getViews() {

		mViewPager = (ViewPager) findViewById(R.id.vp_image);
	}

	@Override
	public void iniViews() {
		MyAdapter adapter=new MyAdapter();
		mViewPager.setAdapter(adapter);
		// ViewPager clamps an index past the last page, so an index beyond the image count lands
		// on the last image.
		mViewPager.setCurrentItem(mIndex);
	}

	@Override
	public void setListeners() {

	}

	
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// pages exist only for images before the "add" placeholder
			return mPhotoViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returns the PhotoView itself as the page key, which is why isViewFromObject can compare
		 * by identity. The views are kept in mPhotoViews and reused, so destroyItem must remove
		 * one before it can be added again, because a view can have only one parent.
		 */
		@Override
		public Object instantiateItem(View container, final int position) 
		{
			((ViewPager) container).addView(mPhotoViews.get(position), 0);
			
			return mPhotoViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			
			container.removeView(mPhotoViews.get(position));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionBarLeftBtn:
			finish();
			break;
		}
	}
}
