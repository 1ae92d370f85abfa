/*
 * Renders a fill-in-the-blank essay question whose blanks are filled from answer lists, followed
 * by a result area that appears only after a redo or a wrong answer. fillQuestion renders the stem
 * and, when answers are to be filled, builds one EditableValue per blank through fillEditables and
 * createEditableValue, coloring each by whether it matches a right answer. The same helpers refill
 * a smaller first-attempt copy at 13dp. The right-answer keys and the explanation appear only for
 * a wrong answer.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.utils.QuestionUtil;

import java.util.List;

public class HWEssayBlankQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * 浅蓝色
     */
    private int rightColor = 0xFF44CDFC;
    /**
     * 红色
     */
    private int firstColor = 0xFFFF6666;

    private QuestionTextView questionContent;//题干

    private LinearLayout bottomLayout;//下部

    private LinearLayout firstAnswerLayout;//第一答案布局
    private LinearLayout rightAnswerLayout;//正确答案布局

    private QuestionTextView firstAnswerView;  //用户第一次，红色答案
    private QuestionTextView rightAnswerView;  //正确答案

    private LinearLayout analysisLayout;//解析布局
    private QuestionTextView analysisView;

    private TextView essayRightAnswerView;   //正确答案文本

    /**
     * Must be set before fillQuestion; it decides whether blanks are filled and whether they stay
     * focusable.
     */
    boolean isFillAnswer = true;

    public HWEssayBlankQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWEssayBlankQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    protected void initViews() {
        // Inflated with no parent and then added, so the lookups below search this FrameLayout's
        // new child.
        View _ContentView = View.inflate(getContext(), R.layout.hw_essay_question_blank, null);
        addView(_ContentView);

        questionContent = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
        essayRightAnswerView = (TextView) findViewById(R.id.essay_right_answer);
    }

    @Override
    public void fillQuestion(View parent, QuestionInfo info, String keyPrefix) {
        // Any exception in the steps below is printed and swallowed, which can leave the view
        // partly filled.
        try {
            //题干
            questionContent.a(parent, keyPrefix);
            TextEnv textEnv = questionContent
                    .getPageBuilder(parent, keyPrefix, info.question)
                    .setTextSize(Const.DP_1 * 16);
            // A first attempt (redoTimes 0 or less) shows originAnswers, a redone one shows
            // currentAnswers; size -1 keeps the 16dp stem size.
            if (isFillAnswer) {
                if (info.redoTimes <= 0) {
                    fillEditables(questionContent, textEnv, info.originAnswers, info.rightAnswers, -1);
                } else {
                    fillEditables(questionContent, textEnv, info.currentAnswers, info.rightAnswers, -1);
                }
            }
            textEnv.release();
            // Read-only mode: every editable in the stem is made non-focusable so it cannot take
            // input.
            if (!isFillAnswer) {
                List<ICYEditable> editables = questionContent.getEditableList();
                for (int i = 0; i < editables.size(); i++) {
                    editables.get(i).setFocusable(false);
                }
            }

            //解析
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            // Both the right and the first answer views render info.shortQuestion, under keys
            // prefixed "right" and "first".
            String firstAnswer, rightAnswer;
            String answerStr1 = info.shortQuestion;
            String answerStr2 = info.shortQuestion;

            rightAnswer = answerStr2;
            firstAnswer = answerStr1;

            rightAnswerView.a(parent, "right" + keyPrefix);
            firstAnswerView.a(parent, "first" + keyPrefix);
            rightAnswerView.getPageBuilder(parent, "right" + keyPrefix, rightAnswer)
                    .setTextColor(rightColor);
            TextEnv textEnvfirst = firstAnswerView.getPageBuilder(parent, "first" + keyPrefix, firstAnswer)
                    .setTextColor(firstColor);
            // Example: redoTimes 1 with isRight true shows only the first-attempt block; redoTimes
            // 0 with isRight false shows only the right-answer block and explanation; redoTimes 0
            // with isRight true hides the whole area.
            if (info.redoTimes > 0 || !info.isRight) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (info.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // The first attempt is rendered at 13dp from originAnswers, each blank colored
                    // against rightAnswers.
                    fillEditables(firstAnswerView, textEnvfirst, info.originAnswers,
                            info.rightAnswers, 13);
                    textEnvfirst.release();
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (!info.isRight) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    String text = "";
                    // Each key gets a leading space, so keys "a" and "b" become " a b".
                    for (AnswerInfo answerInfo : info.rightAnswers) {
                        text = text + " " + answerInfo.answerKey;
                    }
                    essayRightAnswerView.setText(text);
                    setAnalysis(info.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An answer matched by QuestionUtil.containsAnswer gets rightColor, any other gets firstColor.
     * For a key with alternatives only the part before the first "|" is shown, e.g. "color|colour"
     * shows "color"; an empty key leaves the text unset. A null answer gives a rightColor
     * two-space placeholder.
     */
    public EditableValue createEditableValue(AnswerInfo info, List<AnswerInfo> rightAnswers) {
        EditableValue editableValue = new EditableValue();
        if (info != null) {
            if (QuestionUtil.containsAnswer(info, rightAnswers)) {
                editableValue.setColor(rightColor);
            } else {
                editableValue.setColor(firstColor);
            }
            if (!TextUtils.isEmpty(info.answerKey)) {
                if (info.answerKey.contains("|")) {
                    editableValue.setText(info.answerKey.split("\\|")[0]);
                } else {
                    editableValue.setText(info.answerKey);
                }
            }
        } else {
            editableValue.setColor(rightColor);
            editableValue.setText("  ");
        }
        return editableValue;
    }

    /**
     * Old values are cleared first, so null answers leave every blank empty. A positive size
     * overrides the text size. An empty answer list puts one placeholder under each right answer's
     * id, which requires rightAnswers to be non-null; otherwise each answer is keyed by its own
     * answerId.
     */
    public void fillEditables(QuestionTextView textView, TextEnv textEnv,
                              List<AnswerInfo> answers, List<AnswerInfo> rightAnswers, int size) {
        setupTextEnv(textView, textEnv);
        if (answers == null) {
            return;
        }
        if (size > 0) {
            textEnv.setTextSize(Const.DP_1 * size);
        }
        if (answers.size() > 0) {
            for (AnswerInfo info : answers) {
                EditableValue editableValue = createEditableValue(info, rightAnswers);
                textEnv.putEditableValue(info.answerId, editableValue);
            }
        } else {
            for (AnswerInfo info : rightAnswers) {
                EditableValue editableValue = createEditableValue(null, rightAnswers);
                textEnv.putEditableValue(info.answerId, editableValue);
            }
        }
    }

    public void setupTextEnv(QuestionTextView textView, TextEnv textEnv) {
        textEnv.clearEditableValues();
        textEnv.setAutoWrap(false);
    }

    /**
     * An empty explanation hides its layout; otherwise it is rendered at 14dp without auto-wrap.
     */
    private void setAnalysis(String analysis) {
        if (TextUtils.isEmpty(analysis)) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            analysisView.getPageBuilder(analysis)
                    .setAutoWrap(false)
                    .setTextSize(Const.DP_1 * 14)
                    .setTextColor(0xFF6D7887)
                    .release();
        }
    }


    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

}
