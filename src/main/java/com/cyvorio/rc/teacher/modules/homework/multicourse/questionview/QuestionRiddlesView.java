/*
 * Renders a question through a RiddlesView and, in the detail view, fills a bottom strip with a
 * first-answer line and a right-answer line. The two show methods delegate only when the container
 * passed in is a RiddlesView. bindMultiHomeworkDetail splits the standard answers into single
 * characters and collects the accepted choices from rightAnswerJson. It colours the first answer
 * by comparing those two sets and maps each character back to option text through getChoiceText.
 * The outer strip is hidden only when both lines are hidden.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.ChoiceItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. Every method works only on its arguments and the views it looks up, so one
 * instance can serve any number of rows.
 */
public class QuestionRiddlesView implements QuestionView {
    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView gapfillTextView,
                               String questionNumber, View questionView, ViewGroup choiceContent, View line) {
        // Any other container type leaves the view untouched.
        if (choiceContent instanceof RiddlesView) {
            ((RiddlesView) choiceContent).bindRiddles(question, questionNumber, questionView);
        }
    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView questionTextView,
                           String questionNumber, View questionView, ViewGroup choiceContent) {
        // Binds exactly as showFillBlanks does, so answer mode draws nothing different here.
        if (choiceContent instanceof RiddlesView) {
            ((RiddlesView) choiceContent).bindRiddles(question, questionNumber, questionView);
        }
    }

    /**
     * Empty body, so child questions get no binding from this class.
     */
    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion item, String questionNumber, View questionView, View clone) {

    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item, String
            questionNumber, View questionView, View clone) {
        // Each id below must exist in clone's layout. findViewById returns null otherwise, and the
        // calls that follow would throw.
        RiddlesView riddlesView = (RiddlesView) clone.findViewById(R.id.ll_riddles);
        LinearLayout ll_hw_bottom = (LinearLayout) clone.findViewById(R.id.ll_hw_bottom);
        LinearLayout ll_hw_bottom_first_answer = (LinearLayout) clone.findViewById(R.id
                .ll_hw_bottom_first_answer);
        LinearLayout ll_hw_bottom_right_answer = (LinearLayout) clone.findViewById(R.id
                .ll_hw_bottom_right_answer);
        TextView tv_first_answer = (TextView) clone.findViewById(R.id
                .tv_first_answer);
        TextView tv_right_answer = (TextView) clone.findViewById(R.id
                .tv_right_answer);
        riddlesView.bindRiddles(item, questionNumber, questionView);
        // LinkedHashSets drop repeated characters but keep first-seen order, and that order sets
        // the order of the joined text below. For example, standard answers "BAB" give {B, A}.
        Set<String> choices = new LinkedHashSet<String>();
        Set<String> bsChars = new LinkedHashSet<String>();
        Set<String> brChars = new LinkedHashSet<String>();

        for (Answer answer : item.answers) {
            if (TextUtils.isEmpty(answer.content)) {
                continue;
            }
            for (int i = 0; i < answer.content.length(); i++) {
                bsChars.add(String.valueOf(answer.content.charAt(i)));
            }

        }

        for (Answer answer : item.standardAnswers) {
            if (TextUtils.isEmpty(answer.content)) {
                continue;
            }
            for (int i = 0; i < answer.content.length(); i++) {
                brChars.add(String.valueOf(answer.content.charAt(i)));
            }
        }
        // rightAnswerJson is read as a JSON array of objects with a "choice" field. A
        // JSONException is printed, and choices keeps whatever was added before it.
        try {
            JSONArray choicesArray = new JSONArray(item.rightAnswerJson);
            if (choicesArray.length() > 0) {
                int length = choicesArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = choicesArray.optJSONObject(i);
                    String choice = object.optString("choice");
                    // Type 7 splits each choice into characters, so [{"choice":"AB"}] gives {A,
                    // B}. For other types with upperCaseAnswer, the whole string is kept in upper
                    // case, so "ab" gives {AB}.
                    if (item.questionType == 7) {// 逐个字符加入
                        for (int j = 0; j < choice.length(); j++) {
                            choices.add(String.valueOf(choice.charAt(j)));
                        }
                    } else {
                        if (item.upperCaseAnswer) {
                            choices.add(choice.toUpperCase());
                        } else {
                            Collections.addAll(choices, choice.split("|"));
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean first_answer_visiable = false;
        boolean right_answer_visiable = false;
        // An answerTimes of -1 or 0 hides the first-answer line. Any other value shows it,
        // including values below -1.
        if (-1 <= item.answerTimes && item.answerTimes <= 0) {
            ll_hw_bottom_first_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.GONE);
        } else {
            // 显示第一个答案
            first_answer_visiable = true;
            ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.VISIBLE);
            // With no standard answers, the line stays visible with its text and colour left
            // unchanged.
            if (!brChars.isEmpty()) {
                boolean br = true;
                StringBuffer bsBuffer = new StringBuffer();
                for (String temp : brChars) {
                    bsBuffer.append(getChoiceText(item, temp));
                    // The line is blue only when every standard-answer character is in choices.
                    // Type 7 also needs both sets to be the same size, so {A,B} checked against
                    // {A,B,C} turns orange.
                    if (item.questionType != 7) {
                        if (!choices.contains(temp)) {
                            br = false;
                        }
                    } else {
                        if (brChars.size() != choices.size()) {
                            br = false;
                            break;
                        }
                        if (!choices.contains(temp)) {
                            br = false;
                            break;
                        }
                    }
                }

                tv_first_answer.setTextColor(br ? QuestionUtil.blueColor : QuestionUtil.orangeColor);
                tv_first_answer.setText(bsBuffer.toString());
            }
        }

        // The right-answer text joins the option text of each accepted choice in set order, always
        // in blue.
        if (!item.hideRightAnswer) {
            right_answer_visiable = true;
            ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.VISIBLE);
            StringBuffer brBuffer = new StringBuffer();
            for (String temp : choices) {
                brBuffer.append(getChoiceText(item, temp));
            }
            tv_right_answer.setTextColor(QuestionUtil.blueColor);
            tv_right_answer.setText(brBuffer.toString());
        } else {
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.GONE);
        }

        if (first_answer_visiable || right_answer_visiable) {
            ll_hw_bottom.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.VISIBLE);
        } else {
            ll_hw_bottom.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.GONE);
        }
    }

    /**
     * Searches choiceList for the option whose label equals code and returns its content. It
     * returns an empty string when the list is null or nothing matches, so an unknown label adds
     * no text.
     */
    private String getChoiceText(OnlineBaseQuestions question, String code) {
        List<ChoiceItem> choiceList = question.choiceList;
        if (choiceList != null) {
            for (int i = 0; i < choiceList.size(); i++) {
                ChoiceItem choiceItem = choiceList.get(i);
                if (choiceItem.label.equals(code)) {
                    return choiceItem.content;
                }
            }
        }
        return "";
    }
}
