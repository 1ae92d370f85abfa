/*
 * Downloads several files one after another with one combined progress value. Each MultiFile gets
 * a GET whose FileHttpListener subclass clears the target file, counts bytes and reports progress.
 * The HttpResult and the written file's size are then checked, and the first failure calls onError
 * and stops the loop. The progress field holds the summed weights of finished files.
 */
package com.solsabex.framework.network.utils;

import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.FileHttpListener;

import java.io.File;

/**
 * 多文件下载
 */
public class MultiFileDownloadHelper {

    public static class MultiFile {
        public MultiFile(String url, String path, float weight) {
            this.url = url;
            this.path = path;
            this.weight = weight;
        }

        public String url;
        public String path;
        public float weight;
    }

    public interface MultiHttpListener {
        void onProgress(float percent);

        void onFileDone(String url);

        void onError();
    }

    private float progress = 0f;

    public boolean download(MultiHttpListener listener, MultiFile... files) {
        if (files == null) {
            return false;
        }

        // Reset on each call. A null array returns false, and an empty one returns true.
        progress = 0;
        HttpProvider provider = new HttpProvider();

        for (int i = 0; i < files.length; ++i) {
            final MultiFile file = files[i];
            final MultiHttpListener mListener = listener;
            HttpResult ret = provider.doGet(file.url, 10, new FileHttpListener(file.path) {
                private long downloaded = 0;
                // Starts at 1, so the division below cannot be by zero before onReady supplies the
                // real total.
                private long total = 1;

                @Override
                public boolean onStart(String filename) {
                    File local = getFile();
                    if (local.exists()) {
                        local.delete();
                    }

                    return super.onStart(filename);
                }

                @Override
                public boolean onReady(long offset, long total) {
                    this.total = total;
                    return super.onReady(offset, total);
                }

                @Override
                public boolean onReceive(byte[] buff, int offest, int size) {
                    downloaded += size;

                    if (mListener != null) {
                        // For example, with weights 0.3 and 0.7, progress is 0.3 after the first
                        // file; at 500 of 1000 bytes of the second file this gives 0.3 + 500 * 0.7
                        // / 1000 = 0.65.
                        float pg = progress + (0f + downloaded) * file.weight / total;
                        mListener.onProgress(pg);
                    }

                    return super.onReceive(buff, offest, size);
                }

                @Override
                public boolean onCompleted() {
                    // Runs on each onCompleted call, including the one that
                    // FileHttpListener.onFinish makes.
                    progress += file.weight;
                    return super.onCompleted();
                }
            });

            if (ret == null || !ret.isSuccess() || ret.contentLength <= 0) {
                if (mListener != null)
                    mListener.onError();
                return false;
            }

            File local = new File(file.path);
            // The file must be exactly contentLength bytes long to count as done; files finished
            // before a failure remain on disk.
            if (local.length() == ret.contentLength) {
                if (mListener != null)
                    mListener.onFileDone(file.url);
            } else {
                if (mListener != null)
                    mListener.onError();
                return false;
            }
        }

        return true;
    }
}
