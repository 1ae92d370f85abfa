/*
 * Row view for oral-calculation work: it adds its own icon and a submission count below the shared
 * row content, or "全部已提交" once every student has submitted.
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
 * desp:口算item布局
 */
public class OralWorkItemView extends BaseNoticeItemView<NoticeMessageBean> {

    public OralWorkItemView(Context context) {
        this(context, null);
    }

    public OralWorkItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OralWorkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public void bindData(NoticeMessageBean bean, int position, NoticeMessageOnClickListener onClickListener) {
        super.bindData(bean, position, onClickListener);
        typeIcon.setBackgroundResource(R.drawable.teacher_communication_item_oral_work_icon);
        // With 18 of 32 submitted the row reads "18/32 已提交", where "18" is blue and "/32 已提交"
        // dark. A total of 0 still shows the count, as "0/0 已提交".
        if (bean.allStudentNum == 0 ||  bean.allStudentNum > bean.numReply) {
            String text_1 = "" + bean.numReply;
            String text_2 = "/" + bean.allStudentNum + " 已提交";
            String showText = text_1 + text_2;
            SpannableStringBuilder style = new SpannableStringBuilder(showText);
            style.setSpan(new ForegroundColorSpan(0xff2488ff), 0, text_1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The dark span starts right after the count and ends at the string end, so every
            // character of the label is covered by one of the two spans.
            style.setSpan(new ForegroundColorSpan(0xff313851), text_1.length(), showText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageStatusNumber.setText(style);
        } else
            messageStatusNumber.setText("全部已提交");
    }

    @Override
    public int getLayoutRes() {
        // Shares the same row layout as the notice and research views.
        return R.layout.item_oral_work_message_view;
    }
}
