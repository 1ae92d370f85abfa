/*
 * Shares one lazily created HTTP proxy cache server for video URLs and uses it to turn a URL into
 * a playable address, cached when possible.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.cyvorio.rc.teacher.App;

public class VideoCacheUtil {


    private static HttpProxyCacheServer proxyServer;

    public static HttpProxyCacheServer getProxyServer(){
        // Created on first use with the application context and reused on every later call.
        proxyServer = proxyServer==null?new HttpProxyCacheServer(App.getAppContext()):proxyServer;
        return proxyServer;
    }

    public static String getCachedUrl(String url){
        if(getProxyServer() !=null){
            return getProxyServer().getProxyUrl(url);
        }
        return null;
    }

    public static boolean isCached(String url){
        String proxyUrl = getCachedUrl(url);
        if(!TextUtils.isEmpty(proxyUrl) && proxyUrl.contains("file://")){
            return true;
        }
        return false;
    }
}
