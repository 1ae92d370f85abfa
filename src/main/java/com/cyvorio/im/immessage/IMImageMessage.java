/*
 * Image message whose path, compression flag and url travel as attributes on a text EMMessage with
 * body "0". The outgoing constructor sets the path and compression flag; readers get each
 * attribute with a default when it is absent.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public class IMImageMessage extends IMUIMessage {

    public IMImageMessage(EMMessage message) {
        super(message);
    }

    public IMImageMessage(String to, String imagePath, boolean isNeedCompress, boolean isGroup) {
        super(null);
        this.group = isGroup;
        message = EMMessage.createTxtSendMessage("0", to);
        // Same literal as getMessageType, the key IMMessageUtil dispatches on.
        message.setAttribute("message_type", "message_type_image");
        message.setAttribute("image_path", imagePath);
        // Stored as a boolean attribute and read back by isNeedCompress with default false.
        message.setAttribute("is_need_compress", isNeedCompress);
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
    }

    public IMImageMessage(EMMessage message, boolean group) {
        super(message, group);
    }

    public String getImagePath() {
        return message.getStringAttribute("image_path", "");
    }

    public String getImageUrl() {
        // Returns an empty string while image_url is absent, as it is right after the outgoing
        // constructor.
        return message.getStringAttribute("image_url", "");
    }

    public boolean isNeedCompress() {
        return message.getBooleanAttribute("is_need_compress", false);
    }

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + ",imageUrl=" + getImageUrl();
    }

    @Override
    public String getMessageType() {
        return "message_type_image";
    }

    @Override
    public String getDisplayText() {
        return "[图片]";
    }
}
