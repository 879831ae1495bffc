package com.velmerio.guider.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * 图片加载工具（Picasso）
 */
public class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * 加载图片服务器上的图片
	 * 
	 * @param url
	 *            图片路径（FTP上传的相对路径），由ImageUrlUtils拼上图片服务器地址
	 * @param width
	 *            目标宽度（像素），与height都大于0时按其裁剪
	 * @param placeholderResId
	 *            加载中显示的图片
	 * @param errorResId
	 *            加载失败显示的图片
	 */
	public static void setFtpImage(Context context, String url, int width, int height, ImageView imageView,
			int placeholderResId, int errorResId) {
		String imageUrl = ImageUrlUtils.getImageUrl(context, url, ImageUrlUtils.HorizontalImageType.y);
		if (imageUrl.length() == 0) {
			imageView.setImageResource(errorResId);
			return;
		}
		show(Picasso.with(context).load(imageUrl), width, height, imageView, placeholderResId, errorResId);
	}

	/**
	 * 加载本地图片
	 */
	public static void setlocaImage(Context context, File file, int width, int height, ImageView imageView,
			int placeholderResId, int errorResId) {
		show(Picasso.with(context).load(file), width, height, imageView, placeholderResId, errorResId);
	}

	private static void show(RequestCreator request, int width, int height, ImageView imageView,
			int placeholderResId, int errorResId) {
		if (width > 0 && height > 0) {
			request.resize(width, height).centerCrop();
		}
		request.placeholder(placeholderResId).error(errorResId).into(imageView);
	}
}
