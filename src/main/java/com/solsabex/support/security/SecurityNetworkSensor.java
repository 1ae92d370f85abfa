/*
 * Signs outgoing requests: the parent builds the URL, then appendSignature encodes the GET query
 * or the POST body with Security.encode and appends the result as a sig parameter; proxy lookups
 * always use the default host.
 */
package com.solsabex.support.security;

import android.content.Context;
import android.text.TextUtils;

import com.solsabex.framework.network.DefaultNetworkSensor;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.utils.HttpUtils;
import com.solsabex.framework.utils.BaseApp;

public class SecurityNetworkSensor extends DefaultNetworkSensor {

    @Override
    public String buildRequestUrl(boolean isGet, String url, HttpExecutor.HttpRequestParams httpRequestParams) {
        return appendSignature(isGet,
                super.buildRequestUrl(isGet, url, httpRequestParams), httpRequestParams);
    }

    /**
     * POST prefers raw body text over form params. Empty signable text, or a URL that already
     * contains "sig=", leaves the URL unchanged, so signing twice adds nothing.
     */
    public String appendSignature(boolean isGet, String url, HttpExecutor.HttpRequestParams httpRequestParams) {
        String query = "";
        if (isGet) {
            query = getQuery(url);
        } else if (!TextUtils.isEmpty(httpRequestParams.bodyContent)) {
            query = httpRequestParams.bodyContent;
        } else if (httpRequestParams.bodyParams != null) {
            query = HttpUtils.buildQueryString(httpRequestParams.bodyParams);
        }

        if (!TextUtils.isEmpty(query) && !url.contains("sig=")) {
            Context appContext = BaseApp.getAppContext();
            query = Security.encode(appContext, query);
            if (!TextUtils.isEmpty(getQuery(url))) {
                url += ("&sig=" + query);
            } else {
                url += "?sig=" + query;
            }
        }
        return url;
    }

    @Override
    public HttpExecutor.ProxyHost getProxyHost(String url, boolean isGet) {
        return HttpExecutor.DEFAULT_PROXY_HOST;
    }

    /**
     * Returns everything after the first '?', or an empty string if there is none; a null url
     * throws inside the try and also yields an empty string.
     */
    private String getQuery(String url) {
        String query = "";
        try {
            if (url.contains("?")) {
                query = url.substring(url.indexOf("?") + 1);
            }
        } catch (Throwable ignored) {
            // a malformed url yields an empty query
        }
        return query;
    }
}
