/*
 * Contract for performing one HTTP request with given parameters, proxy and listener, returning an
 * HttpResult. The request parameters, proxy value and body-writer callback are nested here so
 * callers and executors share them.
 */
package com.solsabex.framework.network;

import com.solsabex.framework.bean.KeyValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * HTTP 执行器
 */
public interface HttpExecutor {

    /**
     * Null host with port 0 is the value DefaultNetworkSensor returns for every request.
     */
    ProxyHost DEFAULT_PROXY_HOST = new ProxyHost(null, 0);

    class ProxyHost {
        public final String host;
        public final int port;

        public ProxyHost(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    interface OutputStreamHandler {
        void writeTo(OutputStream stream) throws IOException;

        /**
         * Body length the executor can use before calling writeTo.
         */
        long getLength();
    }

    /** 请求参数：bodyContent 优先于 bodyParams，streamHandler 自行写出请求体 */
    class HttpRequestParams {
        public String bodyContent;
        public List<KeyValuePair> bodyParams;
        public OutputStreamHandler streamHandler;
        public KeyValuePair[] headers;
        /**
         * A value of 0 or less is replaced by the configured default in HttpProvider.execute.
         */
        public int timeout;
    }

    HttpResult execute(boolean isGet, String url, HttpRequestParams params, ProxyHost proxyHost,
                       HttpListener listener);
}
