/*
 * Renders a finished homework arrange question for review. The question's choices are copied into
 * the arrange widget's own choice type, the title is built from the question text, and the main
 * row shows the learner's answer against the right one. A bottom panel can add the first attempt,
 * the right answer and an analysis. The layout is inflated and every child looked up once in
 * initView, so fillQuestion and showQuestionBrief can be called repeatedly on the same instance.
 * The fillAnswer flag, set through setIsFillAnswer before filling, is handed to every comparison
 * row, and showQuestionBrief is the lighter variant that shows the learner's rows without
 * comparison or analysis.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.widgets.arrange.ArrangUtil;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeResultLayout;

import java.util.ArrayList;

public class HWArrangeQuestionView extends FrameLayout implements IHWQuestionView{
    private ArrangeResultLayout questionLayout;
    private ArrangeResultLayout selectionLayout;
    private LinearLayout bottomLayout;
    private LinearLayout rightAnswerBottomLayout;
    private LinearLayout firstAnswerBottomLayout;
    private ArrangeResultLayout firstAnswerLayout;
    private ArrangeResultLayout rightAnswerLayout;
    private QuestionTextView titleView;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;

    /**
     * Defaults to true and is only read while a fill method runs, so changing it afterwards does
     * not redraw rows already shown.
     */
    boolean fillAnswer = true;

    public HWArrangeQuestionView(Context context) {
        super(context);
        // Both constructors inflate the layout here, so the child fields are set before any fill
        // call.
        initView();
    }

    public HWArrangeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        fillAnswer = isFillAnswer;
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {
    }

    protected void initView(){
        View contentView = View.inflate(getContext(), R.layout.hw_question_arrange, null);
        // The inflated layout is added before the lookups because findViewById searches this
        // view's children; done the other way round, every field would be null.
        addView(contentView);
        questionLayout = (ArrangeResultLayout) findViewById(R.id.question_content);
        selectionLayout = (ArrangeResultLayout) findViewById(R.id.selection_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerBottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerBottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerLayout = (ArrangeResultLayout) findViewById(R.id.tv_first_answer);
        rightAnswerLayout = (ArrangeResultLayout) findViewById(R.id.tv_right_answer);
        titleView= (QuestionTextView) findViewById(R.id.tv_arrange_title);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }


    @Override
    public void fillQuestion(View parent, QuestionInfo questionInfo, String timu ) {
        // Any exception, for example from a null choices list, is printed and swallowed; views
        // already updated keep their new state and the rest stay as they were.
        try{
            ArrangeQuestionView.ArrangeQuestionInfo aqi = new ArrangeQuestionView.ArrangeQuestionInfo();
            aqi.contentJson = questionInfo.questionId;
            aqi.choices = new ArrayList<ArrangeQuestionView.ChoiceInfo>();
            for(int i = 0 ; i < questionInfo.choices.size(); i++){
                ChoiceInfo ci = questionInfo.choices.get(i);
                ArrangeQuestionView.ChoiceInfo aci = new ArrangeQuestionView.ChoiceInfo();
                aci.key = ci.choice;
                aci.text = ci.content;
                // Only text that mentions both size and big_image has its image tag swapped for
                // big_match_image; text with just one of the two is kept as is.
                if(aci.text.contains("size") && aci.text.contains("big_image")){
                    aci.text = aci.text.replace("big_image", "big_match_image");
                }
                aqi.choices.add(aci);
            }
            titleView.getPageBuilder(ArrangUtil.removeText(questionInfo.question, questionInfo.questionId)).build();
            if (questionInfo.retryCount > 0) {
                questionLayout.showComparison(questionInfo.questionId,aqi.choices,questionInfo.myAnswer,
                                questionInfo.rightAnswer,fillAnswer);
            } else {
                questionLayout.showComparison(questionInfo.questionId, aqi.choices, questionInfo.myAnswer,
                        questionInfo.rightAnswer,fillAnswer);
            }
            selectionLayout.setSelectionAns(aqi.choices);
            // The bottom panel and both of its sections are reset first, so a reused view does not
            // keep sections from a previous question.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerBottomLayout.setVisibility(View.GONE);
            firstAnswerBottomLayout.setVisibility(View.GONE);
            // The panel stays only when there was a retry or the right answer is to be shown; for
            // example retryCount 0 with showRightAnswer true keeps the panel, hides the
            // first-answer section and shows the right answer with its analysis.
            if (questionInfo.retryCount > 0 || questionInfo.showRightAnswer ) {
                bottomLayout.setVisibility(View.VISIBLE);
                if(questionInfo.retryCount > 0){
                    firstAnswerBottomLayout.setVisibility(View.VISIBLE);
                    // After a retry, the first attempt is compared against the right answer in its
                    // own row.
                    firstAnswerLayout.showComparison(questionInfo.questionId,aqi.choices,questionInfo.firstAnswer,
                            questionInfo.rightAnswer,fillAnswer);
                }else{
                    firstAnswerBottomLayout.setVisibility(View.GONE);
                }

                if(questionInfo.showRightAnswer){
                    rightAnswerBottomLayout.setVisibility(View.VISIBLE);
                    rightAnswerLayout.showAnswers(questionInfo.questionId,aqi.choices,questionInfo.rightAnswer);
                    // Analysis is only set in this branch, so when the right answer is hidden the
                    // analysis section keeps its previous visibility.
                    setAnalysis(questionInfo.analysis);
                }else{
                    rightAnswerBottomLayout.setVisibility(View.GONE);
                }
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty analysis hides the section; otherwise it is drawn read-only in 14dp text with
     * a fixed colour.
     */
    private void setAnalysis(String analysis){
        if(TextUtils.isEmpty(analysis)){
            analysisLayout.setVisibility(View.GONE);
        }else{
            analysisLayout.setVisibility(View.VISIBLE);
            analysisView.getPageBuilder(analysis).setEditable(false).setTextSize(14 * Const.DP_1).setTextColor(0xFF6D7887).build();
        }
    }


    /**
     * Unlike fillQuestion, choice text keeps big_image unchanged and the main row shows only the
     * learner's answer through showAnswerRows. setAnalysis is never called here, so the analysis
     * section keeps whatever visibility it had.
     */
    public void showQuestionBrief(View parent, QuestionInfo quesInfo, String timu) {
        try{
            ArrangeQuestionView.ArrangeQuestionInfo aqi = new ArrangeQuestionView.ArrangeQuestionInfo();
            aqi.contentJson = quesInfo.questionId;
            aqi.choices = new ArrayList<ArrangeQuestionView.ChoiceInfo>();
            for(int i = 0 ; i < quesInfo.choices.size(); i++){
                ChoiceInfo ci = quesInfo.choices.get(i);
                ArrangeQuestionView.ChoiceInfo aci = new ArrangeQuestionView.ChoiceInfo();
                aci.key = ci.choice;
                aci.text = ci.content;
                aqi.choices.add(aci);
            }
            titleView.getPageBuilder(ArrangUtil.removeText(quesInfo.question, quesInfo.questionId)).build();
            if (quesInfo.retryCount > 0) {
                questionLayout.showAnswerRows(quesInfo.questionId, aqi.choices, quesInfo.myAnswer);
            } else {
                questionLayout.showAnswerRows(quesInfo.questionId,aqi.choices,quesInfo.myAnswer);
            }
            selectionLayout.setSelectionAns(aqi.choices);
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerBottomLayout.setVisibility(View.GONE);
            firstAnswerBottomLayout.setVisibility(View.GONE);
            if (quesInfo.retryCount > 0 || quesInfo.showRightAnswer) {
                bottomLayout.setVisibility(View.VISIBLE);
                if(quesInfo.retryCount > 0){
                    firstAnswerBottomLayout.setVisibility(View.VISIBLE);
                    // The first attempt is still compared against the right answer, using
                    // fillAnswer as in fillQuestion.
                    firstAnswerLayout.showComparison(quesInfo.questionId,aqi.choices,quesInfo.firstAnswer,
                            quesInfo.rightAnswer,fillAnswer);
                }else{
                    firstAnswerBottomLayout.setVisibility(View.GONE);
                }

                if(quesInfo.showRightAnswer){
                    rightAnswerBottomLayout.setVisibility(View.VISIBLE);
                    rightAnswerLayout.showAnswers(quesInfo.questionId,aqi.choices,quesInfo.rightAnswer);
                }else{
                    rightAnswerBottomLayout.setVisibility(View.GONE);
                }
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
