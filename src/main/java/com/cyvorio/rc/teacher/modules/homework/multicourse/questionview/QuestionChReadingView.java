/*
 * Implements QuestionView with all four methods empty, so showing or binding this kind of question
 * changes no view and reads none of its arguments.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

public class QuestionChReadingView implements QuestionView {
    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView tvContent, String reqId, View v, ViewGroup llOption, View llErr) {

    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView tvContent, String reqId, View v, ViewGroup llOption) {

    }

    /**
     * Nothing is bound, so the detail layout keeps whatever it already shows.
     */
    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetail, String reqId, View v, View view) {

    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String reqId, View v, View view) {

    }
}
