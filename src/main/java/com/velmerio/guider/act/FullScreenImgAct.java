/*
 * Shows one image full screen, preferring a local file recorded for its URL and otherwise loading
 * a sized remote URL with Picasso; tapping the image closes the screen. The Image comes from the
 * "image" intent extra and must be present before iniViews reads its url.
 */
package com.velmerio.guider.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.db.UploadImageDao;
import com.velmerio.guider.db.model.UploadImageModel;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.FileUtil;
import com.velmerio.guider.utils.ImageUrlUtils;

import java.io.File;

/**
 * Module:   FullScreenImgAct.java
 * @category 全屏显示图片界面
 */
public class FullScreenImgAct extends BaseAct
{
	private Image mImage;
	private ImageView mImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_full_screen_img);
		iniDatas();
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void iniDatas()
	{
		mImage = (Image) getIntent().getSerializableExtra("image");	
	}

	@Override
	public void getViews()
	{
		mImageView = (ImageView) findViewById(R.id.img);
	}

	@Override
	public void iniViews()
	{
		// Stays empty when no record exists for this URL, which sends control straight to the
		// remote load.
		String localUrl = "";
		/** 获取当前uploadImageDao表下的localPath是否存在 **/
		UploadImageModel mUploadImageModel = UploadImageDao.get(this, mImage.url);
		if (null != mUploadImageModel)
		{
			localUrl = mUploadImageModel.getLocalPath();
		}
		/** 同时存在时，首先取本地，本地不存在取网络，本地存在没有则删除记录，重新取网络 **/
		if (!TextUtils.isEmpty(localUrl))
		{
			// When the local file is shown, the return below skips the remote load.
			if (FileUtil.isFileExist(localUrl))
			{
				Picasso.with(this).load(new File(localUrl)).placeholder(R.drawable.pic_placeholder)
				.error(R.drawable.pic_error).into(mImageView);
				return;
			}
			else
			{
				// The record points to a file that no longer exists, so it is removed and the
				// remote image is loaded instead.
				UploadImageDao.deleteByUrl(this, mImage.url);
			}
		}
		// With no URL nothing is loaded and the view stays blank.
		if (!TextUtils.isEmpty(mImage.url))
		{
			Picasso.with(this).load(ImageUrlUtils.getImageUrl(this, mImage.url, ImageUrlUtils.HorizontalImageType.y))
				.placeholder(R.drawable.pic_placeholder).error(R.drawable.pic_error).into(mImageView);
		}
	}

	@Override
	public void setListeners()
	{
		mImageView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img:
				finish();
				break;
	
			default:
				break;
		}
	}
}
