package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;

public class ChatNoticeRightView extends ChatNoticeBaseItemView {

    private LinearLayout readStatusLayout;

    private TextView homeworkStatusText;

    private TextView readStatusText;

    public ChatNoticeRightView(Context context) {
        super(context);
    }

    public ChatNoticeRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatNoticeRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        readStatusLayout = rootView.findViewById(R.id.ll_bottom_read_layout);
        homeworkStatusText = rootView.findViewById(R.id.tv_homework_status);
        readStatusText = rootView.findViewById(R.id.tv_message_read_status);
        // Set once at inflate time, not on every bind, because this view always shows the current
        // user's avatar.
        showReadStatus = true;
    }

    @Override
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo info) {
        super.onReadStatusChanged(info);
        // INVISIBLE keeps the space reserved; the layout is shown again only when the count is
        // known, not -1.
        readStatusLayout.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(readStatusLayout, INVISIBLE);
        if (info != null && info.unReadCount != -1) {
            //设置已读/未读文案
            readStatusLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(readStatusLayout, VISIBLE);
            // Zero or fewer unread counts give the "all done" text in grey; anything else gives an
            // unread/total count in blue.
            if (info.unReadCount <= 0) {
                readStatusText.setText("全部已" + getStatusText(info.showType));
                readStatusText.setTextColor(getContext().getResources().getColor(R.color.color_666666));
            } else {
                readStatusText.setText(info.unReadCount + "/" + info.totalCount + "未" + getStatusText(info.showType));
                readStatusText.setTextColor(getContext().getResources().getColor(R.color.default_blue));
            }
            readStatusText.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null)
                        clickListener.onHomeworkStatusClick(message.getMessageId());
                }
            });
        }
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_notice_right;
    }
}
