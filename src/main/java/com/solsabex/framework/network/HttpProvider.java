/*
 * Front door for HTTP requests: each method fills an HttpRequestParams and calls execute, which
 * fills in the default timeout, lets the current NetworkSensor rewrite the address, and asks the
 * sensor for a proxy for that rewritten address before passing all of it to the configured
 * executor.
 */
package com.solsabex.framework.network;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.config.FrameworkConfig;

import java.util.List;

/**
 * 发起 HTTP 请求：地址经 NetworkSensor 处理后交给 FrameworkConfig 的 HttpExecutor
 */
public class HttpProvider {

    /**
     * A timeout of 0 or less means the configured default.
     */
    public HttpResult doGet(String url, int timeout, HttpListener listener) {
        HttpExecutor.HttpRequestParams params = new HttpExecutor.HttpRequestParams();
        params.timeout = timeout;
        return execute(true, url, params, listener);
    }

    public HttpResult doPost(String url, String bodyContent, List<KeyValuePair> bodyParams,
                             int timeout, HttpListener listener) {
        HttpExecutor.HttpRequestParams params = new HttpExecutor.HttpRequestParams();
        params.timeout = timeout;
        params.bodyContent = bodyContent;
        params.bodyParams = bodyParams;
        return execute(false, url, params, listener);
    }

    public HttpResult doPost(String url, HttpExecutor.OutputStreamHandler handler,
                             HttpListener listener, KeyValuePair... headers) {
        HttpExecutor.HttpRequestParams params = new HttpExecutor.HttpRequestParams();
        params.streamHandler = handler;
        // Timeout is left at 0 here, so execute applies the default.
        params.headers = headers;
        return execute(false, url, params, listener);
    }

    public HttpResult execute(boolean isGet, String url, HttpExecutor.HttpRequestParams params,
                              HttpListener listener) {
        // The caller's params object is modified in place.
        if (params.timeout <= 0) {
            params.timeout = FrameworkConfig.getInstance().getTimeout();
        }
        NetworkSensor sensor = NetworkProvider.getInstance().getNetworkSensor();
        // Rewritten first, so the proxy lookup below sees the address actually requested.
        String requestUrl = sensor.buildRequestUrl(isGet, url, params);
        return FrameworkConfig.getInstance().getHttpExecutor().execute(isGet, requestUrl, params,
                sensor.getProxyHost(requestUrl, isGet), listener);
    }
}
