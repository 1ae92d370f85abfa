/*
 * Renders fill-in-the-blank questions into rich-text views. The two show methods parse a JSON
 * array of blank entries and place each one into its blank by blank_id. The two bind methods fill
 * a detail layout with the question body, an optional first-attempt row and an optional
 * right-answer row. Each rich-text pass runs in the same order: getPageBuilder with a prefixed
 * reqId, put values, then release. The bind methods store their bean in a field that
 * createDetailAnswerValue and createChildAnswerValue read, so those helpers must run after the
 * matching bind has set it.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBlanksView implements QuestionView {

    /**
     * Assigned at the start of bindMultiHomeworkDetail, before fillDetailAnswers runs, because
     * createDetailAnswerValue reads its questionType.
     */
    private OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetail; // 绑定的作业详情
    /**
     * Assigned by bindChildrenQuestion and read by createChildAnswerValue; it stays null until
     * that bind runs.
     */
    private ProblemSolvingBeans.FbChildrenQuestion childQuestion;

    /**
     * Puts the right answers into the blanks. rightAnswer must be a JSON array of objects with
     * blank_id and content; for example [{"blank_id":1,"content":"cat|kitten"}] puts "cat" into
     * blank 1 in the blue_default colour. A null rightAnswer returns before any page is built, and
     * a JSONException is caught and only logged.
     */
    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView tvContent, String reqId, View v, ViewGroup llOption, View llErr) {

        try {
            String strArr = question.rightAnswer;
            if (strArr == null) {
                return;
            }

            // The page is built with the bare reqId at 16dp, whereas showAnswer prefixes "answer-"
            // and uses 15dp, so the two calls pass different ids.
            TextEnv env = tvContent.getPageBuilder(v, reqId, question.questionContent)
                    .setAutoWrap(false).setTextSize(16 * Const.DP_1);
            JSONArray jsonArr = new JSONArray(strArr);
            if (jsonArr.length() > 0) {
                for (int i = 0, len = jsonArr.length(); i < len; i++) {
                    JSONObject json = jsonArr.optJSONObject(i);
                    int index = json.optInt("blank_id");
                    String content = json.optString("content");
                    // split takes a regex, so the pipe is escaped. "a|b|c" keeps "a", and a string
                    // with no "|" stays whole because split returns the input as its only element.
                    String[] params = content.split("\\|");
                    if (params != null && params.length > 0) {
                        content = params[0];
                    }

                    // The third argument is true only for question types 0 and 23.
                    env.putEditableValue(index, new EditableValue(BaseApp.getAppContext().getResources().getColor(R.color.blue_default), content, question.questionType == 0 || question.questionType == 23));
                }
            }
            env.release();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView tvContent, String reqId, View v, ViewGroup llOption) {
        try {
            String strArr = question.studentAnswer;
            if (strArr == null) {
                return;
            }
            TextEnv env = tvContent.getPageBuilder(v, "answer-" + reqId, question.questionContent)
                    .setAutoWrap(false).setTextSize(15 * Const.DP_1);
            JSONArray jsonArr = new JSONArray(strArr);
            if (jsonArr.length() > 0) {
                for (int i = 0, len = jsonArr.length(); i < len; i++) {
                    JSONObject json = jsonArr.optJSONObject(i);
                    int index = json.optInt("blank_id");
                    String content = json.optString("content");
                    env.putEditableValue(index, new EditableValue(BaseApp.getAppContext().getResources().getColor(R.color.red_fail), content));
                }
            }
            env.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetail, String reqId, View v, View view) {
        this.homeworkDetail = homeworkDetail;
        QuestionTextView tvRequestContent = (QuestionTextView) view.findViewById(R.id.question_content);
        LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.ll_hw_bottom);

        LinearLayout llBottomFirstAnswer = (LinearLayout) view.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout llBottomRightAnswer = (LinearLayout) view.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView tvFirstAnswer = (QuestionTextView) view.findViewById(R.id.tv_first_answer);
        QuestionTextView tvRightAnswer = (QuestionTextView) view.findViewById(R.id.tv_right_answer);
        TextView tvFirst = (TextView) view.findViewById(R.id.tv_first);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_right);


        TextEnv descriptionEnv = tvRequestContent.getPageBuilder(v, "detail-" + reqId, homeworkDetail.questionContent).setTextSize(16 * Const.DP_1);
        // After a first attempt, the body shows studentAnswers; otherwise it shows answerList.
        // Both are coloured against rightAnswerList.
        if (hasFirstAnswer(homeworkDetail)) {
            fillDetailAnswers(descriptionEnv, homeworkDetail.studentAnswers, homeworkDetail.rightAnswerList);
        } else {
            fillDetailAnswers(descriptionEnv, homeworkDetail.answerList, homeworkDetail.rightAnswerList);
        }
        descriptionEnv.release();

        //******************** 首次 ************************
        boolean hasFirstAnswer = false;
        if (hasFirstAnswer(homeworkDetail)) {
            llBottomFirstAnswer.setVisibility(View.VISIBLE);
            hasFirstAnswer = true;

            // For answerType 0, the first attempt is one HTML line in tvFirst and the rich-text
            // tvFirstAnswer is hidden.
            if (homeworkDetail.answerType == 0) {
                tvFirstAnswer.setVisibility(View.GONE);
                llBottom.setBackgroundColor(0xFFFFFF);

                StringBuffer buffer = new StringBuffer();
                buffer.append("<font color=\"#333333\">首次作答：</font>");

                String color = "";
                // Each answer's content must be non-null, or contains throws.
                for (Answer answer : homeworkDetail.answerList) {
                    String key = answer.content;
                    if (key.contains("|")) { // 如果答案有关联答案以|分割，则取第一个答案做显示
                        // Trimming happens after the contains check, so " a|b " becomes "a".
                        key = key.trim().split("\\|")[0];
                    }
                    // Only an exact ">" or "<" key is replaced with an entity so Html.fromHtml
                    // does not read it as markup; "a<b" passes through unchanged.
                    switch (key) {
                        case ">":
                            key = "&gt";
                            break;
                        case "<":
                            key = "&lt";
                            break;
                    }
                    // Matching uses the whole answer object, not the cut-down key, so a multi-part
                    // answer is compared in full.
                    if (QuestionUtil.matchesAnswerOption(answer, homeworkDetail.rightAnswerList)) {
                        color = "#00b0ff";  // 蓝色
                    } else {
                        color = "#ff5722";
                    }
                    // color is joined into the format string, while key goes through %s, so a key
                    // holding "%" is inserted literally.
                    buffer.append(String.format("<u><font color=\"" + color + "\">%s</font></u>", key));
                    buffer.append("&nbsp");
                }
                tvFirst.setText(Html.fromHtml(buffer.toString()));

            } else {
                tvFirstAnswer.setVisibility(View.VISIBLE);
                tvFirstAnswer.a(v, "first-" + reqId);
                // The page text comes from Utils.buildBlankPlaceholders(rightAnswerList) instead
                // of the question text. The child variant uses blankContent here.
                TextEnv firstEnv = tvFirstAnswer.getPageBuilder(v, "first-" + reqId, Utils.buildBlankPlaceholders(homeworkDetail.rightAnswerList));
                fillDetailAnswers(firstEnv, homeworkDetail.answerList, homeworkDetail.rightAnswerList);
                // Size and colour are set after the values are put and before release.
                firstEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.orangeColor).release();
            }
        } else {
            llBottomFirstAnswer.setVisibility(View.GONE);
        }

        //****************** 正确答案 ***********************
        boolean hasRightAnswer = false;
        if (!homeworkDetail.hideRightAnswer) {
            llBottomRightAnswer.setVisibility(View.VISIBLE);
            hasRightAnswer = true;

            if (homeworkDetail.answerType == 0) {
                // This hides tvRightAnswer, so for type "0" only the HTML right-answer line
                // is shown.
                tvRightAnswer.setVisibility(View.GONE);
                llBottom.setBackgroundColor(0xFFFFFF);

                StringBuffer buffer = new StringBuffer();
                buffer.append("<font color=\"#333333\">正确答案：</font>");

                String color = "";
                for (Answer answer : homeworkDetail.rightAnswerList) {
                    String key = answer.content;
                    if (key.contains("|")) {    // 如果答案有关联答案以|分割，则取第一个答案做显示
                        key = key.trim().split("\\|")[0];
                    }
                    switch (key) {
                        case ">":
                            key = "&gt";
                            break;
                        case "<":
                            key = "&lt";
                            break;
                    }
                    color = "#00b0ff";  // 蓝色
                    buffer.append(String.format("<u><font color=\"" + color + "\">%s</font></u>", key));
                    buffer.append("&nbsp");
                }
                tvRight.setText(Html.fromHtml(buffer.toString()));

            } else if (homeworkDetail.answerType == 2) {
                tvRightAnswer.setVisibility(View.GONE);
                llBottom.setBackgroundColor(0xFFFFFF);

                StringBuffer buffer = new StringBuffer();
                buffer.append("<font color=\"#333333\">正确答案：</font>");

                String color = "";
                for (Answer answer : homeworkDetail.rightAnswerList) {
                    String key = answer.content;
                    if (key.contains("|")) { // 如果答案有关联答案以|分割，则取第一个答案做显示
                        key = key.trim().split("\\|")[0];
                    }
                    color = "#00b0ff";  // 蓝色
                    buffer.append(String.format("<font color=\"" + color + "\">%s</font>", key));
                    buffer.append("&nbsp");
                }
                tvRight.setText(Html.fromHtml(buffer.toString()));
            } else {
                // Any other answerType renders the right answers as rich text over blankContent.
                // rightAnswerList is passed as both lists, so each answer is checked against the
                // list it came from.
                tvRightAnswer.setVisibility(View.VISIBLE);
                TextEnv rightEnv = tvRightAnswer.getPageBuilder(v, "right-" + reqId, homeworkDetail.blankContent);
                fillDetailAnswers(rightEnv, homeworkDetail.rightAnswerList, homeworkDetail.rightAnswerList);
                rightEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.blueColor).release();
            }

        } else {
            llBottomRightAnswer.setVisibility(View.GONE);
        }

        if (hasFirstAnswer || hasRightAnswer) {
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }
    }

    /**
     * True when answerStatus is below -1 or above 0. For example, -2 and 1 give true, while -1 and
     * 0 give false.
     */
    protected boolean hasFirstAnswer(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo holder) {
        return -1 > holder.answerStatus || holder.answerStatus > 0;
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String reqId, View view, View view1) {
        // Must be assigned before fillChildAnswers runs, since createChildAnswerValue reads its
        // questionType.
        childQuestion = question;
        QuestionTextView tvRequestContent = (QuestionTextView) view1.findViewById(R.id.question_content);
        LinearLayout llBottomStuAnswer = (LinearLayout) view1.findViewById(R.id.ll_hw_bottom);

        LinearLayout llBottomFirstAnswer = (LinearLayout) view1.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout llBottomRightAnswer = (LinearLayout) view1.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView tvFirstAnswer = (QuestionTextView) view1.findViewById(R.id.tv_first_answer);
        QuestionTextView tvRightAnswer = (QuestionTextView) view1.findViewById(R.id.tv_right_answer);
        TextView tvFirst = (TextView) view1.findViewById(R.id.tv_first);
        TextView tvRight = (TextView) view1.findViewById(R.id.tv_right);

        TextEnv descriptionEnv = tvRequestContent.getPageBuilder(view, "detail-" + reqId, question.questionContent).setTextSize(16 * Const.DP_1);
        if (-1 > question.answerStatus || question.answerStatus > 0) {
            fillChildAnswers(descriptionEnv, question.studentAnswers, question.rightAnswerList);
        } else {
            fillChildAnswers(descriptionEnv, question.answerList, question.rightAnswerList);
        }
        descriptionEnv.release();


        //******************** 首次 ************************
        boolean hasFirstAnswer = false;
        // This is the exact negation of the check that chose the body answers above, so the
        // first-attempt row appears only when the body shows studentAnswers.
        if (-1 <= question.answerStatus && question.answerStatus <= 0) {
            llBottomFirstAnswer.setVisibility(View.GONE);

        } else {
            llBottomFirstAnswer.setVisibility(View.VISIBLE);
            hasFirstAnswer = true;

            if (question.answerType == 0) {
                tvFirstAnswer.setVisibility(View.GONE);
                llBottomStuAnswer.setBackgroundColor(0xFFFFFF);

                StringBuffer buffer = new StringBuffer();
                buffer.append("<font color=\"#333333\">首次作答：</font>");

                String color = "";
                for (Answer answer : question.answerList) {
                    String key = answer.content;
                    if (key.contains("|")) { // 如果答案有关联答案以|分割，则取第一个答案做显示
                        key = key.trim().split("\\|")[0];
                    }
                    switch (key) {
                        case ">":
                            key = "&gt";
                            break;
                        case "<":
                            key = "&lt";
                            break;
                    }
                    if (QuestionUtil.matchesAnswerOption(answer, question.rightAnswerList)) {
                        color = "#00b0ff";  // 蓝色
                    } else {
                        color = "#ff5722";
                    }
                    buffer.append(String.format("<u><font color=\"" + color + "\">%s</font></u>", key));
                    buffer.append("&nbsp");
                }
                tvFirst.setText(Html.fromHtml(buffer.toString()));

            } else {
                tvFirstAnswer.setVisibility(View.VISIBLE);
                TextEnv firstEnv = tvFirstAnswer.getPageBuilder(view, "first-" + reqId, question.blankContent);
                fillChildAnswers(firstEnv, question.answerList, question.rightAnswerList);
                firstEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.orangeColor).release();
            }
        }


        //****************** 正确答案 ***********************
        boolean hasRightAnswer = false;
        if (!question.hideRightAnswer) {
            llBottomRightAnswer.setVisibility(View.VISIBLE);
            hasRightAnswer = true;

            if (question.answerType == 0) {
                tvRightAnswer.setVisibility(View.GONE);
                llBottomStuAnswer.setBackgroundColor(0xFFFFFF);

                StringBuffer buffer = new StringBuffer();
                buffer.append("<font color=\"#333333\">正确答案：</font>");

                String color = "";
                for (Answer answer : question.rightAnswerList) {
                    String key = answer.content;
                    if (key.contains("|")) {    // 如果答案有关联答案以|分割，则取第一个答案做显示
                        key = key.trim().split("\\|")[0];
                    }
                    switch (key) {
                        case ">":
                            key = "&gt";
                            break;
                        case "<":
                            key = "&lt";
                            break;
                    }
                    color = "#00b0ff";  // 蓝色
                    buffer.append(String.format("<u><font color=\"" + color + "\">%s</font></u>", key));
                    buffer.append("&nbsp");
                }
                tvRight.setText(Html.fromHtml(buffer.toString()));

            } else {
                tvRightAnswer.setVisibility(View.VISIBLE);
                TextEnv rightEnv = tvRightAnswer.getPageBuilder(view, "right-" + reqId, question.blankContent);
                fillChildAnswers(rightEnv, question.rightAnswerList, question.rightAnswerList);
                rightEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.blueColor).release();
            }

        } else {
            llBottomRightAnswer.setVisibility(View.GONE);
        }

        if (hasFirstAnswer || hasRightAnswer) {
            llBottomStuAnswer.setVisibility(View.VISIBLE);
        } else {
            llBottomStuAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * 填充学生作答、正确答案
     */
    private void fillDetailAnswers(TextEnv env, List<Answer> answerList, List<Answer> stdAnswerList) {
        resetEnv(env);
        if (answerList == null) {
            return;
        }
        for (Answer answer : answerList) {
            EditableValue value = createDetailAnswerValue(answer, stdAnswerList);
            env.putEditableValue(answer.blankId, value);
        }

        // 若没有作答，显示空白填空
        if (answerList.isEmpty()) {
            for (Answer answer : stdAnswerList) {
                EditableValue value = createEmptyValue(stdAnswerList);
                env.putEditableValue(answer.blankId, value);
            }
        }
    }

    /**
     * 填充学生作答、正确答案
     */
    private void fillChildAnswers(TextEnv env, List<Answer> answerList, List<Answer> stdAnswerList) {
        resetEnv(env);
        if (answerList == null) {
            return;
        }
        for (Answer answer : answerList) {
            EditableValue value = createChildAnswerValue(answer, stdAnswerList);
            env.putEditableValue(answer.blankId, value);
        }

        // 若没有作答，显示空白填空
        if (answerList.isEmpty()) {
            for (Answer answer : stdAnswerList) {
                EditableValue value = createEmptyValue(stdAnswerList);
                env.putEditableValue(answer.blankId, value);
            }
        }
    }

    /**
     * 重置env
     */
    private void resetEnv(TextEnv env) {
        env.clearEditableValues();
        env.setAutoWrap(false);
    }

    /**
     * Returns a bare EditableValue when there is no standard answer. Otherwise it sets blueColor
     * on a match and orangeColor if not, sets the answer text, and marks it editable only for
     * question types 0 and 23.
     */
    private EditableValue createDetailAnswerValue(Answer answer, List<Answer> stdAnswerList) {
        EditableValue value = new EditableValue();
        // 没有标准答案时返回空值
        if (stdAnswerList.isEmpty()) {
            return value;
        }
        if (QuestionUtil.matchesAnswerOption(answer, stdAnswerList)) {     // 当前问题回答正确，蓝色
            value.setPosition(QuestionUtil.blueColor);
        } else {    // 当前问题回答错误，橘色
            value.setPosition(QuestionUtil.orangeColor);
        }

        value.setText(answer.content);
        value.setEditable(homeworkDetail.questionType == 0 || homeworkDetail.questionType == 23);
        return value;
    }

    /**
     * Differs from createDetailAnswerValue only in the editable test, which is true for
     * childQuestion type 0 alone.
     */
    private EditableValue createChildAnswerValue(Answer answer, List<Answer> stdAnswerList) {
        EditableValue value = new EditableValue();
        // 没有标准答案时返回空值
        if (stdAnswerList.isEmpty()) {
            return value;
        }
        if (QuestionUtil.matchesAnswerOption(answer, stdAnswerList)) {     // 当前问题回答正确，蓝色
            value.setPosition(QuestionUtil.blueColor);
        } else {    // 当前问题回答错误，橘色
            value.setPosition(QuestionUtil.orangeColor);
        }

        value.setText(answer.content);
        value.setEditable(childQuestion.questionType == 0);
        return value;
    }

    /**
     * 创建空填空
     */
    private EditableValue createEmptyValue(List<Answer> stdAnswerList) {
        EditableValue value = new EditableValue();
        // 没有标准答案时返回空值
        if (stdAnswerList.isEmpty()) {
            return value;
        }
        value.setPosition(QuestionUtil.orangeColor);
        value.setText("  ");
        value.setEditable(true);
        return value;
    }
}
