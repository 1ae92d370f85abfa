/*
 * Lists exam questions for an overview screen. Each row holds a freshly built question view, the
 * question's source number, and a section header wherever answered status changes. getItemViewType
 * returns the raw question type code, and getViewTypeCount sizes the type range from the largest
 * known code, so codes act directly as view type indices. getView reuses row holders but rebuilds
 * the question view on every bind, and calls isStatusChanged, which uses ChExamUtils to compare
 * each item's answered state with the item before it.
 */
package com.cyvorio.chmodule.playnative.exam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.homework.HWArrangeQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWBlankQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWDegenerateCalculationQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWJudgeQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWMatchQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWVerticalCalculationQuestionView;

import java.util.Arrays;

/**
 * 单元测试题目概览页适配器
 */
public class ChExamOverviewAdapter extends SingleTypeAdapter<QuestionInfo> {

    public ChExamOverviewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Sorts the shared static code array in place, then takes its last element as the maximum.
        // With a largest code of 75 this returns 76, so types 0 to 75 are all valid view types.
        // Any questionType outside that range would be an invalid view type.
        int[] questionTypeCodes = QuestionInfo.questionTypeCodes;
        Arrays.sort(questionTypeCodes);
        return questionTypeCodes[questionTypeCodes.length -1] + 1;
    }

    @Override
    public int getItemViewType(int position) {
        QuestionInfo questionInfo = getItem(position);
        // The type code itself is the view type, so it must lie between 0 and the largest value in
        // QuestionInfo.questionTypeCodes.
        return questionInfo.questionType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        QuestionInfo questionInfo = getItem(position);
        ViewHolder holder = null;
        View contentView = null;
        // Only a null convertView builds a new row; a recycled row brings back its holder through
        // the tag set here.
        if (convertView == null) {
            holder = new ViewHolder();
            contentView = View.inflate(context, R.layout.item_ch_exam_layout, null);
            holder.questionContainer = (RelativeLayout) contentView.findViewById(R.id.id_question_container);
            holder.statusLayout = (LinearLayout) contentView.findViewById(R.id.id_status_ll);
            holder.statusText = (TextView) contentView.findViewById(R.id.id_status_tv);
            holder.indexText = (TextView) contentView.findViewById(R.id.id_index);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            contentView = convertView;
        }
        // Recycled rows still hold the previous question view, so the container is cleared before
        // a new one is added.
        holder.questionContainer.removeAllViews();
        // Several codes share a view class: 11 and 71 use match, 12 and 72 arrange, 0 and 8 blank,
        // and 5 and 75 judge. A code with no case leaves the container empty, while status and
        // index are still filled. Each view's fill call receives the position as a string.
        switch(itemViewType) {
            case 11:
            case 71:
                HWMatchQuestionView matchQuestionView = new HWMatchQuestionView(context);
                matchQuestionView.fillQuestion(parent, getItem(position), "" + position);
                holder.questionContainer.addView(matchQuestionView);
                break;
            case 12:
            case 72:
                HWArrangeQuestionView arrangeView = new HWArrangeQuestionView(context);
                arrangeView.fillQuestion(parent, getItem(position), "" + position);
                holder.questionContainer.addView(arrangeView);
                break;
            case 0:
            case 8:
                HWBlankQuestionView blankView = new HWBlankQuestionView(context);
                blankView.fillQuestion(parent, getItem(position), "" + position);
                holder.questionContainer.addView(blankView);
                break;
            case 1:
                HWChoiceQuestionView choiceView = new HWChoiceQuestionView(context);
                choiceView.fillQuestion(parent, getItem(position), "" + position);
                holder.questionContainer.addView(choiceView);
                break;
            case 5:
            case 75:
                HWJudgeQuestionView judgeView = new HWJudgeQuestionView(context);
                judgeView.fillQuestion(parent, getItem(position), "" + position);
                holder.questionContainer.addView(judgeView);
                break;
            case 15:
                HWVerticalCalculationQuestionView verticalCalculationview = new HWVerticalCalculationQuestionView(context);
                // The vertical calculation view uses its result-style fill, with false as the last
                // argument.
                verticalCalculationview.fillQuestionForResult(parent, getItem(position), "" + position,false);
                holder.questionContainer.addView(verticalCalculationview);
                break;
            case 29:
                HWDegenerateCalculationQuestionView degenerateCalculationQuestionView = new HWDegenerateCalculationQuestionView(context);
                degenerateCalculationQuestionView.fillQuestion(parent, getItem(position), "" + position);
                holder.questionContainer.addView(degenerateCalculationQuestionView);
                break;
        }
        // A header appears on the first row and wherever answered state differs from the row
        // above. Otherwise it must be hidden, because the row may be recycled from one that showed
        // it.
        if (isStatusChanged(position)) {
            LinearLayout statusLayout = holder.statusLayout;
            statusLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(statusLayout,View.VISIBLE);
            holder.statusText.setText(ChExamUtils.isAnswered(questionInfo) ? "已完成题目" : "未完成题目");
        } else {
            LinearLayout statusLayout = holder.statusLayout;
            statusLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(statusLayout,View.GONE);
        }
        // Shows the question's sourceIndex rather than the list position; for example, a
        // sourceIndex of 3 shows "3.".
        holder.indexText.setText(questionInfo.sourceIndex + ".");
        return contentView;
    }

    /**
     * For example, rows that are answered, answered, then unanswered give true at 0, false at 1
     * and true at 2. When either item is null, the header is shown.
     */
    private boolean isStatusChanged(int position) {
        if (position == 0) {
            return true;
        }
        QuestionInfo currentQuestion = getItem(position);
        QuestionInfo preQuestion = getItem(position - 1);
        if (currentQuestion != null && preQuestion != null) {
            return ChExamUtils.isAnswered(currentQuestion) != ChExamUtils.isAnswered(preQuestion);
        }
        return true;
    }

    private static class ViewHolder {
        RelativeLayout questionContainer;
        LinearLayout statusLayout;
        TextView statusText;
        TextView indexText;
    }

}
