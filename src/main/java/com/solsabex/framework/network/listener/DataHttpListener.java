/*
 * Collects a response body in memory. onReady starts a fresh buffer, onReceive appends each chunk,
 * onCompleted copies the bytes into the array that getData() returns, and onFinish closes and
 * drops the buffer. The callbacks rely on that order, and data outlives onFinish, so it can be
 * read after the request ends.
 */
package com.solsabex.framework.network.listener;

import com.solsabex.framework.network.HttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 可用于获取一般部队远程返回数据信息
 */
public class DataHttpListener implements HttpListener {
    /**
     * Null before the first onReady and after onFinish; chunks received while it is null are
     * dropped.
     */
    private ByteArrayOutputStream buffer;
    private byte[] data;

    /**
     * 获取返回的数据信息
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public boolean onReady(long offset, long total) {
        // Replaces any earlier buffer and ignores offset, so each onReady starts collection from
        // zero bytes.
        buffer = new ByteArrayOutputStream();
        return true;
    }

    @Override
    public boolean onReceive(byte[] buff, int offest, int size) {
        if (buffer != null) {
            buffer.write(buff, offest, size);
        }
        return true;
    }

    @Override
    public boolean onCompleted() {
        if (buffer != null) {
            data = buffer.toByteArray();
        }
        return true;
    }

    @Override
    public void onFinish(int status) {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            buffer = null;
        }
    }

    @Override
    public boolean onStart(String boundary) {
        return true;
    }

    @Override
    public boolean onRelease() {
        return true;
    }

    @Override
    public boolean onUploadFile(InputStream is, OutputStream os, int cacheSize,
                     String fileName, String fileContentType, long index, boolean isfinish,
                     boolean isTooLarge) {
        return false;
    }
}
