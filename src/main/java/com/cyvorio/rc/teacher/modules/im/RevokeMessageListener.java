/*
 * On click, builds a revoke command addressed to the message's recipient and carrying its message
 * id, sends it through the fragment's IM service, and dismisses the dialog. All three fields must
 * be set before a click.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.view.View;

import com.cyvorio.im.immessage.IMCmdRevokeMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.modules.dialog.base.CyvoRioDialog;

class RevokeMessageListener implements View.OnClickListener {
    IMUIMessage message;
    CyvoRioDialog dialog;
    IMChatFragment fragment;

    @Override
    public void onClick(View v) {
        IMCmdRevokeMessage message1 = new IMCmdRevokeMessage(message.getTo(), message.getMessageId());
        fragment.imService.sendMessage(message1);
        dialog.dismiss();
    }
}
