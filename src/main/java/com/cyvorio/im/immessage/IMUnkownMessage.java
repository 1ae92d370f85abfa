/*
 * Fallback for messages of unrecognized type. It reports "message_type_unknown", shows a fixed
 * unknown-message label, and prints only the id and type.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public class IMUnkownMessage extends IMUIMessage {

	public IMUnkownMessage(EMMessage messages) {
		super(messages);
	}

	public IMUnkownMessage(EMMessage messages, boolean group) {
		super(messages, group);
	}

	@Override
	public String toString() {
		return getMessageId() + "," + getMessageType();
	}

	@Override
	public String getMessageType() {
		return "message_type_unknown";
	}
	
	@Override
	public String getDisplayText() {
		return "[未知类型消息]";
	}

}
