/*
 * Stand-in for the android-crop library's MonitoredActivity, which Maven Central serves only as a
 * package-private class: the base of the crop screen, watched by CropUtil's background jobs.
 */
package com.soundcloud.android.crop;

import android.app.Activity;

/**
 * An Activity that remembers whether it has been destroyed, so a background job started on it
 * does not touch its window afterwards.
 */
public class MonitoredActivity extends Activity {

    private boolean destroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    boolean wasDestroyed() {
        return destroyed;
    }
}
