/*
 * Base wrapper over a Hyphenate EMMessage that every message type here extends. Subclasses store
 * their content as attributes and override the type and display text. The constructors decide
 * fromSystem and force the chat type for group chats. Setters for progress, status and revocation
 * write to the message and persist it with saveMessage, so the local store stays in step.
 */
package com.cyvorio.im.immessage;

import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMService;

import java.io.Serializable;

public abstract class IMUIMessage implements IMMessage, Serializable {

    protected EMMessage message;
    //本地新建或由当前用户发出的消息
    protected boolean fromSystem;
    protected boolean group;

    public IMUIMessage(EMMessage messages) {
        this.message = messages;
        // Subclasses that build outgoing messages pass null and assign message afterwards, so
        // those messages are treated as sent by the current user.
        if (messages == null) {
            fromSystem = true;
            return;
        }
        // The current user id comes from the IMService obtained from the app context under the
        // name "service_im".
        IMService imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
        if (messages.getFrom().equals(imService.getUserId())) {
            fromSystem = true;
        }
    }

    public IMUIMessage(EMMessage messages, boolean isGroup) {
        this.message = messages;
        this.group = isGroup;
        if (this.message != null) {
            // A false isGroup leaves the chat type untouched instead of setting single chat.
            if (isGroup) {
                this.message.setChatType(EMMessage.ChatType.GroupChat);
            }
        }
        if (messages == null) {
            fromSystem = true;
            return;
        }
        IMService imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
        if (messages.getFrom().equals(imService.getUserId())) {
            fromSystem = true;
        }
    }

    @Override
    public String getMessageId() {
        return message.getMsgId();
    }

    public long getMsgTime() {
        return message.getMsgTime();
    }

    @Override
    public String getFrom() {
        return message.getFrom();
    }

    @Override
    public String getTo() {
        return message.getTo();
    }

    public String getProgress() {
        return message.getStringAttribute("progress", "");
    }

    public String getStatusCode() {
        EMMessage.Status status = message.status();
        // CREATE maps to "0", SUCCESS to "1" and FAIL to "2"; any other status also falls back to
        // "0".
        switch (status) {
            case CREATE:
                return "0";
            case SUCCESS:
                return "1";
            case FAIL:
                return "2";
        }
        return "0";
    }

    public void setProgress(int progress) {
        // Stored as a string (for example, 42 becomes "42") and saved at once to the local chat
        // store.
        message.setAttribute("progress", "" + progress);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public void setStatus(EMMessage.Status status) {
        message.setStatus(status);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    @Override
    public String getConversationId() {
        return message.conversationId();
    }

    public boolean isAcked() {
        return message.isAcked();
    }

    public boolean isRevoked() {
        return message.getBooleanAttribute("is_revoked", false);
    }

    @Override
    public EMMessage getEMMessage() {
        return message;
    }

    @Override
    public String getMessageType() {
        return "message_type_unknown";
    }

    @Override
    public String getDisplayText() {
        return "";
    }

    @Override
    public boolean isDisplayable() {
        return true;
    }

    /**
     * Marks the message as revoked through the "is_revoked" attribute that isRevoked reads, then
     * saves it.
     */
    public static void revokeMessage(EMMessage emMessage) {
        emMessage.setAttribute("is_revoked", true);
        EMClient.getInstance().chatManager().saveMessage(emMessage);
    }

    public boolean isFromSystem() {
        return fromSystem;
    }

    @Override
    public boolean canRevoke(){
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isGroup() {
        return group;
    }


}
