/*
 * Row view for plain notices: it adds the notice icon and a read count below the shared row
 * content, with the number of readers in blue and the total in a darker color.
 */
package com.cyvorio.rc.teacher.modules.communication.notice.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.NoticeMessageBean;
import com.cyvorio.rc.teacher.modules.communication.notice.NoticeMessageOnClickListener;

/**
 * desp:通知item布局
 */
public class NoticeItemView extends BaseNoticeItemView<NoticeMessageBean> {

    public NoticeItemView(Context context) {
        this(context, null);
    }

    public NoticeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public void bindData(NoticeMessageBean bean, int position, NoticeMessageOnClickListener onClickListener) {
        super.bindData(bean, position, onClickListener);
        typeIcon.setBackgroundResource(R.drawable.teacher_communication_item_notice_icon);
        // Replies count as reads here: 7 of 25 shows "7/25 已读", and once numReply reaches a
        // nonzero allStudentNum the row shows "全部已读" instead.
        if (bean.allStudentNum == 0 ||  bean.allStudentNum > bean.numReply) {
            String text_1 = "" + bean.numReply;
            String text_2 = "/" + bean.allStudentNum + " 已读";
            String showText = text_1 + text_2;
            SpannableStringBuilder style = new SpannableStringBuilder(showText);
            // The first span colors only the reply digits, from index 0 to text_1.length(); the
            // second one colors the rest of the string.
            style.setSpan(new ForegroundColorSpan(0xff2488ff), 0, text_1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(0xff313851), text_1.length(), showText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageStatusNumber.setText(style);
        } else
            messageStatusNumber.setText("全部已读");
    }

    @Override
    public int getLayoutRes() {
        // Shares the row layout used by the oral-work and research item views.
        return R.layout.item_oral_work_message_view;
    }
}
