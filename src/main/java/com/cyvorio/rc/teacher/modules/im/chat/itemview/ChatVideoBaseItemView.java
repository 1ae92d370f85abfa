/*
 * Shared binding for video chat rows. It makes the video container the row's content view and
 * loads an avatar the same way the text rows do. It then sizes the container from the cover
 * dimensions returned by getVideoSize and turns a tap on the container into a listener call with
 * the video's location. Subclasses set showReadStatus before binding and supply both the layout
 * and the size lookup, and the size lookup may also start loading the cover image.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

public abstract class ChatVideoBaseItemView extends BaseChatItemView<IMVideoMessage> {

    protected View videoParent;
    protected ImageView videoCover;

    public ChatVideoBaseItemView(Context context) {
        super(context);
    }

    public ChatVideoBaseItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatVideoBaseItemView(Context context, AttributeSet attributeSet, int defStyleInt) {
        super(context, attributeSet, defStyleInt);
    }

    @Override
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        videoParent = parent.findViewById(R.id.rl_video_parent);
        videoCover = (ImageView) parent.findViewById(R.id.iv_message_video_cover);
    }

    @Override
    public void bindMessage(final IMVideoMessage videoMessage, final IMUIMessage uiMessage, int position,
                            final ChatOnClickListener listener) {
        // Assigned before super.bindMessage, so the base bind works with the video container as
        // this row's content.
        contentView = videoParent;
        super.bindMessage(videoMessage, uiMessage, position, listener);

        if (topLayout.getVisibility() == View.VISIBLE) {

            if (avatarView.getVisibility() == View.VISIBLE) {
                if (showReadStatus) {
                    ImageFetcher.getInstance().loadImage(Utils.getCurrentUser().headPhoto,
                            new RoundedBitmapDisplayer(avatarView.getImageView(), UIUtils.dip2px(4.0F)), defaultAvatarRes);
                } else {
                    IMConversationFetcher.getInstance().loadAvatar(
                            videoMessage.getFrom(), avatarView, R.drawable.user_default_student_icon);
                }
            }

        }


        // getVideoSize returns {width, height}. If either value is zero or less, the layout params
        // keep their previous size, so a recycled row stays at its last video's size.
        int[] size = getVideoSize(videoMessage);
        ViewGroup.LayoutParams params = videoParent.getLayoutParams();
        int cover_w = size[0];
        int cover_h = size[1];
        if (cover_h > 0 && cover_w > 0) {
            // Both dimensions are positive here, so the width and height fitted by
            // ViewUtil.calculateFitSize replace the params.
            int[] fitSize = ViewUtil.calculateFitSize(cover_w, cover_h);
            params.width = fitSize[0];
            params.height = fitSize[1];
        }
        // Applied on every bind; setLayoutParams asks the container for a new layout pass even
        // when the size did not change.
        videoParent.setLayoutParams(params);
        videoParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The local path is preferred, and the remote URL is used only when the path
                    // is null or empty. The chosen string goes to the listener's onDeleteClick.
                    listener.onDeleteClick(TextUtils.isEmpty(videoMessage.getVideoPath())
                            ? videoMessage.getVideoUrl() : videoMessage.getVideoPath());
                }
            }
        });

    }

    /**
     * Returns the cover's {width, height}; if either value is zero or less, the base bind does not
     * resize the container.
     */
    protected abstract int[] getVideoSize(IMVideoMessage imVideoMessage);

    public abstract int getLayout();

}
