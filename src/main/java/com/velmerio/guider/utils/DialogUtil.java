/*
 * Builds an AlertDialog titled 提示 that shows a message, without showing the dialog itself.
 */
package com.velmerio.guider.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 对话框工具
 */
public class DialogUtil {

	private DialogUtil() {
	}

	/**
	 * 提示对话框；按钮由调用方通过setButton添加
	 * 
	 * @param message
	 *            提示内容
	 */
	public static AlertDialog getAlertDialog(Context context, String message) {
		// create() rather than show(), so the caller adds buttons and then calls show() itself.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("提示");
		dialog.setMessage(message);
		return dialog;
	}
}
