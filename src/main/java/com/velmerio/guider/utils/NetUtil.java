/*
 * Wraps Android connectivity, device-id and cookie APIs; getDomainHost reads the backend host
 * through CONFIG, and addCookie copies the http client's stored cookies into the WebView cookie
 * manager, using that host for cookies saved without a domain.
 */
package com.velmerio.guider.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.PersistentCookieStore;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * 网络工具
 */
public class NetUtil {

	/**
	 * Filled on the first getDeviceId call and kept for the life of the process; an empty string
	 * is cached too, so a lookup that found nothing is not retried.
	 */
	private static String mDeviceId;

	private NetUtil() {
	}

	/**
	 * 网络是否可用
	 */
	public static boolean canNetworkUseful(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 设备标识：IMEI，取不到时（无电话模块或无权限）用ANDROID_ID
	 * 
	 * @param md5
	 *            是否返回其MD5值
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context, boolean md5) {
		if (mDeviceId == null) {
			String id = null;
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					// Without the READ_PHONE_STATE permission this throws SecurityException, which
					// is logged before the ANDROID_ID fallback is used.
					id = tm.getDeviceId();
				}
			} catch (SecurityException e) {
				Debug.error("NetUtil", "getDeviceId: " + e.getMessage());
			}
			if (TextUtils.isEmpty(id)) {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			mDeviceId = id == null ? "" : id;
		}
		// The cache always holds the raw id, and md5 hashes it again on each call.
		return md5 ? MD5Utils.MD5Encode(mDeviceId) : mDeviceId;
	}

	/**
	 * 后台服务器的域名（不含协议和端口），用作Cookie的domain
	 */
	public static String getDomainHost() {
		String host = Uri.parse(CONFIG.getMetaDataString(BaseApp.getBaseapp(), "host")).getHost();
		return host == null ? "" : host;
	}

	/**
	 * 将http请求使用的登录Cookie（backUser、userToken、backToken、global、hybrid）同步到WebView，
	 * 使H5页面以当前用户的身份访问
	 */
	@SuppressWarnings("deprecation")
	public static void addCookie() {
		Context context = BaseApp.getBaseapp();
		// createInstance must run before CookieSyncManager.getInstance() below, which throws if no
		// instance exists yet.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The http client writes these cookies on each request; they are read from its store.
		List<Cookie> cookies = new PersistentCookieStore(context).getCookies();
		String domain = getDomainHost();
		for (Cookie cookie : cookies) {
			// Cookies stored with no domain or path take the backend host and "/", so each is set
			// on a URL the WebView will match.
			String cookieDomain = TextUtils.isEmpty(cookie.getDomain()) ? domain : cookie.getDomain();
			String path = TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath();
			cookieManager.setCookie("http://" + cookieDomain + path, cookie.getName() + "=" + cookie.getValue()
					+ "; domain=" + cookieDomain + "; path=" + path);
		}
		// Pushes the cookies set above from memory to storage, where WebViews read them.
		CookieSyncManager.getInstance().sync();
	}
}
