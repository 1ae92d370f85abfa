/*
 * Renders the choices of a homework sorting question. Each row has a centered code label and a
 * read-only rich-text detail built from the choice's image content.
 * StringUtils.formatChoiceContent formats that content according to choiceMode. setChoiceMode
 * therefore affects only rows bound after it is called.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.xutils.StringUtils;

/**
 * 描述:作业排序选择题的adapter
 */
public class HomeworkSortChoicesAdapter extends SingleTypeAdapter<ChoiceInfo> {
    /**
     * This stays 0 until setChoiceMode is called.
     */
    private int choiceMode;

    public HomeworkSortChoicesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hw_question_choice_item, null);
            holder = new ViewHolder();
            holder.choiceLabel = (TextView) convertView.findViewById(R.id.choice);
            holder.choiceDetail = (QuestionTextView) convertView.findViewById(R.id.choice_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChoiceInfo choiceInfo = getItem(position);
        // The detail is rebuilt on every bind. It uses the position as its id, a text size of 15
        // times Const.DP_1, and editing turned off.
        holder.choiceDetail.getPageBuilder(null, "" + position, StringUtils.formatChoiceContent(choiceMode, choiceInfo.choiceImage)).setTextSize(15 * Const.DP_1).setEditable(false).build();
        holder.choiceLabel.setText(choiceInfo.choiceCode);
        // The 12dp minimum width and center gravity keep short codes from collapsing. They are
        // reapplied on every bind.
        holder.choiceLabel.setMinWidth(UIUtils.dip2px(12));
        holder.choiceLabel.setGravity(Gravity.CENTER);
        return convertView;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    class ViewHolder {
        public TextView choiceLabel;
        public QuestionTextView choiceDetail;
    }
}
