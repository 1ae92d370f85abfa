/*
 * Wraps a conversation id and looks up the matching SDK conversation from EMClient's chat manager
 * on each call, so unread count, last message, paging and read marking follow the SDK's current
 * state. When the SDK has no conversation for the id, reads give 0, null or an empty list, and
 * marking read does nothing. The group flag only steers how SDK messages are converted to
 * IMUIMessage. Top, muted, extension and draft values live only in this object.
 */
package com.cyvorio.im;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.immessage.IMMessageUtil;
import com.cyvorio.im.immessage.IMUIMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个会话（单聊或群聊），消息取自IM客户端中同id的会话。两个会话id相同即相等。
 */
public class IMConversation implements Serializable {
    private final String conversationId;
    private final boolean group;
    /** 会话的扩展信息 */
    public String extInfo;
    /** 置顶的会话排在前面 */
    public boolean top;
    private boolean muted;
    private String text;

    public IMConversation(String conversationId) {
        this(conversationId, false);
    }

    public IMConversation(String conversationId, boolean group) {
        this.conversationId = conversationId;
        this.group = group;
    }

    public IMConversation(EMConversation conversation) {
        // The conversation is a group only when the SDK type is GroupChat; any other type is
        // treated as single chat. The extension field is copied once and not kept in sync.
        this(conversation.conversationId(), conversation.getType() == EMConversation.EMConversationType.GroupChat);
        extInfo = conversation.getExtField();
    }

    public String getConversationId() {
        return conversationId;
    }

    private EMConversation getEMConversation() {
        return EMClient.getInstance().chatManager().getConversation(conversationId);
    }

    public int getUnreadMsgCount() {
        EMConversation conversation = getEMConversation();
        return conversation == null ? 0 : conversation.getUnreadMsgCount();
    }

    public IMUIMessage getLastMessage() {
        EMConversation conversation = getEMConversation();
        EMMessage last = conversation == null ? null : conversation.getLastMessage();
        return last == null ? null : IMMessageUtil.fromEMMessage(last, group);
    }

    public boolean isTop() {
        return top;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** 输入框中未发出的文字 */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns what setText stored, or null until it is called.
     */
    public String getDraft() {
        return text;
    }

    public void markAllMessagesAsRead() {
        EMConversation conversation = getEMConversation();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
    }

    /**
     * startMsgId之前的count条消息（为空时取最新的），从旧到新
     */
    public List<IMUIMessage> loadMoreMessages(String startMsgId, int count) {
        EMConversation conversation = getEMConversation();
        List<EMMessage> messages = conversation == null ? new ArrayList<EMMessage>()
                : conversation.loadMoreMsgFromDB(startMsgId, count);
        return IMMessageUtil.fromEMMessageList(messages, group);
    }

    public void addMessage(IMUIMessage message) {
        // Only passes the wrapped SDK message to saveMessage; nothing here sends it.
        EMClient.getInstance().chatManager().saveMessage(message.getEMMessage());
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared; group flag, draft and other flags are ignored, so two objects
        // with the same id but different types are equal.
        return o instanceof IMConversation && conversationId != null
                && conversationId.equals(((IMConversation) o).conversationId);
    }

    @Override
    public int hashCode() {
        return conversationId == null ? 0 : conversationId.hashCode();
    }
}
