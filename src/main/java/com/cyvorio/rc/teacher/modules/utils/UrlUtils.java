/*
 * Splits a URL's query into a key-to-value map without URL-decoding it, and never returns null.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析链接
 */
public class UrlUtils {

    private static final String tag = "UrlUtils";

    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        // Only the text between the first and second ? is read, and a # fragment stays in the last
        // entry. For example, a?x=1&y=2=3&&z#top gives x=1, y=2=3 and the key z#top with an empty
        // value. Empty entries are skipped, and a repeated key keeps its last value.
        String query = extractQuery(url);
        if (query != null) {
            String[] entries = query.split("[&]");
            for (String entry : entries) {
                String[] keyValue = entry.split("[=]", 2);
                if (keyValue.length > 1)
                    params.put(keyValue[0], keyValue[1]);
                else if (!"".equals(keyValue[0]))
                    params.put(keyValue[0], "");
            }
        }

        return params;
    }

    private static String extractQuery(String url) {
        url = url.trim();
        String queryStr = null;
        String[] parts = url.split("[?]");
        if (url.length() > 1 && parts.length > 1
                && parts[1] != null) {
            queryStr = parts[1];

        }
        return queryStr;
    }
}
