/*
 * Renders a fill-in-the-blank homework question from the hw_question_blank layout: the question
 * text with an answer in each blank, and a bottom panel that can show the first attempt, the right
 * answers and an explanation. fillQuestion and showResultQuestion take the same path. Each builds
 * a TextEnv for a QuestionTextView, puts one EditableValue per blank keyed by answerId, releases
 * the env, then sets which panel rows are visible. fillQuestion colors each main blank by checking
 * it against the right answers through createCheckedValue. showResultQuestion fills the main
 * blanks by id through createPlainValue, with no right or wrong coloring. setIsFillAnswer must be
 * called before either fill method for it to take effect.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

public class HWBlankQuestionView extends FrameLayout implements IHWQuestionView{

    private QuestionTextView questionContent;

    private LinearLayout bottomLayout;
    /**
     * 第一次答案
     */
    private LinearLayout firstAnswerLayout;
    /**
     * 正确答案
     */
    private LinearLayout rightAnswerLayout;
    private QuestionTextView firstAnswerView;
    private QuestionTextView rightAnswerView;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    /**
     * correctColor goes to EditableValue.setPosition for matched blanks and placeholders, and is
     * the text color of the right-answer view; wrongColor marks unmatched blanks and is the text
     * color of the first-attempt view.
     */
    private int correctColor = 0xFF44CDFC;
    private int wrongColor = 0xFFFF6666;
    /**
     * When false, the main question's blanks get no values, and every editable in it is made
     * non-focusable after rendering.
     */
    boolean fillAnswer = true;

    public HWBlankQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWBlankQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setIsFillAnswer(boolean fill){
        fillAnswer = fill;
    }

    protected void initViews(){
        // Inflated without a parent and then added, so the layout's root becomes a child of this
        // FrameLayout and the findViewById calls below search inside it.
        View view = View.inflate(getContext(), R.layout.hw_question_blank, null);
        addView(view);
        questionContent = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    @Override
    public void fillQuestion(View rootView, QuestionInfo info, String cacheKey) {
        // Any exception during rendering is printed and swallowed, so the view can be left partly
        // filled.
        try {
            questionContent.a(rootView, cacheKey);
            // The main question is set to 16dp here, and fillBlanks below gets -1 so it keeps that
            // size.
            TextEnv env = questionContent.getPageBuilder(rootView, cacheKey, info.question).setTextSize(16 * Const.DP_1);
            if (fillAnswer) {
                // With no redo the blanks show the first answers; after a redo (redoTimes > 0)
                // they show the current ones, and the first attempt moves to the bottom panel.
                if (info.redoTimes <= 0) {
                    fillBlanks(questionContent, env, info.originAnswers, info.rightAnswers, -1);
                } else {
                    fillBlanks(questionContent, env, info.currentAnswers, info.rightAnswers, -1);
                }
            }
            env.release();
            if (!fillAnswer) {
                List<ICYEditable> list = questionContent.getEditableList();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setFocusable(false);
                }
            }
            // The bottom panel starts shown with both answer rows hidden; the branch below sets
            // its final state.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            String question = info.shortQuestion;
            String q = info.shortQuestion;
            // Both panel views render shortQuestion under cache keys prefixed "right" and "first",
            // so they never share the main question's cacheKey.
            TextEnv rightEnv = rightAnswerView.getPageBuilder(rootView, "right" + cacheKey,question).setTextColor(correctColor);


            TextEnv firstEnv = firstAnswerView.getPageBuilder(rootView, "first" + cacheKey, q).setTextColor(wrongColor);
            // The panel stays visible after a redo or for a flagged question. The first-attempt
            // row needs redoTimes > 0, and the right-answer row and the explanation need
            // isFlagged.
            if(info.redoTimes > 0 || info.isFlagged){
                bottomLayout.setVisibility(View.VISIBLE);
                if(info.redoTimes > 0){
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // Size 13 sets the panel text to 13dp. The first attempt is checked against
                    // the right answers, so unmatched blanks get wrongColor.
                    this.fillBlanks(firstAnswerView, firstEnv, info.originAnswers, info.rightAnswers, 13);
                    firstEnv.release();
                }else{
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (info.isFlagged) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    // rightAnswers is passed as both the user list and the reference list, so the
                    // blanks show the correct answers themselves.
                    this.fillBlanks(rightAnswerView, rightEnv, info.rightAnswers, info.rightAnswers, 13);
                    rightEnv.release();
                    setAnalysis(info.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }else {
                LinearLayout ll = (LinearLayout) findViewById(R.id.ll_hw_bottom);
                ll.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds the value for one blank. setPosition receives correctColor when
     * QuestionUtil.containsAnswer finds the answer in rightanswer, and wrongColor otherwise. The
     * text is answerKey up to the first "|", so "5|five" shows "5". An empty answerKey leaves the
     * text unset, and a null answer yields a two-space placeholder in correctColor.
     */
    public EditableValue createCheckedValue(AnswerInfo answerInfo, List<AnswerInfo> rightanswer) {
        EditableValue editValue = new EditableValue();
        if (answerInfo != null) {
            if (QuestionUtil.containsAnswer(answerInfo, rightanswer)) {
                editValue.setPosition(correctColor);
            } else {
                editValue.setPosition(wrongColor);
            }
            if (!TextUtils.isEmpty(answerInfo.answerKey)) {
                if (answerInfo.answerKey.contains("|")) {
                    editValue.setText(answerInfo.answerKey.split("\\|")[0]);
                } else
                    editValue.setText(answerInfo.answerKey);
            }
        } else {
            editValue.setPosition(correctColor);
            editValue.setText("  ");
        }
        return editValue;
    }

    /**
     * Clears env first, so a null userAnswers leaves every blank empty. A positive size sets the
     * text size to size × DP_1, so 13 gives 13dp; -1 keeps the caller's size. Each user answer is
     * put under its own answerId. An empty list instead puts a placeholder under every right
     * answer's id, so the blanks still appear.
     */
    public void fillBlanks(QuestionTextView textView, TextEnv env, List<AnswerInfo> userAnswers, List<AnswerInfo> rightAnswer, int size) {
        resetEnv(textView, env);
        if (userAnswers == null)
            return;
        if (size > 0)
            env.setTextSize(size * Const.DP_1);
        if (userAnswers.size() > 0) {
            for (AnswerInfo userAnswer : userAnswers) {
                EditableValue editValue = createCheckedValue(userAnswer, rightAnswer);
                env.putEditableValue(userAnswer.answerId, editValue);
            }
        } else {
            for (AnswerInfo rightAnswerInfo : rightAnswer) {
                EditableValue editValue = createCheckedValue(null, rightAnswer);
                env.putEditableValue(rightAnswerInfo.answerId, editValue);
            }
        }
    }


    /**
     * Drops any values from an earlier fill of the same env and turns off auto-wrap before new
     * values are put.
     */
    public void resetEnv(QuestionTextView textView, TextEnv env) {
        env.clearEditableValues();
        env.setAutoWrap(false);
    }

    /**
     * Hides the explanation row for null or empty text; otherwise it renders the text at 14dp,
     * with no wrap, in color 0xFF6D7887.
     */
    private void setAnalysis(String analysis) {
        if (TextUtils.isEmpty(analysis)) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            TextEnv editValue = analysisView.getPageBuilder(analysis).setAutoWrap(false).setTextSize(14 * Const.DP_1).setTextColor(0xFF6D7887);
            editValue.release();
        }
    }

    /**
     * Unlike fillBlanks, this walks the right answers, so every blank that has a right answer gets
     * a value: the user answer with the same answerId, or a placeholder when none matches. For
     * example, right ids 1 and 2 with a user answer only for id 2 give blank 1 a placeholder and
     * blank 2 the user's text.
     */
    public void fillBlanksById(QuestionTextView textView, TextEnv env, List<AnswerInfo> userAnswers, List<AnswerInfo> rightAnswer, int size) {
        resetEnv(textView, env);
        if (userAnswers == null)
            return;
        if (size > 0)
            env.setTextSize(size * Const.DP_1);
        for (AnswerInfo rightAnswerInfo : rightAnswer) {
            AnswerInfo userAnswerInfo = findAnswerById(userAnswers, rightAnswerInfo.answerId);
            EditableValue editableValue = createPlainValue(userAnswerInfo);
            env.putEditableValue(rightAnswerInfo.answerId, editableValue);
        }
    }

    /**
     * Linear scan that returns the first answer with the given id, or null when none has it.
     */
    private AnswerInfo findAnswerById(List<AnswerInfo> userAnswers, int id) {
        for (AnswerInfo info : userAnswers) {
            if (info.answerId == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Uses the same text rule as createCheckedValue, but the color is correctColor whether or not
     * the answer is right.
     */
    public EditableValue createPlainValue(AnswerInfo answerInfo) {
        EditableValue editValue = new EditableValue();
        if (answerInfo != null) {
            editValue.setPosition(correctColor);
            if (!TextUtils.isEmpty(answerInfo.answerKey)) {
                if (answerInfo.answerKey.contains("|")) {
                    editValue.setText(answerInfo.answerKey.split("\\|")[0]);
                } else
                    editValue.setText(answerInfo.answerKey);
            }
        } else {
            editValue.setPosition(correctColor);
            editValue.setText("  ");
        }
        return editValue;
    }

    /**
     * Follows the same steps as fillQuestion, except that the main blanks are filled by id through
     * fillBlanksById with no right or wrong coloring. The first attempt in the bottom panel is
     * still checked, and no explanation is shown.
     */
    public void showResultQuestion(View rootView, QuestionInfo info, String cacheKey) {
        try {
            questionContent.a(rootView, cacheKey);
            TextEnv env = questionContent.getPageBuilder(rootView, cacheKey, info.question).setTextSize(16 * Const.DP_1);
            if (fillAnswer) {
                if (info.redoTimes <= 0) {
                    fillBlanksById(questionContent, env, info.originAnswers, info.rightAnswers, -1);
                } else {
                    fillBlanksById(questionContent, env, info.currentAnswers, info.rightAnswers, -1);
                }
            }
            env.release();
            if (!fillAnswer) {
                List<ICYEditable> list = questionContent.getEditableList();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setFocusable(false);
                }
            }
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            String question = info.shortQuestion;
            String q = info.shortQuestion;
            TextEnv rightEnv = rightAnswerView.getPageBuilder(rootView, "right" + cacheKey,question).setTextColor(correctColor);


            TextEnv firstEnv = firstAnswerView.getPageBuilder(rootView, "first" + cacheKey, q).setTextColor(wrongColor);
            if(info.redoTimes > 0 || info.isFlagged){
                bottomLayout.setVisibility(View.VISIBLE);
                if(info.redoTimes > 0){
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    this.fillBlanks(firstAnswerView, firstEnv, info.originAnswers, info.rightAnswers, 13);
                    firstEnv.release();
                }else{
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (info.isFlagged) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    this.fillBlanks(rightAnswerView, rightEnv, info.rightAnswers, info.rightAnswers, 13);
                    rightEnv.release();
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }else {
                LinearLayout ll = (LinearLayout) findViewById(R.id.ll_hw_bottom);
                ll.setVisibility(View.GONE);
            }

        }catch (Exception e){e.printStackTrace();}
    }

    public void setOnItemClickListener(HWAdapterClickListener clickListener) {

    }
}
