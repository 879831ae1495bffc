/*
 * Stand-in for the Umeng update SDK, which no registry serves: the callback of an update check.
 */
package com.umeng.update;

/**
 * Answer to {@link UmengUpdateAgent#update}. updateStatus: 0 an update is available (described by
 * updateInfo), 1 no update, 2 no wifi while updates are wifi-only, 3 timeout.
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
