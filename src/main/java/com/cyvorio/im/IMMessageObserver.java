/*
 * Keeps an ordered list of IMMessageListener objects and fans each event out to them. Each
 * dispatch method only posts a Runnable to the UI thread, so callbacks run there whichever thread
 * raised the event. The listener list is read when that Runnable runs, not when dispatch was
 * called, so a listener added in between still receives the event. Listeners are called in
 * registration order.
 */
package com.cyvorio.im;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMUIMessage;

import java.util.ArrayList;
import java.util.List;

public class IMMessageObserver {
    /**
     * A plain ArrayList, so duplicates are kept and a listener added twice receives each event
     * twice.
     */
    private List<IMMessageListener> listeners = new ArrayList<>();

    public void addListener(IMMessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes one occurrence only. A listener removed before a posted Runnable runs does not
     * receive that event.
     */
    public void removeListener(IMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers one message to each listener's onMessageReceived. Batches go through
     * dispatchMessagesReceived, which calls onUIMessageReceived instead.
     */
    public void dispatchMessageReceived(final IMUIMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loops over a snapshot, so a listener removing itself during the callback does
                // not make the next listener be skipped.
                List<IMMessageListener> snapshot = new ArrayList<>(listeners);
                for (int i = 0; i < snapshot.size(); i++) {
                    IMMessageListener listener = snapshot.get(i);
                    listener.onMessageReceived((IMMessage) message);
                }
            }
        });
    }

    /**
     * The progress value is passed to each listener unchanged, together with the message it
     * belongs to.
     */
    public void dispatchMessageProgress(final IMUIMessage message, final int progress) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onMessageProgress(message, progress);
                }
            }
        });
    }

    /**
     * Each listener's onMessageSent receives the message after the post reaches the UI thread, not
     * during this call.
     */
    public void dispatchMessageSent(final IMUIMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onMessageSent((IMMessage) message);
                }
            }
        });
    }

    /**
     * errorMsg is forwarded as the reason argument of onMessageFailed, with no change or null
     * check.
     */
    public void dispatchMessageFailed(final IMUIMessage message, final String errorMsg) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onMessageFailed((IMMessage) message, errorMsg);
                }
            }
        });
    }

    /**
     * The list is read on the UI thread when the Runnable runs, so changes the caller makes before
     * then are seen. Delivery is message-major: for messages m1, m2 and listeners A, B the order
     * is A(m1), B(m1), A(m2), B(m2).
     */
    public void dispatchMessagesReceived(final List<IMUIMessage> list) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < list.size(); j++) {
                    IMUIMessage msg = list.get(j);
                    for (int i = 0; i < listeners.size(); i++) {
                        IMMessageListener listener = listeners.get(i);
                        listener.onUIMessageReceived(msg);
                    }
                }
            }
        });
    }

    /**
     * Each listener's onConversationAdded gets the same conversation object, so a change one
     * listener makes to it is seen by later listeners.
     */
    public void dispatchConversationAdded(final IMConversation conversation) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onConversationAdded(conversation);
                }
            }
        });
    }

    /**
     * Uses the same message-major order as dispatchMessagesReceived, calling onMessageRead for
     * each message in the list.
     */
    public void dispatchMessagesRead(final List<IMUIMessage> list) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < list.size(); j++) {
                    IMUIMessage msg = list.get(j);
                    for (int i = 0; i < listeners.size(); i++) {
                        IMMessageListener listener = listeners.get(i);
                        listener.onMessageRead(msg);
                    }
                }
            }
        });
    }

    /**
     * Every listener receives the same conversation object through onConversationUpdated.
     */
    public void dispatchConversationUpdated(final IMConversation conversationBean) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onConversationUpdated(conversationBean);
                }
            }
        });
    }

    /**
     * Carries no data; each call posts one Runnable that invokes onConnected on every listener.
     */
    public void dispatchConnected() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * Carries no data; each call posts one Runnable that invokes onDisconnected on every listener.
     */
    public void dispatchDisconnected() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * The userId is forwarded to onTypingChanged as given.
     */
    public void dispatchTypingChanged(final String userId) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onTypingChanged(userId);
                }
            }
        });
    }

    public void dispatchConversationRemoved(final IMConversation conversation) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onConversationRemoved(conversation);
                }
            }
        });
    }

    /**
     * Forwards the message to each listener's onUIMessageChanged.
     */
    public void dispatchMessageRead(final IMUIMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onUIMessageChanged(message);
                }
            }
        });
    }
    public void dispatchStatusChanged(final String fromId, final String payload) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onStatusCleared(fromId,payload);
                }
            }
        });
    }
    public void dispatchStatusCleared(final String fromId, final String payload) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onStatusChanged(fromId,payload);
                }
            }
        });
    }
    /**
     * Only the id of the revoked message is delivered, not the message itself.
     */
    public void dispatchMessageRevoked(final String messageId) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    IMMessageListener listener = listeners.get(i);
                    listener.onMessageRevoked(messageId);
                }
            }
        });
    }
}
