/*
 * Lists the sub-questions of an English reading homework item. Question types 1 and 24 are
 * inflated with a choice layout, and all other types with a judge layout. Each bound row hands its
 * question view the parent, the question and a key built from sourceTag and the position. In exam
 * mode, the choice and judge views are called through their concrete classes; otherwise the common
 * fillQuestion is used. Rows are labelled "(n)" with a 1-based number.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.homework.HWChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWJudgeQuestionView;
import com.cyvorio.rc.commons.player.question.homework.IHWQuestionView;

public class HomeworkEnglishReadAdapter extends SingleTypeAdapter<QuestionInfo> {
    private final int choiceViewType = 0;
    private final int judgeViewType = 1;
    private boolean isExam;
    private String sourceTag;

    private static final class ViewHolder {
        IHWQuestionView questionView;
        TextView indexText;
    }

    /**
     * sourceTag becomes part of every row key, for example "english_read_sub_item_<sourceTag>_0"
     * for the first row.
     */
    public HomeworkEnglishReadAdapter(Context context, String sourceTag) {
        super(context);
        this.sourceTag = sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // getItemViewType only yields these two values, so one of the cases always inflates a
            // view before the tag is set.
            switch (type) {
                case choiceViewType:
                    convertView = View.inflate(context, R.layout.item_homework_englishchinese_read_subitem_choice, null);
                    break;
                case judgeViewType:
                    convertView = View.inflate(context, R.layout.item_homework_englishchinese_read_subitem_judge, null);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The views are looked up on every bind rather than only at inflation. The holder only
        // stores the latest result.
        holder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
        holder.questionView = (IHWQuestionView) convertView.findViewById(R.id.questionView);
        if (holder.questionView != null) {
            // In exam mode, only types 1 and 24 (choice) and 5, 27 and 75 (judge) are bound. Any
            // other type is left unbound.
            if (isExam) {
                QuestionInfo question = getItem(position);
                // The cast is consistent with the layouts because types 1 and 24 are exactly the
                // ones given the choice layout by getItemViewType.
                if (question.questionType == 1 || question.questionType == 24) {
                    ((HWChoiceQuestionView) holder.questionView).showOptionsQuestion(parent, question, "english_read_sub_item_" + sourceTag + "_" + position);
                } else if (question.questionType == 5 || question.questionType == 27 || question.questionType == 75) {
                    ((HWJudgeQuestionView) holder.questionView).bindResult(parent, question, "english_read_sub_item_" + sourceTag + "_" + position);
                }
            } else {
                holder.questionView.fillQuestion(parent, getItem(position), "english_read_sub_item_" + sourceTag + "_" + position);
            }
        }

        if (holder.indexText != null) {
            // The number is 1-based: position 0 shows "(1)".
            holder.indexText.setText("(" + (position + 1) + ")");
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // question types 1 and 24 use the choice layout, all others the judge layout
        if (1 == getItem(position).questionType || 24 == getItem(position).questionType) {
            return choiceViewType;
        }
        return judgeViewType;
    }

    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }

}
