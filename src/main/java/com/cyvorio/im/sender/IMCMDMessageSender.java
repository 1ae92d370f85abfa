/*
 * Sends a command message through the Hyphenate chat SDK and reacts to its delivery result. send
 * attaches a status callback to the wrapped EMMessage before handing it to the chat manager, so
 * the callback is in place when a result arrives. On success, a revoke action looks up the target
 * message in the same conversation, revokes it through IMUIMessage, then deletes the command
 * message itself from that conversation. Every successful action, revoke or not, is then passed to
 * the observer's dispatchTypingChanged. Failures are only logged.
 */
package com.cyvorio.im.sender;

import com.solsabex.framework.clientlog.LogUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMCMDMessage;
import com.cyvorio.im.immessage.IMCmdRevokeMessage;
import com.cyvorio.im.immessage.IMUIMessage;

public class IMCMDMessageSender extends IMSender<IMCMDMessage>{

    private static final String TAG = "IMCMDMessageSender";

    public IMCMDMessageSender(IMCMDMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    @Override
    public void send() {
        LogUtil.d(TAG, " sendMessage -->   mMessage.getAction(): " + message.getAction());
        message.getEMMessage().setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Only "action_revoke" has work here; any other action string goes straight on to
                // the observer call below.
                switch (message.getAction()) {
                    case "action_revoke":
                        //撤回消息成功
                        String messageId = ((IMCmdRevokeMessage) message).getRevokeMessageId();

                        //查询即将撤回的消息
                        EMMessage revokeMessage = EMClient.getInstance().chatManager().getConversation(message.getConversationId()).getMessage(messageId, true);
                        IMUIMessage.revokeMessage(revokeMessage);
                        //删除CMD消息
                        EMClient.getInstance().chatManager().getConversation(message.getConversationId()).removeMessage(message.getMessageId());
                        break;
                }
                observer.dispatchTypingChanged( message.getAction());
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.d(TAG, " onError -->   mMessage.getAction(): " + message.getAction());
                switch (message.getAction()) {
                    case "action_revoke":
                        //撤回消息失败
                        break;
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

        });
        EMClient.getInstance().chatManager().sendMessage(message.getEMMessage());

    }

}
