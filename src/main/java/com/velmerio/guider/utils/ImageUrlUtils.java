/*
 * Gathers image helpers: building image URLs from a host looked up through CONFIG, naming upload
 * keys, and hashing strings with SHA-256. It also creates per-purpose folders on external storage,
 * writes bitmaps there as JPEG or PNG, scales bitmaps and recycles an ImageView's bitmap. The
 * directory getters return null when external storage is not mounted or a step throws, and the two
 * JPEG writers build their files inside those folders.
 */
package com.velmerio.guider.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velmerio.guider.common.CONFIG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class ImageUrlUtils {

	public interface ImageType{
		String getImageTypeUrl();
	}
	
	public static int COLUMNWIDTHLITTLEDP = 72;
	
	public enum VerticalImageType implements ImageType{
		large,small;

		@Override
		public String getImageTypeUrl() {
			return this==large?"!640x260":"!580x220";
			
		}
	}
	public enum HorizontalImageType implements ImageType{
		s,v,m,y;

		@Override
		public String getImageTypeUrl() {
			// s and y both yield "!y", and v yields an empty suffix.
			return this==s?"!y":(this==v?"":(this==m?"!m":"!y"));
			
		}
	}
	
	/**
	 * A null or empty url gives "". Otherwise the host is prefixed and one leading slash is
	 * dropped, so a host ending in a slash is not followed by a second one.
	 */
	public static final String getImageUrl(Context ctx, String url, ImageType imageType){
		if( TextUtils.isEmpty(url)){
			return "";
		}else{
			StringBuilder resultUrl = new StringBuilder(getImageHost(ctx));
			
			if (url.startsWith("/")) {
				resultUrl.append(url.substring(1));
			} else {
			resultUrl.append(url);
			}
			return resultUrl.toString();
		}
	}
	private static String mOnlineHost;
	public static final void setImageHost(String host){
		IMAGE_HOST = host;
	}
	private static String IMAGE_HOST = "";
	private static final String getImageHost(Context ctx) {

		// Looks up the imageUrl value through CONFIG on every call.
		return CONFIG.getMetaDataString(ctx,"imageUrl");
	}
	
	
	/**
	 * Builds prefix/yyyyMM/dd/UUID.ext from the current local time with an uppercase UUID; a null
	 * keyPrefix yields a key that starts with "/".
	 */
	public static String gatherFileName(String extName, String keyPrefix, String category){
		Date today = new Date();
		String uuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
		SimpleDateFormat field = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat timeField = new SimpleDateFormat("dd");
		
		StringBuilder keyName = new StringBuilder(keyPrefix == null ? ""
				: keyPrefix).append("/").append(field.format(today)).append("/")
				.append(timeField.format(today)).append("/").append(uuid)
				.append(".").append(extName);
		
		return keyName.toString();
	}
	public static String hex256(String str) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			messageDigest.update(str.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : messageDigest.digest()) {
				// %02x writes each byte as two lowercase hex digits, so the 32-byte digest becomes
				// 64 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) { 
			// SHA-256 must be provided by every Java platform, so this checked exception is only
			// rethrown as unchecked.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns null when storage is not mounted or any step throws. When storage is mounted and
	 * nothing throws, the File is returned whether or not mkdirs succeeded.
	 */
	public static File getIndexImageDir() {
		File file = null;
		try {
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				file = new File(sdDir.getPath()
						+ "/com.tgou.guider/image/index");
				if (!file.exists()) {
					file.mkdirs();
				}
				// An empty .nomedia file keeps media scanners from listing these images in the
				// gallery.
				File nomedia = new File(file, ".nomedia");
				if (!nomedia.exists()) {
					nomedia.createNewFile();
				}
			}
		} catch (Exception e) {

		}
		return file;
	}
	/**
	 * Same steps as getIndexImageDir, for the detail subfolder.
	 */
	public static File getDetailImageDir() {
		File file = null;
		try {
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				file = new File(sdDir.getPath()
						+ "/com.tgou.guider/image/detail");
				if (!file.exists()) {
					file.mkdirs();
				}
				File nomedia = new File(file, ".nomedia");
				if (!nomedia.exists()) {
					nomedia.createNewFile();
				}
			}
		} catch (Exception e) {

		}
		return file;
	}
	/**
	 * Same steps as getIndexImageDir, for the camera cache subfolder.
	 */
	public static File getCameraCacheImageDir() {
		File file = null;
		try {
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				file = new File(sdDir.getPath()
						+ "/com.tgou.guider/image/CameraCache");
				if (!file.exists()) {
					file.mkdirs();
				}
				File nomedia = new File(file, ".nomedia");
				if (!nomedia.exists()) {
					nomedia.createNewFile();
				}
			}
		} catch (Exception e) {

		}
		return file;
	}
	
	/**
	 * Same steps as getIndexImageDir, for the hangtag subfolder.
	 */
	public static File getHangTagImageDir() {
		File file = null;
		try {
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				file = new File(sdDir.getPath()
						+ "/com.tgou.guider/image/hangtag");
				if (!file.exists()) {
					file.mkdirs();
				}
				File nomedia = new File(file, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
			}
		} catch (Exception e) {

		}
		return file;
	}
	
	/**
	 * Unlike the other folders, this one sits directly under external storage, and it deletes
	 * .nomedia instead of creating it.
	 */
	public static File getQrDir() {
	    File file = null;
	    try {
	        String sdcardState = Environment.getExternalStorageState();
	        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
	            File sdDir = Environment.getExternalStorageDirectory();
	            file = new File(sdDir.getPath() + "/空中导购");
	            if (!file.exists()) {
	                file.mkdirs();
	            }
	            // 二维码需在图库中可见，移除.nomedia
	            File nomedia = new File(file, ".nomedia");
	            if (nomedia.exists()) {
	                nomedia.delete();
	            }
	        }
	    } catch (Exception e) {
	        
	    }
	    return file;
	}
	
    /**
     * Writes bm as a quality-100 JPEG into the index folder and returns the bare file name, not
     * the full path, or null when anything throws. The in-memory encode only sets per; the file
     * gets its own separate encode.
     */
    private String handleIdexImage(Bitmap bm){
        ByteArrayOutputStream baos = null;
        FileOutputStream out = null;
        String path = null;
        try {
            // Names come from the current millisecond, so two calls in the same millisecond write
            // to one file and the later write replaces the earlier.
            path = System.currentTimeMillis()+".jpg";
            File file = new File(ImageUrlUtils.getIndexImageDir(), path);
            out = new FileOutputStream(file);
            baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG,
                    100, baos);
            int per = (int) (2.4576E7 / baos.toByteArray().length);
            baos.flush();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            path = null;
        }finally{
            try {
                if(baos!=null)
                baos.close();
                if(out!=null)
                out.close();
            } catch (IOException e) {
            }
        }
        return path;
    }

   /**
    * Same steps as handleIdexImage, but static and writing into the detail folder.
    */
   public static String handleDetailImage(Bitmap bm){
    FileOutputStream out = null;
       ByteArrayOutputStream baos = null;
       String path = null;
       try {
           path = System.currentTimeMillis()+".jpg";
           File file = new File(ImageUrlUtils.getDetailImageDir(), path);
           out = new FileOutputStream(file);
           baos = new ByteArrayOutputStream();
           bm.compress(Bitmap.CompressFormat.JPEG,
                   100, baos);
           int per = (int) (2.4576E7 / baos.toByteArray().length);
           baos.flush();
           bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
           out.flush();
       } catch (Exception e) {
           path = null;
       }finally{
           try {
               if(baos!=null)
                   baos.close();
               if(out!=null)
                   out.close();
           } catch (IOException e) {
           }
       }
       return path;
   }

    

    /**
     * Scales toward width x height. If only one side is over its target, the other factor is above
     * 1 and enlarges that side unless isAdjust is set. For example, 2000x500 toward 1000x800 gives
     * 1000x800 without isAdjust and 1000x250 with it.
     */
    public Bitmap reduce(Bitmap bitmap, int width, int height, boolean isAdjust) {
        // 宽高都小于目标尺寸时不缩放
        if (bitmap.getWidth() < width && bitmap.getHeight() < height)
            return bitmap;
        // 获得图片的宽高
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 计算图片缩放的比例
        float rateX = new BigDecimal(width).divide(new BigDecimal(bitmapWidth),
                4, BigDecimal.ROUND_DOWN).floatValue();
        // Each factor is target/actual cut down to four decimals, so 1000/3000 becomes 0.3333.
        float rateY = new BigDecimal(height).divide(new BigDecimal(bitmapHeight),
                4, BigDecimal.ROUND_DOWN).floatValue();
        // isAdjust gives both axes the smaller factor so the aspect ratio holds: 2000x1000 toward
        // 1000x800 has factors 0.5 and 0.8, both become 0.5, and the result is 1000x500.
        if (isAdjust) {
            if (rateX < rateY) {
                rateY = rateX;
            } else {
                rateX = rateY;
            }
        }
        // 定义矩阵对象
        Matrix matrix = new Matrix();
        // 缩放原图
        matrix.postScale(rateX, rateY);
        // 得到新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG to filePath, where the quality argument has no effect. A path that
     * cannot be opened is logged and the method returns. Flush and close are tried separately, so
     * close still runs after a failed flush.
     */
    public static void saveMyBitmap(String filePath, Bitmap bitmap) {
        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recycles the bitmap behind a BitmapDrawable but leaves it set on the view. Drawing the view
     * again before it gets a new drawable throws, because a recycled bitmap cannot be drawn.
     */
    public static void releaseImageViewResouce(ImageView imageView) {  
        if (imageView == null) return;  
        Drawable drawable = imageView.getDrawable();  
        if (drawable != null && drawable instanceof BitmapDrawable) {  
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;  
            Bitmap bitmap = bmpDrawable.getBitmap();  
            if (bitmap != null && !bitmap.isRecycled()) {  
                bitmap.recycle();  
            }  
        }  
    }	
}
