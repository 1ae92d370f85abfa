/*
 * Shows a question as text only, with no choice grid or answers. showFillBlanks builds the content
 * read-only at 16dp when qtv is non-null. bindMultiHomeworkDetail builds it in the qtv view found
 * under rootView with the builder's default size and editability, while showAnswer and
 * bindChildrenQuestion do nothing.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

class QuestionLiteraryKnowledgeView implements QuestionView {
    @Override
    public void showFillBlanks(OnlineBaseQuestions questions, QuestionTextView qtv, String encrypId, View datekey, ViewGroup older, View s) {
        // A null qtv skips rendering entirely; older and s are never touched.
        if(qtv != null){
            CYSinglePageView.Builder builder = qtv.getPageBuilder(datekey, encrypId, questions.questionContent);
            TextEnv env = builder.setEditable(false).setTextSize(16 * Const.DP_1);
            env.build();
        }
    }

    @Override
    public void showAnswer(OnlineBaseQuestions questions, QuestionTextView qtv, String encrypId, View datekey, ViewGroup older) {

    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String encrypId, View datekey, View s) {

    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo, String encrypId, View datekey, View rootView) {
        // rootView must contain a qtv view, since this method has no null check like the one in
        // showFillBlanks.
        QuestionTextView qtv = rootView.findViewById(R.id.qtv);
        CYSinglePageView.Builder builder = qtv.getPageBuilder(datekey, encrypId, detailInfo.questionContent);
        builder.build();
    }
}
