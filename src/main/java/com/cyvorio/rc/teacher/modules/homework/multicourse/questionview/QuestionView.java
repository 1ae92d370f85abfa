/*
 * Contract for question renderers in the multi-course homework screens. An implementation draws
 * fill-in blanks and answers from OnlineBaseQuestions into a QuestionTextView, and binds
 * multi-homework detail and child-question beans into a dialog's views, using the tag string as
 * the key for the rendered page.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

public interface QuestionView {

    void showFillBlanks(OnlineBaseQuestions questions, QuestionTextView questionContentTv, String s, View
            parentView, ViewGroup vg, View consquestionBlanksContainer);

    void showAnswer(OnlineBaseQuestions questions, QuestionTextView questionContentTv, String s, View
            parentView, ViewGroup vg);

    void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail, String tag, View
            dialogView, View view);

    void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String tag, View dialogView, View
            view);
}
