/*
 * Stand-in for the android-crop library's log helper, which Maven Central serves only as a
 * package-private class: one-argument error logging under the library's own tag.
 */
package com.soundcloud.android.crop;

/**
 * Logs under the tag "android-crop".
 */
public class Log {

    private static final String TAG = "android-crop";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
