/*
 * Voice message that holds its path, duration and listened state as attributes on a text message
 * with a fixed "0" body. It always displays as the voice label.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class IMVoiceMessage extends IMUIMessage {
    /**
     * Held only in this wrapper and never saved, unlike the "has_listened" attribute behind
     * hasListened, so a new wrapper for the same message starts as false.
     */
    private boolean listened;

    public IMVoiceMessage(EMMessage messages) {
        super(messages);
    }

    public IMVoiceMessage(String to, String voicePath, String voiceDuration, boolean group) {
        super(null);
        this.group = group;
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", "message_type_voice");
        message.setAttribute("voice_path", voicePath);
        // The duration is kept as the string passed in, and getDuration returns "" if it is
        // absent.
        message.setAttribute("duration", voiceDuration);
        if (group) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
    }

    public IMVoiceMessage(EMMessage messages, boolean group) {
        super(messages, group);
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public boolean isListened() {
        return listened;
    }

    public String getVoicePath() {
        return message.getStringAttribute("voice_path", "");
    }

    public String getVoiceUrl() {
        // Not written by this class, so it returns "" until the key is present.
        return message.getStringAttribute("voice_url", "");
    }

    public String getDuration() {
        return message.getStringAttribute("duration", "");
    }

    public void setHasListened(boolean hasListened) {
        message.setAttribute("has_listened", hasListened);
        // Saved right away so that the flag survives in the local chat store.
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public boolean hasListened(){
       return message.getBooleanAttribute("has_listened",false);
    }

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + ",voiceUrl=" + getVoiceUrl();
    }

    @Override
    public String getMessageType() {
        return "message_type_voice";
    }

    @Override
    public String getDisplayText() {
        return "[语音]";
    }

}
