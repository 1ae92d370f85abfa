/*
 * Delivers live-room events to registered LiveMessageListeners on the UI thread. Each notify
 * method posts one Runnable through UiThreadHandler.post, and the listener list is read only when
 * that Runnable runs, so the recipients are whoever is registered at that moment. Received, sent,
 * send-failed and history messages are filtered per listener with matchesKeywords on the message
 * tag. Loaded pages, counts, silencing, joins, errors, deletions and live-end go to every
 * listener. Adding, removing and clearing change the list at once, on the calling thread.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service;

import com.solsabex.framework.utils.UiThreadHandler;
import com.hyphenate.chat.EMChatRoom;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageObserver {
    /**
     * Registration order is delivery order, because every notify loop walks the list by index.
     */
    private List<LiveMessageListener> listeners = new ArrayList<>();

    public void addListener(LiveMessageListener listener) {
        // Duplicates are not checked, so a listener added twice receives each event twice.
        listeners.add(listener);
    }

    public void removeListener(LiveMessageListener listener) {
        // Only the first occurrence is removed, and only if the same object is in the list.
        listeners.remove(listener);
    }

    public void notifyMessageReceived(final LiveMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    // The filter uses the message's tag rather than its text, so a listener with
                    // keywords gets only messages whose tag contains one of them.
                    if (listeners.get(i).matchesKeywords(message.tag)) {
                        listeners.get(i).onMessageReceived(message);
                    }
                }
            }
        });
    }

    public void notifyMessageSent(final LiveMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    LiveMessageListener listener = listeners.get(i);
                    if (listener.matchesKeywords(message.tag)) {
                        listener.onMessageSent(message);
                    }
                }
            }
        });
    }

    public void notifyMessageSendFailed(final LiveMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    LiveMessageListener listener = listeners.get(i);
                    if (listener.matchesKeywords(message.tag)) {
                        listener.onMessageSendFailed(message);
                    }
                }
            }
        });
    }

    /**
     * The outer loop runs over messages, so each message goes to every matching listener before
     * the next message is delivered. The list is read when the Runnable runs, not when it is
     * posted.
     */
    public void notifyHistoryMessages(final List<LiveMessage> messages) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messages.size(); i++) {
                    LiveMessage message = messages.get(i);
                    for (int j = 0; j < listeners.size(); j++) {
                        if (listeners.get(j).matchesKeywords(message.tag)) {
                            listeners.get(j).onHistoryMessage(message);
                        }
                    }
                }

            }
        });
    }

    public void notifyMessagesLoaded(final List<LiveMessage> messages, final boolean isRefresh, final boolean isUp) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    // Pages are not filtered by keywords, so every listener gets the whole list
                    // together with the refresh and direction flags.
                    listeners.get(i).onMessagesLoaded(messages, isRefresh, isUp);
                }
            }
        });
    }

    public void notifyOnlineCountChanged(final int count) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onOnlineCountChanged(count);
                }
            }
        });
    }

    public void notifySilenced(final boolean isSilence) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onSilenced(isSilence);
                }
            }
        });
    }

    /**
     * This runs at once rather than being posted. Notifications already queued on the UI thread
     * then iterate an empty list and reach no one.
     */
    public void clearListeners() {
        listeners.clear();
    }

    public void notifyLiveEnded() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onLiveEnded();
                }
            }
        });
    }

    public void notifyChatRoomJoined(final EMChatRoom room) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onChatRoomJoined(room);
                }
            }
        });
    }

    public void notifyError(final int errorId, final String message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onError(errorId, message);
                }
            }
        });
    }

    public void notifyMemberCountChanged(final int count) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onMemberCountChanged(count);
                }
            }
        });
    }

    public void notifyMessageDeleted(final String messageId) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onMessageDeleted(messageId);
                }
            }
        });
    }
}
