/*
 * Base for voice message bubbles: binds the avatar, the duration text and a bubble width that
 * grows with clip length, and toggles playback when the bubble is tapped. Subclasses set
 * showReadStatus before calling bindMessage, which decides whose avatar is loaded and whether a
 * tap marks the message as heard. The tap handler reads the message and listener saved by
 * bindMessage, so a bind must happen before the bubble can play. isListened serves as the playing
 * flag that subclasses read to choose the animated icon.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

/**
 * @Description: 语音消息item基类
 */
public abstract class ChatVoiceBaseItemView extends BaseChatItemView<IMVoiceMessage> {
    private static final String TAG = ChatVoiceBaseItemView.class.getSimpleName();
    /**
     * 语音消息体布局
     */
    protected RelativeLayout audioLayout;
    /**
     * 语音图标
     */
    protected ImageView audioIcon;
    /**
     * 语音长度文字
     */
    protected TextView audioLengthText;

    protected IMVoiceMessage voiceMessage;
    private ChatOnClickListener voiceClickListener;

    public ChatVoiceBaseItemView(Context context) {
        super(context);
    }

    public ChatVoiceBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwards the base class's layout request to the subclass's getLayout.
     */
    @Override
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        audioIcon = (ImageView) view.findViewById(R.id.iv_audio);
        audioLengthText = (TextView) view.findViewById(R.id.tv_audio_length);
        audioLayout = (RelativeLayout) view.findViewById(R.id.rl_audio);
        // Attached once per inflated view; it reads voiceMessage at tap time, so it acts on the
        // most recently bound message.
        audioLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only with read status off, as the left-side item sets it, does a tap mark the
                // message heard, which hides its red dot on the next bind.
                if (!showReadStatus && !voiceMessage.hasListened()) {
                    voiceMessage.setHasListened(true);
                }
                if (voiceMessage == null) {
                    return;
                }
                if (!TextUtils.isEmpty(voiceMessage.getVoiceUrl())
                        || !TextUtils.isEmpty(voiceMessage.getVoicePath())) {

                    // A tap while the flag is set stops the player and clears it; otherwise the
                    // flag is set and the clip is played.
                    if (voiceMessage.isListened()) {
                        try {
                            playerBusService.stop();
                            voiceMessage.setListened(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The flag is set before play is called and cleared again if play
                        // throws.
                        voiceMessage.setListened(true);
                        Song song;
                        // An existing local file is preferred; otherwise the Song is built from
                        // the remote URL with its first argument true.
                        if (!TextUtils.isEmpty(voiceMessage.getVoicePath())
                                && ViewUtil.fileExists(voiceMessage.getVoicePath())) {
                            song = new Song(false, "", voiceMessage.getVoicePath());
                        } else {
                            song = new Song(true, voiceMessage.getVoiceUrl(), "");
                        }

                        try {
                            playerBusService.play(song);
                        } catch (Exception e) {
                            voiceMessage.setListened(false);
                            e.printStackTrace();
                        }
                    }
                }
                // The listener hears of every tap past the null check, even when the message has
                // neither a URL nor a path to play.
                if (voiceClickListener != null)
                    voiceClickListener.onVoiceMessageClick(voiceMessage);

            }
        });

    }


    @Override
    public void bindMessage(final IMVoiceMessage message, IMUIMessage uiMessage, int position,
                        ChatOnClickListener clickListener) {
        this.voiceMessage = message;
        this.voiceClickListener = clickListener;
        // contentView points at the audio bubble before the super call, so it is already in place
        // when the base binding runs.
        contentView = audioLayout;
        super.bindMessage(message, uiMessage, position, clickListener);

        // The avatar loads only when the top layout and the avatar are both visible: with read
        // status on it is the current user's head photo with 4 dp corners, otherwise the sender's
        // avatar with the student icon as default.
        if (topLayout.getVisibility() == View.VISIBLE && avatarView.getVisibility() == VISIBLE) {
            if (showReadStatus) {
                ImageFetcher.getInstance().loadImage(Utils.getCurrentUser().headPhoto,
                        new RoundedBitmapDisplayer(avatarView.getImageView(), UIUtils.dip2px(4.0f)),
                        defaultAvatarRes);
            } else {
                IMConversationFetcher.getInstance().loadAvatar(message.getFrom(), avatarView, R.drawable
                        .user_default_student_icon);
            }
        }
        // The duration is parsed as milliseconds and whole seconds are formatted; a null or
        // non-numeric duration throws NumberFormatException.
        audioLengthText.setText(DateUtils.formatClock(Integer.parseInt(message.getDuration()) / 1000));

        //最小宽度
        int minW = ViewUtil.getScreenWidth() / 6;
        //最大宽度
        int maxW = ViewUtil.getScreenWidth() / 5 * 3;
        //时间长度
        int length = (Integer.parseInt(message.getDuration())) / 1000;
        // Bubble width grows linearly from a sixth of the screen at 0 s to three fifths at 60 s.
        // On a 1080 px screen a 30 s clip gives 180 + 234 = 414 px. Longer clips are clamped
        // to maxW.
        float precent = length / 60.0f;
        int w = minW + (int) ((maxW - minW) * precent);

        LogUtil.d(TAG, " setData --> minW:" + minW + " maxW:" + maxW + " length:" + length +
                " precent:" + precent + " w:" + w + "  url:" +  message.getVoiceUrl());
        // On a 1080 px screen a 90 s clip gives 180 + 468 * 1.5 = 882 px, clamped down to 648; a
        // negative duration falls below 180 and is raised back to it.
        w = Math.max(minW, Math.min(maxW, w));
        // The width is written into the bubble's existing layout params object.
        audioLayout.getLayoutParams().width = w;
    }


    /**
     * Layout resource of the concrete left or right voice item.
     */
    public abstract int getLayout();
}
