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
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

public class ChatImageRightItemView extends ChatImageBaseItemView {
    private LinearLayout readStatusLayout;
    private TextView messageReadStatusText;

    private View loadingParent;
    private ImageView loadingIcon;
    private TextView progressText;

    private TextView readStatusText;

    private ImageView failIcon;

    private TextView homeworkStatusText;

    public ChatImageRightItemView(Context context) {
        super(context);
    }

    public ChatImageRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageRightItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        loadingParent = rootView.findViewById(R.id.rl_loading_parent);
        loadingIcon = rootView.findViewById(R.id.iv_loading);
        progressText = rootView.findViewById(R.id.tv_progress);
        failIcon = rootView.findViewById(R.id.iv_fail);

        readStatusText = rootView.findViewById(R.id.tv_read_status);
        readStatusLayout = rootView.findViewById(R.id.ll_bottom_read_layout);
        homeworkStatusText = rootView.findViewById(R.id.tv_homework_status);
        messageReadStatusText = rootView.findViewById(R.id.tv_message_read_status);
    }

    @Override
    public void bindMessage(final IMImageMessage message, IMUIMessage uiMessage,final int position, final ChatOnClickListener listener) {
        // Set before super.bindMessage so the base shows the current user's avatar for messages
        // sent by this user.
        showReadStatus = true;
        // Reset before super.bindMessage, which shows a group message's cached read counts again.
        readStatusLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(readStatusLayout, GONE);
        super.bindMessage(message, uiMessage, position,listener);

        // Every status view is reset first because item views are reused; a recycled row would
        // otherwise keep an earlier spinner or fail icon.
        readStatusText.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(readStatusText, GONE);
        loadingParent.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(loadingParent, GONE);
        loadingIcon.setVisibility(GONE);
        failIcon.setVisibility(GONE);

        // getSendStatus is a numeric string: 0 sending, 1 sent, 2 failed. A non-numeric value
        // throws NumberFormatException.
        int sendType = Integer.parseInt(message.getStatusCode());

        switch (sendType) {
            // 发送失败
            case 2:
                failIcon.setVisibility(VISIBLE);
                failIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            // The message and its position are passed back so the caller can retry
                            // that exact row.
                            listener.onMessageStatusClick(message, position);
                        }
                    }
                });
                break;
            // 发送中
            case 0:
                loadingParent.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(loadingParent, VISIBLE);
                // An empty progress string shows nothing, not a bare "%".
                progressText.setText(TextUtils.isEmpty(message.getProgress()) ? "" : (message.getProgress() + "%"));
                loadingIcon.setVisibility(VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                Animation animation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.im_chat_loading_anim);
                loadingIcon.startAnimation(animation);
                break;
            // 发送成功
            case 1:
                // Per-message read state is shown here only for one-to-one chats; group chats use
                // onReadStatusChanged instead.
                if (!message.isGroup()) {
                    readStatusLayout.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(readStatusLayout, VISIBLE);
                    if(message.isAcked()){
                        messageReadStatusText.setText("已读");
                        messageReadStatusText.setSelected(true);
                    }else{
                        messageReadStatusText.setText("未读");
                        messageReadStatusText.setSelected(false);
                    }
                }
                break;
        }
    }

    @Override
    protected int[] calculateImageSize(IMImageMessage imImageMessage) {
        //计算图片显示区域大小
        int[] originSize;
        // A file that is still present locally is preferred, so a picture the user just sent shows
        // without waiting for the upload.
        if (!TextUtils.isEmpty(imImageMessage.getImagePath()) && ViewUtil.fileExists(imImageMessage.getImagePath())) {
            originSize = ViewUtil.getImageWidthHeight(imImageMessage.getImagePath());
            //设置layout未确保拿到图片的宽高后的正确比例
            ImageFetcher.getInstance().loadImage("file://" + imImageMessage.getImagePath(),
                    new com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer(imageView, UIUtils.dip2px(10.0F),
                            originSize[0] * 1.0f / originSize[1]), R.drawable.im_chat_default_image_icon);
        } else {
            originSize = ViewUtil.getImageSizeFromUrl(imImageMessage.getImageUrl());
            //设置layout未确保拿到图片的宽高后的正确比例
            ImageFetcher.getInstance().loadImage(imImageMessage.getImageUrl(),
                    new com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer(imageView, UIUtils.dip2px(10.0F),
                            originSize[0] * 1.0f / originSize[1]), R.drawable.im_chat_default_image_icon);
        }
        return originSize;
    }


    @Override
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo info) {
        super.onReadStatusChanged(info);
        // Hidden as INVISIBLE, not GONE, so the row keeps its height while there is no status.
        readStatusLayout.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(readStatusLayout, INVISIBLE);
        // An unreadCount of -1 means the status is unknown and the layout stays invisible.
        if (info != null && info.unReadCount != -1) {
            //设置已读/未读文案
            readStatusLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(readStatusLayout, VISIBLE);
            // When the unread count is zero or less, everyone is treated as done, e.g. "全部已" plus
            // the status word; otherwise it reads like "3/10未" plus the word.
            if (info.unReadCount <= 0) {
                messageReadStatusText.setText("全部已" + getStatusText(info.showType));
                messageReadStatusText.setTextColor(getContext().getResources().getColor(R.color.color_666666));
            } else {
                messageReadStatusText.setText(info.unReadCount + "/" + info.totalCount + "未" + getStatusText(info.showType));
                messageReadStatusText.setTextColor(getContext().getResources().getColor(R.color.default_blue));
            }
            messageReadStatusText.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The click reads message when it runs, so it reports whichever message is
                    // bound then.
                    if (clickListener != null)
                        clickListener.onHomeworkStatusClick(message.getMessageId());
                }
            });
        }
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_image_right;
    }
}
