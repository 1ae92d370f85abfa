/*
 * Common contract for wrapped IM messages: identity, addressing, type key, summary text, display
 * and revoke flags, and access to the underlying EMMessage.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public interface IMMessage {
    String getMessageId();

    String getFrom();

    String getTo();

    String getMessageType();

    String getConversationId();
    /**
     * 消息的摘要文字
     */
    String getDisplayText();

    boolean isDisplayable();

    /**
     * 是否可以撤回
     */
    boolean canRevoke();

    EMMessage getEMMessage();
}
