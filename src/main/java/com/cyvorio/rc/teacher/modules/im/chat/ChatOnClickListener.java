/*
 * Callback contract that chat item views use to report taps on messages, avatars, voice items and
 * status labels, plus reply, resend and delete actions.
 */
package com.cyvorio.rc.teacher.modules.im.chat;

import android.view.View;

import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

/**
 * 消息列表点击事件监听
 */

public interface ChatOnClickListener {

    void onMessageClick(IMUIMessage msg);

    /**
     * Base item views pass the message's content view as v and their read-status flag as
     * showStatus.
     */
    void onMessageLongClick(View v, IMUIMessage msg, int position, boolean showStatus);

    void onVoiceMessageClick(IMVoiceMessage msg);

    void onUserAvatarClick(String userId);

    void onMessageStatusClick(IMUIMessage msg, int state);

    void onReplyClick(String requestId, String homeworkId);

    void onHomeworkStatusClick(String hx_message_id);

    void onResendClick(String id);

    void onDeleteClick(String id);
}
