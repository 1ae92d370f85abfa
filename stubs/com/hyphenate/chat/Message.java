// Stand-in for the Hyphenate help desk SDK (the customer-service cloud is not rebuilt here): see ChatClient.
// A help desk message; it has the IM message's addresses, body and attributes.
package com.hyphenate.chat;

public class Message extends EMMessage {

    Message(Type type, Direct direct, String from) {
        super(type, direct, from);
    }

    public static Message createTxtSendMessage(String content, String to) {
        Message message = new Message(Type.TXT, Direct.SEND, ChatClient.getInstance().currentUserName());
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    public Status getStatus() {
        return status();
    }

    /** Event notices (a ticket changed, a comment came) carry a "weichat" attribute with an "event". */
    public boolean isNotificationMessage() {
        try {
            return getJSONObjectAttribute("weichat").has("event");
        } catch (Exception e) {
            return false;
        }
    }
}
