/*
 * Renders a question's stem and its type-specific answer areas inside one inflated layout, and
 * leaves the content itself to QuestionFactory. bindViews, called from onFinishInflate, assigns
 * the child fields, so showQuestion and showQuestionSimple work only after inflation. Both methods
 * first reset the shared areas: the select, arrange and listening-sort layouts are hidden and the
 * stem text is shown. They then branch on questionType to show or hide the title, options and
 * sentence views and pass the matching container to QuestionFactory. showQuestion calls
 * dispatchQuestionWithSubView with an extra second target, while showQuestionSimple calls
 * dispatchQuestion with a single target.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

public class BasicQuestionView extends LinearLayout{

    /**
     * These public fields are all null until bindViews runs, so touching them earlier throws
     * NullPointerException.
     */
    public LinearLayout containerLayout;

    public QuestionTextView questionText;
    public LinearLayout selectLayout;
    public LinearLayout listeningSortLayout;
    public QuestionTextView makeSentenceView;
    public ArrangeResultLayout arrangeQuestionLayout;
    public ArrangeResultLayout arrangeSelectLayout;
    public TextView makeSentenceTitle;
    public MultiAutoBreakLayout optionsLayout;

    public BasicQuestionView(Context context) {
        super(context);
    }

    public BasicQuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews(this);
    }

    /**
     * Public, so fields can be bound from another root. Each id is searched in that view's
     * hierarchy, and a cast throws ClassCastException if the view with that id has a different
     * type.
     */
    public void bindViews(View view) {
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        questionText = (QuestionTextView) view.findViewById(R.id.qtv);
        selectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
        makeSentenceView = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
        arrangeQuestionLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
        arrangeSelectLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
        makeSentenceTitle = (TextView) view.findViewById(R.id.tv_make_sentence);
        optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
        listeningSortLayout = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
    }


    /**
     * Returns at once for null input. Otherwise the reset block below runs for every type code, so
     * each branch only sets the views it treats differently. The index is turned into text by
     * string concatenation, so 7 becomes 7 as a string.
     */
    public void showQuestion(OnlineBaseQuestions baseQuestions, int questionIndex) {
        if (baseQuestions == null) {
            return;
        }
        // arrangeQuestionLayout and arrangeSelectLayout are hidden here, and no branch in either
        // showing method shows them again.
        selectLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
        arrangeQuestionLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(arrangeQuestionLayout, View.GONE);
        arrangeSelectLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(arrangeSelectLayout, View.GONE);
        questionText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(questionText, View.VISIBLE);
        listeningSortLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(listeningSortLayout, View.GONE);
        // Codes 3 and 74 show the title, options and sentence views, and pass optionsLayout and
        // makeSentenceView as the two targets.
        if (baseQuestions.questionType == 3 || baseQuestions.questionType == 74) {
            makeSentenceTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.VISIBLE);
            makeSentenceView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.VISIBLE);

            QuestionFactory.dispatchQuestionWithSubView(baseQuestions, questionText, questionIndex + "", null, optionsLayout, makeSentenceView);
        } else if (baseQuestions.questionType == 2 ||
                baseQuestions.questionType == 28
                || baseQuestions.questionType == 64) {
            // Codes 2, 28 and 64 show the title and options but hide the sentence view.
            // selectLayout, still GONE from the reset, is the first target and optionsLayout the
            // second.
            makeSentenceTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.VISIBLE);
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);

            QuestionFactory.dispatchQuestionWithSubView(baseQuestions, questionText, questionIndex + "", null, selectLayout, optionsLayout);
        } else if (baseQuestions.questionType == 16 || baseQuestions.questionType == 25 || baseQuestions.questionType == 73) {
            // Codes 16, 25 and 73 show the listening-sort layout that the reset hid, hide title,
            // options and sentence view, and give no second target.
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);
            listeningSortLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(listeningSortLayout, View.VISIBLE);
            makeSentenceTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.GONE);
            optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.GONE);
            QuestionFactory.dispatchQuestionWithSubView(baseQuestions, questionText, questionIndex + "", null, listeningSortLayout, null);
        } else if (baseQuestions.questionType == 12 || baseQuestions.questionType == 72) {
            // Codes 12 and 72 also hide the stem text yet still pass questionText, and they use
            // containerLayout as the main target with optionsLayout second.
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);
            questionText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(questionText, View.GONE);
            selectLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
            makeSentenceTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.GONE);
            optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.GONE);

            QuestionFactory.dispatchQuestionWithSubView(baseQuestions, questionText, questionIndex + "", null, containerLayout, optionsLayout);
        } else {
            // Every other code, unlisted ones included, keeps only the stem text visible and
            // passes the hidden selectLayout with no second target.
            makeSentenceTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.GONE);
            optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.GONE);
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);
            selectLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
            QuestionFactory.dispatchQuestionWithSubView(baseQuestions, questionText, questionIndex + "", null, selectLayout, null);
        }
    }

    /**
     * Uses the same visibility rules per type code as showQuestion, but each branch calls
     * dispatchQuestion with one target. So for codes 3 and 74 makeSentenceView is made visible but
     * is never handed to the factory.
     */
    public void showQuestionSimple(OnlineBaseQuestions baseQuestions, int questionIndex) {
        if (baseQuestions == null) {
            return;
        }
        selectLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
        arrangeQuestionLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(arrangeQuestionLayout, View.GONE);
        arrangeSelectLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(arrangeSelectLayout, View.GONE);
        questionText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(questionText, View.VISIBLE);
        listeningSortLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(listeningSortLayout, View.GONE);
        if (baseQuestions.questionType == 3 || baseQuestions.questionType == 74) {
            makeSentenceTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.VISIBLE);
            makeSentenceView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.VISIBLE);

            QuestionFactory.dispatchQuestion(baseQuestions, questionText, questionIndex + "", null, optionsLayout);
        } else if (baseQuestions.questionType == 2 ||
                baseQuestions.questionType == 28
                || baseQuestions.questionType == 64) {
            makeSentenceTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.VISIBLE);
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);

            // For codes 2, 28 and 64 only selectLayout is passed; optionsLayout is shown but not
            // handed over, unlike in showQuestion.
            QuestionFactory.dispatchQuestion(baseQuestions, questionText, questionIndex + "", null, selectLayout);
        } else if (baseQuestions.questionType == 16 || baseQuestions.questionType == 25 || baseQuestions.questionType == 73) {
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);
            listeningSortLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(listeningSortLayout, View.VISIBLE);
            makeSentenceTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.GONE);
            optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.GONE);
            QuestionFactory.dispatchQuestion(baseQuestions, questionText, questionIndex + "", null, listeningSortLayout);
        } else if (baseQuestions.questionType == 12 || baseQuestions.questionType == 72) {
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);
            questionText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(questionText, View.GONE);
            selectLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
            makeSentenceTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.GONE);
            optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.GONE);

            // containerLayout is the target for codes 12 and 72 here as well, while questionText
            // stays hidden.
            QuestionFactory.dispatchQuestion(baseQuestions, questionText, questionIndex + "", null, containerLayout);
        } else {
            makeSentenceTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceTitle, View.GONE);
            optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(optionsLayout, View.GONE);
            makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(makeSentenceView, View.GONE);
            selectLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
            // Unlisted codes end the same way as in showQuestion, with only the stem text visible.
            QuestionFactory.dispatchQuestion(baseQuestions, questionText, questionIndex + "", null, selectLayout);
        }
    }
}
