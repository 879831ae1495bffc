/*
 * Stand-in for the Umeng update SDK, which no registry serves. There is no update service to ask
 * here, so every check answers "no update"; the settings change nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Update checks. {@link #update} answers the current listener with status 1
 * (no update) on the main thread, after the call returns, as a network check would.
 */
public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateUIStyle(int style) {
    }

    /**
     * Ignored, so status 2, which the SDK sends off wifi when this is set, never arrives here.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** The app only ever clears these two, so any listener type serves. */
    public static void setDialogListener(Object listener) {
    }

    public static void setDownloadListener(Object listener) {
    }

    /**
     * Checks for an update: the listener set when the answer arrives gets status 1.
     */
    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /**
     * The already downloaded package of the update; nothing is ever downloaded here, so null.
     */
    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    /**
     * Hands a downloaded package to the system installer.
     */
    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * There is no place to download an update from, so nothing is started.
     */
    public static void startDownload(Context context, UpdateResponse response) {
    }
}
