/*
 * Converts between JSON text and objects with Gson, turning empty input and parse failures into
 * null.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Json工具类
 */

public class JsonUtils2 {
	private static final String	TAG		= "a";
	private static Gson			gson	= new Gson();

	/**
	 * JSON字符串转对象
	 */
	@SuppressWarnings("unchecked")
	public static Object fromJson(String json, Class clazz) {
		Object o = null;
		// Null or empty text returns null without parsing.
		if (TextUtils.isEmpty(json)) return o;

		if (gson == null) {
			gson = new Gson();
		}
		try {
			// Any exception from Gson is caught and null is returned, so callers cannot tell bad
			// JSON from empty input.
			o = gson.fromJson(json, clazz);
		}
		catch (Exception e) {
			o = null;
		}
		return o;
	}

	/**
	 * 对象转JSON字符串
	 */
	public static String toJson(Object src) {
		// Builds a new Gson on each call instead of using the shared field.
		return new Gson().toJson(src);
	}
}
