/*
 * Parses JSON text into an object of the given class with fastjson, turning blank input or a parse
 * error into null.
 */
package com.velmerio.guider.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * JSON解析工具（fastjson）
 */
public class JsonUtils {

	private JsonUtils() {
	}

	/**
	 * 将JSON字符串解析为对象
	 * 
	 * @return 对象；输入为空或不是合法的JSON时返回null（调用方按请求失败处理）
	 */
	public static <T> T getObject(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (JSONException e) {
			// Only JSONException is caught; the class name is logged to tell which parse failed.
			Debug.error("JsonUtils", "parse " + clazz.getSimpleName() + " failed: " + e.getMessage());
		}
		return null;
	}
}
