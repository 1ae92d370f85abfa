/*
 * Performs one GET or POST over HttpURLConnection and streams the response to an HttpListener,
 * filling an HttpResult that is returned even when an Exception occurs. execute sets up the
 * connection, with an optional HTTP proxy and a TLS context for HTTPS, then applies timeouts,
 * method and headers. The listener can stop the request at onStart, onReady or any onReceive by
 * returning false. writeBody sends the POST body and encode prepares the URL. Every exit,
 * including early returns and exceptions, ends in onFinish, onRelease and disconnect.
 */
package com.solsabex.framework.network.executor;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpListener;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.DataHttpListener;
import com.solsabex.framework.network.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 基于 HttpURLConnection 的执行器
 */
public class UrlConnectionHttpExecutor implements HttpExecutor {

    @Override
    public HttpResult execute(boolean isGet, String url, HttpRequestParams params, ProxyHost proxyHost,
                              HttpListener listener) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            URL target = new URL(encode(url));
            // A proxy is used only when both the ProxyHost and its host are non-null.
            if (proxyHost != null && proxyHost.host != null) {
                conn = (HttpURLConnection) target.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost.host, proxyHost.port)));
            } else {
                conn = (HttpURLConnection) target.openConnection();
            }
            // HTTPS connections get a new TLS SSLContext built around the trust manager from
            // FrameworkConfig.
            if (conn instanceof HttpsURLConnection) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{FrameworkConfig.getInstance().getTrustManager()}, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            }
            // timeout is in seconds and becomes milliseconds for both connect and read, e.g. 15
            // gives 15000; 0 means no timeout for HttpURLConnection.
            conn.setConnectTimeout(params.timeout * 1000);
            conn.setReadTimeout(params.timeout * 1000);
            conn.setRequestMethod(isGet ? "GET" : "POST");
            // Headers are set before writeBody, so a caller-supplied Content-Type is already
            // visible there.
            if (params.headers != null) {
                for (KeyValuePair header : params.headers) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Returning false from onStart ends the request before any traffic; the finally block
            // still notifies and disconnects.
            if (listener != null && !listener.onStart(null)) {
                return result;
            }
            // The body must be written before getResponseCode, which sends the request.
            if (!isGet) {
                writeBody(conn, params);
            }
            result.statusCode = conn.getResponseCode();
            result.contentLength = conn.getContentLength();
            // Status 400 and above is read from the error stream, which can be null, and then the
            // read loop is skipped.
            InputStream in = result.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (listener != null && !listener.onReady(0, result.contentLength)) {
                return result;
            }
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // The buffer is reused for every chunk, so a listener must copy the bytes it
                    // keeps; returning false stops reading, and the inner finally still closes the
                    // stream.
                    while ((read = in.read(buffer)) != -1) {
                        if (listener != null && !listener.onReceive(buffer, 0, read)) {
                            return result;
                        }
                    }
                } finally {
                    in.close();
                }
            }
            // Without a listener the request counts as completed once the body is drained;
            // otherwise onCompleted decides.
            result.completed = listener == null || listener.onCompleted();
            if (listener instanceof DataHttpListener && ((DataHttpListener) listener).getData() != null) {
                result.result = new String(((DataHttpListener) listener).getData(), "UTF-8");
            }
        } catch (Exception e) {
            // Any exception, from URL parsing, TLS setup or IO, marks the result as not completed;
            // statusCode keeps whatever was set before the failure.
            result.completed = false;
        } finally {
            if (listener != null) {
                listener.onFinish(result.statusCode);
                listener.onRelease();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /** 像手机的HTTP栈一样, 把URL里放不下的字符(控制符、空格、非ASCII等)按UTF-8编成%XX; 已编好的%XX与URL的结构不动 */
    private static String encode(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            // Bytes are signed, so every non-ASCII UTF-8 byte is negative and falls under b <= '
            // '; b & 0xff restores its unsigned value, e.g. é becomes %C3%A9 and a space becomes
            // %20. '%' is not in the set, so existing escapes pass through.
            sb.append(b <= ' ' || b == 0x7f || "\"<>\\^`{|}".indexOf(b) >= 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        return sb.toString();
    }

    /**
     * A stream handler writes directly; otherwise non-empty bodyContent is sent as UTF-8, and
     * failing that bodyParams are form-encoded.
     */
    private void writeBody(HttpURLConnection conn, HttpRequestParams params) throws IOException {
        byte[] body = null;
        if (params.streamHandler == null) {
            if (params.bodyContent != null && params.bodyContent.length() > 0) {
                body = params.bodyContent.getBytes("UTF-8");
                // For string bodies a Content-Type from params.headers wins; the JSON type is only
                // a default.
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                }
            } else {
                body = HttpUtils.buildQueryString(params.bodyParams).getBytes("UTF-8");
                // Form bodies override any Content-Type the caller set.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
        }
        // setDoOutput must come before getOutputStream, which otherwise refuses to open an output
        // stream.
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            if (body != null) {
                out.write(body);
            } else {
                // Reached only with a non-null streamHandler, because each branch with a null
                // handler builds a byte array.
                params.streamHandler.writeTo(out);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
