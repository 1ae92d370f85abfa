/*
 * Sends a video message as a chain of steps: optionally compress the video, upload the cover image
 * if its file exists, upload the video, and only then send the EMMessage through the Hyphenate
 * chat manager with both URLs attached as attributes. Each step starts the next from its success
 * callback, so any failure stops the chain and reports FAIL to the observer. The observer has
 * already received the message at CREATE status. compressedPath is set only after a successful
 * compression; uploadVideo reads it to choose the file and deletes that copy once the video upload
 * ends either way.
 */
package com.cyvorio.im.sender;

import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.utils.VideoUtils;
import com.cyvorio.im.utils.ViewUtils;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;

public class IMVideoMessageSender extends IMSender<IMVideoMessage> {
    private String compressedPath;

    public IMVideoMessageSender(IMVideoMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    public void send() {
        message.setStatus(EMMessage.Status.CREATE);
        // Without a cover file, video_cover_url is never set and the cover upload is skipped. With
        // one, the attribute first holds only the size query, for example
        // "?&imWidth=720&imHeight=1280", until the uploaded URL is prepended.
        if (new File(message.getCoverPath()).exists()) {
            int[] size = ViewUtils.getImageSize(message.getCoverPath());
            String param = "?&imWidth=" + size[0] + "&imHeight=" + size[1];
            message.getEMMessage().setAttribute("video_cover_url", param);
        }
        observer.dispatchMessageReceived(message);
        if (message.isNeedCompress()) {
            // Compression runs through the Qiniu short-video save listener; cancellation and
            // failure are both reported as the same compression failure.
            VideoUtils.compressVideo(BaseApp.getAppContext(), message.getVideoPath(), new PLVideoSaveListener() {
                @Override
                public void onSaveVideoCanceled() {
                    message.setStatus(EMMessage.Status.FAIL);
                    observer.dispatchMessageFailed(message, "视频压缩失败");
                }

                @Override
                public void onSaveVideoSuccess(String newFile) {
                    // The cover check is made again here so that a compressed video still goes
                    // through the cover-then-video order.
                    compressedPath = newFile;
                    if (new File(message.getCoverPath()).exists()) {
                        uploadCover();
                    } else {
                        uploadVideo();
                    }
                }

                @Override
                public void onSaveVideoFailed(int errorCode) {
                    message.setStatus(EMMessage.Status.FAIL);
                    observer.dispatchMessageFailed(message, "视频压缩失败");
                }

                @Override
                public void onProgressUpdate(float percentage) {}
            });
        } else {
            if (new File(message.getCoverPath()).exists()) {
                uploadCover();
            } else {
                uploadVideo();
            }
        }
    }

    private void uploadCover() {
        // The cover upload reports no progress; only the video upload moves the progress value.
        IMVideoMessageSender.this.uploader().upload(new UploadTask(0, message.getCoverPath()), new UploadListener() {
            @Override
            public void onUploadStarted(UploadTask task) {
            }

            @Override
            public void onUploadProgress(UploadTask task, double progress) {
            }

            @Override
            public void onUploadSuccess(UploadTask task, String url) {
                int[] size = ViewUtils.getImageSize(message.getCoverPath());
                String param = "?&imWidth=" + size[0] + "&imHeight=" + size[1];
                message.getEMMessage().setAttribute("video_cover_url", url + param);
                // The video upload is started on the UI thread through UiThreadHandler, after the
                // cover URL is stored, so the later IM send carries it.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadVideo();
                    }
                });
            }

            @Override
            public void onRetry(UploadTask task, int statusCode, String msgCode, String msgData) {
            }

            @Override
            public void onUploadError(UploadTask task, int statusCode, String msgCode, String msgData) {
                message.setStatus(EMMessage.Status.FAIL);
                // A failed cover upload ends the send here, and the video is not uploaded.
                observer.dispatchMessageFailed(message, "封面上传七牛云失败");
            }
        });
    }

    private void uploadVideo() {
        // When compression was not requested, compressedPath stays null, so the original video
        // path is used and the cleanup checks below skip deletion.
        IMVideoMessageSender.this.uploader().upload(new UploadTask(0, message.isNeedCompress() ? compressedPath : message.getVideoPath()), new UploadListener() {
            int index = 0;

            @Override
            public void onUploadStarted(UploadTask task) {
            }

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
            public void onUploadSuccess(UploadTask task, String url) {
                // The compressed copy is deleted as soon as the upload succeeds, before the IM
                // send starts.
                if (!TextUtils.isEmpty(compressedPath)) {
                    File file = new File(compressedPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                message.getEMMessage().setAttribute("video_url", url);
                message.getEMMessage().setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        message.setStatus(EMMessage.Status.SUCCESS);
                        observer.dispatchMessageSent(message);
                    }

                    @Override
                    public void onError(int i, String s) {
                        message.setStatus(EMMessage.Status.FAIL);
                        observer.dispatchMessageFailed(message, s);
                    }

                    @Override
                    public void onProgress(int i, String s) {
                        // IM-side progress always shows as 99, so the value stays below 100 until
                        // onSuccess.
                        message.setProgress(99);
                        observer.dispatchMessageProgress(message, 99);
                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message.getEMMessage());
            }

            @Override
            public void onRetry(UploadTask task, int statusCode, String msgCode, String msgData) {

            }

            @Override
            public void onUploadError(UploadTask task, int statusCode, String msgCode, String msgData) {
                // The compressed copy is removed on failure too. The TextUtils check keeps a null
                // path away from new File, which would throw on it.
                if (!TextUtils.isEmpty(compressedPath)) {
                    File file = new File(compressedPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                message.setStatus(EMMessage.Status.FAIL);
                observer.dispatchMessageFailed(message, "视频上传七牛云失败");
            }
        });
    }
}
