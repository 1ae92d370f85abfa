/*
 * Shared binding for text chat rows. initViews finds the WebTextView that holds the message text.
 * On each bind the base class sets up the row, then this class loads an avatar if both the top
 * area and the avatar are visible, sets the text and wires link callbacks to the chat listener.
 * Subclasses supply the layout through getLayout and set showReadStatus before calling
 * bindMessage, and that flag decides whose avatar is drawn.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.WebTextView;

public abstract class ChatTxtBaseItemView extends BaseChatItemView<IMTxtMessage> {

    protected WebTextView messageContent;

    public ChatTxtBaseItemView(Context context) {
        super(context);
    }

    public ChatTxtBaseItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatTxtBaseItemView(Context context, AttributeSet attributeSet, int defStyleInt) {
        super(context, attributeSet, defStyleInt);
    }

    @Override
    public int getLayoutRes() {
        // getLayoutRes forwards to the abstract getLayout, so each side only supplies its own
        // layout id.
        return getLayout();
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        // The layout returned by getLayout must contain a WebTextView with id tv_message_content,
        // or this cast fails.
        messageContent = (WebTextView) parent.findViewById(R.id.tv_message_content);
    }

    @Override
    public void bindMessage(final IMTxtMessage txtMessage, final IMUIMessage uiMessage, final int position,
                            final ChatOnClickListener listener) {
        super.bindMessage(txtMessage, uiMessage, position, listener);

        if (topLayout.getVisibility() == View.VISIBLE) {

            if (avatarView.getVisibility() == View.VISIBLE) {
                // The right-hand view sets showReadStatus to true, and it then gets the current
                // user's head photo with 4dp rounded corners. The left-hand view sets it to false,
                // and it then gets the sender's avatar from the conversation fetcher, with the
                // student default icon.
                if (showReadStatus) {
                    ImageFetcher.getInstance().loadImage(Utils.getCurrentUser().headPhoto,
                            new RoundedBitmapDisplayer(avatarView.getImageView(), UIUtils.dip2px(4.0F)), defaultAvatarRes);
                } else {
                    IMConversationFetcher.getInstance().loadAvatar(
                            txtMessage.getFrom(), avatarView, R.drawable.user_default_student_icon);
                }
            }

        }

        // 设置聊天文字

        messageContent.setText(txtMessage.getText());
        // A new listener is set on every bind, so the callbacks capture this row's message and
        // position. A link tap passes the URL to the listener's onResendClick, a long press on a
        // link reports the whole message for the long-click menu, and a plain text tap does
        // nothing.
        messageContent.setOnLinkClickListener(new WebTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                if (listener != null) {
                    listener.onResendClick(url);
                }
            }

            @Override
            public void onLinkLongClick(String url) {
                if (listener != null) {
                    listener.onMessageLongClick(messageContent, txtMessage, position, showReadStatus);
                }
            }

            @Override
            public void onTextClick(String url) {

            }
        });
        messageContent.setupLinks();
    }

    /**
     * Layout resource id for the concrete side; that layout must include tv_message_content.
     */
    public abstract int getLayout();

}
