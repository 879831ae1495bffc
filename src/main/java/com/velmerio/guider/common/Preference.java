package com.velmerio.guider.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置
 * <p>
 * Small values handed between screens or kept across starts (e.g. the scanned "barcode", the
 * "key_cloud_search_guider" flag), stored in the app's "guider" preferences, the same file
 * LoginAct and SplashAct use.
 */
public class Preference {

	private static final String PREFERENCE_NAME = "guider";

	private Preference() {
	}

	private static SharedPreferences getPreferences() {
		return BaseApp.getBaseapp().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 保存的字符串；未保存时返回""
	 */
	public static String getString(String key) {
		// An unsaved key and a key saved as "" both return "", so the two cannot be told apart.
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		// commit() writes synchronously, so the value is on disk when this returns, but the
		// calling thread waits for the write.
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * Defaults to true, so a flag that is only ever written as false (a one-time guide such as
	 * key_cloud_search_guider) holds true until it is cleared.
	 * 
	 * @return 保存的布尔值；未保存时返回true
	 */
	public static boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, true);
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
