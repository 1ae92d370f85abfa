/*
 * Shows a system message as one text line: the base binding runs first, then the message's display
 * text fills the content view. Its layout is shared with ChatRevokeItemView, so both find the text
 * at the same view id.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.im.immessage.IMSystemMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

/**
 * 系统消息
 * 对话item view
 */
public class ChatSystemItemView extends BaseChatItemView<IMSystemMessage> {

    private TextView contentText;

    public ChatSystemItemView(Context context) {
        super(context);
    }

    public ChatSystemItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatSystemItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        contentText = rootView.findViewById(R.id.tv_message_content);
    }

    @Override
    public void bindMessage(IMSystemMessage message, IMUIMessage uiMessage, int position, ChatOnClickListener listener) {
        super.bindMessage(message, uiMessage,position,listener);
        // The message itself supplies the wording; no nickname or avatar lookup happens here.
        contentText.setText(message.getDisplayText());
    }

    @Override
    public int getLayoutRes() {
        // Same layout resource as the revoke row.
        return R.layout.im_layout_chat_item_system;
    }
}
