/*
 * Declares the IM service contract that IMProfileFetcherRunnable obtains from the application
 * context as a system service. It covers login, presence, muting, sending text and messages,
 * unread counts, and account, device and session details.
 */
package com.cyvorio.im;

import android.app.Application;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.service.BaseService;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMUIMessage;

import java.util.ArrayList;

public interface IMService extends BaseService {

    void init2(Application application);

    void setNotificationEnabled(boolean enabled);

    void login2(String account, String password);

    void setOnline(boolean online);

    boolean isLoggedIn();

    void disconnect();

    void setMuted(IMConversation conversation, boolean muted);

    void sendText(IMConversation conversation, String text);

    void sendUIMessage(IMConversation conversation, IMUIMessage message);

    void sendMessage(IMMessage message);

    IMMessageObserver getMessageObserver();

    String getDeviceId();

    String getToken();

    String getUserId();

    /**
     * Given a profile id, returns the address that IMProfileFetcherRunnable downloads and parses
     * into OnlineIMProfileInfo.
     */
    String getProfileUrl(String id);

    String getAvatarUrl();

    String getDisplayName();

    int getUnreadCount();

    String getVersion();

    String getAccount();

    String getServerAddress();

    String getSessionId();

    ArrayList<KeyValuePair> getExtraParams();

    /**
     * Stores a fresher profile of a chat partner in the profile cache and table.
     */
    void updateUserInfo(IMProfile profile);

}
