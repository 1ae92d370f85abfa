/*
 * Shows a one-line notice that a message was revoked, in the same system-row layout as
 * ChatSystemItemView. Messages flagged by isFromSystem get a first-person text; others get the
 * sender's nickname followed by the revoke phrase, filled in by IMConversationFetcher.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

/**
 * 撤回消息
 * 对话item view
 */
public class ChatRevokeItemView extends BaseChatItemView<IMUIMessage> {

    private TextView contentText;

    public ChatRevokeItemView(Context context) {
        super(context);
    }

    public ChatRevokeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRevokeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        contentText = rootView.findViewById(R.id.tv_message_content);
    }

    @Override
    public void bindMessage(IMUIMessage message, IMUIMessage uiMessage,int position, ChatOnClickListener listener) {
        super.bindMessage(message, uiMessage,position, listener);
        // isFromSystem selects the fixed first-person wording, with no name lookup.
        if (message.isFromSystem()) {
            contentText.setText("你撤回了一条消息");
        } else {
            // Empty prefix, the revoke phrase as suffix, and a fixed text as the last argument.
            IMConversationFetcher.getInstance().setNickNameText(message.getFrom(), contentText, "", "撤回了一条消息", "xxx");
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.im_layout_chat_item_system;
    }
}
