/*
 * Specialises QuestionEnHeaderAdapter for English question lists by overriding its hooks: the
 * section header layout, a hidden add button, the per-section count text, and the row titles. For
 * the phonics homework type, titles and grouping use phonicsTitle; otherwise they use typeTitle.
 * Consecutive rows with the same title share one visible header.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import java.util.List;

public class QuestionEnglishHeaderAdapter extends QuestionEnHeaderAdapter{


    public QuestionEnglishHeaderAdapter(Context context, List questionList, List<Integer> sectionList) {
        super(context, questionList, sectionList);
    }

    @Override
    public View createSectionView() {
        return View.inflate(context, R.layout.layout_english_question_section_header, null);
    }

    @Override
    protected void bindAddButton(ItemHolder holder, MultiQuestionInfo item) {
        holder.addButton.setVisibility(View.GONE);
    }

    @Override
    protected String formatSectionCount(int sectionNum) {
        // For example, 5 gives "共5题".
        return "共" + sectionNum + "题";
    }

    @Override
    protected void hideDividerIfSameGroup(MultiQuestionInfo currentItem, int position, ItemHolder holder) {
        // From row 1 on, the header panel is hidden when this row's title matches the previous
        // row's, so a run of same-type questions shows one header. The styling applied afterwards
        // is the same for every row.
        if (position != 0) {
            String currentType;
            String preType;
            if (TextUtils.equals("homework_type_english_phonics", homeworkType)) {
                currentType = questionList.get(position).phonicsTitle;
                preType = questionList.get(position - 1).phonicsTitle;
            } else {
                currentType = questionList.get(position).typeTitle;
                preType = questionList.get(position - 1).typeTitle;
            }

            if (TextUtils.equals(currentType, preType)) {
                holder.headerPanel.setVisibility(View.GONE);
            }

            holder.titleView.setTextColor(0xff5c6165);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.panelCircle.setVisibility(View.GONE);
        } else {
            holder.titleView.setTextColor(0xff5c6165);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.panelCircle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindTitle(ItemHolder holder, MultiQuestionInfo item) {
        if (TextUtils.equals("homework_type_english_phonics", homeworkType)) {
            holder.titleView.setText(item.phonicsTitle);
        } else {
            holder.titleView.setText(item.typeTitle);
        }
    }

    @Override
    protected int findSectionStart(int position) {
        String sectionId = questionList.get(position).sectionId;
        for (int i = 0, l = questionList.size(); i < l; i++) {
            if (sectionId.equals(questionList.get(i).sectionId)) {
                return i;
            }
        }
        return 0;
    }
}
