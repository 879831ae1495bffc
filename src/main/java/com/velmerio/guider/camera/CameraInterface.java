/*
 * Drives the back camera for hangtag photos through one process-wide instance that holds the
 * application context. doOpenCamera opens the camera, attaches the preview surface, sets sizes,
 * focus, flash and portrait rotation, then starts preview. doTakePicture takes a JPEG, and its
 * callback saves it to the file behind the Uri, decodes a down-sampled upright Bitmap, reads a
 * barcode from it with ZXing and posts both to the Handler from setmHandler. The Bitmap is kept
 * until recycleHangtagImage or the next picture. While it is kept, a reopened camera stays without
 * preview until reTakePicture.
 */
package com.velmerio.guider.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velmerio.guider.act.HangtagCameraAct;
import com.velmerio.guider.utils.CamParaUtil;
import com.velmerio.guider.utils.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 吊牌拍照的相机操作：打开预览、闪光灯、拍照保存并识别条码
 */
public class CameraInterface {

	/** 竖屏拍照时后置摄像头需要旋转的角度 */
	private static final int PORTRAIT_DEGREES = 90;

	/**
	 * Created on the first getInstance call.
	 */
	private static CameraInterface mCameraInterface;

	private Context mContext;
	private Camera mCamera;
	/**
	 * Receives HANG_TAG_BITMAP_MSG. When it is null the result is not sent, but the bitmap is
	 * still kept.
	 */
	private Handler mHandler;
	/**
	 * True only between startPreview and a take or stop. doTakePicture does nothing while it is
	 * false.
	 */
	private boolean isPreviewing = false;
	/**
	 * Kept across camera open and close and applied by applyFlashMode whenever parameters are set.
	 */
	private boolean mFlashOn = false;

	/** 最近一次拍到的吊牌图片，重拍或进入下一步时回收 */
	private Bitmap mHangtagBitmap;

	private CameraInterface(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized CameraInterface getInstance(Context context) {
		// Only the first caller's context is used, and the constructor turns it into the
		// application context. Later calls ignore their argument.
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface(context);
		}
		return mCameraInterface;
	}

	/**
	 * 拍照结果（HangtagCameraAct.HANG_TAG_BITMAP_MSG）发送到这个Handler
	 */
	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public Camera getmCamera() {
		return mCamera;
	}

	public boolean getIsPreviewing() {
		return isPreviewing;
	}

	/**
	 * 打开或关闭闪光灯；相机未打开时记下状态，打开相机时生效
	 */
	public void setFlash(boolean on) {
		mFlashOn = on;
		if (mCamera != null) {
			// Parameters are read, changed and written back. A flash mode the camera does not list
			// is left as it was.
			Camera.Parameters params = mCamera.getParameters();
			applyFlashMode(params);
			mCamera.setParameters(params);
		}
	}

