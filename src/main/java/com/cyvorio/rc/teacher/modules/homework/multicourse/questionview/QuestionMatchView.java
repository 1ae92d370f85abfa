/*
 * Renders matching questions by feeding a question template and an answer payload into a
 * QuestionTextView page. Every entry point goes through fillAnswerView, which builds a read-only
 * page from the template and then sets a JSON value holding the right answer and, when present, a
 * student answer. parseAnswers turns stored answer strings into Answer lists, of which only the
 * first entry's content is used, and buildAnswerJson wraps those contents as nested JSON objects.
 * The two bind methods also use reviseState and isRight to decide which of the bottom answer rows
 * are visible.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMatchView implements QuestionView {
    @Override
    public void showFillBlanks(OnlineBaseQuestions mJBQuestions, QuestionTextView questionContent, String bookEntity, View baseLayout, ViewGroup containers, View rootView) {
        // Passes the right answer both as the shown answer and as the reference, so the page
        // displays the correct matching without any student input.
        fillAnswerView(questionContent, mJBQuestions.questionContent, mJBQuestions.rightAnswer, mJBQuestions.rightAnswer);
    }

    @Override
    public void showAnswer(OnlineBaseQuestions mJBQuestions, QuestionTextView questionContent, String bookEntity, View baseLayout, ViewGroup containers) {
        try {
            // Compares the student's answer with the right answer on the question template.
            fillAnswerView(questionContent, mJBQuestions.questionContent, mJBQuestions.userAnswer, mJBQuestions.rightAnswer);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo fbHomeWorkQuestionInfoSub, String bookEntity, View baseLayout, View containers) {
        QuestionTextView questionContent = (QuestionTextView) containers.findViewById(R.id.question_content);
        LinearLayout bottomLayout = (LinearLayout) containers.findViewById(R.id.ll_hw_bottom);
        LinearLayout stuAnswer = (LinearLayout) containers.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout rightAnswer = (LinearLayout) containers.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView tvStuAnswer = (QuestionTextView) containers.findViewById(R.id.tv_first_answer);
        QuestionTextView tvRightAnswer = (QuestionTextView) containers.findViewById(R.id.tv_right_answer);
        // After a submitted revision the main question shows the student's last answer, and
        // otherwise the first answer. In both cases the bottom student row below renders
        // firstAnswer.
        if (hasSubmittedAnswer(fbHomeWorkQuestionInfoSub)) {
            fillAnswerView(questionContent, fbHomeWorkQuestionInfoSub.questionContent, fbHomeWorkQuestionInfoSub.lastAnswer, fbHomeWorkQuestionInfoSub.rightAnswer);
        } else {
            fillAnswerView(questionContent, fbHomeWorkQuestionInfoSub.questionContent, fbHomeWorkQuestionInfoSub.firstAnswer, fbHomeWorkQuestionInfoSub.rightAnswer);
        }
        // The student row appears only after a submission. The right-answer row, checked below,
        // appears only when isRight is false.
        boolean isShowBottom = hasSubmittedAnswer(fbHomeWorkQuestionInfoSub);
        boolean isShowRight = true;
        if (isShowBottom) {
            stuAnswer.setVisibility(View.VISIBLE);
            tvStuAnswer.setVisibility(View.VISIBLE);
            // The bottom row uses answerContent as its template rather than questionContent, and
            // shows the first attempt on its own.
            fillAnswerView(tvStuAnswer, fbHomeWorkQuestionInfoSub.answerContent, fbHomeWorkQuestionInfoSub.firstAnswer, fbHomeWorkQuestionInfoSub.rightAnswer);
        } else {
            isShowBottom = false;
            stuAnswer.setVisibility(View.GONE);
        }
        if (!fbHomeWorkQuestionInfoSub.isRight) {
            rightAnswer.setVisibility(View.VISIBLE);
            // The right answer is passed as both answers, so the row shows only the correct
            // result.
            fillAnswerView(tvRightAnswer, fbHomeWorkQuestionInfoSub.answerContent, fbHomeWorkQuestionInfoSub.rightAnswer, fbHomeWorkQuestionInfoSub.rightAnswer);
        } else {
            rightAnswer.setVisibility(View.GONE);
            isShowRight = false;
        }
        // the bottom area is hidden only when neither answer row is shown
        if (!isShowBottom && !isShowRight) {
            bottomLayout.setVisibility(View.GONE);
        } else
            bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True when reviseState is below -1 or above 0. For example, -1 and 0 give false, while -2 and
     * 1 give true. bindChildrenQuestion writes the same range inline as its negation.
     */
    protected boolean hasSubmittedAnswer(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo fbHomeWorkQuestionInfoSub) {
        return -1 > fbHomeWorkQuestionInfoSub.reviseState || fbHomeWorkQuestionInfoSub.reviseState > 0;
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion mChildrenQuestion, String bookEntity, View baseLayout, View containers) {
        QuestionTextView questionContent = (QuestionTextView) containers.findViewById(R.id.question_content);
        LinearLayout bottomLayout = (LinearLayout) containers.findViewById(R.id.ll_hw_bottom);
        LinearLayout stuAnswer = (LinearLayout) containers.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout rightAnswer = (LinearLayout) containers.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView tvStuAnswer = (QuestionTextView) containers.findViewById(R.id.tv_first_answer);
        QuestionTextView tvRightAnswer = (QuestionTextView) containers.findViewById(R.id.tv_right_answer);
        // This is the negation of hasSubmittedAnswer: a reviseState from -1 to 0 means no
        // submission, so the first answer is shown.
        if (-1 <= mChildrenQuestion.reviseState && mChildrenQuestion.reviseState <= 0) {
            fillAnswerView(questionContent, mChildrenQuestion.questionContent, mChildrenQuestion.firstAnswer, mChildrenQuestion.rightAnswer);
        } else {
            fillAnswerView(questionContent, mChildrenQuestion.questionContent, mChildrenQuestion.lastAnswer, mChildrenQuestion.rightAnswer);
        }
        // Unlike the detail binding, isShowBottom starts true and is cleared only in the
        // no-submission branch, which gives the same outcome.
        boolean isShowBottom = true;
        boolean isShowRight = true;
        if (-1 <= mChildrenQuestion.reviseState && mChildrenQuestion.reviseState <= 0) {
            isShowBottom = false;
            stuAnswer.setVisibility(View.GONE);
        } else {
            stuAnswer.setVisibility(View.VISIBLE);
            tvStuAnswer.setVisibility(View.VISIBLE);
            fillAnswerView(tvStuAnswer, mChildrenQuestion.answerContent, mChildrenQuestion.firstAnswer, mChildrenQuestion.rightAnswer);
        }
        if (!mChildrenQuestion.isRight) {
            rightAnswer.setVisibility(View.VISIBLE);
            fillAnswerView(tvRightAnswer, mChildrenQuestion.answerContent, mChildrenQuestion.rightAnswer, mChildrenQuestion.rightAnswer);
        } else {
            rightAnswer.setVisibility(View.GONE);
            isShowRight = false;
        }
        // the bottom area is hidden only when neither answer row is shown
        if (!isShowBottom && !isShowRight) {
            bottomLayout.setVisibility(View.GONE);
        } else
            bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The page is built from quesJson before the value is set, so its slots exist when
     * setEditableValue runs. Both answer strings must parse to non-empty arrays, and only each
     * first entry's content is used. Any exception is printed and ends the call, which leaves the
     * page built without the value.
     */
    private void fillAnswerView(QuestionTextView questionContent, String quesJson, String userAnswer, String rightAnswers) {

        try {
            CYSinglePageView.Builder builder= questionContent.getPageBuilder(quesJson);
            builder.setEditable(false);
            builder.build();
            if (TextUtils.isEmpty(userAnswer)) {
                // With no user answer, no stored answers are parsed and both parts are passed
                // empty. Both branches use the same key, 300.
                builder.setEditableValue(300, buildAnswerJson("",""));
            } else {
                List<Answer> userAnswers = parseAnswers(userAnswer);
                List<Answer> rightAnswersList = parseAnswers(rightAnswers);
                // Example: rightAnswers of [{"blank_id":1,"content":"{...}"}] supplies that inner
                // content object as rightAnswer, and any later entries are ignored.
                builder.setEditableValue(300, buildAnswerJson(rightAnswersList.get(0).content,userAnswers.get(0).content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both arguments must be JSON object strings. rightAnswer is put first, so if it fails to
     * parse, the exception skips userAnswer too and "{}" is returned. An empty userAnswer is
     * simply left out.
     */
    private String buildAnswerJson(String rightAnswer,String userAnswer) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rightAnswer", new JSONObject(rightAnswer));
            if (!TextUtils.isEmpty(userAnswer))
            jsonObject.put("userAnswer",new JSONObject(userAnswer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Expects a JSON array of objects with blank_id, choice, combine and content keys, where
     * missing keys become 0 or empty strings. Empty or null input returns an empty list. On a
     * JSONException the input is logged and the entries already read are returned.
     */
    private List<Answer> parseAnswers(String strAnswer) {

        if (TextUtils.isEmpty(strAnswer)){
            return new ArrayList<>();
        }
        List<Answer> answers = new ArrayList<>();
        Answer answer ;
        try {
            JSONArray jsonArray = new JSONArray(strAnswer);
            for (int i = 0; i < jsonArray.length(); i++) {
                answer = new Answer();
                answer.blankId = jsonArray.optJSONObject(i).optInt("blank_id");
                answer.choice = jsonArray.optJSONObject(i).optString("choice", "");
                answer.combine = jsonArray.getJSONObject(i).optString("combine", "");
                answer.content = jsonArray.getJSONObject(i).optString("content", "");
                answers.add(answer);
            }
        } catch (JSONException e) {
            LogUtil.d("getAnswers", "json=" + strAnswer);
            e.printStackTrace();
        }
        return answers;
    }

    public static class Answer implements Serializable {
        public String choice;
        public String combine;
        public String content;
        public int blankId;

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            Answer answer = (Answer) obj;
            if (blankId <= 0)
                return false;
            return blankId == answer.blankId && answer.content != null && answer.content.equals(content);
        }
    }
}
