/*
 * Builds configured Apache HTTP clients and URL query strings. createHttpClient turns a timeout in
 * seconds into connection parameters and hands them to SSLHttpClient.newInstance. buildQueryString
 * and appendQueryString join key/value pairs with '&' and '=', encoding each part through
 * urlEncode.
 */
package com.solsabex.framework.network.utils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.network.executor.SSLHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {
	public static final DefaultHttpClient createHttpClient(int timeoutSecond) {
		HttpParams httpParams = createHttpParams(timeoutSecond);
		return SSLHttpClient.newInstance(httpParams);
	}

	private static final HttpParams createHttpParams(int timeoutSecond) {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Both timeouts are in milliseconds, so timeoutSecond 10 gives 10000 ms for connecting and
		// for waiting on socket reads.
		HttpConnectionParams.setConnectionTimeout(params,
				timeoutSecond * 1 * 1000);
		HttpConnectionParams.setSoTimeout(params, timeoutSecond * 1 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 10 * 1024);
		// false leaves Nagle's algorithm on; the socket buffer set above is 10 * 1024 bytes.
		HttpConnectionParams.setTcpNoDelay(params, false);
		// Allows at most 32 connections per route and 256 across all routes.
		ConnManagerParams
				.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
		ConnManagerParams.setMaxTotalConnections(params, 256);
		// Turns off the Expect: 100-continue handshake, so request bodies are sent without waiting
		// for an interim response.
		HttpProtocolParams.setUseExpectContinue(params, false);

		HttpClientParams.setCookiePolicy(params,
				CookiePolicy.BROWSER_COMPATIBILITY);
		return params;
	}

	public static String buildQueryString(List<KeyValuePair> keyValuePairs) {
		// A null or empty list gives "". For example, [("a","1"),("b","x y")] gives "a=1&b=x%20y".
		if (keyValuePairs == null || keyValuePairs.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < keyValuePairs.size(); i++) {
			KeyValuePair keyValuePair = keyValuePairs.get(i);
			if (i > 0) {
				builder.append("&");
			}
			builder.append(urlEncode(keyValuePair.getKey()));
			builder.append("=");
			builder.append(urlEncode(keyValuePair.getValue()));
		}
		return builder.toString();
	}

	public static String appendQueryString(String url,
			List<KeyValuePair> keyValuePairs) {
		if (keyValuePairs == null || keyValuePairs.size() == 0) {
			return url;
		}
		StringBuilder builder = new StringBuilder();
		// A URL that already has a query gets '&' instead of '?'. For example, "/p?x=1" with
		// ("a","1") gives "/p?x=1&a=1", while "/p" gives "/p?a=1".
		if (url.contains("?")) {
			// 已经在url中追加过一些
			builder.append(url);
			builder.append("&");
		} else {
			builder.append(url);
			builder.append("?");
		}
		for (int i = 0; i < keyValuePairs.size(); i++) {
			KeyValuePair keyValuePair = keyValuePairs.get(i);
			if (i > 0) {
				builder.append("&");
			}
			builder.append(urlEncode(keyValuePair.getKey()));
			builder.append("=");
			builder.append(urlEncode(keyValuePair.getValue()));
		}
		return builder.toString();
	}

	public static String urlEncode(String text) {
		try {
			// A null text is encoded as an empty string.
			text = URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// Rewrites URLEncoder's form-style output: '+' becomes %20, '*' becomes %2A, and %7E turns
		// back into '~'. For example, "a b*~" encodes to "a+b*%7E" and leaves here as "a%20b%2A~".
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '*') {
				builder.append("%2A");
			} else if (ch == '+') {
				builder.append("%20");
			} else if (ch == '%' && i + 2 < text.length()
					&& text.charAt(i + 1) == '7' && text.charAt(i + 2) == 'E') {
				builder.append('~');
				i += 2;
			} else {
				builder.append(ch);
			}
		}
		return builder.toString();
	}

}
