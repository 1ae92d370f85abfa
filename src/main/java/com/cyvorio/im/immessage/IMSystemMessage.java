/*
 * Base for system notices that fixes the type to "message_type_system" and makes each subclass
 * supply getBodyText. toString joins that body after the id and type, e.g.
 * "id,message_type_system,body".
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public abstract class IMSystemMessage extends IMUIMessage {

    public IMSystemMessage(EMMessage messages) {
        super(messages);
    }

    public IMSystemMessage(EMMessage messages, boolean group) {
        super(messages, group);
    }

    public abstract String getBodyText();

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + "," + getBodyText();
    }

    @Override
    public String getMessageType() {
        return "message_type_system";
    }

}
