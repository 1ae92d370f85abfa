/*
 * Outgoing row for messages of the unknown type. It relies on the base bind and only adds avatar
 * loading: the sender's avatar, with the teacher default icon, when both the top area and the
 * avatar are visible. Unlike the left view it neither forces the avatar on nor fills a name label.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMUnkownMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

public class ChatUnkownRightItemView extends BaseChatItemView<IMUnkownMessage> {



    public ChatUnkownRightItemView(Context context) {
        super(context);
    }

    public ChatUnkownRightItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatUnkownRightItemView(Context context, AttributeSet attributeSet, int defStyleInt) {
        super(context, attributeSet, defStyleInt);
    }

    @Override
    public void initViews(View parent) {
        // Adds no views of its own; only the base views are looked up.
        super.initViews(parent);
    }

    @Override
    public void bindMessage(IMUnkownMessage unkownMessage, IMUIMessage uiMessage, int position,
                            final ChatOnClickListener listener) {
        super.bindMessage(unkownMessage, uiMessage, position, listener);


        if (topLayout.getVisibility() == View.VISIBLE) {

            if (avatarView.getVisibility() == View.VISIBLE) {
                IMConversationFetcher.getInstance().loadAvatar(
                        unkownMessage.getFrom(), avatarView, R.drawable.user_default_teacher_icon);
            }

        }
    }

    @Override
    public int getLayoutRes() {
        // Returns the same layout id as ChatUnkownLeftItemView.
        return R.layout.im_layout_chat_item_unkown_left;
    }

}
