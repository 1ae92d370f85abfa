/*
 * Renders an outgoing voice message on the right with its send state and read state. bindMessage
 * turns read status on, lets the base bind the bubble, picks the playing or idle audio icon, then
 * uses the status code to show a spinning loading icon, a read or unread label, or a failure icon
 * whose tap triggers a retry callback. The loading icon is shared by the sending and failed
 * states, so each branch resets its background, animation and click listener. onReadStatusChanged
 * later replaces the bottom line with group read counts.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

/**
 * @Description: 语音消息右侧item
 */
public class ChatVoiceRightItemView extends ChatVoiceBaseItemView {
    private static final String TAG = ChatVoiceRightItemView.class.getSimpleName();

    /**
     * 加载图标
     */
    private ImageView loadingIcon;

    /**
     * 已读状态
     */
    private TextView readStatusText;
    /**
     * 底部已读，未读布局
     */
    private LinearLayout bottomReadLayout;
    /**
     * 作业完成情况
     */
    private TextView homeworkStatusText;
    /**
     * 消息是否已读信息
     */
    private TextView messageReadStatusText;

    public ChatVoiceRightItemView(Context context) {
        super(context);
    }

    public ChatVoiceRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceRightItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initViews(View view) {
        super.initViews(view);
        loadingIcon = (ImageView) view.findViewById(R.id.iv_loading);
        readStatusText = (TextView) view.findViewById(R.id.tv_read_status);
        bottomReadLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_read_layout);
        homeworkStatusText = (TextView) view.findViewById(R.id.tv_homework_status);
        messageReadStatusText = (TextView) view.findViewById(R.id.tv_message_read_status);

    }

    @Override
    public void bindMessage(final IMVoiceMessage message, final IMUIMessage uiMessage, final int position,
                        final ChatOnClickListener clickListener) {
        showReadStatus = true;
        super.bindMessage(message, uiMessage, position, clickListener);
        LogUtil.d(TAG, " setData:" + message.getDuration() + " getPlayingVoice" + message.isListened());
        if (message.isListened()) {
            audioIcon.setBackgroundResource(R.drawable.anim_audio_playing_chat_right);
            AnimationDrawable animationDrawable = (AnimationDrawable) audioIcon.getBackground();
            animationDrawable.start();
        } else {
            audioIcon.setBackgroundResource(R.drawable.icon_chat_right_audio3);
        }
        // One animation is loaded per bind; only the sending branch starts it, the others cancel
        // it.
        final Animation animation = AnimationUtils.loadAnimation(BaseApp.getAppContext(),
                R.anim.im_chat_loading_anim);
        // Codes other than 0, 1 or 2 leave the loading icon and bottom line as the previous bind
        // left them; a null or non-numeric code throws NumberFormatException.
        switch (Integer.parseInt(message.getStatusCode())) {
            case 0: // 发送中
                bottomReadLayout.setVisibility(INVISIBLE);
                VdsAgent.onSetViewVisibility(bottomReadLayout, INVISIBLE);
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                // Removes a retry listener left on the icon by an earlier failed state.
                loadingIcon.setOnClickListener(null);
                // Starting the animation is posted to the icon's message queue, so it runs after
                // this bind returns.
                loadingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIcon.startAnimation(animation);
                    }
                });
                break;
            case 1: // 发送成功
                if (animation != null)
                    animation.cancel();
                loadingIcon.setVisibility(View.GONE);

                // The read label update is posted as well; only one-to-one messages get the
                // ack-based label here.
                loadingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!message.isGroup()) {
                            bottomReadLayout.setVisibility(VISIBLE);
                            VdsAgent.onSetViewVisibility(bottomReadLayout, VISIBLE);
                            if (message.isAcked()) {
                                messageReadStatusText.setText("已读");
                                messageReadStatusText.setSelected(true);
                            } else {
                                messageReadStatusText.setText("未读");
                                messageReadStatusText.setSelected(false);
                            }
                        }
                    }
                });
                break;
            case 2: // 发送失败
                if (animation != null)
                    animation.cancel();
                // clearAnimation stops a spinner left by a sending state before the fail drawable
                // goes into the same view.
                loadingIcon.clearAnimation();
                bottomReadLayout.setVisibility(INVISIBLE);
                VdsAgent.onSetViewVisibility(bottomReadLayout, INVISIBLE);
                loadingIcon.setVisibility(VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_fail_icon);
                // The retry listener captures this bind's message and position and does nothing
                // without a click listener.
                loadingIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (clickListener != null) {
                            clickListener.onMessageStatusClick(message, position);
                        }
                    }
                });
                break;

        }

    }

    @Override
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo statusInfo) {
        super.onReadStatusChanged(statusInfo);
        // INVISIBLE keeps the line's space; a null info or an unread count of -1 leaves it hidden,
        // otherwise it shows the all-read text or counts such as "3/10未" plus the status word.
        bottomReadLayout.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(bottomReadLayout, INVISIBLE);
        if (statusInfo == null || statusInfo.unReadCount == -1)
            return;
        bottomReadLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(bottomReadLayout, VISIBLE);
        // An unread count of zero or less gives the "all" text in grey; otherwise the unread/total
        // counts show in blue and are clickable.
        if (statusInfo.unReadCount <= 0) {
            messageReadStatusText.setText("全部已" + getStatusText(statusInfo.showType));
            messageReadStatusText.setTextColor(getContext().getResources()
                    .getColor(R.color.color_666666));
        } else {
            messageReadStatusText.setText(statusInfo.unReadCount + "/" + statusInfo.totalCount
                    + "未" + getStatusText(statusInfo.showType));
            messageReadStatusText.setTextColor(getContext().getResources().getColor(R.color.default_blue));
        }

        // The tap reports the id of the message bound at tap time and is ignored without a click
        // listener.
        messageReadStatusText.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (clickListener != null)
                            clickListener.onHomeworkStatusClick(message.getMessageId());
                    }
                }
        );

    }

    @Override
    public int getLayout() {
        // Right-side voice layout handed to the base getLayoutRes.
        return R.layout.im_layout_chat_item_voice_right;
    }


}
