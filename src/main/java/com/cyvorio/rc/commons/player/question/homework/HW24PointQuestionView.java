/*
 * Renders a 24-point homework question. fillQuestion takes the numbers from #{...}# blocks in the
 * question text as the stem and, when fillAnswer is set, shows the user's expression with " = 24"
 * appended, coloured by correctness. It then reveals a bottom section holding the first answer
 * when the question was redone, and the right answer with its explanation when isFlagged is set.
 * extractNumbers depends on parseDataInfos, which matches #{ and }# markers with a stack. Any
 * exception inside fillQuestion is printed, leaving the view partly filled.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HW24PointQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * Read by fillQuestion, so setIsFillAnswer must be called before it to take effect; defaults
     * to showing the user's answer.
     */
    boolean fillAnswer = true;
    private TextView questionText;
    private TextView userAnswerText;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private TextView firstAnswerText;
    private TextView rightAnswerText;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    /**
     * Opaque ARGB colours; pickColor returns the first for a right answer and the second for a
     * wrong one.
     */
    private int correctColor = 0xff44cdfc;
    private int wrongColor = 0xffff6666;

    public HW24PointQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setOnItemClickListener(HWAdapterClickListener itemClickListener) {

    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.fillAnswer = isFillAnswer;
    }

    protected void initViews() {
        // Inflated without a parent and added as this frame's single child, so the lookups below
        // search inside it.
        View view = View.inflate(getContext(), R.layout.hw_question_24point, null);
        addView(view);
        questionText = (TextView) findViewById(R.id.question_content);
        userAnswerText = (TextView) findViewById(R.id.tv_user_answer);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerText = (TextView) findViewById(R.id.tv_first_answer);
        rightAnswerText = (TextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    /**
     * 填写题目内容
     */
    @Override
    public void fillQuestion(View view, QuestionInfo questionInfo, String answerTagValue) {
        try {
            String questionStem = extractNumbers(questionInfo.question);
            questionText.setText(questionStem);

            // With redoTimes of 0 or less, the original answer is shown and coloured by
            // firstRight; otherwise the current answer is shown and coloured by isRight. Only the
            // first list entry is used. For example, content "(3+3)*4" displays "(3+3)*4 = 24",
            // and an empty list clears the text.
            if (fillAnswer) {
                if (questionInfo.redoTimes <= 0) {
                    if (questionInfo.originAnswers.size() > 0)
                        userAnswerText.setText(questionInfo.originAnswers.get(0).content + " = 24");
                    else
                        userAnswerText.setText("");
                    userAnswerText.setTextColor(pickColor(questionInfo.firstRight));
                } else {
                    if (questionInfo.currentAnswers.size() > 0)
                        userAnswerText.setText(questionInfo.currentAnswers.get(0).content + " = 24");
                    else
                        userAnswerText.setText("");
                    userAnswerText.setTextColor(pickColor(questionInfo.isRight));
                }
            }

            // The bottom section and its two blocks are reset before the checks below, so each
            // fill starts from the same state regardless of an earlier call.
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(rightAnswerLayout, GONE);
            firstAnswerLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(firstAnswerLayout, GONE);

            // With no redo and no flag there is nothing for the bottom section to show, so all of
            // it is hidden.
            if (questionInfo.redoTimes <= 0 && !questionInfo.isFlagged) {
                bottomLayout.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(bottomLayout, GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
                //第一次解答
                if (questionInfo.redoTimes > 0) {
                    // Only a redone question shows the first answer here, coloured by firstRight.
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(firstAnswerLayout, View.VISIBLE);
                    if (questionInfo.originAnswers.size() > 0)
                        firstAnswerText.setText(questionInfo.originAnswers.get(0).content + " = 24");
                    else
                        firstAnswerText.setText("");
                    firstAnswerText.setTextColor(pickColor
                            (questionInfo.firstRight));
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(firstAnswerLayout, GONE);
                }

                //标准答案和解析
                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(rightAnswerLayout, View.VISIBLE);
                    if (questionInfo.rightAnswers.size() > 0)
                        rightAnswerText.setText(questionInfo.rightAnswers.get(0).content + " = 24");
                    else
                        rightAnswerText.setText("");
                    // The right answer is always drawn in the correct-answer colour.
                    rightAnswerText.setTextColor(pickColor
                            (true));
                    setAnalysis(questionInfo.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(rightAnswerLayout, GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String extractNumbers(String question) {
        String questionNumber = "";
        // Newlines and carriage returns are removed before scanning, so block contents are parsed
        // without them. For example, "#{"type":"24point","num_list":[3,3,8,8]}#" becomes
        // "3，3，8，8", joined with full-width commas. Blocks of another type are skipped, and
        // invalid JSON is printed and skipped. If several 24point blocks appear, the last one
        // wins. With no such block the result is "".
        List<DataInfo> infoList = parseDataInfos(question.replaceAll("\n", "").replaceAll("\r", ""));

        if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                DataInfo dataInfo = infoList.get(i);
                try {
                    JSONObject jsonObject = new JSONObject("{" + dataInfo.content + "}");
                    String type = jsonObject.optString("type");

                    if ("24point".equals(type)) {
                        if (jsonObject.has("num_list")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("num_list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    String number = jsonArray.getString(j);
                                    builder.append(number);
                                    if (j != jsonArray.length() - 1) {
                                        builder.append("，");
                                    }
                                }
                                questionNumber = builder.toString();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return questionNumber;
    }

    private int pickColor(boolean isRight) {
        return isRight ? correctColor : wrongColor;
    }

    /**
     * 设置解析
     */
    private void setAnalysis(String explain) {
        // A null or empty explanation hides the analysis block; otherwise a non-editable page is
        // built at 14 × Const.DENSITY text size.
        if (TextUtils.isEmpty(explain)) {
            analysisLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(analysisLayout, View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(analysisLayout, View.VISIBLE);
            analysisView.getPageBuilder(explain).setEditable(false).setTextSize((int) (Const.DENSITY * 14)).setTextColor(0xff6d7887).build();
        }
    }

    /**
     * Slides a two-character window over the text. Every "#{" not preceded by two backslashes
     * pushes onto the stack, and only the outermost one records a start. Each "}#" pops, and when
     * the stack empties, the text between the markers is saved. For example, "#{a}#" opens at 0,
     * closes at 3, and gives content "a", start 0 and end 5. A "}#" with nothing open makes pop
     * throw EmptyStackException, which fillQuestion catches. An unclosed block is dropped, and
     * text shorter than two characters yields an empty list.
     */
    private List<DataInfo> parseDataInfos(String question) {
        List<DataInfo> dataInfos = new ArrayList<>();
        Stack<String> mfix = new Stack<>();
        DataInfo dataInfo = null;
        String prefix = "", item = "";
        int questionLength = question.length();
        for (int i = 0; i < questionLength - 1; i++) {
            item = question.substring(i, i + 2);
            if (i > 1) {
                prefix = question.substring(i - 2, i + 2);
            }
            if (item.equals("#{") && !"\\\\#{".equals(prefix)) {
                if (mfix.isEmpty()) {
                    dataInfo = new DataInfo();
                    dataInfo.start = i;
                }
                mfix.push(item);
            } else if (item.equals("}#")) {
                mfix.pop();
                if (mfix.isEmpty() && dataInfo != null) {
                    dataInfo.end = i + 2;
                    dataInfo.content = question.substring(dataInfo.start + 2, i);
                    dataInfos.add(dataInfo);
                    dataInfo = null;
                }
            }
        }
        return dataInfos;
    }

    /**
     * start is the index of "#{", end is one past "}#", and content excludes both markers.
     */
    private class DataInfo {
        public String content;
        public int start;
        public int end;
    }
}
