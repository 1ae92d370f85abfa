/*
 * Lazily creates one shared HttpProxyCacheServer on the application context and uses it to map
 * remote video URLs to playable proxy or cached-file URLs.
 */
package com.cyvorio.rc.commons.video;

import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.solsabex.framework.utils.BaseApp;

/**
 * 视频播放视频缓存的代理服务器
 */

public class VideoCacheUtil {

    private static HttpProxyCacheServer proxyServer;


    public static HttpProxyCacheServer getProxy() {
        proxyServer = proxyServer == null ? new HttpProxyCacheServer(BaseApp.getAppContext()) : proxyServer;
        return proxyServer;
    }

    public static String getProxyUrl(String url) {
        HttpProxyCacheServer httpProxyCacheServer = getProxy();
        if (httpProxyCacheServer != null) {
            return httpProxyCacheServer.getProxyUrl(url);
        }
        return null;
    }

    /**
     * 判断是否本地缓存
     */
    public static boolean isCached(String url) {
        String proxyUrl = getProxyUrl(url);
        return !TextUtils.isEmpty(proxyUrl) && proxyUrl.contains("file://");
    }
}
