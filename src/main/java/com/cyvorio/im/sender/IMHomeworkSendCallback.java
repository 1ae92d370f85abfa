/*
 * Maps the three EMCallBack results onto the sender's homework message by setting its status or
 * progress and then forwarding the same message to the sender's observer. The sender field must be
 * assigned before any callback fires, because each method reads the message and the observer from
 * it.
 */
package com.cyvorio.im.sender;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMUIMessage;

class IMHomeworkSendCallback implements EMCallBack {
    IMHomeworkMessageSender sender;

    @Override
    public void onSuccess() {
        ((IMHomeworkMessage) sender.message).setStatus(EMMessage.Status.SUCCESS);
        sender.observer.dispatchMessageSent((IMUIMessage) sender.message);
    }

    @Override
    public void onError(int i, String s) {
        ((IMHomeworkMessage) sender.message).setStatus(EMMessage.Status.FAIL);
        sender.observer.dispatchMessageFailed((IMUIMessage) sender.message, s);
    }

    @Override
    public void onProgress(int i, String s) {
        ((IMHomeworkMessage) sender.message).setProgress(i);
        sender.observer.dispatchMessageProgress((IMUIMessage) sender.message, i);
    }

}
