/*
 * Reports whether an HTTP entity's Content-Encoding header names gzip; a missing entity, header or
 * header value yields false.
 */
package com.solsabex.framework.network.utils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class EntityUtil {

	public static boolean isGzipEncoded(HttpEntity entity)
			throws IllegalStateException, IOException {
		if (entity == null)
			return false;
		Header header = entity.getContentEncoding(); // 获取Response头信息中的Content-Encoding
		if (header == null)
			return false;

		String value = header.getValue(); // 获取Content-Encoding的值（gzip或deflate）
		if (value == null)
			return false;

		// This is a substring test, so a value such as "deflate, gzip" also counts.
		if (value.contains("gzip")) { // 判断Content-Encoding头中是否包含gzip（还有deflate压缩类型）
			return true;
		}
		return false;
	}
}
