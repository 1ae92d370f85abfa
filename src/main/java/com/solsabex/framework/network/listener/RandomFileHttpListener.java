/*
 * Writes a response body into a file at a given position, so a download can continue from an
 * offset. onStart opens the file for reading and writing without truncating it, onReady moves the
 * write position to the offset, onReceive writes each chunk there, and onRelease closes the file.
 * An onReady before onStart does nothing, because no file is open yet.
 */
package com.solsabex.framework.network.listener;

import android.text.TextUtils;

import com.solsabex.framework.network.HttpListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomFileHttpListener implements HttpListener {

    private File file = null;
    private RandomAccessFile accessFile;

    public RandomFileHttpListener(String path) {
        if (TextUtils.isEmpty(path))
            return;

        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists())
            file.getParentFile().mkdirs();

        this.file = file;
    }

    @Override
    public boolean onReady(long offset, long total) {

        if (accessFile != null) {
            try {
                accessFile.seek(offset);
                // Only a transfer starting at zero presizes the file to the total. For example,
                // offset 0 with total 5000 sets the length to 5000 and writes from byte 0, while
                // offset 2000 keeps the current length and continues at byte 2000.
                if (offset == 0) {
                    accessFile.setLength(total);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean onReceive(byte[] buff, int offest, int size) {
        if (accessFile != null) {
            try {
                accessFile.write(buff, offest, size);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCompleted() {
        return true;
    }

    @Override
    public void onFinish(int status) {
        onCompleted();
    }

    @Override
    public boolean onStart(String fileName) {
        try {
            // Mode "rw" creates the file if it is absent and keeps existing bytes, which the
            // offset seek depends on.
            accessFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean onRelease() {
        try {
            if (accessFile != null)
                accessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean onUploadFile(InputStream is, OutputStream os, int cacheSize,
            String fileName, String fileContentType, long index, boolean isfinish,
            boolean isTooLarge) {
        return false;
    }

}
