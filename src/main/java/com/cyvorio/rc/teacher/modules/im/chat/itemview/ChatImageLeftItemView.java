/*
 * Shows image messages from another user: it forces the sender's avatar and nickname visible, and
 * derives the image size from the image URL, which it also uses to load the picture with rounded
 * corners at that aspect ratio.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

public class ChatImageLeftItemView extends ChatImageBaseItemView {
    public ChatImageLeftItemView(Context context) {
        super(context);
    }

    public ChatImageLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageLeftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Bound here because updateExtraInfo fills it.
        nameText = rootView.findViewById(R.id.tv_user_name);
    }

    @Override
    public void bindMessage(IMImageMessage message, IMUIMessage uiMessage,int position, ChatOnClickListener listener) {
        // Cleared before super.bindMessage so the base avatar step loads the sender's avatar
        // rather than the current user's photo.
        showReadStatus = false;
        super.bindMessage(message, uiMessage, position,listener);
        // Forced visible after the base binding, whatever visibility that binding left.
        avatarView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(avatarView, VISIBLE);
    }

    @Override
    protected int[] calculateImageSize(IMImageMessage imImageMessage) {
        //计算图片显示区域大小
        int[] originSize = ViewUtil.getImageSizeFromUrl(imImageMessage.getImageUrl());

        //设置layout未确保拿到图片的宽高后的正确比例
        ImageFetcher.getInstance().loadImage(imImageMessage.getImageUrl(),
                new com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer(imageView, UIUtils.dip2px(10.0F),
                        originSize[0] * 1.0f / originSize[1]), R.drawable.im_chat_default_image_icon);
        // The same array goes back to the base class, which resizes the container from it.
        return originSize;
    }

    @Override
    public void updateExtraInfo() {
        // Skipped when the layout has no name view; otherwise the label is shown and filled with
        // the sender's nickname, with a fixed text as the last argument.
        if (nameText != null) {
            nameText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(nameText, VISIBLE);
            IMConversationFetcher.getInstance().setNickName(message.getEMMessage().getFrom(), nameText, "xxx");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_image_left;
    }
}
