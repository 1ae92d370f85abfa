/*
 * Renders only the question text for kinds with no special handling. Both show methods build a
 * page from questionContent and release it at once without filling any blanks. The two bind
 * methods are empty.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

public class QuestionDefaultView implements QuestionView {

    /**
     * A null tvContent is skipped. The page uses the bare reqId at 16dp.
     */
    @Override
    public void showFillBlanks(OnlineBaseQuestions questionParent, QuestionTextView tvContent, String reqId, View v, ViewGroup llOption, View llErr) {
        if (null != tvContent) {
            tvContent
                    .getPageBuilder(v, reqId, questionParent.questionContent)
                    .setAutoWrap(false)
                    .setTextSize(16 * Const.DP_1)
                    .release();
        }
    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView tvContent, String reqId, View v, ViewGroup llOption) {
        if (null != tvContent) {
            tvContent
                    .getPageBuilder(v, "answer-" + reqId, question.questionContent)
                    .setAutoWrap(false)
                    .setTextSize(15 * Const.DP_1)
                    .release();
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetail, String reqId, View v, View view) {

    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String reqId, View view, View view1) {

    }
}
