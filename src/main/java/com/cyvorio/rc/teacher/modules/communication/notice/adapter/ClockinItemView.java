/*
 * Row view for clock-in messages: it adds the clock-in icon and a "第N次打卡" line with a
 * participation count, or an all-participated label, below the shared row content.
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
 * desp:打卡item布局
 */
public class ClockinItemView extends BaseNoticeItemView<NoticeMessageBean> {

    public ClockinItemView(Context context) {
        this(context, null);
    }

    public ClockinItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockinItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public void bindData(NoticeMessageBean bean, int position, NoticeMessageOnClickListener onClickListener) {
        super.bindData(bean, position, onClickListener);
        typeIcon.setBackgroundResource(R.drawable.teacher_communication_item_clockin_icon);
        // noticeExtend is read without a check here, so clock-in beans must carry it.
        String text_1 = "第" + bean.noticeExtend.clockinIndex + "次打卡  ";
        String text_2 = "";
        // A count is shown when the total is 0 or replies are below it; for example index 3 with 5
        // of 30 gives "第3次打卡  5/30 已参与" with only "5" in blue. Reaching the total shows "全部已参与".
        if (bean.allStudentNum == 0 ||  bean.allStudentNum > bean.numReply) {
            text_2 = "" + bean.numReply;
            String text_3 = "/" + bean.allStudentNum + " 已参与";
            String showText = text_1 + text_2 + text_3;
            SpannableStringBuilder style = new SpannableStringBuilder(showText);
            // The span runs from the end of text_1 over the reply count only, so the prefix and
            // the "/total" part keep the layout's default color.
            style.setSpan(new ForegroundColorSpan(0xff2488ff), text_1.length(), text_1.length() + text_2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageStatusNumber.setText(style);
        } else
            messageStatusNumber.setText(text_1 + "全部已参与");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_clockin_message_view;
    }
}
