/*
 * Renders an outgoing video message on the right of a chat and keeps its send and read indicators
 * in step with the message. bindMessage lets the base class bind the bubble first, then resets
 * every indicator and picks one state from the message's status code. getVideoSize returns the
 * cover size and starts loading the cover image, preferring a local file over the remote URL.
 * onReadStatusChanged can later overwrite the bottom read line with group read counts, and a tap
 * on that line reports the message id to the click listener.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

/**
 * @Description: 视频消息右侧item
 */
public class ChatVideoRightItemView extends ChatVideoBaseItemView {
    /**
     * 加载中布局
     */
    private View loadingLayout;
    /**
     * 加载图标
     */
    private ImageView loadingIcon;
    /**
     * 加载进度
     */
    private TextView progressText;
    /**
     * 播放图标
     */
    private ImageView playIcon;
    /**
     * 加载失败
     */
    private ImageView failIcon;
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

    public ChatVideoRightItemView(Context context) {
        super(context);
    }

    public ChatVideoRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVideoRightItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initViews(View view) {
        super.initViews(view);
        loadingLayout = view.findViewById(R.id.rl_loading_parent);
        loadingIcon = (ImageView) view.findViewById(R.id.iv_loading);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        failIcon = (ImageView) view.findViewById(R.id.iv_fail);
        readStatusText = (TextView) view.findViewById(R.id.tv_read_status);
        playIcon = (ImageView) view.findViewById(R.id.iv_play_icon);
        bottomReadLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_read_layout);
        homeworkStatusText = (TextView) view.findViewById(R.id.tv_homework_status);
        messageReadStatusText = (TextView) view.findViewById(R.id.tv_message_read_status);
    }

    @Override
    public void bindMessage(final IMVideoMessage message, IMUIMessage uiMessage, final int position,
                        final ChatOnClickListener clickListener) {
        // Set before the super call so the base binding already sees read status as enabled for
        // this item.
        showReadStatus = true;
        // Reset before super.bindMessage, which shows a group message's cached read counts again.
        bottomReadLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomReadLayout, View.GONE);
        super.bindMessage(message, uiMessage, position, clickListener);
        // Every indicator goes back to its idle look before the switch, because the same view can
        // be bound again to another message and may still show the previous message's state.
        readStatusText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(readStatusText, View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(loadingLayout, View.GONE);
        failIcon.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);

        // Integer.parseInt throws NumberFormatException on a null or non-numeric code; a code
        // other than 0, 1 or 2 keeps the idle look set above, with the play icon shown and the
        // loading and fail icons hidden.
        switch (Integer.parseInt(message.getStatusCode())) {
            case 0: // 发送中
                playIcon.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(loadingLayout, View.VISIBLE);
                // A progress of "45" shows as "45%"; a null or empty progress clears the text
                // instead of showing a bare "%".
                progressText.setText(TextUtils.isEmpty(message.getProgress()) ? "" : (message.getProgress() + "%"));

                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                Animation animation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.im_chat_loading_anim);
                loadingIcon.startAnimation(animation);
                break;
            case 1: // 发送成功
                // Only one-to-one messages get the ack-based read or unread label here; group
                // messages get their counts through onReadStatusChanged.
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
                break;
            case 2: // 发送失败
                playIcon.setVisibility(View.GONE);
                failIcon.setVisibility(VISIBLE);
                // A new listener is attached on each bind with this bind's message and position,
                // so a retry tap refers to the message now shown; nothing is called when no
                // listener was passed.
                failIcon.setOnClickListener(new OnClickListener() {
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

    /**
     * Returns the cover as [width, height] and starts loading it into videoCover with 10 dp
     * rounded corners at that aspect ratio.
     */
    @Override
    protected int[] getVideoSize(IMVideoMessage message) {

        int[] imageWidthHeight;
        // Falls back to the remote URL when there is no local path or the file at that path no
        // longer exists.
        if (TextUtils.isEmpty(message.getVideoPath()) || !ViewUtil.fileExists(message.getVideoPath())) {
            // 判断本地图片是否存在
            imageWidthHeight = ViewUtil.getImageSizeFromUrl(message.getVideoUrl());
            // The ratio is a float division: 640 x 360 gives 640 * 1.0f / 360 ≈ 1.78, where
            // integer division would give 1.
            ImageFetcher.getInstance().loadImage(message.getVideoUrl(), new RoundedBitmapDisplayer(videoCover,
                            UIUtils.dip2px(10.0f), imageWidthHeight[0] * 1.0f / imageWidthHeight[1]),
                    R.drawable.im_chat_default_image_icon);


        } else {
            imageWidthHeight = ViewUtil.getImageWidthHeight(message.getVideoPath());
            ImageFetcher.getInstance().loadImage("file://" + message.getVideoPath(), new RoundedBitmapDisplayer(videoCover,
                            UIUtils.dip2px(10.0f), imageWidthHeight[0] * 1.0f / imageWidthHeight[1]),
                    R.drawable.im_chat_default_image_icon);
        }

        return imageWidthHeight;

    }

    /**
     * INVISIBLE keeps the line's space while hidden; a null info or an unread count of -1 leaves
     * it hidden.
     */
    @Override
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo statusInfo) {
        super.onReadStatusChanged(statusInfo);
        bottomReadLayout.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(bottomReadLayout, INVISIBLE);
        if (statusInfo == null || statusInfo.unReadCount == -1)
            return;
        bottomReadLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(bottomReadLayout, VISIBLE);
        // An unread count of zero or less shows the "all done" text; a positive unread count shows
        // the unread/total form in blue.
        if (statusInfo.unReadCount <= 0) {
            messageReadStatusText.setText("全部已" + getStatusText(statusInfo.showType));
            messageReadStatusText.setTextColor(getContext().getResources()
                    .getColor(R.color.color_666666));
        } else {
            // For 3 unread out of 10 the text is "3/10未" followed by the word from
            // getStatusText(showType).
            messageReadStatusText.setText(statusInfo.unReadCount + "/" + statusInfo.totalCount
                    + "未" + getStatusText(statusInfo.showType));
            messageReadStatusText.setTextColor(getContext().getResources().getColor(R.color.default_blue));
        }

        // The listener reads message and clickListener when tapped, so it reports the message
        // bound at that moment and does nothing without a click listener.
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

    /**
     * Layout inflated for the right-side video item.
     */
    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_video_right;
    }


}
