/*
 * Binds an image chat message into a row: after the base binding it loads an avatar, sizes the
 * image container from dimensions a subclass supplies, and wires a click that hands the image URL
 * and, when usable, the local file path to the chat listener. Subclasses choose the layout through
 * getLayout and compute the size through calculateImageSize; initViews must run before binding
 * because it looks up parentLayout and imageView.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

/**
 * 图片对话项
 *
 */
public abstract class ChatImageBaseItemView extends BaseChatItemView<IMImageMessage> {
    /**
     * Bound in initViews; ChatImageLeftItemView loads the picture into it while computing the
     * size.
     */
    protected ImageView imageView;
    /**
     * Container whose layout params are resized for each message; it also becomes contentView and
     * the click target.
     */
    protected View parentLayout;

    public ChatImageBaseItemView(Context context) {
        super(context);
    }

    public ChatImageBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutRes() {
        // Delegates to the abstract getLayout so each subclass supplies its own row layout.
        return getLayout();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        parentLayout = rootView.findViewById(R.id.rl_iamge_parent);
        imageView = rootView.findViewById(R.id.iv_message_image);
    }

    @Override
    public void bindMessage(final IMImageMessage message, IMUIMessage uiMessage,int position, final ChatOnClickListener listener) {
        // Assigned before super.bindMessage, so contentView already refers to the image container
        // while the base binding runs.
        contentView = parentLayout;
        super.bindMessage(message, uiMessage, position,listener);

        //设置头像
        if (topLayout.getVisibility() == View.VISIBLE && avatarView.getVisibility() == View.VISIBLE) {
            // With showReadStatus set, the current user's head photo is shown with 4dp corners;
            // otherwise the sender's avatar is fetched with the student default icon.
            if (showReadStatus) {
                ImageFetcher.getInstance().loadImage(Utils.getCurrentUser().headPhoto, new RoundedBitmapDisplayer(avatarView.getImageView(), UIUtils.dip2px(4.0F)), defaultAvatarRes);
            } else {
                IMConversationFetcher.getInstance().loadAvatar(message.getFrom(), avatarView, R.drawable.user_default_student_icon);
            }
        }
        //计算图片显示区域大小
        int[] originSize = calculateImageSize(message);
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        int width = originSize[0];
        int height = originSize[1];
        // Only a positive width and height resize the container; for a size of {0, 0} the params
        // keep the size from the layout or from an earlier binding.
        if (height > 0 && width > 0) {
            int[] radioSize = ViewUtil.calculateFitSize(width, height);
            params.width = radioSize[0];
            params.height = radioSize[1];
        }
        parentLayout.setLayoutParams(params);
        parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    // The local path is passed only when it is non-empty and the file exists;
                    // otherwise an empty string goes with the URL.
                    if (!TextUtils.isEmpty(message.getImagePath()) && ViewUtil.fileExists(message.getImagePath()))
                        listener.onReplyClick(message.getImageUrl(), message.getImagePath());
                    else
                        listener.onReplyClick(message.getImageUrl(), "");
                }
            }
        });
    }

    /**
     * 计算大图大小 子类必须实现此方法
     */
    protected abstract int[] calculateImageSize(IMImageMessage imImageMessage);

    protected abstract int getLayout();
}
