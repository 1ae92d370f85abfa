/*
 * Turns the generic question detail screen into one for English exam questions. It adds a hidden
 * spoken-exam view to the question container, reads an extra question id, and fetches that
 * question from an exam-specific URL. parseResults takes the exam question from the first result.
 * renderQuestion swaps the plain text for the exam view for types 37 to 40.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnExamQuestionResults;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.EngSpeakExamQuestionView;

public class EnExamQuestionDetailFragment extends QuestionDetailFragment {

    protected EngSpeakExamQuestionView examView;
    /**
     * Read from the "question_id" argument and paired with homeworkId to build the request URL.
     */
    protected String questionId;


    @Override
    protected View createHeaderView() {
        View view = super.createHeaderView();
        // The exam view starts hidden and is only shown by renderQuestion; each setVisibility call
        // is followed by VdsAgent.onSetViewVisibility with the same value.
        examView = new EngSpeakExamQuestionView(getContext());
        examView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(examView, View.GONE);
        questionContainer.addView(examView);
        return view;
    }


    @Override
    protected void readArguments() {
        super.readArguments();
        // getArguments() is not null-checked, so this screen requires arguments to be set.
        questionId = getArguments().getString("question_id");

    }

    @Override
    protected void renderQuestion() {
        super.renderQuestion();
        if (question != null) {
            // Only these four types hide the question text and show the exam view; other types
            // keep what the base renderQuestion showed.
            if (question.questionType == 37 ||question.questionType == 39 || question.questionType == 38 || question.questionType == 40){

                questionTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(questionTextView, View.GONE);
                examView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(examView, View.VISIBLE);
                examView.setExamData(question);
            }

            // The index text is filled in while hidden, so it holds the page index even though it
            // does not show.
            indexText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(indexText, View.GONE);
            indexText.setText(question.pageIndex + ".");
        }
    }

    @Override
    public BaseObject onProcess(int job, int type, Object... parameter) {
        String url = OnlineServices.getEnExamQuestionDetailUrl(homeworkId, questionId);
        return (BaseObject) new DataAcquirer().acquire(url, new OnlineEnExamQuestionResults(), -1L);
    }

    @Override
    public void onGet(int job, int type, BaseObject baseObject, Object... parameter) {
        // Only delegates, so results reach parseResults through the base class.
        super.onGet(job, type, baseObject, parameter);
    }

    @Override
    protected void parseResults(BaseObject baseObject) {
        questionResults = (OnlineEnExamQuestionResults) baseObject;
        questionType = questionResults.questionType;
        // Only the first result sets the question and its choices, answer, body and template and
        // calls renderQuestion; later results update questionResults and questionType but never
        // re-render.
        if (question == null) {
            question = ((OnlineEnExamQuestionResults) questionResults).examQuestion;
            if (question != null) {
                choiceItems = question.choiceList;
                rightAnswer = question.rightAnswer;
                questionBody = question.content;
                answerFormat = question.answerTemplate;
            }
            // This also runs when examQuestion is null, and the null check in renderQuestion then
            // skips all exam-specific changes.
            renderQuestion();
        }
    }
}
