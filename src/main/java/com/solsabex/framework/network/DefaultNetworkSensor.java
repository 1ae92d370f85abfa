/*
 * Supplies network availability from the system connectivity service and rewrites request
 * addresses. When the framework.base_url system property is set, the scheme, host and port of each
 * absolute address are replaced by it, keeping the path with duplicate slashes collapsed and the
 * query. Every request uses the default proxy setting.
 */
package com.solsabex.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;

/**
 * 默认网络状态。系统属性 framework.base_url（如 http://127.0.0.1:8080）
 * 把每个请求的协议与主机换成它，使应用指向本机的服务。基址以 / 结尾，路径里相连的 / 合为一个。
 */
public class DefaultNetworkSensor implements NetworkSensor {

    public static final String BASE_URL_PROPERTY = "framework.base_url";

    @Override
    public boolean isNetworkAvailable() {
        Context context = BaseApp.getAppContext();
        // With no application context, the network is reported as unavailable.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public String buildRequestUrl(boolean isGet, String url, HttpExecutor.HttpRequestParams params) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        // No property, or a null address, leaves the address unchanged.
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        // Addresses without a scheme are not rewritten.
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        int end = url.indexOf('?', scheme + 3) < 0 ? url.length() : url.indexOf('?', scheme + 3);
        if (path < 0 || path > end) {
            path = end;
        }
        String tail = url.substring(path, end).replaceAll("/{2,}", "/");
        if (base.endsWith("/") && tail.startsWith("/")) {
            tail = tail.substring(1);
        }
        return base + tail + url.substring(end);
    }

    @Override
    public HttpExecutor.ProxyHost getProxyHost(String url, boolean isGet) {
        // Always the shared default with no host and port 0.
        return HttpExecutor.DEFAULT_PROXY_HOST;
    }
}
