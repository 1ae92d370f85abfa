/*
 * Renders a multiple-choice homework question from the hw_question_choice layout: the question
 * text, one row per option, and a bottom panel with the first attempt, the right answer and an
 * explanation. Each option's label and text are colored by the student's result. Each display
 * method hides every option row, shows one row per entry of info.choices, and colors it from
 * checkChoiceResult's code: 0 for a right pick, 1 for a wrong pick, 2 for an option not chosen.
 * fillQuestion colors right and wrong picks apart. showResultQuestion only separates picked
 * options from unpicked ones. showOptionsQuestion reads the picks from extraName and colors wrong
 * picks only on flagged questions.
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
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.util.List;

public class HWChoiceQuestionView extends FrameLayout implements IHWQuestionView {

    private QuestionTextView questionContent;

    /**
     * Holds the option rows. Each child is a LinearLayout with a label (R.id.choice) and an option
     * text (R.id.choice_detail), and the number of children caps how many options can be shown.
     */
    private LinearLayout choiceContainer;

    /**
     * Bottom panel views. The first-attempt and right-answer rows are plain TextViews, each set
     * from the first entry of its answer list.
     */
    private LinearLayout bottomLayout,firstAnswerLayout,rightAnswerLayout;
    private TextView firstAnswerView,rightAnswerView;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    private TextView firstAnswerTextView;
    boolean fillAnswer = true;
    public HWChoiceQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWChoiceQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setIsFillAnswer(boolean fill){
        fillAnswer = fill;
    }

    protected void initViews(){
        // Inflated straight into this FrameLayout, so the lookups below find the layout's views as
        // its descendants.
        View.inflate(getContext(), R.layout.hw_question_choice, this);
        questionContent = (QuestionTextView) findViewById(R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(R.id.choice_content);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (TextView) findViewById(R.id.tv_first_answer);
        firstAnswerTextView = (TextView) findViewById(R.id.tv_first_answer_txt);
        rightAnswerView = (TextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    /**
     * Returns 0 for a right pick, 1 for a wrong pick and 2 when the option was not chosen. The
     * pick is the last entry in originAnswers whose answerText contains choice as a substring, and
     * its right answer is the last rightAnswers entry with the same answerId. The result is 0 only
     * when that right text contains the picked text and isRightAnswers is true; a missing right
     * text gives 1. Example: choice "2", a pick with id 1 and text "2", right answer id 1 with
     * text "2" gives 0, or 1 if isRightAnswers is false.
     */
    public int checkChoiceResult(String choice, List<AnswerInfo> originAnswers, List<AnswerInfo> rightAnswers,boolean isRightAnswers) {
        AnswerInfo inputAnswerInfo = null;
        for (int i = 0; i < originAnswers.size(); i++) {
            if(originAnswers.get(i).answerText.contains(choice)) {
                inputAnswerInfo = originAnswers.get(i);
            }
        }
        if (inputAnswerInfo == null) {  //未作答
            return 2;
        }
        String rightAnswer = "";
        for (int i = 0; i < rightAnswers.size(); i++) {
            if (rightAnswers.get(i).answerId == inputAnswerInfo.answerId) {
                rightAnswer = rightAnswers.get(i).answerText;
            }
        }
        if (TextUtils.isEmpty(rightAnswer)) {
            return 1;
        } else if (rightAnswer.contains(inputAnswerInfo.answerText) && isRightAnswers){
            return 0;
        }
        return 1;
    }

    @Override
    public void fillQuestion(View rootView, QuestionInfo info, String cacheKey) {
        // Any exception while rendering is printed and swallowed, so the view can be left partly
        // filled.
        try {
            //题目
            questionContent.a(rootView,cacheKey);
            // The question text needs no blank values, so its env is set to 16dp with no wrap and
            // released at once.
            TextEnv textEnv = questionContent.getPageBuilder(rootView,cacheKey, info.question).setTextSize(16 * Const.DP_1).setAutoWrap(false);
            textEnv.release();

            //选项
            for(int i =0;i<choiceContainer.getChildCount();i++){
                View childView = choiceContainer.getChildAt(i);
                childView.setVisibility(View.GONE);
            }
            // Option row i shows choice i, so the container must hold at least as many rows as
            // info.choices; rows beyond that stay hidden.
            if(info.choices != null) {
                for (int i = 0; i < info.choices.size(); i++) {
                    LinearLayout choiceItemView = (LinearLayout) choiceContainer.getChildAt(i);
                    choiceItemView.setVisibility(View.VISIBLE);
                    TextView choiceTextView = (TextView)choiceItemView.findViewById(R.id.choice);

                    // The label shows the option's answerId, and checkChoiceResult searches the
                    // answer texts for that same id as a string.
                    choiceTextView.setText(""+info.choices.get(i).answerId);

                    QuestionTextView choiceView = (QuestionTextView) choiceItemView.findViewById(R.id.choice_detail);
                    // Each option renders under its own key "choice-i-cacheKey", and the
                    // getPageBuilder call below repeats that key.
                    choiceView.a(rootView,"choice-"+i+"-"+cacheKey);

                    // For question type 63 the answerKey is converted in place on info.choices, so
                    // the stored choice keeps the converted text for later calls.
                    if(info.questionType == 63 && StringUtils.needConvert(info.choices.get(i).answerKey)){
                        info.choices.get(i).answerKey = StringUtils.convert(info.choices.get(i).answerKey);
                    }

                    TextEnv env = choiceView.getPageBuilder(rootView,"choice-"+i+"-"+cacheKey, info.choices.get(i).answerKey).setTextSize(15*Const.DP_1).setAutoWrap(false);
                    // Without a redo the first answers decide the color; after a redo the current
                    // answers do. Code 0 maps to color_44cdfc, 1 to color_ff6666 and 2 to
                    // color_787878, on both the label and the option text.
                    if (info.redoTimes <= 0) {
                        int check = this.checkChoiceResult(String.valueOf(info.choices.get(i).answerId), info.originAnswers, info.rightAnswers,info.isRight);
                        if (check == 0) {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                        } else if (check ==1){
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                        }else {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                        }
                    } else {
                        int check = this.checkChoiceResult(String.valueOf(info.choices.get(i).answerId), info.currentAnswers, info.rightAnswers,info.isRight);
                        if (check == 0) {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                        }else if (check ==1){
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                        } else {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                        }
                    }
                    env.release();
                }
            }

            // The first-attempt row shows only the first entry of originAnswers, and the
            // right-answer row only the first entry of rightAnswers, so each list must be
            // non-empty when its row is shown.
            if(info.redoTimes > 0 || info.isFlagged){
                bottomLayout.setVisibility(View.VISIBLE);
                if(info.redoTimes > 0){
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    firstAnswerView.setText(info.originAnswers.get(0).answerText);
                }else{
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if(info.isFlagged){
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerView.setText(info.rightAnswers.get(0).answerText);
                    // Only this method fills the explanation; showResultQuestion and
                    // showOptionsQuestion leave the analysis row as it was.
                    setAnalysis(info.answerExplain);
                }else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }else {
                bottomLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }


    public void setOnItemClickListener(HWAdapterClickListener clickListener) {

    }

    /**
     * Works like fillQuestion but for a result view. questionContent.a is not called before the
     * question text, and an option's color only separates chosen options (any code but 2) from
     * unchosen ones.
     */
    public void showResultQuestion(View rootView, QuestionInfo info, String cacheKey) {
        try {
            //题目
            TextEnv textEnv = questionContent.getPageBuilder(rootView, cacheKey, info.question).setTextSize(16 * Const.DP_1).setAutoWrap(false);
            textEnv.release();

            //选项
            for(int i =0;i<choiceContainer.getChildCount();i++){
                View childView = choiceContainer.getChildAt(i);
                childView.setVisibility(View.GONE);
            }
            if(info.choices != null) {
                for (int i = 0; i < info.choices.size(); i++) {
                    LinearLayout choiceItemView = (LinearLayout) choiceContainer.getChildAt(i);
                    choiceItemView.setVisibility(View.VISIBLE);
                    TextView choiceTextView = (TextView)choiceItemView.findViewById(R.id.choice);

                    choiceTextView.setText(""+info.choices.get(i).answerId);

                    QuestionTextView choiceView = (QuestionTextView) choiceItemView.findViewById(R.id.choice_detail);
                    choiceView.a(rootView,"choice-"+i+"-"+cacheKey);

                    if(info.questionType == 63 && StringUtils.needConvert(info.choices.get(i).answerKey)){
                        info.choices.get(i).answerKey = StringUtils.convert(info.choices.get(i).answerKey);
                    }

                    TextEnv env = choiceView.getPageBuilder(rootView,"choice-"+i+"-"+cacheKey, info.choices.get(i).answerKey).setTextSize(15*Const.DP_1).setAutoWrap(false);
                    if (info.redoTimes <= 0) {
                        int check = this.checkChoiceResult(String.valueOf(info.choices.get(i).answerId), info.originAnswers, info.rightAnswers,info.isRight);
                        // Codes 0 and 1 share one color here, so right and wrong picks, and
                        // isRight, make no visible difference.
                        if (check == 2) {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                        } else {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                        }
                    } else {
                        // After a redo this checks against the current answers, as fillQuestion
                        // does. Every chosen option is blue, whether right or wrong.
                        int check = this.checkChoiceResult(String.valueOf(info.choices.get(i).answerId), info.currentAnswers, info.rightAnswers,info.isRight);
                        if (check == 2) {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                        } else {
                            choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                            env.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                        }
                    }
                    env.release();
                }
            }

            // The bottom panel follows fillQuestion's rules but never fills the explanation.
            if(info.redoTimes > 0 || info.isFlagged){
                bottomLayout.setVisibility(View.VISIBLE);
                if(info.redoTimes > 0){
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    firstAnswerView.setText(info.originAnswers.get(0).answerText);
                }else{
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if(info.isFlagged){
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerView.setText(info.rightAnswers.get(0).answerText);
                }else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }else {
                bottomLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Colors the options from info.originAnswers whatever redoTimes is. A wrong pick gets
     * color_ff6666 only on a flagged question.
     */
    public void showOptionsQuestion(View rootView, QuestionInfo info, String cacheKey) {
        try{
            TextEnv textEnv = questionContent.getPageBuilder(rootView, cacheKey, info.question).setTextSize(16 * Const.DP_1).setAutoWrap(false);
            textEnv.release();

            //选项
            for(int i =0;i<choiceContainer.getChildCount();i++){
                View childView = choiceContainer.getChildAt(i);
                childView.setVisibility(View.GONE);
            }
            // A non-empty extraName is parsed and overwrites originAnswers on info itself, so
            // later calls with the same info see the parsed picks.
            if (!TextUtils.isEmpty(info.extraName))
                info.originAnswers = QuestionInfo.parseAnswers(info.extraName);
            if(info.choices != null) {
                for (int i = 0; i < info.choices.size(); i++) {
                    LinearLayout choiceItemView = (LinearLayout) choiceContainer.getChildAt(i);
                    choiceItemView.setVisibility(View.VISIBLE);
                    TextView choiceTextView = (TextView)choiceItemView.findViewById(R.id.choice);

                    choiceTextView.setText(""+info.choices.get(i).answerId);

                    QuestionTextView choiceView = (QuestionTextView) choiceItemView.findViewById(R.id.choice_detail);
                    choiceView.a(rootView,"choice-"+i+"-"+cacheKey);

                    if(info.questionType == 63 && StringUtils.needConvert(info.choices.get(i).answerKey)){
                        info.choices.get(i).answerKey = StringUtils.convert(info.choices.get(i).answerKey);
                    }

                    TextEnv env = choiceView.getPageBuilder(rootView,"choice-"+i+"-"+cacheKey, info.choices.get(i).answerKey).setTextSize(15*Const.DP_1).setAutoWrap(false);
                    int check = this.checkChoiceResult(String.valueOf(info.choices.get(i).answerId), info.originAnswers, info.rightAnswers,info.isRight);
                    if(check == 2){
                        choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                        env.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                    }else if (check ==1&&info.isFlagged){
                        choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                        env.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                    }else {
                        choiceTextView.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                        env.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                    }
                    env.release();
                }
            }

            // Only a flagged question shows the bottom panel, with the right answer taken from the
            // first entry of rightAnswers. The first-attempt row's visibility is left as it was.
            if(info.isFlagged){
                bottomLayout.setVisibility(View.VISIBLE);
                if(info.isFlagged){
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerView.setText(info.rightAnswers.get(0).answerText);
                }else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }else {
                bottomLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Hides the explanation row for null or empty text; otherwise it renders the text at 14dp,
     * with no wrap, in color 0xFF6D7887, and releases the env at once.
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
}
