/*
 * Stand-in for the android-crop library's CropUtil, which Maven Central serves only as a
 * package-private class: Uri-to-path lookup, EXIF rotation, quiet closing and background jobs
 * behind a progress dialog.
 */
package com.soundcloud.android.crop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.IOException;

public class CropUtil {

    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";

    /**
     * The file path behind a file:// or content:// Uri, or null when there is none.
     */
    public static String getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column != -1) {
                        return cursor.getString(column);
                    }
                }
            } catch (SecurityException e) {
                // A provider that refuses the query has no path to give.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Degrees (0, 90, 180 or 270) the EXIF orientation tag of the file asks the image to be
     * turned clockwise; 0 when the file has no tag or cannot be read.
     */
    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)) {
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
            Log.e("Error getting Exif data: " + e.getMessage());
            return 0;
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // Nothing left to do with a stream that fails to close.
        }
    }

    /**
     * Shows a progress dialog with the title and message, runs the job on a new thread and
     * dismisses the dialog through the handler (a main-thread Handler) when the job ends.
     */
    public static void startBackgroundJob(final MonitoredActivity activity, String title,
            String message, final Runnable job, final Handler handler) {
        // Unlike the library, the dialog is not hidden on stop or dismissed on destroy; it goes
        // only when the job ends.
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        public void run() {
                            if (!activity.wasDestroyed() && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
