/*
 * Shows an incoming voice message on the left with the sender's avatar and name, an animated icon
 * while it plays and a red dot until it has been heard. bindMessage turns read status off before
 * the base binding, so the base tap handler marks the message heard and the dot is hidden on the
 * next bind.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

/**
 * @Description: 语音消息左侧item
 */
public class ChatVoiceLeftItemView extends ChatVoiceBaseItemView {
    /**
     * 未读红点
     */
    private ImageView redDotIcon;

    public ChatVoiceLeftItemView(Context context) {
        super(context);
    }

    public ChatVoiceLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceLeftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        redDotIcon = (ImageView) view.findViewById(R.id.iv_red_dot);
        // Fills the base nameText field from this layout so updateExtraInfo has a view to write
        // the nickname into.
        nameText = (TextView) view.findViewById(R.id.tv_user_name);
    }

    @Override
    public void bindMessage(final IMVoiceMessage message, IMUIMessage uiMessage, int position,
                        ChatOnClickListener clickListener) {
        showReadStatus = false;
        super.bindMessage(message, uiMessage, position, clickListener);
        // The animation runs while the message is flagged as playing; otherwise a static icon is
        // shown.
        if (message.isListened()) {
            audioIcon.setBackgroundResource(R.drawable.anim_audio_playing_chat_left);
            AnimationDrawable animationDrawable = (AnimationDrawable) audioIcon.getBackground();
            animationDrawable.start();
        } else {
            audioIcon.setBackgroundResource(R.drawable.icon_chat_left_audio3);
        }
        redDotIcon.setVisibility(message.hasListened() ? GONE : VISIBLE);
        // The avatar is made visible after the base binding has run, whatever that binding chose.
        avatarView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(avatarView, VISIBLE);
    }

    @Override
    public void updateExtraInfo() {
        // Shows the name label and has the conversation fetcher set the nickname of the underlying
        // message's sender; nothing happens when the layout has no name view.
        if (nameText != null) {
            nameText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(nameText, VISIBLE);
            IMConversationFetcher.getInstance().setNickName(message.getEMMessage()
                    .getFrom(), nameText, "xxx");
        }
    }


    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_voice_left;
    }


}
