/*
 * Uploads one file as a multipart/form-data POST body and returns the server's reply. upload hands
 * HttpProvider.doPost a stream handler that writes a boundary header, the file bytes and a closing
 * boundary. It also passes a DataHttpListener subclass that forwards start, finish and completion
 * to the caller's UploadListener. A missing or empty file, or a failed request, yields null.
 */
package com.solsabex.framework.network.utils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.DataHttpListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SimpleFileUploader {

    public interface UploadListener {
        void onStart();
        void onFinish(int httpCode);
        void onProgress(long upload, long total);
        void onComplete();
    }

    /**
     * Must match the boundary named in the Content-Type header below and the one used in writeTo
     * and getLength.
     */
    private final static String BOUNDARY = "---------7d4a6d158c9";

    public String upload(String postUrl, final File file, final UploadListener listener) {
        if (!file.exists()) {
            return null;
        }

        final HttpProvider httpProvider = new HttpProvider();

        // The file's length; progress counts against it. The declared body length adds the
        // boundary header and trailer, see getLength().
        final long length = file.length();
        if (length <= 0) {
            return null;
        }

        HttpResult result = httpProvider.doPost(postUrl, new HttpExecutor.OutputStreamHandler() {
            @Override
            public void writeTo(OutputStream stream) throws IOException {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    long upload = 0;
                    // Closing delimiter; the leading CRLF ends the file part before the final
                    // boundary marker.
                    byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

                    StringBuilder sb = new StringBuilder();
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Type:application/octet-stream").append("\r\n\r\n");
                    stream.write(sb.toString().getBytes());

                    // Reads up to 1024 bytes at a time and reports cumulative bytes against the
                    // file length. A 2500-byte file read in full blocks reports 1024, 2048 and
                    // 2500 out of 2500.
                    while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
                        stream.write(buffer, 0, read);

                        upload += read;

                        if (null != listener) {
                            listener.onProgress(upload, length);
                        }
                    }

                    stream.write(endData);
                    stream.flush();

                } finally {
                    // The file is closed even when writing to the request stream throws.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }

            }

            @Override
            public long getLength() {
                // Counts the same header and trailer that writeTo sends, so the declared length
                // equals the body. The header is 65 bytes and the trailer 28, so a 2048-byte file
                // declares 2141.
                return length + ("--" + BOUNDARY + "\r\n" + "Content-Type:application/octet-stream" + "\r\n\r\n"
                        + "\r\n--" + BOUNDARY + "--\r\n").getBytes().length;
            }

        }, new DataHttpListener() {

            @Override
            public boolean onStart(String fileName) {
                if (null != listener) {
                    listener.onStart();
                }
                return super.onStart(fileName);
            }

            @Override
            public void onFinish(int status) {
                // The parent closes its buffer first, and then the caller sees the HTTP status.
                super.onFinish(status);

                if (null != listener) {
                    listener.onFinish(status);
                }
            }

            @Override
            public boolean onRelease() {
                // The caller's onComplete runs after the parent's release, whatever its result.
                boolean result = super.onRelease();
                if (null != listener) {
                    listener.onComplete();
                }
                return result;
            }
        },
                new KeyValuePair("connection", "Keep-Alive"),
                new KeyValuePair("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)"),
                new KeyValuePair("connection", "Keep-Alive"),
                new KeyValuePair("Charsert", "UTF-8"),
                new KeyValuePair("Content-Type", "multipart/form-data; boundary=" + BOUNDARY));

        if (result != null && result.isSuccess()) {
            return result.getResult();
        }

        return null;
    }
}
