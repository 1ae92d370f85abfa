/*
 * Callbacks an executor invokes while running a request; each boolean-returning call can abort it
 * by returning false.
 */
package com.solsabex.framework.network;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * HTTP 请求过程的回调，返回 false 时中止请求
 */
public interface HttpListener {

    boolean onStart(String fileName);

    /**
     * Called before the body is read; Downloader records the total here and aborts when cancelled.
     */
    boolean onReady(long offset, long total);

    boolean onReceive(byte[] buff, int offest, int size);

    boolean onCompleted();

    void onFinish(int status);

    boolean onRelease();

    boolean onUploadFile(InputStream is, OutputStream os, int cacheSize,
                         String fileName, String fileContentType, long index, boolean isfinish,
                         boolean isTooLarge);
}
