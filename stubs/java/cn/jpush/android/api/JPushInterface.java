/*
 * Stand-in for the JPush SDK, which no registry serves: the broadcast names a pushed message
 * arrives under, and the activity lifecycle calls. It delivers nothing by itself; a message comes
 * in as an ACTION_MESSAGE_RECEIVED broadcast carrying EXTRA_MESSAGE and EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** No push connection is kept, so there is nothing to resume. */
    public static void onResume(Context context) {
    }

    /** No push connection is kept, so there is nothing to pause. */
    public static void onPause(Context context) {
    }
}
