/*
 * Runs uploads one at a time on a background thread. upload reports the start and queues the task;
 * the subclass's doUpload fetches credentials and calls postFile, and its result or
 * UploadException is posted to the main thread as success or failure. postFile streams a multipart
 * body and posts progress after each chunk.
 */
package com.cyvorio.base.service.upload;

import android.os.Handler;
import android.os.Looper;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.DataHttpListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传服务的公共部分：后台线程逐个上传，事件回到主线程；文件以 multipart 表单 POST
 */
abstract class BaseUploadService implements UploadService {

    /**
     * Error codes handed to listeners: a missing file, no upload credentials, or a failed or
     * unreadable upload response.
     */
    static final int ERROR_FILE = 1;
    static final int ERROR_AUTH = 2;
    static final int ERROR_NETWORK = 3;

    /**
     * A single thread, so tasks run in the order upload was called; it is not final because
     * release replaces it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized because cancel runs on the caller's thread while the worker thread removes ids.
     */
    private final Set<Integer> canceled = Collections.synchronizedSet(new HashSet<Integer>());

    /** 在后台线程上传，返回上传后的地址 */
    protected abstract String doUpload(UploadTask task, UploadListener listener) throws UploadException;

    static class UploadException extends Exception {
        final int code;

        UploadException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    @Override
    public void upload(final UploadTask task, final UploadListener listener) {
        // 开始在调用方的线程上报, 先于后台线程发出的进度 (调用方常在开始时才建进度框)
        if (listener != null) {
            listener.a(task);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // remove both tests for the mark and clears it, so a later task with the same id
                // is not skipped; a cancel after the task has started has no effect.
                if (canceled.remove(task.getId())) {
                    return;
                }
                try {
                    final String url = doUpload(task, listener);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.a(task, url);
                            }
                        }
                    });
                } catch (final UploadException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.a(task, e.code, e.getMessage(), task.path);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void cancel(int taskId) {
        canceled.add(taskId);
    }

    @Override
    public void release() {
        // shutdownNow attempts to interrupt the running upload and drops queued ones; the new
        // executor keeps upload usable afterwards.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void releaseAll() {
        release();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** 以 multipart 表单 POST 文件（字段 file）与 fields，返回应答 */
    protected String postFile(String url, final UploadTask task, final UploadListener listener,
                              final KeyValuePair... fields) throws UploadException {
        // A null path fails the isFile check with ERROR_FILE, just as a missing file does.
        final File file = new File(task.path == null ? "" : task.path);
        if (!file.isFile()) {
            throw new UploadException(ERROR_FILE, "file not found: " + task.path);
        }
        final String boundary = "----upload" + task.getId();
        StringBuilder head = new StringBuilder();
        // Each extra field becomes its own form part ahead of the file part, which is named file
        // and sent as application/octet-stream.
        for (KeyValuePair field : fields) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                    .append(field.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName())
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        final byte[] headBytes = head.toString().getBytes(Charset.forName("UTF-8"));
        final byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(Charset.forName("UTF-8"));
        // The body is streamed rather than built in memory; getLength must equal the bytes writeTo
        // sends, head plus file length plus tail.
        HttpResult result = new HttpProvider().doPost(url, new HttpExecutor.OutputStreamHandler() {
            @Override
            public void writeTo(OutputStream stream) throws IOException {
                stream.write(headBytes);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long sent = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        stream.write(buffer, 0, read);
                        sent += read;
                        // Progress is posted after each read of up to 8192 bytes: a 20000-byte
                        // file reports 0.4096, then 0.8192, then 1.0. An empty file reads nothing,
                        // so no progress is posted and no division happens.
                        final double progress = (double) sent / file.length();
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.a(task, progress);
                                }
                            });
                        }
                    }
                } finally {
                    in.close();
                }
                stream.write(tailBytes);
            }

            @Override
            public long getLength() {
                return headBytes.length + file.length() + tailBytes.length;
            }
        }, new DataHttpListener(), new KeyValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));
        // A failed request or a null result both become ERROR_NETWORK, with the HTTP status code
        // in the message.
        if (!result.isSuccess() || result.getResult() == null) {
            throw new UploadException(ERROR_NETWORK, "upload failed: " + result.statusCode);
        }
        return result.getResult();
    }
}
