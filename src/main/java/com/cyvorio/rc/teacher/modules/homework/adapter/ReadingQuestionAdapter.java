/*
 * Shows a list of MultiQuestionInfo questions in a RecyclerView, each row numbered and labelled
 * with its status, with the question body rendered by QuestionFactory.dispatchQuestionWithSubView.
 * The question type decides which subviews are visible and which containers are handed to the
 * factory. setQuestions replaces the list and refreshes every row. A feedback listener, when set,
 * is passed into each bind, makes the feedback entry visible and receives the row's question when
 * that entry is tapped.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

import java.util.List;

public class ReadingQuestionAdapter extends RecyclerView.Adapter {
    /**
     * Null until setQuestions is called, and getItemCount reports 0 in that case; the given list
     * is held by reference.
     */
    private List<MultiQuestionInfo> questions;

    public interface OnFeedbackListener{
        void onFeedback(MultiQuestionInfo info);
    }
    private OnFeedbackListener feedbackListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TaskHolder, whatever the
        // view type.
        bindTaskHolder((TaskHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    /**
     * Takes effect only when rows are bound again; rows already on screen keep the listener they
     * received at their last bind, since this does not refresh the list.
     */
    public void setFeedbackListener(final OnFeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public void setQuestions(List<MultiQuestionInfo> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    public TaskHolder createTaskHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_reading_task_item, parent, false));
    }

    public void bindTaskHolder(TaskHolder holder, int position) {
        // questions is non-null here because RecyclerView binds only positions below getItemCount,
        // which is 0 while the list is null.
        holder.bind(questions.get(position), position, feedbackListener);
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Caches every subview of the row layout; bind decides per question type which of them are
     * shown.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {
        private OnFeedbackListener feedbackListener;
        private LinearLayout container;
        private QuestionTextView questionText;  //题干
        private LinearLayout selectLayout;
        private QuestionTextView makeSentenceText;
        private ArrangeResultLayout arrangeResult;
        private ArrangeResultLayout arrangeSelectResult;
        private TextView makeSentenceLabel;  //造句题label
        private MultiAutoBreakLayout optionsLayout;
        private TextView statusText;   //题目状态
        private TextView feedbackText;   //纠错入口
        public TaskHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            questionText = (QuestionTextView) itemView.findViewById(R.id.qtv);
            selectLayout = (LinearLayout) itemView.findViewById(R.id.ll_question_select);
            makeSentenceText = (QuestionTextView) itemView.findViewById(R.id.qtv_make_sentence);
            arrangeResult = (ArrangeResultLayout) itemView.findViewById(R.id.ar_question);
            arrangeSelectResult = (ArrangeResultLayout) itemView.findViewById(R.id.ar_question_select);
            makeSentenceLabel = (TextView) itemView.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) itemView.findViewById(R.id.mb_options);
            statusText = (TextView) itemView.findViewById(R.id.tv_question_status);
            feedbackText = (TextView) itemView.findViewById(R.id.tv_feedback);
        }

        public void bind(final MultiQuestionInfo info, int position, final OnFeedbackListener feedbackListener){

            // A null question returns early, so the row keeps whatever its previous bind left on
            // screen.
            if (info == null) {
                return;
            }
            this.feedbackListener = feedbackListener;
            // The feedback entry is shown only when a listener was supplied for this bind.
            if (feedbackListener != null){
                feedbackText.setVisibility(View.VISIBLE);
            }else{
                feedbackText.setVisibility(View.GONE);
            }
            // Numbering is 1-based, so position 0 with status "X" shows "1、X".
            statusText.setText((position + 1) + "、" + info.questionStatus);

            // The two arrange result layouts are hidden here and no branch below makes them
            // visible again.
            selectLayout.setVisibility(View.GONE);
            arrangeResult.setVisibility(View.GONE);
            arrangeSelectResult.setVisibility(View.GONE);

            questionText.setVisibility(View.VISIBLE);
            //内容重置Gone 需要用是再显示
            if (info.questionType == 3 || info.questionType == 74) {
                // Types 3 and 74 show the sentence label, options and sentence text, and pass the
                // options layout and sentence text to the factory as the two subviews.
                makeSentenceLabel.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                makeSentenceText.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(info, questionText, position + "", null, optionsLayout, makeSentenceText);
            } else if (info.questionType == 2 || info.questionType == 28 || info.questionType == 64) {
                // Types 2, 28 and 64 hide the sentence text and pass selectLayout and
                // optionsLayout to the factory.
                makeSentenceText.setVisibility(View.GONE);
                makeSentenceLabel.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(info, questionText, position + "", null, selectLayout, optionsLayout);
            } else if (info.questionType == 12 || info.questionType == 72) {
                // Types 12 and 72 hide the question text and the options and hand the whole row
                // container to the factory; questionText is still passed, though hidden.
                makeSentenceText.setVisibility(View.GONE);
                questionText.setVisibility(View.GONE);
                selectLayout.setVisibility(View.GONE);
                makeSentenceLabel.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(info, questionText, position + "", null, container, optionsLayout);
            } else {
                // Every other type hides the optional subviews and gets only selectLayout, with
                // null as the second subview.
                makeSentenceText.setVisibility(View.GONE);
                makeSentenceLabel.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                makeSentenceText.setVisibility(View.GONE);
                selectLayout.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(info, questionText, position + "", null, selectLayout, null);
            }
            // The click handler uses the listener passed to this bind and reports the question
            // that was bound with it.
            feedbackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedbackListener != null){
                        feedbackListener.onFeedback(info);
                    }
                }
            });
        }
    }
}
