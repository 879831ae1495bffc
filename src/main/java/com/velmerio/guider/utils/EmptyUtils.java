/*
 * Tests strings for blankness with Character.isWhitespace, so strings of only tabs or newlines
 * count as blank too.
 */
package com.velmerio.guider.utils;

/**
 * 空值判断
 */
public class EmptyUtils {

	private EmptyUtils() {
	}

	/**
	 * 是否为空白：null、""或只含空白字符
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
