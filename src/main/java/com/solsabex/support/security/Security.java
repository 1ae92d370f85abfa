/*
 * The package name is appended after the query with no separator: md5(query + packageName).
 */
package com.solsabex.support.security;

import android.content.Context;

import com.solsabex.framework.security.MD5Util;

/**
 * 请求签名: 对请求参数串和应用包名取MD5
 */
public class Security {

    public static String encode(Context context, String query) {
        return MD5Util.md5(query + context.getPackageName());
    }
}
