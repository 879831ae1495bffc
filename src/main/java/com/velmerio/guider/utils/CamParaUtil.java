/*
 * Picks camera picture and preview sizes whose aspect ratio best matches the screen, through the
 * static getPixels or the instance methods of the lazily created singleton. Each instance method
 * sorts the supported list in place with its own comparator. It then scans for a size inside its
 * bounds whose height/width ratio lies within 0.125 of deviceWidth/deviceHeight, and falls back to
 * the first sorted entry when nothing qualifies. Camera sizes are compared crosswise: height
 * against deviceWidth and width against deviceHeight.
 */
package com.velmerio.guider.utils;

import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamParaUtil {

	private CamParaUtil() {
	}

	public static CamParaUtil getInstance() {
		if (myCamPara == null) {
			myCamPara = new CamParaUtil();
			return myCamPara;
		} else {
			return myCamPara;
		}
	}

	/**
	 * Returns the qualifying size whose height/width ratio is closest to, and within 0.02 of,
	 * deviceWidth/deviceHeight (the last of equally close ones); (0,0) if none.
	 */
	public static Point getPixels(List<Size> list, int deviceWidth,
			int deviceHeigth) {
		int screenWidth = 0;
		int screenHeight = 0;

		float screenrate = (float) deviceWidth / (float) deviceHeigth;
		float minDiff = Float.MAX_VALUE;

		for (Size size : list) {
			// Sizes shorter than 80% of deviceWidth are skipped; for deviceWidth 1080, a height of
			// at least 864 is needed.
			if ((size.height < deviceWidth * 0.8)) {
				continue;
			}
			float tempkey = Math.abs((float) size.height / (float) size.width
					- screenrate);
			if ((new Float(minDiff).compareTo(new Float(tempkey)) >= 0) && (tempkey < 0.02)) {
				minDiff = tempkey;
				screenWidth = size.width;
				screenHeight = size.height;
			}
		}

		return new Point(screenWidth, screenHeight);
	}

	public Point getPictureSimilarSize(List<Size> list, int deviceWidth,
			int deviceHeight) {
		// Ascending width order means the first acceptable size found is the narrowest one; the
		// caller's list is reordered.
		Collections.sort(list, pictureSizeComparator);
		float r = deviceWidth / (float) deviceHeight;

		int screenWidth = 0;
		int screenHeight = 0;
		float minDiff = Float.MAX_VALUE;
		float tmpKey = 0;
		for (Size size : list) {
			tmpKey = Math.abs((float) size.height / (float) size.width - r);
			// 只考虑不小于屏幕尺寸90%的图片尺寸
			if ((size.height >= deviceWidth * 0.9)
					&& (size.width >= deviceHeight * 0.9)) {

				// An acceptable ratio ends the search at once, so a closer one later in the list
				// is never seen. Otherwise the closest ratio so far is kept, and a later size wins
				// a tie. For a 1080x1920 screen, r is 0.5625, and a 1920x1080 size gives a
				// difference of 0 and is taken.
				if (tmpKey <= 0.125) {
					minDiff = tmpKey;
					screenWidth = size.height;
					screenHeight = size.width;
					break;
				} else if ((new Float(minDiff).compareTo(new Float(tmpKey)) >= 0)) {
					minDiff = tmpKey;
					screenWidth = size.height;
					screenHeight = size.width;
				}
			}
		}
		// With no size inside the bounds, the narrowest entry is used; an empty list makes get(0)
		// throw IndexOutOfBoundsException.
		if ((screenWidth == 0) && (screenHeight == 0)) {
			screenWidth = list.get(0).height;
			screenHeight = list.get(0).width;
		}

		// screenWidth holds the camera height, so the Point comes out as (camera width, camera
		// height).
		return new Point(screenHeight, screenWidth);
	}

	public Point getPreviewSimilarSize(List<Size> list, int deviceWidth,
			int deviceHeight) {
		// Descending width order makes the widest size in range the first one tried.
		Collections.sort(list, previewSizeComparator);
		float r = deviceWidth / (float) deviceHeight;
		int screenWidth = 0;
		int screenHeight = 0;
		float minDiff = Float.MAX_VALUE;
		float tmpKey = 0;
		for (Size size : list) {
			tmpKey = Math.abs((float) size.height / (float) size.width - r);
			// Accepts 75% to 150% of the screen on each axis; a 1080x1920 screen allows heights
			// 810 to 1620 and widths 1440 to 2880.
			if ((size.height <= deviceWidth * 1.5)
					&& (size.width <= deviceHeight * 1.5)
					&& (size.height >= deviceWidth * 0.75)
					&& (size.width >= deviceHeight * 0.75)) {

				if (tmpKey <= 0.125) {
					minDiff = tmpKey;
					screenWidth = size.height;
					screenHeight = size.width;
					break;
				} else if ((new Float(minDiff).compareTo(new Float(tmpKey)) >= 0)) {
					minDiff = tmpKey;
					screenWidth = size.height;
					screenHeight = size.width;
				}
			}
		}
		if ((screenWidth == 0) && (screenHeight == 0)) {
			screenWidth = list.get(0).height;
			screenHeight = list.get(0).width;
		}
		return new Point(screenHeight, screenWidth);
	}

	/**
	 * Uses the same 0.125 tolerance as the size searches.
	 */
	public boolean equalRate(float rate1, float rate2) {
		if (Math.abs(rate1 - rate2) <= 0.125) {
			return true;
		}
		return false;
	}

	public void printSupportPreviewSize(Camera.Parameters params) {
		List<Size> previewSizes = params.getSupportedPreviewSizes();
		for (int i = 0; i < previewSizes.size(); i++) {
			Size size = previewSizes.get(i);
		}

	}

	public void printSupportPictureSize(Camera.Parameters params) {
		List<Size> pictureSizes = params.getSupportedPictureSizes();
		for (int i = 0; i < pictureSizes.size(); i++) {
			Size size = pictureSizes.get(i);
		}
	}

	public void printSupportFocusMode(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();
		for (String mode : focusModes) {
		}
	}

	/**
	 * Orders by width only, so sizes of equal width keep their relative order under the stable
	 * Collections.sort.
	 */
	public class PictureSizeComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Size lhs, Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}

		}

	}

	public class PreviewSizeComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Size lhs, Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width < rhs.width) {
				return 1;
			} else {
				return -1;
			}

		}

	}

	private static CamParaUtil myCamPara = null;
	private PreviewSizeComparator previewSizeComparator = new PreviewSizeComparator();
	private PictureSizeComparator pictureSizeComparator = new PictureSizeComparator();
}
