/*
 * Renders true/false questions into QuestionTextView page builders and their bottom status rows.
 * Each method opens a TextEnv through getPageBuilder with a key built from the given id. It puts a
 * √ or × into editable slot 1 for the answer "1" or "0", then ends with release. The two bind
 * methods also choose which answer to mark from the answer state, then show or hide the
 * first-answer and correct-answer lines, passing every visibility change to VdsAgent. No state is
 * kept between calls.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

public class QuestionJudgeView implements QuestionView {

    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView view, String uid, View parent, ViewGroup correctStatusView, View correctStatus) {
        try {
            // Without a right answer nothing is drawn; this return sits inside the try, so the
            // view keeps whatever it showed before.
            if (question.rightAnswer == null) {
                return;
            }
            // The key is the bare uid, unlike the "answer-" and "detail-" keys used by the other
            // methods; the text size is 16 scaled by Const.DENSITY.
            TextEnv textEnv = view.getPageBuilder(parent, uid
                    , question.questionContent).setAutoWrap(false).setTextSize(16 * Const.DENSITY);
            // Only "1" and "0" produce a mark; any other value leaves slot 1 without an editable
            // value, yet release still runs.
            if (question.rightAnswer.equals("1")) {
                textEnv.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(R.color.blue_default), "√", false));
            } else if (question.rightAnswer.equals("0")) {
                textEnv.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(R.color.blue_default), "×", false));
            }
            textEnv.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView answer, String uid, View parent, ViewGroup correctStatusView) {
        // The "answer-" prefix gives this rendering its own key, separate from the uid that
        // showFillBlanks uses for the same content.
        TextEnv answerEnv = answer.getPageBuilder(parent, "answer-" + uid, question.questionContent).setAutoWrap(false).setTextSize(15 * Const.DENSITY);
        int colorId = R.color.blue_default;
        // TextUtils.equals treats two nulls as equal. For example, user "0" against right "1"
        // gives a × in the wrong-answer color, while user "1" against right "1" gives a blue √.
        if (!TextUtils.equals(question.userAnswer, question.rightAnswer)) {
            colorId = R.color.color_wrong_answer;
        }
        if (TextUtils.equals(question.userAnswer, "1")) {
            answerEnv.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(colorId), "√", false));
        } else if (TextUtils.equals(question.userAnswer, "0")) {
            answerEnv.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(colorId), "×", false));
        }
        answerEnv.release();
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo, String uuid, View parent, View commonView) {
        QuestionTextView tvQuestionContent = (QuestionTextView) commonView.findViewById(R.id.question_content);
        LinearLayout llState = (LinearLayout) commonView.findViewById(R.id.ll_hw_bottom);
        TextView tvFirstAnswer = (TextView) commonView.findViewById(R.id.tv_first_answer);
        TextView tvRightResult = (TextView) commonView.findViewById(R.id.tv_right_answer);
        // With isAnswered, a state of 2 or -2 marks finalAnswer, while a state of 0 or -1 marks
        // firstAnswer.
        String answer = isAnswered(detailInfo) ? detailInfo.finalAnswer : detailInfo.firstAnswer;
        boolean isTeacherOnline = detailInfo.isLive;
        // Exam details take the online flag from isExamLive; this flag only sets the mark color,
        // while the bottom-bar branch below still reads detailInfo.isLive.
        if (detailInfo instanceof OnlineMultiHomeworkDetailInfo.ExamDetailInfo) {
            isTeacherOnline = ((OnlineMultiHomeworkDetailInfo.ExamDetailInfo) detailInfo).isExamLive;
        }
        TextEnv env = tvQuestionContent.getPageBuilder(parent,
                "detail-" + uuid, detailInfo.questionContent).setTextSize(16 * Const.DENSITY);
        if (answer.equals("1")) {
            env.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(isTeacherOnline ? R.color.blue_default : R.color.red_fail), "√", false));
        } else if (answer.equals("0")) {
            env.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(isTeacherOnline ? R.color.blue_default : R.color.red_fail), "×", false));
        } else {
            env.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(isTeacherOnline ? R.color.blue_default : R.color.red_fail), " ", false));
        }
        env.setAutoWrap(false);
        env.release();

        // The bar is shown first so each call starts from a visible row; only the
        // live-and-unanswered case hides it again.
        llState.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) llState, View.VISIBLE);
        if (detailInfo.isLive) {
            if (isAnswered(detailInfo)) {
                // The label reads "first answer"; any firstAnswer other than "1" is shown as ×,
                // including an empty one.
                tvFirstAnswer.setText(Html.fromHtml("1".equals(detailInfo.firstAnswer) ? "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">√</font></u>" : "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">×</font></u>"));
                tvFirstAnswer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) tvFirstAnswer, View.VISIBLE);
                tvRightResult.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) tvRightResult, View.GONE);
            } else {
                // In a live session an unanswered question shows neither line, so the whole row is
                // hidden rather than its two children.
                llState.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) llState, View.GONE);
            }
        } else {
            // The correct-answer line is shown in every non-live case, labelled "correct answer";
            // a rightAnswer other than "1" displays ×.
            tvRightResult.setText(Html.fromHtml("1".equals(detailInfo.rightAnswer) ? "<font color=\"#333333\">正确答案：</font><u><font color=\"#00b0ff\">√</font></u>" : "<font color=\"#333333\">正确答案：</font><u><font color=\"#00b0ff\">×</font></u>"));
            tvRightResult.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) tvRightResult, View.VISIBLE);
            if (isAnswered(detailInfo)) {
                tvFirstAnswer.setText(Html.fromHtml("1".equals(detailInfo.firstAnswer) ? "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">√</font></u>" : "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">×</font></u>"));
                tvFirstAnswer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) tvFirstAnswer, View.VISIBLE);
            } else {
                // The first-answer line is hidden here but its text is left unchanged.
                tvFirstAnswer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) tvFirstAnswer, View.GONE);
            }
        }
    }

    /**
     * 状态为 -1 或 0 时视为未作答
     */
    protected boolean isAnswered(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
        // For example, states -2 and 1 count as answered, while -1 and 0 do not.
        return -1 > detailInfo.answerState || detailInfo.answerState > 0;
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion childQuestion, String uidDesc, View textEnvView, View commonView) {
        QuestionTextView tvQuestionContent = (QuestionTextView) commonView.findViewById(R.id.question_content);
        LinearLayout llState = (LinearLayout) commonView.findViewById(R.id.ll_hw_bottom);
        TextView tvFirstAnswer = (TextView) commonView.findViewById(R.id.tv_first_answer);
        TextView tvRightResult = (TextView) commonView.findViewById(R.id.tv_right_answer);
        // This choice uses the same range as the visibility checks below, so states -1 and 0
        // show the first answer.
        String answer = (-1 > childQuestion.answerState || childQuestion.answerState > 0) ? childQuestion.finalAnswer : childQuestion.firstAnswer;
        // The layout matches bindMultiHomeworkDetail, but the mark color follows
        // childQuestion.isLive alone, since there is no exam variant here.
        TextEnv env = tvQuestionContent.getPageBuilder(textEnvView,
                "detail-" + uidDesc, childQuestion.questionContent).setTextSize(16 * Const.DENSITY);
        if (answer.equals("1")) {
            env.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(childQuestion.isLive ? R.color.blue_default : R.color.red_fail), "√", false));
        } else if (answer.equals("0")) {
            env.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(childQuestion.isLive ? R.color.blue_default : R.color.red_fail), "×", false));
        } else {
            env.putEditableValue(1, new EditableValue(BaseApp.getAppContext().getResources().getColor(childQuestion.isLive ? R.color.blue_default : R.color.red_fail), " ", false));
        }
        env.setAutoWrap(false);
        env.release();

        llState.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) llState, View.VISIBLE);
        if (childQuestion.isLive) {
            // This range is the negation of the test that chose the answer above. For example, a
            // live child with state 0 hides the whole bar, while state 1 shows only the first
            // answer.
            if (-1 <= childQuestion.answerState && childQuestion.answerState <= 0) {
                llState.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) llState, View.GONE);
            } else {
                tvFirstAnswer.setText(Html.fromHtml("1".equals(childQuestion.firstAnswer) ? "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">√</font></u>" : "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">×</font></u>"));
                tvFirstAnswer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) tvFirstAnswer, View.VISIBLE);
                tvRightResult.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) tvRightResult, View.GONE);
            }
        } else {
            tvRightResult.setText(Html.fromHtml("1".equals(childQuestion.rightAnswer) ? "<font color=\"#333333\">正确答案：</font><u><font color=\"#00b0ff\">√</font></u>" : "<font color=\"#333333\">正确答案：</font><u><font color=\"#00b0ff\">×</font></u>"));
            tvRightResult.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) tvRightResult, View.VISIBLE);
            // In the non-live case the correct answer stays visible, and the first answer appears
            // only outside -1..0. For example, state 3 with firstAnswer "1" shows √ next to the
            // correct answer.
            if (-1 <= childQuestion.answerState && childQuestion.answerState <= 0) {
                tvFirstAnswer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) tvFirstAnswer, View.GONE);
            } else {
                tvFirstAnswer.setText(Html.fromHtml("1".equals(childQuestion.firstAnswer) ? "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">√</font></u>" : "<font color=\"#333333\">首次作答：</font><u><font color=\"#ff5722\">×</font></u>"));
                tvFirstAnswer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) tvFirstAnswer, View.VISIBLE);
            }
        }
    }
}
