/*
 * Binds the answers to a short-answer question into list rows, with view type 0 using the
 * named-answer layout and type 1 the anonymous one. convert always sets the answer text and adds
 * the author name and formatted time only for rows that are not type 1.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineShortQuestionDetail;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class ShortQuestionAdapter extends BaseMultiItemQuickAdapter<OnlineShortQuestionDetail.Answer, BaseViewHolder> {

    public ShortQuestionAdapter(List<OnlineShortQuestionDetail.Answer> list) {
        super(list);
        addItemType(0, R.layout.item_show_question);
        // The type 1 layout is the one without name and time fields, which matches the itemType
        // check in convert.
        addItemType(1, R.layout.item_show_question_anonymity);
    }

    @Override
    protected void convert(BaseViewHolder holder, OnlineShortQuestionDetail.Answer item) {
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_content.setText(item.text);
        // Only itemType 1 skips the name and time. Any other value expects tv_name and tv_time to
        // exist in the inflated layout.
        if (item.itemType != 1) {
            TextView tv_name = holder.getView(R.id.tv_name);
            tv_name.setText(item.userName);
            TextView tv_time = holder.getView(R.id.tv_time);
            tv_time.setText(DateUtils.formatAnswerTime(item.time));
        }
    }
}
