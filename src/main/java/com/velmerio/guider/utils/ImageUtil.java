/*
 * Loads images into ImageViews with Picasso: server paths are turned into full URLs by
 * ImageUrlUtils and local files are loaded directly; setFtpImage and setlocaImage both go through
 * show, while setProductImage sets up its own square request.
 */
package com.velmerio.guider.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velmerio.guider.R;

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
		// Asks for the HorizontalImageType.y variant of the URL; an empty result means there is no
		// usable path, so the error image is set and no request is made.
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

	/**
	 * 列表行中的商品图（原图按size裁成正方形）；没有图片路径时显示no_pic
	 */
	public static void setProductImage(Context context, String url, int size, ImageView imageView) {
		if (!TextUtils.isEmpty(url)) {
			// Passes null as the image type, unlike setFtpImage, and always crops to a
			// size-by-size square; Picasso needs size above zero here.
			Picasso.with(context)
					.load(ImageUrlUtils.getImageUrl(context, url, null))
					.placeholder(R.drawable.pic_placeholder)
					.error(R.drawable.pic_error)
					.resize(size, size).centerCrop()
					.into(imageView);
		} else {
			imageView.setImageResource(R.drawable.no_pic);
		}
	}

	private static void show(RequestCreator request, int width, int height, ImageView imageView,
			int placeholderResId, int errorResId) {
		// Both sizes must be positive: a width of 200 with a height of 0 skips resize and
		// centerCrop, so the image loads at its natural size, since Picasso allows centerCrop only
		// after resize.
		if (width > 0 && height > 0) {
			request.resize(width, height).centerCrop();
		}
		request.placeholder(placeholderResId).error(errorResId).into(imageView);
	}
}
