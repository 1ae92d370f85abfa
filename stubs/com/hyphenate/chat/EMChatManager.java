// Stand-in for the Hyphenate IM SDK (the IM cloud is a service that is not rebuilt here): see EMClient.
// Keeps each user's conversations in memory and hands a one-to-one message on to its receiver: at once (on the
// main thread, as a push would arrive) when the receiver is the logged-in user, else when the receiver logs in.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final Map<String, List<EMMessage>> waitingByUser = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        conversationListeners.add(listener);
    }

    public void removeConversationListener(EMConversationListener listener) {
        conversationListeners.remove(listener);
    }

    /** All held in memory already; nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversationsOf(client.getCurrentUser()));
    }

    public synchronized EMConversation getConversation(String conversationId) {
        return conversationsOf(client.getCurrentUser()).get(conversationId);
    }

    public synchronized List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
        List<EMConversation> result = new ArrayList<>();
        for (EMConversation conversation : conversationsOf(client.getCurrentUser()).values()) {
            if (conversation.getType() == type) {
                result.add(conversation);
            }
        }
        return result;
    }

    /** Stores the message (or its changes: the stored one is the same object) in its conversation. */
    public synchronized void saveMessage(EMMessage message) {
        store(client.getCurrentUser(), message, false);
    }

    public void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            saveMessage(message);
        }
    }

    /**
     * The status callback runs on the calling thread before this method returns, whereas the
     * Hyphenate SDK sends in the background and reports later.
     */
    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (message.messageStatusCallback != null) {
                message.messageStatusCallback.onError(201, "User is not logged in");
            }
            return;
        }
        EMMessage received = message.receivedCopy();
        synchronized (this) {
            if (message.getType() != EMMessage.Type.CMD) {
                store(user, message, false);
            }
            message.setStatus(EMMessage.Status.SUCCESS);
            // Only one-to-one messages are queued for a receiver; a group or chat-room message
            // stays in the sender's conversation, unlike the Hyphenate cloud, which delivers it to
            // the other members.
            if (message.getChatType() == EMMessage.ChatType.Chat && message.getTo() != null) {
                List<EMMessage> waiting = waitingByUser.get(message.getTo());
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    waitingByUser.put(message.getTo(), waiting);
                }
                waiting.add(received);
            }
        }
        if (message.messageStatusCallback != null) {
            message.messageStatusCallback.onSuccess();
        }
        if (message.getTo() != null && message.getTo().equals(user)) {
            deliverWaiting();
        }
    }

    /** Hands the messages waiting for the logged-in user to the registered listeners, on the main thread. */
    void deliverWaiting() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> messages = new ArrayList<>();
                List<EMMessage> commands = new ArrayList<>();
                synchronized (EMChatManager.this) {
                    String user = client.getCurrentUser();
                    List<EMMessage> waiting = waitingByUser.remove(user);
                    if (waiting == null) {
                        return;
                    }
                    for (EMMessage message : waiting) {
                        if (message.getType() == EMMessage.Type.CMD) {
                            commands.add(message);
                        } else {
                            store(user, message, true);
                            messages.add(message);
                        }
                    }
                }
                for (EMMessageListener listener : messageListeners) {
                    if (!messages.isEmpty()) {
                        listener.onMessageReceived(Collections.unmodifiableList(messages));
                    }
                    if (!commands.isEmpty()) {
                        listener.onCmdMessageReceived(Collections.unmodifiableList(commands));
                    }
                }
                for (EMConversationListener listener : conversationListeners) {
                    listener.onCoversationUpdate();
                }
            }
        });
    }

    private void store(String user, EMMessage message, boolean unread) {
        if (user == null) {
            return;
        }
        Map<String, EMConversation> conversations = conversationsOf(user);
        EMConversation conversation = conversations.get(message.conversationId());
        if (conversation == null) {
            conversation = new EMConversation(message.conversationId(), typeOf(message.getChatType()));
            conversations.put(message.conversationId(), conversation);
        }
        conversation.addMessage(message, unread);
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        if (user == null) {
            return new LinkedHashMap<>();
        }
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        switch (chatType) {
            case GroupChat:
                return EMConversation.EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }
}
