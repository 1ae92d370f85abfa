/*
 * Chat row for a voice reply. It quotes the source question, sizes the voice bubble from
 * voiceLength, shows the length with a trailing quote mark, and switches the icon between an
 * animation and a still image by the message's playing flag. A tap stops playback when the message
 * is marked playing, or else starts its voiceUrl through the player bus service.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.audio.bean.Song;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

public class ChatReplyVoiceItemView extends BaseChatItemView {
    private TextView srcQuestionView;

    private RelativeLayout voiceLayout;

    private ImageView voiceIconView;

    private TextView voiceLengthView;

    public ChatReplyVoiceItemView(Context context) {
        super(context);
    }

    public ChatReplyVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatReplyVoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.layout_live_chat_item_reply_voice;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        srcQuestionView = (TextView) rootView.findViewById(R.id.tv_srcQuestion);
        voiceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_voice);
        voiceIconView = (ImageView) rootView.findViewById(R.id.iv_voice);
        voiceLengthView = (TextView) rootView.findViewById(R.id.tv_voice_length);
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (message == null) return;
                // Rows without a voiceUrl ignore taps.
                if (TextUtils.isEmpty(message.voiceUrl)) return;
                if (message.playing) {
                    try {
                        // The flag is cleared only after stop returns, so if stop throws, the
                        // message stays marked playing and the next tap tries to stop again.
                        playerBusService.stop();
                        message.playing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Starting playback leaves message.playing unchanged here, and a play failure
                    // is only printed.
                    final Song song = new Song(true, message.voiceUrl, "");
                    try {
                        playerBusService.play(song);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void bindMessage(LiveMessage message, int position) {
        super.bindMessage(message, position);

        // Width is 180 units per 60 s of n, floored at 90: n="10" gives 30, raised to 90; n="60"
        // gives 180; n="120" gives 360, with no upper cap. Units are multiples of Const.DP, and n
        // must parse as an int.
        float clYx = (Integer.parseInt(message.voiceLength) / 60.0f);
        int width = (int) (Const.DP * 180 * clYx);
        width = Math.max(Const.DP * 90, width);
        // The existing params object is changed in place. Every bind recomputes the width, so a
        // reused row never keeps the width from a previous message.
        voiceLayout.getLayoutParams().width = width;

        srcQuestionView.setText("@" + message.srcQuestionFrom + ":" + message.srcQuestion);
        // A voiceLength of "45" is shown as 45 followed by a double-quote mark.
        voiceLengthView.setText(message.voiceLength + "\"");

        if (message.playing) {
            // The background must be set before getBackground is cast, since the cast assumes an
            // AnimationDrawable. The else branch replaces it with the still icon.
            voiceIconView.setBackgroundResource(R.drawable.anim_live_room_audio_message);
            ((AnimationDrawable) voiceIconView.getBackground()).start();
        } else {
            voiceIconView.setBackgroundResource(R.drawable.live_icon_voice_normal);
        }
    }
}
