/*
 * Base for rich web-card messages: binds the avatar, then fills title, subtitle, activity name,
 * thumbnail and type icon from the message's web item. A tap on the content view is forwarded to
 * the click listener as a message click. Subclasses only supply the layout through getLayout.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMWebMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 * @Description: 富网页消息item
 */
public abstract class ChatWebBaseItemView extends BaseChatItemView<IMWebMessage> {

    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 说明
     */
    private TextView contentText;
    /**
     * 图片
     */
    private ImageView webImage;
    /**
     * 类别文字
     */
    private TextView typeText;
    /**
     * 类别图片
     */
    private ImageView typeIcon;

    public ChatWebBaseItemView(Context context) {
        super(context);
    }

    public ChatWebBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatWebBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The listener reads message and clickListener at tap time, so it follows the message
        // bound last and skips the call when no listener is set.
        view.findViewById(R.id.tv_message_content).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.onMessageClick(message);
                }
            }
        });
        titleText = (TextView) view.findViewById(R.id.tv_message_web_title);
        contentText = (TextView) view.findViewById(R.id.tv_message_web_txt);
        webImage = (ImageView) view.findViewById(R.id.iv_message_web_image);
        typeText = (TextView) view.findViewById(R.id.iv_message_web_type);
        typeIcon = (ImageView) view.findViewById(R.id.iv_message_web_type_icon);
    }

    @Override
    public void bindMessage(final IMWebMessage message, final IMUIMessage uiMessage, final int position, final ChatOnClickListener clickListener) {
        super.bindMessage(message, uiMessage, position, clickListener);

        // Same avatar rule as the voice items: only with top layout and avatar visible, the
        // current user's photo when read status is on, otherwise the sender's avatar.
        if (topLayout.getVisibility() == View.VISIBLE && avatarView.getVisibility() == View.VISIBLE) {
            if (showReadStatus) {
                ImageFetcher.getInstance().loadImage(Utils.getCurrentUser().headPhoto, new RoundedBitmapDisplayer(avatarView.getImageView(), UIUtils.dip2px(4.0f)), defaultAvatarRes);
            } else {
                IMConversationFetcher.getInstance().loadAvatar(message.getFrom(), avatarView, R.drawable.user_default_student_icon);
            }
        }

        IMWebMessage.IMWebItem webItem = message.getWebItem();
        titleText.setText(webItem.title);
        contentText.setText(webItem.subtitle);
        typeText.setText(webItem.activityName);
        // The thumbnail gets 2 dp corners and the type icon 1 dp, both with 0 passed as the
        // default image resource.
        ImageFetcher.getInstance().loadImage(webItem.thumbnail, new RoundedBitmapDisplayer(webImage, UIUtils.dip2px(2.0f)), 0);
        ImageFetcher.getInstance().loadImage(webItem.iconUrl, new RoundedBitmapDisplayer(typeIcon, UIUtils.dip2px(1.0f)), 0);
    }


    /**
     * Layout resource of the concrete web item.
     */
    public abstract int getLayout();
}
