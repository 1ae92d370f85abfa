/*
 * Renders notice-style messages in a chat row: after the base binding and avatar load, it picks a
 * title, card background and divider colour from the notice's messageType, shows the text with a
 * voice label when audio is attached, and shows the first picture if there is one. The card click
 * is wired once in initViews and reports the currently bound message, so one listener serves every
 * later binding. Subclasses provide the layout through getLayout.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 * 通知
 * <p/>
 * 对话item view
 */
public abstract class ChatNoticeBaseItemView extends BaseChatItemView<IMNoticeMessage> {
    private TextView titleText;
    private TextView contentText;
    private ImageView noticeImage;
    /**
     * Card container; it takes the per-type background and the click.
     */
    private View contentView2;
    private View dividerView;

    public ChatNoticeBaseItemView(Context context) {
        super(context);
    }

    public ChatNoticeBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatNoticeBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        titleText = rootView.findViewById(R.id.tv_message_notice_title);
        contentText = rootView.findViewById(R.id.tv_message_notice_txt);
        noticeImage = rootView.findViewById(R.id.iv_message_notice_image);
        contentView2 = rootView.findViewById(R.id.tv_message_content);
        dividerView = rootView.findViewById(R.id.iv_message_notice_divider);

        // Registered once per view; it reads the message and clickListener fields at click time,
        // so it reports the message bound last rather than one captured here.
        contentView2.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With no listener set, the click ends after VdsAgent is notified.
                if (clickListener != null)
                    clickListener.onMessageClick(message);
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void bindMessage(IMNoticeMessage message, IMUIMessage uiMessage,int position, ChatOnClickListener listener) {
        super.bindMessage(message, uiMessage, position, listener);
        //设置头像
        if (topLayout.getVisibility() == View.VISIBLE && avatarView.getVisibility() == View.VISIBLE) {
            // Same avatar rule as the image rows: the current user's photo with 4dp corners when
            // showReadStatus is set, else the sender's avatar.
            if (showReadStatus) {
                ImageFetcher.getInstance().loadImage(Utils.getCurrentUser().headPhoto, new RoundedBitmapDisplayer(avatarView.getImageView(), UIUtils.dip2px(4.0F)), defaultAvatarRes);
            } else {
                IMConversationFetcher.getInstance().loadAvatar(message.getFrom(), avatarView, R.drawable.user_default_student_icon);
            }
        }

        IMNoticeMessage.IMNoticeItem msg = message.getNoticeItem();
        // Only types 6, 7 and 8 are handled; any other value leaves title, background and divider
        // as an earlier binding set them.
        switch (msg.messageType) {
            case 6:
                titleText.setText("通知");
                // Type 6 uses the tinted card and matching divider; types 7 and 8 share the white
                // card and grey divider and differ only in title.
                contentView2.setBackgroundResource(R.drawable.bg_shape_fff7e4_8);
                dividerView.setBackgroundColor(getResources().getColor(R.color.color_ffecc5));
                break;
            case 7:
                titleText.setText("调查");
                contentView2.setBackgroundResource(R.drawable.bg_shape_white_8);
                dividerView.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
                break;
            case 8:
                titleText.setText("口头练习");
                contentView2.setBackgroundResource(R.drawable.bg_shape_white_8);
                dividerView.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
                break;
        }
        // A null or empty audio field shows the plain text; any audio prefixes the voice label,
        // e.g. text "Read page 5" becomes "[语音]Read page 5".
        if(TextUtils.isEmpty(msg.audio)){
            contentText.setText(msg.text);
        }else{
            contentText.setText("[语音]" + msg.text);
        }
        // Null and empty picture lists both hide the image; otherwise only the first picture is
        // loaded, with 4dp corners and placeholder argument 0.
        if (msg.pics == null || msg.pics.size() == 0) {
            noticeImage.setVisibility(GONE);
        } else {
            noticeImage.setVisibility(VISIBLE);
            ImageFetcher.getInstance().loadImage(msg.pics.get(0), new RoundedBitmapDisplayer(noticeImage, UIUtils.dip2px(4.0F)), 0);
        }
    }

    public abstract int getLayout();
}
