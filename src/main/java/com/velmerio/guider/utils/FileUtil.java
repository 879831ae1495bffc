/*
 * Checks that a path names an existing regular file; null or empty paths return false before any
 * File is built.
 */
package com.velmerio.guider.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 文件是否存在（目录不算）
	 */
	public static boolean isFileExist(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return new File(path).isFile();
	}
}
