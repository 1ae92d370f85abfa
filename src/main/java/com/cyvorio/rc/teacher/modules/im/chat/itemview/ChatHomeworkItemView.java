/*
 * Left-side homework card for messages from others: it adds the nickname label to the homework
 * card binding, keeps the avatar visible after each bind, and lets updateExtraInfo fill in the
 * nickname directly.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

public class ChatHomeworkItemView extends ChatHomeBaseItemView {


    public ChatHomeworkItemView(Context context) {
        super(context);
    }

    public ChatHomeworkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatHomeworkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Assigned after the parent's lookups, so base bindMessage sees a non-null nameText and
        // toggles it along with the time header.
        nameText = (TextView) view.findViewById(R.id.tv_user_name);
    }

    @Override
    public void bindMessage(IMHomeworkMessage message, IMUIMessage prevMessage, int position, ChatOnClickListener listener) {
        super.bindMessage(message, prevMessage, position, listener);
        // Re-shows the avatar after the base logic has run, whatever that logic decided.
        avatarView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(avatarView, View.VISIBLE);
    }

    @Override
    public void updateExtraInfo() {
        // Forces the nickname visible regardless of grouping and sets it from the EMMessage sender
        // through the conversation fetcher.
        if (nameText != null) {
            nameText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(nameText, VISIBLE);
            IMConversationFetcher.getInstance().setNickName(message.getEMMessage().getFrom(), nameText, "xxx");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_homework_left;
    }
}
