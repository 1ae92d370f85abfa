// Stand-in for the Hyphenate help desk SDK (the customer-service cloud is not rebuilt here): see ChatClient.
// Holds the listeners the code registers; no help desk message reaches this device without the cloud.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.helpdesk.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatManager {

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> messages);

        void onMessageStatusUpdate();

        void onMessageSent();
    }

    private final List<MessageListener> messageListeners = Collections.synchronizedList(new ArrayList<MessageListener>());

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Sent while logged in; there is no agent here to answer. */
    public void sendMessage(Message message, Callback callback) {
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            message.setStatus(EMMessage.Status.FAIL);
            callback.onError(201, "User is not logged in");
            return;
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        callback.onSuccess();
        for (MessageListener listener : messageListeners.toArray(new MessageListener[0])) {
            listener.onMessageSent();
        }
    }

    public Message getMessage(String messageId) {
        return null;
    }

    /** There is no server to fetch attachments from: only one already on this device is found. */
    public void downloadAttachment(Message message) {
        EMCallBack callback = message.messageStatusCallback;
        EMMessageBody body = message.getBody();
        String path = body instanceof EMImageMessageBody ? ((EMImageMessageBody) body).getLocalUrl() : null;
        if (callback == null) {
            return;
        }
        if (path != null && new File(path).isFile()) {
            callback.onProgress(100, null);
            callback.onSuccess();
        } else {
            callback.onError(400, "Attachment not found");
        }
    }
}
