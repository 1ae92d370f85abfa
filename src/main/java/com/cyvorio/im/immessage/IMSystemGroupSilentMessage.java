/*
 * System notice for muting all group members; its shown text is the "text" attribute exactly as
 * given.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

/**
 * 全员禁言
 */
public class IMSystemGroupSilentMessage extends IMSystemMessage {

    public IMSystemGroupSilentMessage(EMMessage messages) {
        super(messages);
    }

    /**
     * Builds an outgoing system message with subtype "systemSubTypeGroupSilent" and a boolean
     * isForbidden flag. The text body is a fixed "0", and display uses only the text attribute.
     */
    public IMSystemGroupSilentMessage(String to, String text, boolean isForbidden) {
        super(null);
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", "message_type_system");
        message.setAttribute("text", text);
        message.setAttribute("isForbidden", isForbidden);
        message.setAttribute("subType", "systemSubTypeGroupSilent");
    }

    public IMSystemGroupSilentMessage(EMMessage messages, boolean group) {
        super(messages, group);
    }

    @Override
    public String getDisplayText() {
        // Returns "" when the attribute is missing.
        return message.getStringAttribute("text", "");
    }

    @Override
    public String getBodyText() {
        return message.getStringAttribute("text", "");
    }

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + ",text=" + getBodyText();
    }

}
