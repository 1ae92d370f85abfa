/*
 * Renders the summary of a calculation question into a question page plus a bottom section holding
 * the first attempt, the right answer and the analysis. fillQuestion grades the blanks through
 * DegenerateUtils, while bindSimpleQuestion shows the main-page answers ungraded. Both entry
 * points draw the question with the original answers when redoTimes is not positive and with the
 * current answers otherwise. They open the bottom rows only for a redo or a flagged question.
 * Answers reach the text engine as two '='-joined strings, one of answer texts and one of hex
 * colours, and exceptions in either entry point are caught and logged.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.DegenerationQuestionView;
import com.cyvorio.rc.commons.xutils.DegenerateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 拓展 自动变形计算题
 */
public class HWDegenerateCalculationQuestionView extends FrameLayout implements IHWQuestionView{
    private QuestionTextView questionText;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private QuestionTextView firstAnswerView;
    private QuestionTextView rightAnswerView;
    //分析
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    //正确 蓝色
    private String correctColor = "#44cdfc";
    private String wrongColor = "#ff6666";
    boolean fillAnswer = true;
    public HWDegenerateCalculationQuestionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public HWDegenerateCalculationQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.fillAnswer = isFillAnswer;
    }


    private void initViews() {
        // Inflates straight into this view as root, so the lookups below find the children
        // directly.
        inflate(getContext(), R.layout.hw_question_degeneration, this);
        questionText = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    @Override
    public void fillQuestion(View parent, QuestionInfo questionInfo, String prefix) {
        try {
            TextEnv textEnv = questionText.getPageBuilder(questionInfo.question).setTextSize(16 * Const.DP_1).setEditable(false);
            // The main page shows the original answers when there has been no redo and the current
            // answers after one. Both are graded against rightAnswers.
            if (questionInfo.redoTimes <= 0) {
                applyAnswerStatus(textEnv, questionInfo.originAnswers, questionInfo.rightAnswers,questionInfo.shortQuestion);
            } else {
                applyAnswerStatus(textEnv, questionInfo.currentAnswers, questionInfo.rightAnswers,questionInfo.shortQuestion);
            }

            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);
            String question = questionInfo.question;
            if(!TextUtils.isEmpty(questionInfo.shortQuestion)){
                // A non-empty shortQuestion replaces the full question in the first/right answer
                // rows with a single delivery equation holding one fill-in blank with id "1".
                // Quotes and backslashes in shortQuestion are escaped before it is put into the
                // generated markup.
                question = "#{\"type\":\"para_begin\",\"style\":\"math_text\"}##{\"type\":\"delivery_equation\",\"content\":\"" + QuestionTextUtils.escapeMarkupText(questionInfo.shortQuestion) + "\",\"blank_list\":[{\"type\":\"blank\",\"size\":\"delivery_blank\",\"id\":\"1\",\"class\":\"fillin\"}]}##{\"type\":\"para_end\"}#";
            }
            // Both envs are created whether or not their rows will be shown. They are only filled
            // and built by applyAnswerStatus when the matching row is opened below.
            TextEnv firstEnv = firstAnswerView.getPageBuilder(question).setTextSize(16 * Const.DP_1).setEditable(false);
            TextEnv rightEnv = rightAnswerView.getPageBuilder(question).setTextSize(16 * Const.DP_1).setEditable(false);
            if (questionInfo.redoTimes > 0 || questionInfo.isFlagged) {
                bottomLayout.setVisibility(VISIBLE);
                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    applyAnswerStatus(firstEnv, questionInfo.originAnswers, questionInfo.rightAnswers,questionInfo.shortQuestion);
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(VISIBLE);
                    // The right-answer row passes rightAnswers as both the student list and the
                    // right list, so each blank is compared with itself.
                    applyAnswerStatus(rightEnv, questionInfo.rightAnswers, questionInfo.rightAnswers,questionInfo.shortQuestion);
                    setAnalysis(questionInfo.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }
            } else {
                bottomLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示与隐藏解析
     * @param answerText 解析内容
     */
    private void setAnalysis(String answerText){
        // A null or empty explanation hides the analysis block. Otherwise the explanation is drawn
        // as read-only 14dp grey text.
        if(TextUtils.isEmpty(answerText)){
            analysisLayout.setVisibility(GONE);
        }else{
            analysisLayout.setVisibility(VISIBLE);
            analysisView.getPageBuilder(answerText).setEditable(false)
                    .setTextSize(14 * Const.DP_1).setTextColor(0xFF6D7887).build();
        }
    }

    /**
     * 设置答案
     */
    private void applyAnswerStatus(TextEnv env, List<AnswerInfo> myAnswerInfoList, List<AnswerInfo> answerInfoList,String shortQuestion) {
        // Grades the student's answers against the right ones through
        // DegenerateUtils.buildAnswerStatuses, which also receives shortQuestion and the student's
        // last answer. It then writes one status text and one colour per returned status into the
        // env and builds it.
        env.reset();
        env.setEditable(false);
        List<String> myAnswerList = toAnswerTexts(myAnswerInfoList);
        List<String> answerList = toAnswerTexts(answerInfoList);

        // Example: two statuses, the first passed with text "3" and the second failed with text
        // "5", give "=3=5" under key 200 and "=#44cdfc=#ff6666" under key 201.
        List<DegenerationQuestionView.DegenerateAnswerStatus> blankList = DegenerateUtils.buildAnswerStatuses(myAnswerList, answerList, shortQuestion, lastAnswerText(myAnswerList));


        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer colorBuffer = new StringBuffer();
        for (int i = 0; i < blankList.size(); i++) {
            DegenerationQuestionView.DegenerateAnswerStatus blankItem = blankList.get(i);
            stringBuffer.append("=" + blankItem.statusText);
            if (blankItem.passed) {
                colorBuffer.append("=" + correctColor);
            } else {
                colorBuffer.append("=" + wrongColor);
            }
        }
        // With no statuses the text value is empty and the colour value falls back to a single
        // "=#ff6666", so key 201 is never empty.
        if (TextUtils.isEmpty(colorBuffer)) {
            colorBuffer.append("=" + wrongColor);
        }

        env.putValue(200, stringBuffer.toString());
        env.putValue(201, colorBuffer.toString());
        env.setEditable(false);
        env.build();
    }

    /**
     * 取最后一位
     */
    private String lastAnswerText(List<String> answerBeanList) {
        // A null or empty list gives an empty string. Otherwise the last element is returned, for
        // example ["1","2","3"] gives "3".
        if (answerBeanList != null && answerBeanList.size() > 0) {
            return answerBeanList.get(answerBeanList.size() - 1);
        }
        return "";
    }

    /**
     * 取文本
     */
    private List<String> toAnswerTexts(List<AnswerInfo> answerBeanList) {
        // The list must not be null. An empty list gives an empty result, and a null content is
        // copied as null.
        List<String> answerTextList = new ArrayList<String>();
        for (int i = 0; i < answerBeanList.size(); i++) {
            answerTextList.add(answerBeanList.get(i).content);
        }
        return answerTextList;
    }

    /**
     * 普通计算题类型
     */
    public void bindSimpleQuestion(View parent, QuestionInfo questionInfo, String prefix) {
        try {
            TextEnv textEnv = questionText.getPageBuilder(questionInfo.question).setTextSize(16 * Const.DP_1).setEditable(false);
            // The layout logic is the same as in fillQuestion, except that the main page shows the
            // answers ungraded through applyPlainAnswers. The first-attempt and right-answer rows
            // are still graded by applyAnswerStatus.
            if (questionInfo.redoTimes <= 0) {
                applyPlainAnswers(textEnv, questionInfo.originAnswers);
            } else {
                applyPlainAnswers(textEnv, questionInfo.currentAnswers);
            }

            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);
            String question = questionInfo.question;
            // The same single-blank equation markup used by fillQuestion replaces the full
            // question here.
            if(!TextUtils.isEmpty(questionInfo.shortQuestion)){
                question = "#{\"type\":\"para_begin\",\"style\":\"math_text\"}##{\"type\":\"delivery_equation\",\"content\":\""
                        + QuestionTextUtils.escapeMarkupText(questionInfo.shortQuestion) + "\",\"blank_list\":[{\"type\":\"blank\",\"size\":\"delivery_blank\",\"id\":\"1\",\"class\":\"fillin\"}]}##{\"type\":\"para_end\"}#";
            }
            TextEnv firstEnv = firstAnswerView.getPageBuilder(question).setTextSize(16 * Const.DP_1).setEditable(false);
            TextEnv rightEnv = rightAnswerView.getPageBuilder(question).setTextSize(16 * Const.DP_1).setEditable(false);
            if (questionInfo.redoTimes > 0 || questionInfo.isFlagged) {
                bottomLayout.setVisibility(VISIBLE);
                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    applyAnswerStatus(firstEnv, questionInfo.originAnswers, questionInfo.rightAnswers,questionInfo.shortQuestion);
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(VISIBLE);
                    applyAnswerStatus(rightEnv, questionInfo.rightAnswers, questionInfo.rightAnswers,questionInfo.shortQuestion);
                    setAnalysis(questionInfo.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }
            } else {
                bottomLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置普通 计算题 显示
     */
    private void applyPlainAnswers(TextEnv env, List<AnswerInfo> answerInfoList) {
        // Writes each answer text with the blue colour and no grading. Example: answers "12" and
        // "7" give "=12=7" under key 200 and "=#44cdfc=#44cdfc" under key 201. With no answers the
        // colour value falls back to a single "=#44cdfc".
        env.reset();
        env.setEditable(false);
        List<String> answerList = toAnswerTexts(answerInfoList);


        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer colorBuffer = new StringBuffer();
        for (int i = 0; i < answerList.size(); i++) {
            String blankItem = answerList.get(i);
            stringBuffer.append("=" + blankItem);
            colorBuffer.append("=" + correctColor);
        }
        if (TextUtils.isEmpty(colorBuffer)) {
            colorBuffer.append("=" + correctColor);
        }

        env.putValue(200, stringBuffer.toString());
        env.putValue(201, colorBuffer.toString());
        env.setEditable(false);
        env.build();
    }

    public void setOnItemClickListener(HWAdapterClickListener l) {

    }
}
