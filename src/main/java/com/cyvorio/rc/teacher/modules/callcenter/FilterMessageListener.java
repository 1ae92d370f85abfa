package com.cyvorio.rc.teacher.modules.callcenter;

import android.text.TextUtils;

import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

// The delegate sees a batch only when the <em>last</em> message of the
// incoming batch carries no "message_type" attribute. Messages are not
// modified on either path.
public class FilterMessageListener implements ChatManager.MessageListener {

    private ChatManager.MessageListener delegate;

    public FilterMessageListener(ChatManager.MessageListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onMessage(List<Message> list) {
        // A null delegate, or a null or empty batch, is dropped without any callback.
        if (delegate != null && list != null && !list.isEmpty()) {

            try {
                // Only the last message decides the outcome. For example, a batch [typed, untyped]
                // is forwarded whole, typed message included.
                Message msg = list.get(list.size() - 1);
                if (TextUtils.isEmpty(msg.getStringAttribute("message_type"))) {
                    delegate.onMessage(list);
                }
            } catch (HyphenateException e) {
                // The lookup throws when the last message has no "message_type" attribute.
                delegate.onMessage(list);
            }
        }
    }

    /**
     * Command, sent and status callbacks are never forwarded to the delegate.
     */
    @Override
    public void onCmdMessage(List<Message> list) {
    }

    @Override
    public void onMessageSent() {
    }

    @Override
    public void onMessageStatusUpdate() {
    }
}
