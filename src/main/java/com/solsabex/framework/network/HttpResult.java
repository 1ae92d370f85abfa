/*
 * Outcome of one request: status code, length, completion flag and any text reply.
 */
package com.solsabex.framework.network;

/**
 * 一次 HTTP 请求的结果
 */
public class HttpResult {
    /** HTTP 状态码，连接失败时为 -1 */
    public int statusCode = -1;
    public long contentLength;
    /** 请求完成且监听器没有中止 */
    public boolean completed;
    /** DataHttpListener 收到的应答 */
    public String result;

    /**
     * Both conditions are needed: status 204 with completed true succeeds, while 200 after a
     * listener abort or a 304 does not.
     */
    public boolean isSuccess() {
        return completed && statusCode >= 200 && statusCode < 300;
    }

    public String getResult() {
        return result;
    }
}
