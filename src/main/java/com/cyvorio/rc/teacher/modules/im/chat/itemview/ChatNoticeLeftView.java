/*
 * Left-side notice row: it reuses the notice binding, then forces the avatar visible and fills a
 * name label with the sender's nickname, taking its layout from the left notice resource.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

public class ChatNoticeLeftView extends ChatNoticeBaseItemView {
    public ChatNoticeLeftView(Context context) {
        super(context);
    }

    public ChatNoticeLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatNoticeLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Bound here so updateExtraInfo can fill it.
        nameText = rootView.findViewById(R.id.tv_user_name);
    }

    @Override
    public void bindMessage(IMNoticeMessage message, IMUIMessage uiMessage,int position, ChatOnClickListener listener) {
        super.bindMessage(message, uiMessage, position,listener);
        // Forced visible after the base binding; unlike the left image row, showReadStatus is not
        // changed here.
        avatarView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(avatarView, VISIBLE);
    }

    @Override
    public void updateExtraInfo() {
        // A layout without the name view skips this; otherwise the sender's nickname is set, with
        // a fixed text as the last argument.
        if (nameText != null) {
            nameText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(nameText, VISIBLE);
            IMConversationFetcher.getInstance().setNickName(message.getEMMessage().getFrom(), nameText, "xxx");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_notice_left;
    }
}
