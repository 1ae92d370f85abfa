/*
 * System notice that a teacher joined a class, with its text built from the "className" and
 * "nickname" attributes.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public class IMSystemAppointTeacherMessage extends IMSystemMessage {

    public IMSystemAppointTeacherMessage(EMMessage messages) {
        super(messages);
    }

    public IMSystemAppointTeacherMessage(EMMessage messages, boolean group) {
        super(messages, group);
    }

    public String getClassName() {
        return message.getStringAttribute("className", "");
    }

    public String getNickname() {
        return message.getStringAttribute("nickname", "");
    }

    @Override
    public String getDisplayText() {
        // When the current user sent it, the text reads "you joined" followed by the class name.
        if (isFromSystem()) {
            return "您加入了" + getClassName();
        }

        // The teacher suffix is added only when it is missing. "Wang" gives "Wang老师加入了" plus the
        // class, while "Wang老师" is not doubled.
        if (getNickname().endsWith("老师")) {
            return getNickname() + "加入了" + getClassName();
        } else {
            return getNickname() + "老师" + "加入了" + getClassName();
        }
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