	/**
	 * 打开相机并在holder上预览。
	 * A picture that is still waiting for retake or next keeps the preview stopped, so the screen
	 * stays in review mode until reTakePicture.
	 */
	public void doOpenCamera(SurfaceHolder holder) {
		// An already open camera is reused, so a second call only rebinds the preview surface and
		// parameters.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				// The camera is missing or held by another app.
				Debug.error("CameraInterface open failed: " + e.getMessage());
				mCamera = null;
			}
			// Camera.open returns null when there is no back-facing camera, so this check is
			// needed besides the catch.
			if (mCamera == null) {
				return;
			}
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Debug.error("CameraInterface setPreviewDisplay failed: " + e.getMessage());
			// Releases the camera so the next open starts from scratch.
			doStopCamera();
			return;
		}
		initCameraParams();
		// A kept bitmap means a picture is under review, so preview stays off until reTakePicture.
		if (hasHangtagImage()) {
			isPreviewing = false;
		} else {
			mCamera.startPreview();
			isPreviewing = true;
		}
	}

	/**
	 * 停止预览并释放相机
	 */
	public void doStopCamera() {
		if (mCamera != null) {
			// The kept bitmap is not recycled here, so after reopening the screen returns to
			// review mode.
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 拍照：JPEG保存到imageUri对应的文件，识别吊牌条码后把图片和条码发给Handler
	 */
	public void doTakePicture(final Uri imageUri) {
		// Does nothing when there is no camera or no live preview, for example on a second tap
		// before the first JPEG arrives.
		if (mCamera == null || !isPreviewing) {
			return;
		}
		// The preview stops by itself once the picture is taken; the flag is cleared first
		// because some cameras deliver the JPEG before takePicture returns.
		isPreviewing = false;
		// Only the JPEG callback is given; the shutter and raw callbacks are null.
		mCamera.takePicture(null, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				onJpegTaken(data, imageUri);
			}
		});
	}

	/**
	 * 重拍：重新开始预览
	 */
	public void reTakePicture() {
		if (mCamera != null) {
			// Does not touch the kept bitmap. It is freed by the next picture in onJpegTaken or by
			// recycleHangtagImage.
			mCamera.startPreview();
			isPreviewing = true;
		}
	}

	/**
	 * 回收拍到的吊牌图片
	 */
	public void recycleHangtagImage() {
		// Recycles at most once and then drops the reference, so a repeat call does nothing.
		if (mHangtagBitmap != null && !mHangtagBitmap.isRecycled()) {
			mHangtagBitmap.recycle();
		}
		mHangtagBitmap = null;
	}

	private boolean hasHangtagImage() {
		return mHangtagBitmap != null && !mHangtagBitmap.isRecycled();
	}

	/**
	 * 设置预览和图片尺寸（CamParaUtil按屏幕比例挑选）、对焦、闪光灯，竖屏显示
	 */
	private void initCameraParams() {
		Camera.Parameters params = mCamera.getParameters();
		params.setPictureFormat(ImageFormat.JPEG);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Sizes are matched against portrait width and height whatever the current orientation.
		// For example, a 1920x1080 landscape display gives 1080 and 1920.
		int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		int screenHeight = Math.max(dm.widthPixels, dm.heightPixels);

		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		// CamParaUtil runs only when the camera lists sizes. Otherwise the camera's current sizes
		// stay.
		if (pictureSizes != null && !pictureSizes.isEmpty()) {
			Point pictureSize = CamParaUtil.getInstance().getPictureSimilarSize(pictureSizes,
					screenWidth, screenHeight);
			params.setPictureSize(pictureSize.x, pictureSize.y);
		}
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		if (previewSizes != null && !previewSizes.isEmpty()) {
			Point previewSize = CamParaUtil.getInstance().getPreviewSimilarSize(previewSizes,
					screenWidth, screenHeight);
			params.setPreviewSize(previewSize.x, previewSize.y);
		}

		List<String> focusModes = params.getSupportedFocusModes();
		// Continuous-picture focus is set only when the camera lists it. Otherwise the current
		// focus mode stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		applyFlashMode(params);
		// The JPEG is rotated (or tagged in its EXIF) for the portrait screen.
		params.setRotation(PORTRAIT_DEGREES);
		mCamera.setParameters(params);
		// setRotation affects only the saved picture, so the preview needs its own display
		// rotation.
		mCamera.setDisplayOrientation(PORTRAIT_DEGREES);
	}

	private void applyFlashMode(Camera.Parameters params) {
		String mode = mFlashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(mode)) {
			params.setFlashMode(mode);
		}
	}

	/**
	 * 保存JPEG，解码出图片并识别条码，然后通知HangtagCameraAct
	 */
	private void onJpegTaken(byte[] data, Uri imageUri) {
		// The previous picture is freed before the new one is decoded, so two full bitmaps are not
		// held at once.
		recycleHangtagImage();
		// Stays empty when there is no data, when the JPEG cannot be decoded, or when no barcode
		// is found.
		String barcode = "";
		if (data != null && data.length > 0) {
			String path = imageUri.getPath();
			// EXIF is read from the saved file, so a failed save decodes without rotation.
			if (saveJpeg(data, path)) {
				mHangtagBitmap = decodePicture(data, getExifRotation(path));
			} else {
				mHangtagBitmap = decodePicture(data, 0);
			}
			if (mHangtagBitmap != null) {
				barcode = decodeBarcode(mHangtagBitmap);
			}
		}

		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(HangtagCameraAct.HANG_TAG_BITMAP_MSG);
			Bundle bundle = new Bundle();
			// mHangtagBitmap may be null here. It is sent as is and is also kept for review mode.
			bundle.putParcelable("originalBitmap", mHangtagBitmap);
			bundle.putString("barcode", barcode);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	private boolean saveJpeg(byte[] data, String path) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			// Missing parent folders are created before the file is opened.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			return true;
		} catch (IOException e) {
			Debug.error("CameraInterface save picture failed: " + e.getMessage());
			return false;
		} finally {
			// The stream is closed on success and on failure. A close error is only logged and
			// does not change the result.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Debug.error("CameraInterface close picture failed: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * 图片方向（EXIF中的旋转角度），相机已直接旋转像素时为0
	 */
	private int getExifRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees. Flipped, transposed, undefined or
			// unreadable orientations give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 按屏幕大小缩小解码，并转正方向
	 */
	private Bitmap decodePicture(byte[] data, int rotation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The first pass reads only the size. A width or height of 0 or less means the data cannot
		// be decoded, and null is returned.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Halves the size while the longer side stays at least the screen's longer side.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenLong = Math.max(dm.widthPixels, dm.heightPixels);
		int pictureLong = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Example: a 4160-pixel long side on a 1920-pixel screen. 4160/2=2080 ≥ 1920 gives 2, then
		// 4160/4=1040 < 1920 stops, so the decoded long side is about 2080 pixels.
		while (pictureLong / (sampleSize * 2) >= screenLong) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// A failed decode returns null, and with rotation 0 the decoded bitmap is returned
		// unrotated.
		if (bitmap == null || rotation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		// createBitmap may return the same object, so the source is recycled only when a new
		// bitmap was made.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 识别图片中的吊牌条码，识别不到时返回""
	 */
	private String decodeBarcode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1080x1920 bitmap needs about 2 million ints, roughly 8 MB.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// No format is restricted, so the reader tries each format it supports, and TRY_HARDER
		// spends more time searching.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (NotFoundException e) {
			return "";
		}
	}
}
