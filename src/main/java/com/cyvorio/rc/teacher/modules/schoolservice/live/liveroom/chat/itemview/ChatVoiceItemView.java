/*
 * Chat row for a voice message. Bind sizes the bubble from voiceLength, marks it selected for
 * messages whose from equals the live info's courseId, picks an animated or still icon by the
 * playing flag, and shows a dot until the live info reports the voiceUrl as played. A tap stops
 * playback for a message marked playing, or else logs an analytics event and starts the voiceUrl
 * through the player bus service. The message's playing flag and the live info's isVoicePlayed
 * record are the state shared between tap and bind.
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
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.HashMap;

public class ChatVoiceItemView extends BaseChatItemView {


    private ImageView voiceIconView;
    private TextView voiceLengthView;
    private ImageView dotView;
    private RelativeLayout voiceLayout;
    public ChatVoiceItemView(Context context) {
        super(context);
    }

    public ChatVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews(View rootView){
        super.initViews(rootView);
        voiceIconView = (ImageView) rootView.findViewById(R.id.iv_voice);
        voiceLengthView = (TextView) rootView.findViewById(R.id.tv_voice_length);
        voiceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_voice);
        dotView = (ImageView) rootView.findViewById(R.id.iv_dot);
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(message==null)return ;
                // Taps are ignored until a message with a non-empty voiceUrl is bound.
                if(TextUtils.isEmpty(message.voiceUrl))return;
                if(message.playing){
                    try {
                        playerBusService.stop();
                        // The flag is cleared only after stop returns, so a failing stop leaves
                        // the message marked playing.
                        message.playing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // The event is logged with lesson_id set to the live info's roleId before play
                    // is tried, so it is recorded even when play throws.
                    HashMap<String, String> map = BoxLogUtils.b();
                    map.put("lesson_id", liveMessageService.getLiveInfo().roleId);
                    BoxLogUtils.logEventWithParams("zbjbf", map, false);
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
    public int getLayoutRes() {
        return R.layout.layout_live_chat_item_voice;
    }


    public void bindMessage(LiveMessage message,int position){
        super.bindMessage(message,position);
        // When the service or its live info is missing, the width, length, icon and dot keep the
        // values from the previous bind, while super has already updated the name and role tag.
        if(message==null||liveMessageService==null||liveMessageService.getLiveInfo()==null)return;
        // Same sizing as the reply row: n="45" gives 135 units of Const.DP, above the 90 floor.
        float clYx = (Integer.parseInt(message.voiceLength) / 60.0f);
        int width = (int)( Const.DP * 180 * clYx);
        width = Math.max(Const.DP * 90,width);
        voiceLayout.getLayoutParams().width = width;
        voiceLayout.setSelected(message.from.equals(liveMessageService.getLiveInfo().courseId));
        voiceLengthView.setText(message.voiceLength+"\"");

        if(message.playing){
            voiceIconView.setBackgroundResource(R.drawable.anim_live_room_audio_message);
            ((AnimationDrawable) voiceIconView.getBackground()).start();
        }else{
            voiceIconView.setBackgroundResource(R.drawable.live_icon_voice_normal);
        }

        // The dot is hidden once the live info reports this voiceUrl as played, or when the
        // message's from equals courseId; otherwise it shows.
        if(liveMessageService.getLiveInfo().isVoicePlayed(message.voiceUrl)||message.from.equals(liveMessageService.getLiveInfo().courseId)){
            dotView.setVisibility(View.GONE);
        }else{
            dotView.setVisibility(View.VISIBLE);
        }
    }
}
