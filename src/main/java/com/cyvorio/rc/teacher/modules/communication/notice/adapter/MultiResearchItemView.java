/*
 * Row view for multi-person research messages: it adds the research icon and a participation count
 * below the shared row content, with the reply count blue and the rest dark.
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
 * desp:多人调研item布局
 */
public class MultiResearchItemView extends BaseNoticeItemView<NoticeMessageBean> {

    public MultiResearchItemView(Context context) {
        this(context, null);
    }

    public MultiResearchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiResearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public void bindData(NoticeMessageBean bean, int position, NoticeMessageOnClickListener onClickListener) {
        super.bindData(bean, position, onClickListener);
        typeIcon.setBackgroundResource(R.drawable.teacher_communication_item_research_icon);
        // With 12 of 40 replies the text reads "12/40 已参与". A total of 0 also takes this branch
        // and shows e.g. "0/0 已参与". The plain label appears only once replies reach a nonzero
        // total.
        if (bean.allStudentNum == 0 ||  bean.allStudentNum > bean.numReply) {
            String text_1 = "" + bean.numReply;
            String text_2 = "/" + bean.allStudentNum + " 已参与";
            String showText = text_1 + text_2;
            SpannableStringBuilder style = new SpannableStringBuilder(showText);
            style.setSpan(new ForegroundColorSpan(0xff2488ff), 0, text_1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The second span covers the "/total" suffix up to the string end, giving it the dark
            // color instead of the layout default.
            style.setSpan(new ForegroundColorSpan(0xff313851), text_1.length(), showText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageStatusNumber.setText(style);
        } else
            messageStatusNumber.setText("全部已参与");
    }

    @Override
    public int getLayoutRes() {
        // Reuses the same row layout as the oral-work, notice and research views, so all four bind
        // the same child ids.
        return R.layout.item_oral_work_message_view;
    }
}
