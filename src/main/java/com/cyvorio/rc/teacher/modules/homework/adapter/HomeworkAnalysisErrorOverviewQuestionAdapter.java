/*
 * Lists the students who got one question wrong, showing each student's photo, name and the
 * question drawn with that student's answer. setQuestionInfo supplies the homework id and
 * knowledge-point id shared by every row, then refreshes the list. getView copies the row's
 * content and answer, together with those ids, into an OnlineBaseQuestions. It hands that object
 * to QuestionFactory.dispatchQuestion, which draws into the row's question view and container.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class HomeworkAnalysisErrorOverviewQuestionAdapter extends SingleTypeAdapter<OnlineHomeworkErrorOverviewQuestionInfo.OnlineErrorQuestionInfo>{

    /**
     * Every row shares these two values, and only setQuestionInfo sets them. Until then homeworkId
     * is null, so every row hides its question views.
     */
    private int knowPointId;
    private String homeworkId;

    public HomeworkAnalysisErrorOverviewQuestionAdapter(Context context) {
        super(context);
    }

    public void setQuestionInfo(String homeworkId, int knowPointId) {
        this.homeworkId = homeworkId;
        this.knowPointId = knowPointId;

        // The refresh makes rows already on screen run the homeworkId check again with the new
        // value.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_homework_analysis_error_overview_student_error_student, null);
            holder = new ViewHolder();
            holder.headerImage = (ImageView) convertView.findViewById(R.id.img_student_header);
            holder.contentView = (QuestionTextView)convertView.findViewById(R.id.question_content);
            holder.containerLayout = (LinearLayout)convertView.findViewById(R.id.layout_container);
            holder.nameView = (TextView)convertView.findViewById(R.id.txt_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        OnlineHomeworkErrorOverviewQuestionInfo.OnlineErrorQuestionInfo data = getItem(position);
        // A question is dispatched only when both the homework id and the row's content are
        // present. Otherwise the question views are hidden.
        if (!TextUtils.isEmpty(homeworkId)
                && !TextUtils.isEmpty(data.content)) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.containerLayout.setVisibility(View.VISIBLE);
            // A fresh question object is built on every bind, so nothing carries over from the row
            // this view showed before.
            OnlineBaseQuestions baseQuestions = new OnlineBaseQuestions();
            baseQuestions.questionId = homeworkId;
            baseQuestions.content = data.content;
            baseQuestions.answer = data.studentAnswer;
            // 题目视图画的是 questionContent 和 studentAnswer (每空一项)
            baseQuestions.questionContent = data.content;
            baseQuestions.studentAnswer = data.studentAnswer;
            // The int point id goes in as text, so a point id of 12 becomes "12".
            baseQuestions.knowPointId = String.valueOf(knowPointId);

            // The key is the position joined to the homework id as a string, so position 3 with id
            // "hw" gives "3hw". The container layout is passed as both of the last two arguments.
            QuestionFactory.dispatchQuestion(baseQuestions, holder.contentView, position + homeworkId, holder.containerLayout, holder.containerLayout);
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.containerLayout.setVisibility(View.GONE);
        }

        // The photo and name are set on every row, whether or not the question part is shown.
        ImageUtil.displayRoundedImage(data.headPhoto, UIUtils.dip2px(20.0F), holder.headerImage, R.drawable.rounded_rectangle_shape);
        holder.nameView.setText(data.studentName);

        return convertView;
    }

    public class ViewHolder {
        public ImageView headerImage;
        public QuestionTextView contentView;
        public LinearLayout containerLayout;
        public TextView nameView;
    }
}
