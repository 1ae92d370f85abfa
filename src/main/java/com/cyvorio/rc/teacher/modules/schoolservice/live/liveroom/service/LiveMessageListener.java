/*
 * Defines the base class for live-room event callbacks, with an optional tag filter. Every
 * callback body is empty, so a subclass overrides only the events it needs. The observer checks
 * matchesKeywords against a message's tag before it delivers received, sent, send-failed and
 * history messages.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service;

import android.text.TextUtils;

import com.hyphenate.chat.EMChatRoom;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveMessageListener {
    /**
     * This list only grows through addKeywords. Nothing removes a keyword, and duplicates are
     * kept.
     */
    private List<String> keywords = new ArrayList<>();

    public final void addKeywords(String... keywords) {
        // A null varargs array is ignored, and calling addKeywords() with no arguments adds
        // nothing.
        if (keywords == null) return;
        for (int i = 0; i < keywords.length; i++) {
            this.keywords.add(keywords[i]);
        }
    }

    // No keywords or empty text means every message matches
    public final boolean matchesKeywords(String text) {
        if (keywords.size() == 0) return true;
        if (TextUtils.isEmpty(text)) return true;
        for (int i = 0; i < keywords.size(); i++) {
            String keyword = keywords.get(i);
            // The contains check already covers the equals case, because a keyword matches
            // anywhere in the tag. With the keyword "gift", the tag "gift_coin" matches and "chat"
            // does not.
            if (text.contains(keyword) || text.equals(keyword)) return true;
        }
        return false;
    }

    public void onHistoryMessage(LiveMessage message) {
    }

    public void onMessageReceived(LiveMessage message) {
    }

    public void onMessageSent(LiveMessage message) {

    }

    public void onMessageSendFailed(LiveMessage message) {

    }

    public void onChatRoomJoined(EMChatRoom room) {

    }

    public void onMemberCountChanged(int count) {

    }

    public void onOnlineCountChanged(int count) {

    }

    public void onMessagesLoaded(List<LiveMessage> messages, boolean isRefresh, boolean isUp) {

    }

    public void onSilenced(boolean silenced) {

    }

    public void onLiveEnded() {

    }
    public void onMessageDeleted(String messageId){

    }

    public void onError(int errorId, String message) {

    }

}
