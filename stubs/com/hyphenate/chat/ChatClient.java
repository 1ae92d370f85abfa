// Stand-in for the Hyphenate help desk SDK's client. The customer-service cloud is not rebuilt here: this plain
// stand-in keeps the accounts it creates in memory and checks their passwords at login (accounts made elsewhere
// log in with any password), and holds the listeners the code registers (see ChatManager).
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatClient {

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorCode);
    }

    public static class Options {
        public void setAppkey(String appkey) {
        }

        public void setTenantId(String tenantId) {
        }

        public void setMipushConfig(String appId, String appKey) {
        }
    }

    private static final ChatClient INSTANCE = new ChatClient();

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile ChatManager chat;
    private volatile String currentUser;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context, Options options) {
        if (chat == null) {
            chat = new ChatManager();
        }
        return true;
    }

    /** Null until init. */
    public ChatManager getChat() {
        return chat;
    }

    public ChatManager chatManager() {
        return chat;
    }

    /** Emoji packages come from the cloud; there are none here. */
    public void emojiconManager() {
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void createAccount(String userName, String password, Callback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.onError(205, "Illegal user name");
        } else if (passwords.containsKey(userName)) {
            callback.onError(203, "User already exists");
        } else {
            passwords.put(userName, password);
            callback.onSuccess();
        }
    }

    public void login(String userName, String password, Callback callback) {
        String known = userName == null ? null : passwords.get(userName);
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || (known != null && !known.equals(password))) {
            callback.onError(202, "Invalid user name or password");
            return;
        }
        currentUser = userName;
        callback.onSuccess();
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public void logout(boolean unbindToken, Callback callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String currentUserName() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }
}
