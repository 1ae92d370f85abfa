/*
 * On click, hands the message to the fragment's IM service through sendUIMessage, removes the
 * adapter row at position, notifies the list of that removal, then dismisses the dialog. All four
 * fields must be set before a click.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.view.View;

import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.modules.dialog.base.CyvoRioDialog;

class DeleteMessageListener implements View.OnClickListener {
    IMUIMessage message;
    int position;
    CyvoRioDialog dialog;
    IMChatFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.imService.sendUIMessage(fragment.conversation, message);
        fragment.chatAdapter.remove(position);
        fragment.chatAdapter.notifyItemRemoved(position);
        dialog.dismiss();
    }
}
