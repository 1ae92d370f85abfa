/*
 * Renders the user's own web-link chat message and its status line underneath. bindMessage runs
 * once per bind: it shows a spinner while sending, or a failure icon that can be tapped. Once the
 * message is sent, it shows read or unread text, and the submission attribute can override that
 * text. onReadStatusChanged can arrive later and rewrite the same status text with unread and
 * total counts. Both methods share the message and clickListener fields from the base class.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMWebMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

public class ChatWebRightView extends ChatWebBaseItemView {
    /**
     * INVISIBLE rather than GONE is used to hide this row, so it keeps its space in the bubble
     * layout while sending, after a failure, or when there is no read info.
     */
    private LinearLayout bottomReadLayout;//阅读状态 作业提交状态
    private ImageView loadingImage;
    private TextView readStatusView;
    private TextView homeworkStatusView;
    private TextView messageReadStatusView;

    public ChatWebRightView(Context context) {
        super(context);
    }

    public ChatWebRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatWebRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_web_right;
    }

    @Override
    public void initViews(View rootView) {
        // The base class binds its own views from the same root first; this class then looks up
        // only the right-side status views.
        super.initViews(rootView);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        readStatusView = (TextView) rootView.findViewById(R.id.tv_read_status);
        bottomReadLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_read_layout);
        homeworkStatusView = (TextView) rootView.findViewById(R.id.tv_homework_status);
        messageReadStatusView = (TextView) rootView.findViewById(R.id.tv_message_read_status);
    }

    @Override
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo readStatusInfo) {
        super.onReadStatusChanged(readStatusInfo);
        // The row is hidden before the checks, so missing info or an unread count of -1 leaves it
        // hidden instead of showing stale text.
        bottomReadLayout.setVisibility(View.INVISIBLE);
        if (readStatusInfo == null || readStatusInfo.unReadCount == -1) {
            return;
        }
        bottomReadLayout.setVisibility(View.VISIBLE);
        // Example: 3 unread of 40 shows "3/40未" plus the read-type text in blue. If the unread
        // count is 0, the grey "全部已" text is shown instead.
        if (readStatusInfo.unReadCount > 0) {
            messageReadStatusView.setText(readStatusInfo.unReadCount + "/" + readStatusInfo.totalCount + "未" + getStatusText(readStatusInfo.showType));
            messageReadStatusView.setTextColor(getContext().getResources().getColor(R.color.default_blue));
        } else {
            messageReadStatusView.setText("全部已" + getStatusText(readStatusInfo.showType));
            messageReadStatusView.setTextColor(getContext().getResources().getColor(R.color.color_666666));
        }
        // The listener is replaced on every status update and reports the id of the message
        // currently bound, so a tap always refers to this item's message.
        messageReadStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onHomeworkStatusClick(message.getMessageId());
                }
            }
        });
    }

    @Override
    public void bindMessage(final IMWebMessage webMessage, final IMUIMessage uiMessage, final int position, final ChatOnClickListener listener) {
        // Set before super.setData, so the base setup already shows the read status of the user's
        // own message.
        this.showReadStatus = true;
        super.bindMessage(webMessage, uiMessage, position, listener);
        // The animation is loaded from the application context on every bind; it only runs in the
        // sending case below.
        final Animation loadingAnim = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.im_chat_loading_anim);
        // The status code must be numeric; a non-numeric string makes Integer.parseInt throw
        // NumberFormatException out of bindMessage.
        int messageStatus = Integer.parseInt(webMessage.getStatusCode());
        switch (messageStatus) {
            case 1: // sent
                loadingImage.setVisibility(View.GONE);
                if (loadingAnim != null) {
                    loadingAnim.cancel();
                    loadingImage.setVisibility(View.GONE);
                }
                // The read or unread label is written only when the message can no longer be
                // revoked; otherwise the row keeps whatever visibility and text earlier calls left
                // on it.
                if (!webMessage.canRevoke()) {
                    bottomReadLayout.setVisibility(View.VISIBLE);
                    if (webMessage.isAcked()) {
                        messageReadStatusView.setText("已读");
                        messageReadStatusView.setSelected(true);
                    } else {
                        messageReadStatusView.setText("未读");
                        messageReadStatusView.setSelected(false);
                    }
                }
                break;
            case 0: // sending
                bottomReadLayout.setVisibility(View.INVISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                loadingImage.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                loadingImage.setOnClickListener(null);
                // Starting the animation is queued on the view's message queue rather than run
                // inline during the bind.
                loadingImage.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingImage.startAnimation(loadingAnim);
                    }
                });
                break;
            case 2: // failed
                bottomReadLayout.setVisibility(View.INVISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                if (loadingAnim != null) {
                    loadingAnim.cancel();
                }
                // clearAnimation stops a spinner left running on this view by an earlier bind in
                // the sending state.
                loadingImage.clearAnimation();
                loadingImage.setBackgroundResource(R.drawable.im_chat_txt_fail_icon);
                // Only the failure icon is clickable; it passes the message and its list position
                // to the listener, while the sending case sets the click handler to null.
                loadingImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMessageStatusClick(webMessage, position);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // 判断提交状态 1 已提交
        try {
            // readStatus defaults to 0 when the attribute is absent; a value of 1 overrides the
            // text set above and forces the row visible, even in the sending or failed states. Any
            // exception from the lookup is only printed, so the bind still completes.
            int readStatus = message.getEMMessage().getIntAttribute("readStatus", 0);
            if (readStatus == 1) {
                messageReadStatusView.setText("全部已提交");
                messageReadStatusView.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                bottomReadLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
