/*
 * Handles JPush custom-message broadcasts: the text comes from EXTRA_MESSAGE, and the integer
 * "code" in the JSON extra selects the action. Code 1 counts a new order for the logged-in user.
 * It then either opens PushDialogActivity when BaseApp.isTop() is true, or posts a system
 * notification that opens HomeAct. Codes 2, 3 and 4 replace the text with a fixed logout message
 * and call dealLogoutMessage, which stores the message and a flag in BaseApp and logs out at once
 * only while the app is in front. Any other code, a missing extra or an empty message is ignored.
 */
package com.velmerio.guider.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.velmerio.guider.R;
import com.velmerio.guider.act.BaseActivity;
import com.velmerio.guider.act.HomeAct;
import com.velmerio.guider.act.PushDialogActivity;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.PushManager;
import com.velmerio.guider.utils.ActManager;

import java.util.List;

/**
 * 通知
 */

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			final JSONObject pushjson = JSONObject.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			if (pushjson != null && !TextUtils.isEmpty(message)) {

				// getIntValue gives 0 when "code" is absent, and 0 matches no case, so such a push
				// is dropped.
				final int pushcode = pushjson.getIntValue("code");
				Log.e("", message + "," + pushjson.toJSONString());
				switch (pushcode) {
				case 1:
					// 新订单
					PushManager.addOrderPushNum(context, BaseApp.getLoginUser().getUsername());

					if (BaseApp.isTop())
						showPushActDialog(context, message, pushcode);
					else
						showNewOrderNotice(context, message, pushcode);

					break;
				case 2:
					// 其他设备已登录
					message = "您的账号已在其他设备上登录！";
					dealLogoutMessage(context, message, pushcode);
					break;
				case 3:
				case 4:
					// 已修改密码
					message = "账号或密码被修改！";
					dealLogoutMessage(context, message, pushcode);
					break;
				}
			}
		}
	}

	private void dealLogoutMessage(Context context, String message, int pushcode) {
		BaseApp.setLogoutPushMessage(message);
		BaseApp.setIsLogoutFromPush(true);
		if (BaseApp.isTop()) {
			List<Activity> acts = ActManager.getInstance().getActs();
			// The last activity in ActManager's list is taken as the visible screen and is cast to
			// BaseActivity. When it shows a loading dialog, logout is skipped here, but the stored
			// message and flag stay set.
			BaseActivity act = (BaseActivity) acts.get(acts.size() - 1);
			if (!act.isLoadingDialogShowing())
				BaseApp.logout(act);
		}
	}

	private void showPushActDialog(Context context, String message, int pushcode) {
		Intent intent = new Intent(context, PushDialogActivity.class);
		intent.putExtra("push.intent.message", message);
		intent.putExtra("push.intent.type", pushcode);
		// A receiver's Context is not an activity, so starting one from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void showNewOrderNotice(Context context, String message, int pushcode) {
		// The notification combines the default vibration with a custom sound loaded from the
		// app's raw resources.
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		// 自定义消息提示
		notification.defaults = Notification.DEFAULT_VIBRATE;
		// 消息提示音
		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.music);
		Intent intent = new Intent(context, HomeAct.class);
		intent.putExtra("push.intent.message", message);
		intent.putExtra("push.intent.type", pushcode);
		intent.putExtra(HomeAct.INTENT_ACTION, HomeAct.INTENT_ACTION_PUSH);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.setLatestEventInfo(context, context.getString(R.string.app_name), message, pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shared counter gives each order notice its own id, so a later notice does not
		// replace an earlier one in the status bar.
		int notifyId = PushManager.currentNotifyId.incrementAndGet();
		Log.e("", notifyId + "");
		notificationManager.notify(notifyId, notification);
	}
}
