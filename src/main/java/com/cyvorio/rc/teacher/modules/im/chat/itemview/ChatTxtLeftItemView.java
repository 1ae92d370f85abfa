/*
 * Incoming text row: on top of the shared text binding it forces the avatar visible, fills the
 * name label with the sender's nickname and uses the left text layout.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

public class ChatTxtLeftItemView extends ChatTxtBaseItemView {

    public ChatTxtLeftItemView(Context context) {
        super(context);
    }

    public ChatTxtLeftItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatTxtLeftItemView(Context context, AttributeSet attributeSet, int defStyleInt) {
        super(context, attributeSet, defStyleInt);
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        // Only the incoming side looks up tv_user_name; updateExtraInfo skips the label when the
        // layout has none.
        nameText = (TextView) parent.findViewById(R.id.tv_user_name);
    }

    @Override
    public void bindMessage(IMTxtMessage txtMessage, IMUIMessage uiMessage, int position,
                            final ChatOnClickListener listener) {
        // Must be set before super.bindMessage, because the base class reads it to load the
        // sender's avatar instead of the current user's photo.
        showReadStatus = false;
        super.bindMessage(txtMessage, uiMessage, position, listener);

        // The avatar is made visible only after the base bind has run, and the base class loads an
        // avatar only when it is already visible. On a bind where it was hidden, the avatar ends
        // up visible without a fresh load.
        avatarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateExtraInfo() {

        if (nameText != null) {
            nameText.setVisibility(View.VISIBLE);
            // The nickname is looked up by the sender id of the bound message and written into
            // nameText.
            IMConversationFetcher.getInstance().setNickName(
                    message.getEMMessage().getFrom(), nameText, "xxx");
        }

    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_text_left;
    }

}
