package com.velmerio.guider.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.velmerio.guider.db.model.User;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 推送管理
 * <p>
 * Messages arrive through JPush as broadcasts handled by receiver.PushReceiver. This class keeps
 * the push session of the logged-in user, the count of new-order pushes per username (shown as a
 * badge on HomeAct) and the ids of the posted notifications.
 */
public class PushManager {

	/**
	 * Home页新订单提醒的消息
	 */
	private static final int MSG_NEW_ORDER = 512;

	/**
	 * 通知id；每个新订单通知取下一个值，使之前的通知不被覆盖
	 */
	public static AtomicInteger currentNotifyId = new AtomicInteger(0);

	/**
	 * This is a file of its own, separate from the "guider" preferences that Preference uses.
	 */
	private static final String PREFERENCE_NAME = "guider_push";
	private static final String KEY_ORDER_PUSH_NUM = "order_push_num_";

	/** Username the push session runs for; null while stopped. */
	private static String sPushUser;
	private static Handler sHomeHandler;

	private PushManager() {
	}

	/**
	 * 为登录用户开启推送
	 */
	public static void start(Context context, User user) {
		// A null user leaves the session unchanged, whether it is stopped or running for an
		// earlier user.
		if (user == null) {
			return;
		}
		sPushUser = user.getUsername();
		notifyHome();
	}

	/**
	 * 推送恢复：推送被停止后（如退出登录后或进程重启后），只要仍有登录用户就重新开启
	 */
	public static void resume(Activity activity) {
		// This only restarts a stopped session; a running one is left as it is.
		if (sPushUser == null && !BaseApp.isLogout()) {
			start(activity.getApplicationContext(), BaseApp.getLoginUser());
		}
	}

	/**
	 * 停止推送（退出登录时）：不再通知Home，并清除已发出的新订单通知
	 */
	public static void stop(Context context) {
		sPushUser = null;
		// Until setHomeHandler is called again, count changes reach no screen.
		sHomeHandler = null;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// cancelAll removes every notification this app has posted, not only new-order ones;
			// the counts in preferences are kept.
			notificationManager.cancelAll();
		}
	}

	/**
	 * 设置Home页的Handler；新订单数变化时向它发送{@link #MSG_NEW_ORDER}。
	 * It is sent once on registration too, so the badge shows the current count.
	 */
	public static void setHomeHandler(Handler handler) {
		sHomeHandler = handler;
		notifyHome();
	}

	/**
	 * 新订单推送数加一
	 */
	public static void addOrderPushNum(Context context, String username) {
		SharedPreferences sp = getPreferences(context);
		// Counts are kept per username, e.g. under the key "order_push_num_u01" for user u01.
		int num = sp.getInt(KEY_ORDER_PUSH_NUM + username, 0);
		sp.edit().putInt(KEY_ORDER_PUSH_NUM + username, num + 1).commit();
		notifyHome();
	}

	/**
	 * 获取新订单推送数
	 */
	public static int getOrderPushNum(Context context, String username) {
		return getPreferences(context).getInt(KEY_ORDER_PUSH_NUM + username, 0);
	}

	/**
	 * 清除新订单推送数（查看订单后）
	 */
	public static void clearOrderPushNum(Context context, String username) {
		SharedPreferences sp = getPreferences(context);
		// This removes and notifies only when a count exists, so viewing orders with nothing new
		// sends no message.
		if (sp.getInt(KEY_ORDER_PUSH_NUM + username, 0) != 0) {
			sp.edit().remove(KEY_ORDER_PUSH_NUM + username).commit();
			notifyHome();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static void notifyHome() {
		// The field is read once, so the null check and the send use the same handler even if
		// stop() clears it in between.
		Handler handler = sHomeHandler;
		if (handler != null && sPushUser != null) {
			// The message carries no count; the handler reads it with getOrderPushNum.
			handler.sendEmptyMessage(MSG_NEW_ORDER);
		}
	}
}
