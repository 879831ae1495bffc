package com.velmerio.guider.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.velmerio.guider.act.LoginAct;
import com.velmerio.guider.act.PushDialogActivity;
import com.velmerio.guider.db.UserDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.utils.ActManager;
import com.velmerio.guider.utils.HandleManager;

/**
 * Application
 * <p>
 * Keeps the logged-in user, the push-logout state, the foreground flag and the time of the last
 * update check for the whole process, and owns the job queue of the background uploads.
 */
public class BaseApp extends Application {

	private static BaseApp mInstance;

	/** 当前登录用户（内存）；为null时从数据库读取 */
	private static User mUser;

	/** 是否因推送（他处登录、密码修改）被强制退出 */
	private static boolean mIsLogoutFromPush = false;
	/** 推送强制退出的原因 */
	private static String mLogoutPushMessage;

	/** 是否有界面在前台（onResume至onPause之间） */
	private static boolean mIsTop = false;

	/** 上次检查更新的时间（毫秒） */
	private static long mCheckUpdateTime = 0;

	private JobManager mJobManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the job queue is built, so getInstance works during its setup.
		mInstance = this;
		// Created at start so that uploads persisted by an earlier run are picked up again.
		configureJobManager();
	}

	public static BaseApp getInstance() {
		return mInstance;
	}

	/**
	 * @return Application的Context
	 */
	public static Context getBaseapp() {
		return mInstance;
	}

	/**
	 * 后台任务队列（图片上传等）
	 */
	public synchronized JobManager getJobManager() {
		// Synchronized with configureJobManager, so only one queue is ever built.
		if (mJobManager == null) {
			configureJobManager();
		}
		return mJobManager;
	}

	private synchronized void configureJobManager() {
		if (mJobManager != null) {
			return;
		}
		// The default network utility holds back jobs that require the network until the device
		// is connected, and the default queue keeps persistent jobs in SQLite across restarts.
		Configuration configuration = new Configuration.Builder(this)
				.minConsumerCount(1)		// 至少保留一个消费者线程
				.maxConsumerCount(3)		// 最多三个并发上传
				.loadFactor(3)				// 每个消费者负责3个任务
				.consumerKeepAlive(120)		// 空闲2分钟后结束线程
				.build();
		mJobManager = new JobManager(this, configuration);
	}

	/**
	 * 获取当前登录用户。
	 * After a restart the user is only in the database (LoginAct's auto-login does not call
	 * setUser), so it is read back through UserDao.
	 * 
	 * @return 用户；未登录时为null
	 */
	public static User getLoginUser() {
		// Read once and cached; stays null before onCreate, and is read again on each call while
		// the database holds no user.
		if (mUser == null && mInstance != null) {
			mUser = UserDao.get(mInstance);
		}
		return mUser;
	}

	public static void setUser(User user) {
		mUser = user;
	}

	/**
	 * 是否已退出登录（没有带用户名的用户）
	 */
	public static boolean isLogout() {
		User user = getLoginUser();
		// A stored user without a username also counts as logged out.
		return user == null || TextUtils.isEmpty(user.getUsername());
	}

	/**
	 * 退出登录：清除内存与数据库中的用户，停止推送和未完成的请求，关闭所有界面并打开登录页
	 */
	public static void logout(Activity act) {
		// The cache is cleared and the database emptied, so a later getLoginUser finds no user.
		mUser = null;
		UserDao.deleteAll(act);
		PushManager.stop(act);
		HandleManager.getInstance().cancelAll();

		Intent intent = new Intent(act, LoginAct.class);
		// CLEAR_TASK with NEW_TASK leaves the login page as the only screen in its task;
		// ActManager then closes the screens it tracks.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		act.startActivity(intent);
		ActManager.getInstance().exit();
	}

	public static boolean isLogoutFromPush() {
		return mIsLogoutFromPush;
	}

	public static void setIsLogoutFromPush(boolean isLogoutFromPush) {
		mIsLogoutFromPush = isLogoutFromPush;
	}

	public static void setLogoutPushMessage(String message) {
		mLogoutPushMessage = message;
	}

	/**
	 * 显示推送强制退出的原因，显示后清除
	 */
	public static void showLogoutFromPsuh(final Activity act) {
		String message = mLogoutPushMessage;
		// Cleared before showing, so each reason is shown only once.
		mLogoutPushMessage = null;
		// PushDialogActivity has no content of its own, so it closes with the dialog, or at once
		// when there is nothing to show.
		final boolean closeWithDialog = act instanceof PushDialogActivity;
		// No dialog is shown over a finishing activity.
		if (TextUtils.isEmpty(message) || act.isFinishing()) {
			if (closeWithDialog) {
				act.finish();
			}
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(act)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", null)
				.create();
		if (closeWithDialog) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					act.finish();
				}
			});
		}
		dialog.show();
	}

	public static boolean isTop() {
		return mIsTop;
	}

	public static void setIsTop(boolean isTop) {
		mIsTop = isTop;
	}

	public static long getCheckUpdateTime() {
		return mCheckUpdateTime;
	}

	public static void setCheckUpdateTime(long checkUpdateTime) {
		mCheckUpdateTime = checkUpdateTime;
	}
}
