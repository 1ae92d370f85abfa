/*
 * Sends an image message in two stages. The local file, compressed first on a background task when
 * the message asks for it, is uploaded through the inherited uploader. Only after the upload
 * returns a URL is the EMMessage sent through the Hyphenate chat manager. The observer sees the
 * message at CREATE status before any work starts, then progress, then a sent or failed dispatch.
 * compressedPath links the compression task, the upload and the cleanup; the compressed copy is
 * deleted after the IM send succeeds or fails, or after a failed upload.
 */
package com.cyvorio.im.sender;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.utils.ViewUtils;

import java.io.File;

public class IMImageMessageSender extends IMSender<IMImageMessage> {
    private String compressedPath;

    public IMImageMessageSender(IMImageMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    @Override
    public void send() {
        message.setStatus(EMMessage.Status.CREATE);
        int[] size = ViewUtils.getImageSize(message.getImagePath());
        // Before the upload, the image_url attribute holds only the size query; for example, an
        // 800×600 image gives "?&imWidth=800&imHeight=600". onUploadSuccess later replaces it with
        // the URL plus the same query.
        String param = "?&imWidth=" + size[0] + "&imHeight=" + size[1];
        message.getEMMessage().setAttribute("image_url", param);
        observer.dispatchMessageReceived(message);
        // Compression goes through CompressImgTask, whose result handler calls uploadImage;
        // otherwise the original file is uploaded at once.
        if (message.isNeedCompress()) {
            new CompressImgTask().execute();
        } else {
            uploadImage();
        }
    }

    private void uploadImage() {

        // The path follows the same flag as send, and compressedPath is only set once compression
        // has succeeded.
        uploader().upload(new UploadTask(1, message.isNeedCompress() ? compressedPath : message.getImagePath()), new UploadListener() {
            int index = 0;

            @Override
            public void onUploadProgress(UploadTask task, double progress) {
                int p = (int) (progress * 100);
                // 进度变化超过8%才回调
                if (p - index > 8) {
                    message.setProgress(p);
                    index = p;
                    observer.dispatchMessageProgress(message, p);
                }
            }

            @Override
            public void onUploadStarted(UploadTask task) {
            }

            @Override
            public void onUploadSuccess(UploadTask task, String url) {
                // The size is read from the original image, not the compressed copy.
                int[] size = ViewUtils.getImageSize(message.getImagePath());
                String param = "?&imWidth=" + size[0] + "&imHeight=" + size[1];
                message.getEMMessage().setAttribute("image_url", url + param);
                // The status callback is attached before sendMessage so that the IM result reaches
                // this listener.
                message.getEMMessage().setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // The compressed copy is deleted once the IM send finishes.
                        if (message.isNeedCompress()) {
                            File file = new File(compressedPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        message.setStatus(EMMessage.Status.SUCCESS);
                        observer.dispatchMessageSent(message);
                    }

                    @Override
                    public void onError(int i, String s) {
                        deleteCompressedFile();
                        message.setStatus(EMMessage.Status.FAIL);
                        observer.dispatchMessageFailed(message, s);
                    }

                    @Override
                    public void onProgress(int i, String s) {
                        // Any IM-side progress is shown as a fixed 99, so the value stays below
                        // 100 until onSuccess reports the send.
                        message.setProgress(99);
                        observer.dispatchMessageProgress(message, 99);
                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message.getEMMessage());
            }

            @Override
            public void onRetry(UploadTask task, int statusCode, String errorCode, String errorMsg) {

            }

            @Override
            public void onUploadError(UploadTask task, int statusCode, String errorCode, String errorMsg) {
                deleteCompressedFile();
                message.setStatus(EMMessage.Status.FAIL);
                // An upload failure reports a fixed message string instead of the upload error
                // details.
                observer.dispatchMessageFailed(message, "图片上传七牛云失败");
            }
        });
    }

    /**
     * Removes the compressed copy only when compression was requested; the original image is not
     * touched here.
     */
    private void deleteCompressedFile() {
        if (message.isNeedCompress()) {
            File file = new File(compressedPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Untyped AsyncTask: compression runs in doInBackground off the main thread, and onPostExecute
     * passes the resulting path to onCompressed on the main thread.
     */
    private class CompressImgTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return compressImage(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCompressed((String) result);
        }

        /**
         * Returns null without compressing when the image path is empty; otherwise it returns
         * whatever path ViewUtils.compressImage produces with the arguments 1000 and 1000.
         */
        protected String compressImage(Object... params) {
            String newImage = null;
            if (!TextUtils.isEmpty(message.getImagePath())) {
                newImage = ViewUtils.compressImage(message.getImagePath(), 1000, 1000);
            }
            return newImage;
        }

        protected void onCompressed(String newFile) {
            // A null or empty result counts as a compression failure, so no upload is started and
            // the message is marked FAIL.
            if (!TextUtils.isEmpty(newFile)) {
                compressedPath = newFile;
                uploadImage();
            } else {
                message.setStatus(EMMessage.Status.FAIL);
                observer.dispatchMessageFailed(message, "图片压缩失败");
            }
        }
    }
}
