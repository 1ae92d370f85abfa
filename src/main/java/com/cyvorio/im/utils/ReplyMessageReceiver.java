/*
 * Handles the inline reply typed into a notification. The RemoteInput text stored under
 * quick_notification_reply is sent through the IM service as a text message to the conversation
 * named by the intent's conversationId extra.
 */
package com.cyvorio.im.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMTxtMessage;

public class ReplyMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);

        Bundle bundle = RemoteInput.getResultsFromIntent(intent);
        if (bundle != null) {
            String msg = "" + bundle.getCharSequence("quick_notification_reply");

            String chatId = intent.getStringExtra("conversationId");
            // 发送消息
            if (!TextUtils.isEmpty(msg)) {
                IMService mIMService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
                mIMService.sendMessage(new IMTxtMessage(chatId, msg));
            }

            // The receiver unregisters itself whenever a result bundle is present, whether or not
            // a message was sent; unregisterReceiver throws if it was not registered on this
            // context.
            context.unregisterReceiver(this);
        }
    }
}
