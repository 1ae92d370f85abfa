/*
 * Lists the questions one student got wrong, each drawn with that student's answer. getView reuses
 * the cached holder when it can. It copies the row's question id, text, answer and knowledge-point
 * id into an OnlineBaseQuestions. QuestionFactory.dispatchQuestion then renders it into the row's
 * question view and container.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewStudentInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;

public class HomeworkAnalysisErrorOverviewStudentAdapter extends SingleTypeAdapter<OnlineHomeworkErrorOverviewStudentInfo.OnlineStudentErrorQuestionInfo> {

    public HomeworkAnalysisErrorOverviewStudentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only two views are looked up when a row is inflated, and the holder saved in the tag
            // keeps them for later binds.
            convertView = View.inflate(context, R.layout.item_homework_analysis_error_overview_student_error_question, null);
            holder = new ViewHolder();
            holder.contentView = (QuestionTextView)convertView.findViewById(R.id.question_content);
            holder.containerLayout = (LinearLayout)convertView.findViewById(R.id.layout_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        OnlineHomeworkErrorOverviewStudentInfo.OnlineStudentErrorQuestionInfo data = getItem(position);
        // Rows missing either the question id or the content are not dispatched. Their views are
        // hidden so a recycled view does not show the previous question.
        if (!TextUtils.isEmpty(data.questionId)
                && !TextUtils.isEmpty(data.question)) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.containerLayout.setVisibility(View.VISIBLE);
            OnlineBaseQuestions baseQuestions = new OnlineBaseQuestions();
            baseQuestions.questionId = data.questionId;
            baseQuestions.content = data.question;
            baseQuestions.answer = data.studentAnswer;
            // 题目视图画的是 questionContent 和 studentAnswer (每空一项)
            baseQuestions.questionContent = data.question;
            baseQuestions.studentAnswer = data.studentAnswer;
            // The point id comes from each row, not from adapter state, so this adapter needs no
            // setter call before it binds rows.
            baseQuestions.knowPointId = data.knowPointId;

            // The key is the position joined to the question id, so position 0 with id "q7" gives
            // "0q7". The same question at two positions therefore gets two different keys.
            QuestionFactory.dispatchQuestion(baseQuestions, holder.contentView, position + data.questionId, holder.containerLayout, holder.containerLayout);
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.containerLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Kept in the row's tag. It caches only the two views that are passed to dispatchQuestion.
     */
    public class ViewHolder {
        public QuestionTextView contentView;
        public LinearLayout containerLayout;
    }
}
