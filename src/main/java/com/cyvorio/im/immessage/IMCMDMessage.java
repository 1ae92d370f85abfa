/*
 * Wraps a command EMMessage as an IMMessage that is never displayable or revocable, with most
 * getters delegating to the wrapped message. isSystem is true when the sender is the logged-in
 * user, or when the constructor receives null, as outgoing subclasses do before building their own
 * message.
 */
package com.cyvorio.im.immessage;

import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMService;

public class IMCMDMessage implements IMMessage {

    private boolean isSystem;

    protected EMMessage message;


    public IMCMDMessage(EMMessage message) {
        this.message = message;
        if (message == null) {
            isSystem = true;
        } else {
            // The IM service is fetched from the app context under the name "service_im" to get
            // the logged-in user id.
            IMService service = (IMService) BaseApp.getAppContext().getSystemService("service_im");
            // For any other sender isSystem stays false.
            if (message.getFrom().equals(service.getUserId())) {
                isSystem = true;
            }
        }
    }

    @Override
    public String getMessageId() {
        return message.getMsgId();
    }

    @Override
    public String getFrom() {
        return message.getFrom();
    }

    @Override
    public String getTo() {
        return message.getTo();
    }

    @Override
    public String getMessageType() {
        return "message_type_cmd";
    }

    @Override
    public String getConversationId() {
        return message.conversationId();
    }

    @Override
    public String getDisplayText() {
        return null;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public boolean canRevoke() {
        return false;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public String getAction(){
        // Returns an empty string when the attribute is absent; revoke commands set it to
        // action_revoke.
        return message.getStringAttribute("action","");
    }

    @Override
    public EMMessage getEMMessage() {
        return message;
    }
}
