// Stand-in for the Hyphenate IM SDK (the IM cloud is a service that is not rebuilt here): see EMClient.
// One conversation of the logged-in user, its messages in memory, oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one conversation's messages and unread ids only in memory, so they are lost when the
 * process ends, unlike the Hyphenate SDK, which stores messages in a local database that
 * loadMoreMsgFromDB reads.
 */
public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private final Set<String> unreadIds = new HashSet<>();
    private String extField = "";

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    synchronized void addMessage(EMMessage message, boolean unread) {
        if (getMessage(message.getMsgId(), false) == null) {
            messages.add(message);
            if (unread) {
                unreadIds.add(message.getMsgId());
            }
        }
    }

    public synchronized int getUnreadMsgCount() {
        return unreadIds.size();
    }

    public synchronized void markAllMessagesAsRead() {
        unreadIds.clear();
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getMessage(String messageId, boolean markAsRead) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(messageId)) {
                if (markAsRead) {
                    unreadIds.remove(messageId);
                }
                return message;
            }
        }
        return null;
    }

    public synchronized void removeMessage(String messageId) {
        EMMessage message = getMessage(messageId, true);
        if (message != null) {
            messages.remove(message);
        }
    }

    /** The pageSize messages older than startMsgId (the newest ones when it is empty or unknown), oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(startMsgId)) {
                end = i;
                break;
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }
}
