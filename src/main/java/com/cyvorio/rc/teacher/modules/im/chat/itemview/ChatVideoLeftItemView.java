/*
 * Incoming video row. It reads the cover size from the cover URL and starts loading the cover with
 * rounded corners at that aspect ratio. It also forces the avatar visible and shows the sender's
 * nickname. bindMessage clears showReadStatus before the base bind, so the sender's avatar is
 * loaded rather than the current user's photo.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

public class ChatVideoLeftItemView extends ChatVideoBaseItemView {

    public ChatVideoLeftItemView(Context context) {
        super(context);
    }

    public ChatVideoLeftItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatVideoLeftItemView(Context context, AttributeSet attributeSet, int defStyleInt) {
        super(context, attributeSet, defStyleInt);
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        // The name label is optional; updateExtraInfo writes the nickname only when it was found.
        nameText = (TextView) parent.findViewById(R.id.tv_user_name);
    }

    @Override
    public void bindMessage(IMVideoMessage videoMessage, IMUIMessage uiMessage, int position,
                            ChatOnClickListener listener) {
        showReadStatus = false;
        super.bindMessage(videoMessage, uiMessage, position, listener);
        // Set after the base bind, which loads an avatar only when it was already visible.
        avatarView.setVisibility(View.VISIBLE);
        
    }


    @Override
    protected int[] getVideoSize(IMVideoMessage videoMessage) {
        // The size is parsed from the cover URL itself, and the same array is returned to the base
        // class to size the container.
        int[] size = ViewUtil.getImageSizeFromUrl(
                videoMessage.getCoverUrl());
        // The aspect ratio is width divided by height in float math; for example, 640 by 480 gives
        // about 1.33. A zero height gives Infinity or NaN rather than an exception, and the base
        // class then skips resizing.
        ImageFetcher.getInstance().loadImage(videoMessage.getCoverUrl(),
            new RoundedBitmapDisplayer(videoCover, UIUtils.dip2px(10.0F),
                    size[0] * 1.0f / size[1]),
            R.drawable.im_chat_default_image_icon);

        return size;
    }

    @Override
    public void updateExtraInfo() {

        if (nameText != null) {
            nameText.setVisibility(View.VISIBLE);
            IMConversationFetcher.getInstance().setNickName(
                    message.getEMMessage().getFrom(), nameText, "xxx");
        }

    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_video_left;
    }

}
