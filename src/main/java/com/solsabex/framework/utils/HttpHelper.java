/*
 * Copies an HTTP response body into a file while reporting through an optional ProgressListener.
 * Only a 2xx answer leads to creating missing parent folders and copying the body in 8 KB chunks,
 * with the progress hooks fired after each chunk. Streams and connection are closed in finally
 * before the file is removed on failure, and the finish hooks then receive the result; exceptions
 * are printed, not thrown.
 */
package com.solsabex.framework.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载文件, 在调用线程中执行
 */
public class HttpHelper {

    /**
     * 下载进度回调, 按需覆盖
     */
    public static abstract class ProgressListener {
        /**
         * Each hook is a no-op; download calls onStart once per 2xx response, the four progress
         * hooks in declared order after every chunk, and both finish hooks at the end.
         */
        public void onStart(long total) {
        }

        public void onProgress(long current, long total) {
        }

        public void a(long current, long total) {
        }

        public void onAdvance(long current) {
        }

        public void a(long current) {
        }

        public void onFinish(boolean success) {
        }

        public void onComplete(boolean success) {
        }
    }

    /**
     * 下载url到path, 成功返回true; 失败时删除不完整的文件
     */
    public static boolean download(String url, String path, ProgressListener listener) {
        boolean success = false;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        File file = new File(path);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Integer division accepts the whole 2xx range: 200 or 206 give 2, while 304 gives 3
            // and leaves success false.
            if (connection.getResponseCode() / 100 == 2) {
                // Is -1 when the server sends no length, so listeners must handle total = -1.
                long total = connection.getContentLength();
                if (listener != null) {
                    listener.onStart(total);
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long current = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    current += count;
                    if (listener != null) {
                        listener.onProgress(current, total);
                        listener.a(current, total);
                        listener.onAdvance(current);
                        listener.a(current);
                    }
                }
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // ignore
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Also runs for non-2xx answers, so a file already at path is removed even though nothing
        // was written to it.
        if (!success) {
            file.delete();
        }
        if (listener != null) {
            listener.onFinish(success);
            listener.onComplete(success);
        }
        return success;
    }
}
