package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

/**
 * Common view over an EMMessage; getEMMessage exposes the wrapped SDK object.
 */
public interface IMMessage {
    String getMsgId();

    String getFrom();

    String getTo();

    String getMessageType();

    String getConversationId();
    /**
     * 消息的摘要文字
     */
    String getSummary();

    /**
     * false means the message is not rendered as a chat item; command messages return false.
     */
    boolean isDisplayable();

    EMMessage getEMMessage();
}
