/*
 * Sends a voice message by uploading the recorded file through the inherited uploader. Once the
 * upload returns a URL, it is stored in the voice_url attribute and the EMMessage is sent through
 * the Hyphenate chat manager. The observer receives the message right after its status is set to
 * CREATE, before the upload starts. Upload progress is not forwarded; the only progress the
 * observer sees is a fixed 99 while the IM send reports progress. A failed upload marks the
 * message FAIL with a fixed message, and nothing is sent.
 */
package com.cyvorio.im.sender;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMVoiceMessage;

public class IMVoiceMessageSender extends IMSender<IMVoiceMessage> {
    public IMVoiceMessageSender(IMVoiceMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    @Override
    public void send() {
        message.setStatus(EMMessage.Status.CREATE);
        observer.dispatchMessageReceived(message);
        uploader().upload(new UploadTask(2, message.getVoicePath()), new UploadListener() {
            @Override
            public void onUploadStarted(UploadTask task) {
            }

            @Override
            public void onUploadProgress(UploadTask task, double progress) {
            }

            @Override
            public void onUploadSuccess(UploadTask task, String url) {
                message.getEMMessage().setAttribute("voice_url", url);
                // The callback is attached before sendMessage. SDK errors pass their own text to
                // the observer, while upload errors use a fixed string.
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
                message.setStatus(EMMessage.Status.FAIL);
                observer.dispatchMessageFailed(message, "语音上传七牛云失败");
            }
        });
    }
}
