/*
 * System notice that someone joined a class; it prefers an explicit text and otherwise composes
 * one.
 */
package com.cyvorio.im.immessage;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMConversationFetcher;

public class IMSystemJoinClassMessage extends IMSystemMessage {

    public IMSystemJoinClassMessage(EMMessage messages) {
        super(messages);
    }

    public IMSystemJoinClassMessage(EMMessage messages, boolean group) {
        super(messages, group);
    }

    public String getClassName() {
        return message.getStringAttribute("className", "");
    }

    @Override
    public String getDisplayText() {
        String displayText = message.getStringAttribute("message", "");
        // A non-empty "message" attribute overrides both of the composed texts below.
        if (!TextUtils.isEmpty(displayText)) {
            return displayText;
        }
        // The user's own messages name the class and say the teacher can now be messaged. Other
        // senders are shown by the nickname looked up through IMConversationFetcher.
        if (isFromSystem()) {
            return "您已加入了" + getClassName() + ",现在可以给老师发消息了";
        }
        return IMConversationFetcher.getInstance().getNickName(getFrom()) + "加入了班级，现在可以开始发消息了";
    }

    @Override
    public String getBodyText() {
        return getDisplayText();
    }

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + "," + getBodyText();
    }
}
