/*
 * Renders arrange-type questions, where items are put in order, by passing question fields to
 * ArrangeResultLayout widgets. showFillBlanks and showAnswer fill a question view from an
 * OnlineBaseQuestions bean. bindMultiHomeworkDetail and bindChildrenQuestion fill a detail view
 * from a homework detail or child question bean. In those two, the score and isRight decide which
 * answer the stem shows and whether a bottom panel with the first answer and the right answer
 * appears. Views are found by fixed ids, and any exception is caught and printed, which can leave
 * a view only partly bound.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

public class QuestionArrangeView implements QuestionView {
    /**
     * Holds the bean from the latest bindMultiHomeworkDetail call; each call overwrites it.
     */
    private OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo;

    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView questionText, String correctAnswer, View answerContainer, ViewGroup vWord, View answerNum) {
        // The answer-number view is hidden before the vWord null check, so it is hidden even when
        // nothing else is drawn.
        if (answerNum != null) {
            answerNum.setVisibility(View.GONE);
        }
        if (vWord == null) {
            return;
        }
        // Every child of vWord is hidden first, so only the three views looked up below can end up
        // visible.
        int nums = vWord.getChildCount();
        for (int i = 0; i < nums; i++) {
            vWord.getChildAt(i).setVisibility(View.GONE);
        }
        ArrangeResultLayout questionAns = (ArrangeResultLayout) vWord.findViewById(R.id.ar_question);
        ArrangeResultLayout arrangeResultLayout = (ArrangeResultLayout) vWord.findViewById(R.id.ar_question_select);
        TextView makeSentence = (TextView) vWord.findViewById(R.id.tv_make_sentence);
        // Each of the three lookups is optional; a null result just skips that widget.
        if (questionAns != null) {
            questionAns.setVisibility(View.VISIBLE);
            // rightAnswer is passed in both answer slots, so the stem shows the correct order
            // where showAnswer passes the user's answer.
            questionAns.setQuestionData(question.content,question.arrangeItems,question.selectionAnswers,question.rightAnswer,question.rightAnswer);

        }
        if (arrangeResultLayout != null) {
            arrangeResultLayout.setVisibility(View.VISIBLE);
            arrangeResultLayout.setSelectionAns(question.selectionAnswers);
        }
        if (makeSentence != null) {
            makeSentence.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView questionText, String currentAnswer, View answerContainer, ViewGroup vWord) {
        // Any exception here, including a null question, is printed and the view keeps whatever
        // state it reached.
        try {
            if (questionText != null) {
                questionText.setVisibility(View.GONE);
            }
            // Binding happens only when vWord itself is an ArrangeResultLayout; otherwise the only
            // effect is hiding the question text.
            if (vWord instanceof ArrangeResultLayout) {
                ArrangeResultLayout answerResult=(ArrangeResultLayout) vWord;
                answerResult.setVisibility(View.VISIBLE);
                answerResult.setQuestionData(question.content,question.arrangeItems,question.selectionAnswers,question.userAnswer,question.rightAnswer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo, String currentAnswer, View index, View view) {
        this.detailInfo = detailInfo;
        // These lookups are not null-checked; a missing id throws a NullPointerException inside
        // the try below, and the row stays partly bound.
        ArrangeResultLayout questionAns = (ArrangeResultLayout) view.findViewById(R.id.question_content);//题干
        ArrangeResultLayout arrangeResultLayout = (ArrangeResultLayout) view.findViewById(R.id.selection_content);//选项
        LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.ll_hw_bottom);
        LinearLayout firstAnswerLayout = (LinearLayout) view.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout rightAnswerLayout = (LinearLayout) view.findViewById(R.id.ll_hw_bottom_right_answer);
        ArrangeResultLayout firstAnswerTv = (ArrangeResultLayout) view.findViewById(R.id.tv_first_answer);
        ArrangeResultLayout rightAnswerTv = (ArrangeResultLayout) view.findViewById(R.id.tv_right_answer);

        try {
            // A score outside -1..0 puts finalAnswer in the stem; a score of -1 or 0 puts
            // firstAnswer there.
            if (isScoreValid(detailInfo)) {
                questionAns.setQuestionData(detailInfo.content,detailInfo.arrangeItems,detailInfo.selectionAnswers,detailInfo.finalAnswer,detailInfo.rightAnswer);
            } else {
                questionAns.setQuestionData(detailInfo.content,detailInfo.arrangeItems,detailInfo.selectionAnswers,detailInfo.firstAnswer,detailInfo.rightAnswer);

            }
            arrangeResultLayout.setSelectionAns(detailInfo.selectionAnswers);

            // Both answer panels start hidden and the container visible; the flags below then set
            // the final state.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            // b1 records that the first-answer panel is shown, b2 that the right-answer panel is
            // shown.
            boolean b1 = false;
            boolean b2 = false;
            if (isScoreValid(detailInfo)) {
                firstAnswerTv.setAnswerData(detailInfo.arrangeItems,detailInfo.selectionAnswers,detailInfo.firstAnswer,detailInfo.rightAnswer);
                firstAnswerLayout.setVisibility(View.VISIBLE);
                b1 = true;
            } else {
                firstAnswerLayout.setVisibility(View.GONE);
            }
//            正确答案
            if (!detailInfo.isRight) {//是否做对
                // rightAnswer fills both answer slots, so this panel shows the correct order for a
                // wrong answer.
                rightAnswerTv.setAnswerData(detailInfo.arrangeItems,detailInfo.selectionAnswers,detailInfo.rightAnswer,detailInfo.rightAnswer);
                rightAnswerLayout.setVisibility(View.VISIBLE);
                b2 = true;
            } else {
                rightAnswerLayout.setVisibility(View.GONE);
            }

            // The container hides only when neither panel is shown, for example score 0 with
            // isRight true.
            if (!b1 && !b2) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True for a score below -1 or above 0. For example, 3 and -2 give true, while -1 and 0 give
     * false.
     */
    protected boolean isScoreValid(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
        return -1 > detailInfo.score || detailInfo.score > 0;
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion childrenQuestion, String currentAnswer, View index, View view) {
        ArrangeResultLayout questionAns = (ArrangeResultLayout) view.findViewById(R.id.question_content);//题干
        ArrangeResultLayout arrangeResultLayout = (ArrangeResultLayout) view.findViewById(R.id.selection_content);//选项
        LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.ll_hw_bottom);
        LinearLayout firstAnswerLayout = (LinearLayout) view.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout rightAnswerLayout = (LinearLayout) view.findViewById(R.id.ll_hw_bottom_right_answer);
        ArrangeResultLayout firstAnswerTv = (ArrangeResultLayout) view.findViewById(R.id.tv_first_answer);
        ArrangeResultLayout rightAnswerTv = (ArrangeResultLayout) view.findViewById(R.id.tv_right_answer);
        try {
            // Both branches pass the same fields, so the stem shows finalAnswer whatever the sign
            // of score. This differs from bindMultiHomeworkDetail, which uses firstAnswer for a
            // score of -1 to 0.
            if (childrenQuestion.score <= 0) {
                questionAns.setQuestionData(childrenQuestion.content,childrenQuestion.arrangeItems,childrenQuestion.selectionAnswers,childrenQuestion.finalAnswer,childrenQuestion.rightAnswer);
            } else if (childrenQuestion.score > 0) {
                questionAns.setQuestionData(childrenQuestion.content,childrenQuestion.arrangeItems,childrenQuestion.selectionAnswers,childrenQuestion.finalAnswer,childrenQuestion.rightAnswer);
            }
            arrangeResultLayout.setSelectionAns(childrenQuestion.selectionAnswers);
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            boolean b1 = false;
            boolean b2 = false;
            // This is the negated form of the isScoreValid test. A score of -1 or 0 hides the
            // first-answer panel, while 2 or -3 shows it.
            if (-1 <= childrenQuestion.score && childrenQuestion.score <= 0) {
                firstAnswerLayout.setVisibility(View.GONE);
                b1 = false;
            } else {
                firstAnswerTv.setAnswerData(childrenQuestion.arrangeItems,childrenQuestion.selectionAnswers,childrenQuestion.firstAnswer,childrenQuestion.rightAnswer);
                firstAnswerLayout.setVisibility(View.VISIBLE);
                b1 = true;
            }
//            正确答案

            if (!childrenQuestion.isRight) {//是否做对
                // A wrong answer shows the correct order in both answer slots of the right-answer
                // panel.
                rightAnswerTv.setAnswerData(childrenQuestion.arrangeItems,childrenQuestion.selectionAnswers,childrenQuestion.rightAnswer,childrenQuestion.rightAnswer);
                rightAnswerLayout.setVisibility(View.VISIBLE);
                b2 = true;
            } else {
                rightAnswerLayout.setVisibility(View.GONE);
                b2 = false;
            }
            // Same rule as in bindMultiHomeworkDetail: the bottom container stays visible only if
            // at least one panel was shown.
            if (!b1 && !b2) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Exceptions, such as a null childrenQuestion or a missing view id, are printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }
}
