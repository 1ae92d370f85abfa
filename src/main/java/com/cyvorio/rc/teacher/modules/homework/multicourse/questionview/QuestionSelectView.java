/*
 * Draws choice questions: the stem, one row per option with its label and text, and colours that
 * show which labels appear in the answer data. The detail views also get a bottom strip with a
 * first-answer line and a right-answer line. Each method first turns its answer data into label
 * lists or sets, then shows one row per option and hides the rest, so reused containers carry no
 * stale rows. showFillBlanks and showAnswer parse JSON arrays of "choice" objects.
 * bindMultiHomeworkDetail splits pipe-separated Answer contents, and bindChildrenQuestion works
 * character by character. For type 63, option content that StringUtils.needsConvert flags is
 * replaced in place by StringUtils.convert's result before rendering.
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
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.ChoiceItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. Every call works only on its arguments and the views it finds.
 */
public class QuestionSelectView implements QuestionView {
    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView gapfillTextView,
                               String questionNumber, View questionView, ViewGroup choiceContent, View line) {
        // Any failure in this method, from JSON parsing to a missing view, is printed and
        // swallowed, and the views stay as far as they got.
        try {
            // Only rightAnswerJson drives the highlighting in this mode. When it is null, nothing
            // is drawn, not even the stem.
            String userChoice = question.rightAnswerJson;
            if (userChoice == null) {
                return;
            }

            // The stem builder is set up now but built only after the answers parse, so a JSON
            // error leaves the stem unbuilt.
            TextEnv title = gapfillTextView.getPageBuilder(questionView, questionNumber, question.content).setEditable(false).setTextSize(16 * Const.DP);
            choiceContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(choiceContent, View.VISIBLE);
            List<String> userAnswers = new ArrayList<String>();
            JSONArray array = new JSONArray(userChoice);
            if (array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    String choice = object.optString("choice");
                    // Type 7 gives one label per character. Otherwise upperCaseAnswer keeps each
                    // choice whole in upper case, so "ac" becomes "AC". A list keeps duplicates,
                    // which does not affect the contains checks below.
                    if (question.questionType == 7) {// 逐个字符加入
                        for (int j = 0; j < choice.length(); j++) {
                            userAnswers.add(String.valueOf(choice.charAt(j)));
                        }
                    } else {
                        if (question.upperCaseAnswer) {
                            userAnswers.add(choice.toUpperCase());
                        } else {
                            Collections.addAll(userAnswers, choice.split("|"));
                        }
                    }
                }
            }
            title.build();

            // 遍历答案区，隐藏那些多出的条目
            for (int index = 0; index < choiceContent.getChildCount(); index++) {
                View viewytem = choiceContent.getChildAt(index);
                viewytem.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewytem, View.GONE);
            }

            List<ChoiceItem> choiceList = question.choiceList;
            if (choiceList != null && choiceList.size() > 0) {
                int length = choiceList.size();
                for (int i = 0; i < length; i++) {
                    ChoiceItem item = choiceList.get(i);
                    // Row i shows option i, so choiceContent needs at least choiceList.size()
                    // children. getChildAt returns null past the end, and the exception that
                    // follows stops the loop.
                    View viewItem = choiceContent.getChildAt(i);
                    viewItem.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewItem, View.VISIBLE);
                    TextView selectItem = (TextView) viewItem.findViewById(R.id.tv_select);
                    QuestionTextView tvQuestionText = (QuestionTextView)
                            viewItem.findViewById(R.id.qtv_question);
                    selectItem.setText(item.label);
                    // The conversion is written back into the ChoiceItem, so later binds of the
                    // same question see the converted text.
                    if (question.questionType == 63
                            && StringUtils.needsConvert(item.content)) {
                        item.content = StringUtils.convert(item.content);
                    }
                    tvQuestionText.a(questionView, "choice-" + questionNumber + "-" + i);
                    // Each option's builder is keyed "choice-<number>-<index>". For example, the
                    // second option of question "3" uses choice-3-1.
                    TextEnv textEnv = tvQuestionText.getPageBuilder(questionView, "choice-" + questionNumber + "-" + i, item.content);
                    // A label found in rightAnswerJson turns both its label and its text blue.
                    // Every other option is drawn in black_333333.
                    if (userAnswers.contains(item.label)) {
                        selectItem.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                        textEnv.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                    } else {
                        selectItem.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
                        textEnv.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
                    }
                    textEnv.setTextSize(15 * Const.DP).build();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView questionTextView,
                           String questionNumber, View questionView, ViewGroup choiceContent) {
        try {
            // userChoice holds rightAnswerJson and correctChoice holds userAnswerJson, and all
            // comparisons below use these local names. A null userAnswerJson draws nothing.
            String userChoice = question.rightAnswerJson;
            String correctChoice = question.userAnswerJson;
            if (correctChoice == null) {
                return;
            }

            TextEnv title = questionTextView.getPageBuilder(questionView, questionNumber, question.content).setEditable(false).setTextSize(16 * Const.DP);
            choiceContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(choiceContent, View.VISIBLE);
            List<String> userAnswers = new ArrayList<String>();
            JSONArray array = new JSONArray(userChoice);
            if (array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    String choice = object.optString("choice");
                    if (question.questionType == 7) {// 逐个字符加入
                        for (int j = 0; j < choice.length(); j++) {
                            userAnswers.add(String.valueOf(choice.charAt(j)));
                        }
                    } else {
                        if (question.upperCaseAnswer) {
                            userAnswers.add(choice.toUpperCase());
                        } else {
                            Collections.addAll(userAnswers, choice.split("|"));
                        }
                    }
                }
            }

            // userAnswerJson is parsed by the same type 7, upper-case and split rules, so both
            // lists hold comparable labels.
            List<String> correctAnswers = new ArrayList<String>();
            array = new JSONArray(correctChoice);
            if (array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    String choice = object.optString("choice");
                    if (question.questionType == 7) {// 逐个字符加入
                        for (int j = 0; j < choice.length(); j++) {
                            correctAnswers.add(String.valueOf(choice.charAt(j)));
                        }
                    } else {
                        if (question.upperCaseAnswer) {
                            correctAnswers.add(choice.toUpperCase());
                        } else {
                            Collections.addAll(correctAnswers, choice.split("|"));
                        }
                    }
                }
            }
            title.build();

            // 遍历答案区，隐藏那些多出的条目
            for (int index = 0; index < choiceContent.getChildCount(); index++) {
                View viewytem = choiceContent.getChildAt(index);
                viewytem.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewytem, View.GONE);
            }

            List<ChoiceItem> choiceList = question.choiceList;
            if (choiceList != null && choiceList.size() > 0) {
                int length = choiceList.size();
                for (int i = 0; i < length; i++) {
                    ChoiceItem item = choiceList.get(i);
                    View viewItem = choiceContent.getChildAt(i);
                    viewItem.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewItem, View.VISIBLE);
                    TextView selectItem = (TextView) viewItem.findViewById(R.id.tv_select);
                    QuestionTextView tvQuestionText = (QuestionTextView)
                            viewItem.findViewById(R.id.qtv_question);
                    selectItem.setText(item.label);
                    if (question.questionType == 63
                            && StringUtils.needsConvert(item.content)) {
                        item.content = StringUtils.convert(item.content);
                    }
                    TextEnv textEnv = tvQuestionText.getPageBuilder(questionView, "choice-" + questionNumber + "-" + i, item.content);
                    // A label in correctAnswers (from userAnswerJson) is blue when userAnswers
                    // (from rightAnswerJson) also has it, and color_wrong_answer when it does not.
                    // Labels missing from userAnswerJson are black_333333. For example, with
                    // userAnswerJson [A] and rightAnswerJson [B], A gets the wrong-answer colour
                    // and B stays black.
                    if (correctAnswers.contains(item.label)) {
                        if (userAnswers.contains(item.label)) {
                            selectItem.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                            textEnv.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                        } else {
                            selectItem.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.color_wrong_answer));
                            textEnv.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.color_wrong_answer));
                        }
                    } else {
                        selectItem.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
                        textEnv.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
                    }
                    textEnv.setTextSize(15 * Const.DP).build();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item, String
            questionNumber, View questionView, View clone) {
        QuestionTextView tvQuestion = (QuestionTextView) clone.findViewById(R.id.question_content);
        LinearLayout ll_options = (LinearLayout) clone.findViewById(R.id.choice_content);
        LinearLayout ll_hw_bottom = (LinearLayout) clone.findViewById(R.id.ll_hw_bottom);
        LinearLayout ll_hw_bottom_first_answer = (LinearLayout) clone.findViewById(R.id
                .ll_hw_bottom_first_answer);
        LinearLayout ll_hw_bottom_right_answer = (LinearLayout) clone.findViewById(R.id
                .ll_hw_bottom_right_answer);
        TextView tv_first_answer = (TextView) clone.findViewById(R.id
                .tv_first_answer);
        TextView tv_right_answer = (TextView) clone.findViewById(R.id
                .tv_right_answer);
        // The stem key "detail-<number>" and the option keys "detail-<number>-<index>" are
        // separate from the "choice-" keys of the other two modes.
        tvQuestion.getPageBuilder(questionView, "detail-" + questionNumber, item.content).setTextSize(16
                * Const.DP).setEditable
                (false).build();

        // options holds the labels to highlight: the submitted answers when isScored holds,
        // otherwise the standard answers. answers holds the accepted labels from rightAnswers.
        // Contents are split on a literal pipe, so "A|C" gives {A, C}.
        Set<String> options = new HashSet<String>();
        Set<String> answers = new HashSet<String>();
        if (isScored(item)) {
            for (Answer temp : item.answers) {
                if (!TextUtils.isEmpty(temp.content)) {
                    String[] bs = temp.content.split("\\|");
                    for (String label : bs) {
                        options.add(label);
                    }
                }
            }
        } else {
            for (Answer temp : item.standardAnswers) {
                if (!TextUtils.isEmpty(temp.content)) {
                    String[] bs = temp.content.split("\\|");
                    for (String label : bs) {
                        options.add(label);
                    }
                }
            }
        }

        for (Answer temp : item.rightAnswers) {
            if (!TextUtils.isEmpty(temp.content)) {
                String[] bs = temp.content.split("\\|");
                for (String label : bs) {
                    answers.add(label);
                }
            }
        }

        // The loop walks the existing rows rather than the options. Row i shows option i, rows
        // beyond choiceList are hidden (all of them when it is null), and options beyond the row
        // count are never drawn.
        for (int i = 0; i < ll_options.getChildCount(); i++) {
            View viewItem = ll_options.getChildAt(i);
            if (item.choiceList != null && i < item.choiceList.size()) {
                viewItem.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewItem, View.VISIBLE);
                ChoiceItem optionItem = item.choiceList.get(i);
                TextView tv_option = (TextView) viewItem.findViewById(R.id.choice);
                QuestionTextView tv_content = (QuestionTextView) viewItem.findViewById
                        (R.id.choice_detail);
                if (item.questionType == 63
                        && StringUtils
                        .needsConvert(optionItem.content)) {
                    optionItem.content = StringUtils.convert(optionItem.content);
                }
                TextEnv textEnv = tv_content.getPageBuilder(questionView, "detail-" +
                        questionNumber + "-" + i, optionItem.content).setTextSize(15 * Const.DP);
                // A highlighted label is blue when it is also accepted and orange when it is not.
                // Labels not in options are gray.
                if (options.contains(optionItem.label)) {
                    if (answers.contains(optionItem.label)) {
                        tv_option.setTextColor(QuestionUtil.blueColor);
                        textEnv.setTextColor(QuestionUtil.blueColor);
                    } else {
                        tv_option.setTextColor(QuestionUtil.orangeColor);
                        textEnv.setTextColor(QuestionUtil.orangeColor);
                    }
                }else {
                    tv_option.setTextColor(QuestionUtil.grayColor);
                    textEnv.setTextColor(QuestionUtil.grayColor);
                }
                // Concatenating with "" turns a null label into the text "null" instead of
                // throwing.
                tv_option.setText("" + optionItem.label);
                textEnv.build();
            } else {
                viewItem.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewItem, View.GONE);
            }
        }

        boolean first_answer_visiable = false;
        boolean right_answer_visiable = false;
        // Only the first standard answer is shown, with its pipes dropped and always in orange, so
        // "A|C" prints "AC". With no standard answers, the line is shown with its layout text
        // unchanged.
        if (isScored(item)) {
            first_answer_visiable = true;
            ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.VISIBLE);
            // 显示第一个答案
            if (!item.standardAnswers.isEmpty()) {
                Answer answer = item.standardAnswers.get(0);
                StringBuffer bsBuffer = new StringBuffer();
                String[] bs = answer.content.split("\\|");
                for (String label : bs) {
                    bsBuffer.append(label);
                }
                tv_first_answer.setTextColor(QuestionUtil.orangeColor);
                tv_first_answer.setText(bsBuffer.toString());

            }
        } else {
            ll_hw_bottom_first_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.GONE);
        }

        // Likewise joins only rightAnswers.get(0), in blue, regardless of the other entries.
        if (!item.hideRightAnswer) {
            right_answer_visiable = true;
            ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.VISIBLE);
            if (!item.rightAnswers.isEmpty()) {
                Answer answer = item.rightAnswers.get(0);
                StringBuffer brBuffer = new StringBuffer();
                String[] bs = answer.content.split("\\|");
                for (String label : bs) {
                    brBuffer.append(label);
                }
                tv_right_answer.setTextColor(QuestionUtil.blueColor);
                tv_right_answer.setText(brBuffer.toString());
            }
        } else {
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.GONE);
        }

        // The outer strip follows its two lines, so it takes no space when both are hidden.
        if (first_answer_visiable || right_answer_visiable) {
            ll_hw_bottom.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.VISIBLE);
        } else {
            ll_hw_bottom.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.GONE);
        }
    }
    /**
     * 是否需要显示 次数显示
     */
    protected boolean isScored(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info) {
        // Returns false only for an answerTimes of -1 or 0, so 2 and -5 both count as scored. The
        // result picks the highlight source and decides the first-answer line.
        if (-1 <= info.answerTimes && info.answerTimes <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Answers, standard answers and rightAnswerJson are all reduced to single-character sets, so
     * an option label matches only when it is one character long.
     */
    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion item, String
            questionNumber, View questionView, View clone) {
        QuestionTextView tvQuestion = (QuestionTextView) clone.findViewById(R.id.question_content);
        LinearLayout ll_options = (LinearLayout) clone.findViewById(R.id.choice_content);
        LinearLayout ll_hw_bottom = (LinearLayout) clone.findViewById(R.id.ll_hw_bottom);
        LinearLayout ll_hw_bottom_first_answer = (LinearLayout) clone.findViewById(R.id
                .ll_hw_bottom_first_answer);
        LinearLayout ll_hw_bottom_right_answer = (LinearLayout) clone.findViewById(R.id
                .ll_hw_bottom_right_answer);
        TextView tv_first_answer = (TextView) clone.findViewById(R.id
                .tv_first_answer);
        TextView tv_right_answer = (TextView) clone.findViewById(R.id
                .tv_right_answer);
        tvQuestion.getPageBuilder(questionView, "detail-" + questionNumber, item.content).setTextSize(16
                * Const.DP).setEditable
                (false).build();
        // choices comes from rightAnswerJson, bsChars from the submitted answers and brChars from
        // the standard answers. Insertion order is kept, so joined text follows first appearance.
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
        // A JSONException is printed, and choices keeps what was added before it. Option colours
        // and both lines then use that partial set.
        try {
            JSONArray choicesArray = new JSONArray(item.rightAnswerJson);
            if (choicesArray.length() > 0) {
                int length = choicesArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = choicesArray.optJSONObject(i);
                    String choice = object.optString("choice");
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

        // Row showing and hiding work as in bindMultiHomeworkDetail. Only the sets behind the
        // colours differ.
        for (int i = 0; i < ll_options.getChildCount(); i++) {
            View viewItem = ll_options.getChildAt(i);
            if (item.choiceList != null && i < item.choiceList.size()) {
                viewItem.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewItem, View.VISIBLE);
                ChoiceItem optionItem = item.choiceList.get(i);
                TextView tv_option = (TextView) viewItem.findViewById(R.id.choice);
                QuestionTextView tv_content = (QuestionTextView) viewItem.findViewById
                        (R.id.choice_detail);
                if (item.questionType == 63
                        && StringUtils
                        .needsConvert(optionItem.content)) {
                    optionItem.content = StringUtils.convert(optionItem.content);
                }
                TextEnv textEnv = tv_content.getPageBuilder(questionView, "detail-" +
                        questionNumber + "-" + i, optionItem.content).setTextSize(15 * Const.DP);
                // Picks come from bsChars (answers), whereas the first-answer row below uses
                // brChars (standardAnswers).
                if (bsChars.contains(optionItem.label)) {
                    if (choices.contains(optionItem.label)) {
                        tv_option.setTextColor(QuestionUtil.blueColor);
                        textEnv.setTextColor(QuestionUtil.blueColor);
                    } else {
                        tv_option.setTextColor(QuestionUtil.orangeColor);
                        textEnv.setTextColor(QuestionUtil.orangeColor);
                    }
                } else {
                    tv_option.setTextColor(QuestionUtil.grayColor);
                    textEnv.setTextColor(QuestionUtil.grayColor);
                }
                tv_option.setText("" + optionItem.label);
                textEnv.build();
            } else {
                viewItem.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewItem, View.GONE);
            }
        }

        boolean first_answer_visiable = false;
        boolean right_answer_visiable = false;
        // Hidden for an answerTimes of -1 or 0. Otherwise the raw standard characters are printed,
        // not option text, and the line is blue only when every one of them is in choices; type 7
        // also needs equal set sizes. For example, brChars {A,C} with choices {A,C} prints "AC" in
        // blue.
        if (-1 <= item.answerTimes && item.answerTimes <= 0) {
            ll_hw_bottom_first_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.GONE);
        } else {
            // 显示第一个答案
            first_answer_visiable = true;
            ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.VISIBLE);
            if (!brChars.isEmpty()) {
                boolean br = true;
                StringBuffer bsBuffer = new StringBuffer();
                for (String temp : brChars) {
                    bsBuffer.append(temp);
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


        // Prints the accepted choices in set order, so {A, C} shows as "AC", always in blue.
        if (!item.hideRightAnswer) {
            right_answer_visiable = true;
            ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.VISIBLE);
            StringBuffer brBuffer = new StringBuffer();
            for (String temp : choices) {
                brBuffer.append(temp);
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
}
