/*
 * Wraps DefaultHttpClient so it can only be built through newInstance, which passes the given
 * HttpParams straight to the superclass constructor.
 */
package com.solsabex.framework.network.executor;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * 以给定参数创建的 HttpClient
 */
public class SSLHttpClient extends DefaultHttpClient {

    private SSLHttpClient(HttpParams params) {
        super(params);
    }

    public static DefaultHttpClient newInstance(HttpParams params) {
        return new SSLHttpClient(params);
    }
}
