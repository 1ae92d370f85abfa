/*
 * Sends a system message directly through the Hyphenate chat manager, with no upload step. The
 * observer receives the message before its status is set to CREATE. The status callback attached
 * afterwards maps IM success, failure and progress onto the message status and the matching
 * observer dispatch. It must be set before sendMessage so that no result is missed.
 */
package com.cyvorio.im.sender;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMSystemMessage;

public class IMSystemMessageSender extends IMSender<IMSystemMessage> {
    public IMSystemMessageSender(IMSystemMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    @Override
    public void send() {
        observer.dispatchMessageReceived(message);
        message.setStatus(EMMessage.Status.CREATE);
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
                message.setProgress(i);
                observer.dispatchMessageProgress(message, i);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message.getEMMessage());
    }
}
