/*
 * Outgoing text row: after the shared text binding it shows the send state. While sending it shows
 * an animated spinner; once sent to a one-to-one chat it shows a read or unread label; on failure
 * it shows a clickable retry icon. If the message carries a readStatus attribute of 1, a fixed
 * gray label then overrides the result. onReadStatusChanged later replaces the label with
 * recipient counts and turns it into a link to the status details. defaultReadStatusColors keeps
 * the layout's label colors, so a recycled row that was turned gray or blue can be reset.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

public class ChatTxtRightItemView extends ChatTxtBaseItemView {

    private ImageView loadingIcon;
    private LinearLayout bottomReadLayout;
    private TextView readStatus;
    private TextView homeworkStatus;
    private TextView messageReadStatus;
    /**
     * Captured once in initViews; restored on sent rows because the readStatus override and
     * onReadStatusChanged both overwrite the color.
     */
    private ColorStateList defaultReadStatusColors;

    public ChatTxtRightItemView(Context context) {
        super(context);
    }

    public ChatTxtRightItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatTxtRightItemView(Context context, AttributeSet attributeSet, int defStyleInt) {
        super(context, attributeSet, defStyleInt);
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        loadingIcon = (ImageView) parent.findViewById(R.id.iv_loading);
        readStatus = (TextView) parent.findViewById(R.id.tv_read_status);
        bottomReadLayout = (LinearLayout) parent.findViewById(R.id.ll_bottom_read_layout);
        homeworkStatus = (TextView) parent.findViewById(R.id.tv_homework_status);
        messageReadStatus = (TextView) parent.findViewById(R.id.tv_message_read_status);
        // Read before any bind changes the color, so it holds the layout's original
        // ColorStateList.
        defaultReadStatusColors = messageReadStatus.getTextColors();
    }

    @Override
    public void bindMessage(final IMTxtMessage txtMessage, final IMUIMessage uiMessage, final int position,
                            final ChatOnClickListener listener) {
        // True marks this as the current user's row, so the base bind loads the user's own head
        // photo.
        showReadStatus = true;
        super.bindMessage(txtMessage, uiMessage, position, listener);

        // Loaded again on every bind; only the sending case starts it.
        final Animation animation = AnimationUtils.loadAnimation(BaseApp.getAppContext(),
                R.anim.im_chat_loading_anim);

        // The status code is parsed as 0 for sending, 1 for sent and 2 for failed. Any other value
        // matches no case and leaves the spinner, icon and read area as the recycled row last had
        // them, though the readStatus check below still runs.
        final int send_state = Integer.parseInt(txtMessage.getStatusCode());

        switch (send_state) {
            case 0: // sending
                bottomReadLayout.setVisibility(View.INVISIBLE);
                loadingIcon.setVisibility(View.VISIBLE);
                // Removes a retry listener left on this recycled row, so tapping the spinner does
                // nothing.
                loadingIcon.setOnClickListener(null);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                // Posted to the view's queue, so the animation starts after this bind returns
                // instead of in the middle of it.
                loadingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIcon.startAnimation(animation);
                    }
                });
                break;
            case 1: // sent
                loadingIcon.setVisibility(View.GONE);
                if (animation != null) {
                    animation.cancel();
                    loadingIcon.setVisibility(View.GONE);
                }
                // Group messages get no read label here. For them bottomReadLayout keeps whatever
                // visibility it had, unless the readStatus attribute or onReadStatusChanged
                // changes it.
                if (!txtMessage.isGroup()) {
                    bottomReadLayout.setVisibility(View.VISIBLE);
                    // Resets the gray or blue color left by the readStatus override or by
                    // onReadStatusChanged on an earlier message shown in this row.
                    messageReadStatus.setTextColor(defaultReadStatusColors);

                    // isAcked chooses between the label 已读 (read) and 未读 (unread), and the
                    // selected flag is set to match.
                    if (txtMessage.isAcked()) {
                        messageReadStatus.setText("已读");
                        messageReadStatus.setSelected(true);
                    } else {
                        messageReadStatus.setText("未读");
                        messageReadStatus.setSelected(false);
                    }
                }
                break;
            case 2: // send failed
                bottomReadLayout.setVisibility(View.INVISIBLE);
                loadingIcon.setVisibility(View.VISIBLE);
                if (animation != null) {
                    animation.cancel();
                }
                // Stops a spinner that is still running from an earlier sending state before the
                // failure icon is drawn.
                loadingIcon.clearAnimation();
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_fail_icon);
                // The failure icon is clickable for retry; the listener set here is cleared when
                // the row is bound as sending.
                loadingIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMessageStatusClick(txtMessage, position);
                        }
                    }
                });
                break;
        }

        // Runs after the switch, so a readStatus attribute of 1 wins over the read/unread label
        // and shows 全部已提交 (all submitted) in gray. A missing attribute gives the default 0 and
        // changes nothing. Any exception while reading it is printed, and the row keeps what the
        // switch set.
        try {
            int mode = message.getEMMessage().getIntAttribute("readStatus",0);
            if (mode == 1 ) {
                messageReadStatus.setText("全部已提交");
                messageReadStatus.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                bottomReadLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo readStatusInfo) {
        // Replaces whatever bindMessage put in the label with the counts from readStatusInfo.
        super.onReadStatusChanged(readStatusInfo);

        // Hidden first, so a null info or a unReadCount of -1 leaves the status area hidden.
        bottomReadLayout.setVisibility(View.INVISIBLE);
        if( readStatusInfo != null && readStatusInfo.unReadCount != -1 ){
            bottomReadLayout.setVisibility(View.VISIBLE);
            // Example: unReadCount 3, totalCount 10 shows "3/10未" plus the status word in blue;
            // an unReadCount at or below zero shows the "全部已" text in gray.
            if (readStatusInfo.unReadCount <= 0){
                messageReadStatus.setText("全部已"+getStatusText(readStatusInfo.showType));
                messageReadStatus.setTextColor(getContext().getResources().getColor(R.color.color_666666));
            } else {
                messageReadStatus.setText(readStatusInfo.unReadCount+"/"+readStatusInfo.totalCount+"未"+getStatusText(readStatusInfo.showType));
                messageReadStatus.setTextColor(getContext().getResources().getColor(R.color.default_blue));
            }
            // The count label becomes a link: a tap sends this message's id to the click
            // listener's onHomeworkStatusClick. The listener is set only when counts are shown,
            // and nothing here removes it afterwards.
            messageReadStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null ){
                        clickListener.onHomeworkStatusClick(message.getMessageId());
                    }
                }
            });
        }

    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_text_right;
    }

}
