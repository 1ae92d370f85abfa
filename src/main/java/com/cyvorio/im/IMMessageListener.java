/*
 * Base class for message and connection listeners. Every callback is an empty method, so a
 * subclass overrides only the events it needs, and IMMessageObserver calls these methods on the UI
 * thread.
 */
package com.cyvorio.im;

import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * IM消息监听器。
 */
public abstract class IMMessageListener {
    /**
     * 消息收到的回调。
     */
    public void onMessageReceived(IMMessage message) {

    }

    /**
     * Called by dispatchMessagesReceived once per message in a batch, for each registered
     * listener.
     */
    public void onUIMessageReceived(IMUIMessage message) {

    }

    /**
     * 消息发送进度的回调。
     */
    public void onMessageProgress(IMMessage message, int progress) {

    }

    /**
     * 消息被成功发送了。
     */
    public void onMessageSent(IMMessage message) {

    }

    /**
     * 消息发送失败。
     */
    public void onMessageFailed(IMMessage message, String reason) {

    }

    /**
     * 增加了一个新的Conversation。
     */
    public void onConversationAdded(IMConversation convo) {

    }

    /**
     * 删除了一个Conversation。
     */
    public void onConversationRemoved(IMConversation convo) {

    }

    /**
     * Conversation有更新。
     */
    public void onConversationUpdated(IMConversation convo) {

    }

    /**
     * Conversation里收到一条消息被标为已读。
     */
    public void onMessageRead(IMMessage im) {

    }

    /**
     * Called by IMMessageObserver.dispatchMessageRead for the message passed to it.
     */
    public void onUIMessageChanged(IMUIMessage im) {

    }

    /**
     * 消息被撤回的回调。
     */
    public void onMessageRevoked(String messageId) {

    }

    /**
     * 对方开始输入的回调。
     *
     * @param userId 对方的用户ID
     */
    public void onTypingChanged(String userId) {

    }

    public void onStatusChanged(String fromId, String payload) {

    }
    public void onStatusCleared(String fromId, String payload) {

    }

    /**
     * 已经连接上IM服务。
     */
    public void onConnected() {

    }

    /**
     * 断开链接IM服务。
     */
    public void onDisconnected() {

    }
}
