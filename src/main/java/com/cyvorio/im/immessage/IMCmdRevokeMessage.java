/*
 * Command message asking the receiver to revoke an earlier message by its id. The outgoing
 * constructor passes null to super, which makes isSystem true, then builds the CMD EMMessage
 * itself; the other constructor wraps a received message.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMConversationFetcher;

public class IMCmdRevokeMessage extends IMCMDMessage {

    public IMCmdRevokeMessage(String to,String revokeid) {
        // super(null) skips the sender check, which needs a message, and marks this one as the
        // user's own.
        super(null);
        message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody body = new EMCmdMessageBody("customAction");
        message.addBody(body);
        message.setTo(to);
        message.setAttribute("message_type", "message_type_cmd");
        message.setAttribute("action", "action_revoke");
        // The receiver reads this id back through getRevokeMessageId.
        message.setAttribute("revoke_message_id",revokeid);
    }

    public IMCmdRevokeMessage(EMMessage msg) {
        super(msg);
    }

    public String getRevokeMessageId() {
        return message.getStringAttribute("revoke_message_id","");
    }

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + ",revokeMessageId=" + getRevokeMessageId();
    }

    @Override
    public String getDisplayText() {
        // Own revokes show "you revoked a message"; others prefix the sender's nickname from
        // IMConversationFetcher.
        if(isSystem()){
            return "你撤回了一条消息";
        }else{
            return IMConversationFetcher.getInstance().getNickName(message.getFrom())+"撤回了一条消息";
        }
    }
}
