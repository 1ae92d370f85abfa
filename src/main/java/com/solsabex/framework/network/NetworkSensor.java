/*
 * Reports network availability and chooses the final address and proxy for each request.
 */
package com.solsabex.framework.network;

/**
 * 网络状态与请求地址
 */
public interface NetworkSensor {

    boolean isNetworkAvailable();

    String buildRequestUrl(boolean isGet, String url, HttpExecutor.HttpRequestParams params);

    HttpExecutor.ProxyHost getProxyHost(String url, boolean isGet);
}
