/*
 * Adapts an English essay question to the shared QuestionView contract by handing each call to an
 * EnEssayView that the caller supplies. The two question paths bind only when the container really
 * is an EnEssayView. The detail path casts without checking. Child questions are ignored.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

public class QuestionEnEssayView implements QuestionView {
    @Override
    public void showFillBlanks(OnlineBaseQuestions baseQuestions, QuestionTextView contentView, String  homeworkAnswers, View scrollView, ViewGroup questionContentView, View answerSheeView) {
        // Any other container type turns the call into a silent no-op, so nothing is drawn and
        // nothing crashes.
        if (questionContentView instanceof EnEssayView) {
            EnEssayView enEssayView = (EnEssayView) questionContentView;
            enEssayView.bindQuestion(baseQuestions,homeworkAnswers,scrollView);
        }
    }
    @Override
    public void showAnswer(OnlineBaseQuestions baseQuestions, QuestionTextView contentView, String homeworkAnswers, View scrollView, ViewGroup questionContentView) {
        if (questionContentView instanceof EnEssayView) {
            EnEssayView enEssayView = (EnEssayView) questionContentView;
            enEssayView.bindQuestion(baseQuestions,homeworkAnswers,questionContentView);
        }
    }
    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo, String audioPath, View contentView, View bottomThree) {
        // There is no instanceof guard here: bottomThree must be an EnEssayView or this cast
        // throws ClassCastException.
        EnEssayView enEssayView = (EnEssayView) bottomThree;
        enEssayView.bindHomeworkDetail(detailInfo,audioPath,contentView);
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion childQuestion, String audioPath, View contentView, View bottomThree) {

    }
}
