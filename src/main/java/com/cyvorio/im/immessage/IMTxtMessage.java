/*
 * Plain text message whose content lives in the "text" attribute, while the message body is a
 * fixed "0".
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public class IMTxtMessage extends IMUIMessage {

    public IMTxtMessage(EMMessage messages) {
        super(messages);
    }

    public IMTxtMessage(EMMessage messages, boolean group) {
        super(messages, group);
    }

    /**
     * Sets GroupChat only when group is true, so a false value keeps the default chat type.
     */
    public IMTxtMessage(String to, String text, boolean group) {
        super(null);
        this.group = group;
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", "message_type_txt");
        message.setAttribute("text", text);
        if (group) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
    }

    /**
     * Leaves group false, so canRevoke returns false for messages built by this constructor.
     */
    public IMTxtMessage(String to, String text) {
        super(null);
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", "message_type_txt");
        message.setAttribute("text", text);
    }

    public String getText() {
        return message.getStringAttribute("text", "");
    }

    @Override
    public String getDisplayText() {
        // Returns "" when the attribute is missing, the same as getText.
        return message.getStringAttribute("text", "");
    }

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + "," + getText();
    }

    @Override
    public String getMessageType() {
        return "message_type_txt";
    }

}
