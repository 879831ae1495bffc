package com.velmerio.guider.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velmerio.guider.utils.Debug;

/**
 * 配置
 * <p>
 * The backend addresses (host, item, login_and_verify, statistics, tgou, tgouOrder), the image
 * base (imageUrl) and the FTP account (ftpUrl, ftpUser, ftpPassword) are &lt;meta-data&gt; of the
 * &lt;application&gt; in AndroidManifest.xml, so each build can point at its own servers.
 */
public class CONFIG {

	private CONFIG() {
	}

	/**
	 * 读取application下的meta-data
	 * 
	 * @param context
	 * @param key
	 *            meta-data的name
	 * @return 其值；不存在时返回""
	 */
	public static String getMetaDataString(Context context, String key) {
		try {
			// Without GET_META_DATA, info.metaData is null and every key would read as "".
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				// A purely numeric value is stored by aapt as a number, so it is read as an Object.
				Object value = metaData.get(key);
				if (value != null) {
					return String.valueOf(value);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Debug.error("CONFIG", "meta-data " + key + ": " + e.getMessage());
		}
		// A missing key, an absent meta-data bundle and a failed lookup all give "", so callers
		// cannot tell them apart.
		return "";
	}
}
