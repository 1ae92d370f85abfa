/*
 * Incoming row for messages of the unknown type. It binds through the shared base view and loads
 * the sender's avatar, with the student default icon, when both the top area and the avatar are
 * visible. It then forces the avatar on and fills the name label with the sender's nickname. It
 * has no content binding of its own and uses the unknown-left layout.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMUnkownMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

public class ChatUnkownLeftItemView extends BaseChatItemView<IMUnkownMessage> {

    public ChatUnkownLeftItemView(Context context) {
        super(context);
    }

    public ChatUnkownLeftItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatUnkownLeftItemView(Context context, AttributeSet attributeSet, int defStyleInt) {
        super(context, attributeSet, defStyleInt);
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        // The name label is optional; updateExtraInfo checks it for null before writing the
        // nickname.
        nameText = (TextView) parent.findViewById(R.id.tv_user_name);
    }

    @Override
    public void bindMessage(IMUnkownMessage unkownMessage, IMUIMessage uiMessage, int position,
                            final ChatOnClickListener listener) {
        super.bindMessage(unkownMessage, uiMessage, position, listener);

        // The avatar loads only if both the top area and the avatar are visible after the base
        // bind, and it is looked up by the message's sender id.
        if (topLayout.getVisibility() == View.VISIBLE) {
            if (avatarView.getVisibility() == View.VISIBLE) {
                IMConversationFetcher.getInstance().loadAvatar(
                        unkownMessage.getFrom(), avatarView, R.drawable.user_default_student_icon);
            }
        }

        // Made visible after that check, so on a bind where the avatar was hidden it shows without
        // a fresh load.
        avatarView.setVisibility(View.VISIBLE);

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
    public int getLayoutRes() {
        return R.layout.im_layout_chat_item_unkown_left;
    }

}
