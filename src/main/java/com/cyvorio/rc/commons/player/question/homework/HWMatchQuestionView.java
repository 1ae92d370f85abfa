/*
 * Renders a matching question whose stem and answers are laid out by a QuestionTextView page
 * builder, with custom blocks for blanks and paragraphs. renderBlanks is the shared step: it
 * configures the builder, installs the block maker, passes the first student answer and the first
 * right answer as one JSON string, and builds. It is reused for the stem, the first-attempt row
 * and the right-answer row. fillQuestion, bindReview and bindResult differ in which answer lists
 * they pass and which bottom rows they show. Once bindReview or bindResult sets blankColor it is
 * never cleared, so later fillQuestion renders keep it.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMatchQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * Zero means no colour override. When non-zero, renderBlanks writes it as a decimal string
     * under keys 301 and 302; for example, 0xff44cdfc is stored as "-12268036".
     */
    private int blankColor;
    private QuestionTextView questionView;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private TextView firstAnswerLabel;
    private QuestionTextView firstAnswerView;
    private QuestionTextView rightAnswerView;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    /**
     * When false, renderBlanks puts no answer JSON, so only the bare question is laid out.
     */
    boolean fillAnswer = true;
    /**
     * When true, onInterceptTouchEvent claims every touch, so child views receive none.
     */
    private boolean intercept = false;

    public HWMatchQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWMatchQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public void setIsFillAnswer(boolean isFillAnswer) {
        fillAnswer = isFillAnswer;

    }
    protected void initViews() {
        View question_blank = View.inflate(getContext(), R.layout.hw_question_blank, null);
        addView(question_blank);


        questionView = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        firstAnswerLabel = (TextView) findViewById(R.id.tv_first_answer_txt);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    @Override
    public void fillQuestion(View sender, QuestionInfo questionInfo, String from) {
        try {

            // With no redo the stem shows the original answers. After a redo it shows the current
            // answers, and the original ones go to the first-answer row.
            if (questionInfo.redoTimes <= 0) {
                renderBlanks(questionView, questionInfo.question, questionInfo.originAnswers, questionInfo.rightAnswers);
            } else {
                renderBlanks(questionView, questionInfo.question, questionInfo.currentAnswers, questionInfo.rightAnswers);
            }
            // Rows are reset first so that rows shown for an earlier question do not stay visible.
            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);

            if (questionInfo.redoTimes <= 0 && !questionInfo.isFlagged) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);

                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    renderBlanks(firstAnswerView, questionInfo.question, questionInfo.originAnswers, questionInfo.rightAnswers);

                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(VISIBLE);
                    // The right-answer row passes rightAnswers as both lists, so the user answer
                    // in its JSON equals the right answer.
                    renderBlanks(rightAnswerView, questionInfo.question, questionInfo.rightAnswers, questionInfo.rightAnswers);
                    setAnalysis(questionInfo.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderBlanks(QuestionTextView questionView, String question, List<AnswerInfo> answerStudents, List<AnswerInfo> answerServers) {
        CYSinglePageView.Builder builder = questionView.getPageBuilder(question);

        builder.setTextSize(Const.DP * 15);
        if (blankColor != 0) {
            builder.putValue(302, "" + blankColor);
            builder.putValue(301, "" + blankColor);
        }
        builder.setEditable(false);
        builder.setBlockMaker(new CoreTextBlockBuilder(){
            @Override
            protected <T extends CYBlock> T a(TextEnv env, String t, String body) {
                if ("blank".equals(t)) {
                    // The anonymous block only adjusts the horizontal position; all other
                    // behaviour comes from BlankBlock.
                    return (T)new BlankBlock(env, body) {
                        // a monopoly blank at the line start is centred horizontally
                        @Override
                        public void setX(int x) {
                            CYPlaceHolderBlock.AlignStyle alignStyle = getAlignStyle();
                            // With a used width of 600 and a block width of 200, a monopoly blank
                            // placed at x 0 moves to x 200; any other style or non-zero x is kept
                            // as given.
                            super.setX(alignStyle == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0 ? (getTextEnv().getUsedWidth() - getWidth()) / 2 : x);
                        }
                    };
                }

                // "para_begin" tags get BoxEditParagraphBlock, and every other tag goes to the
                // parent block maker.
                if ("para_begin".equals(t)) {
                    return (T) new BoxEditParagraphBlock(env, body);
                }
                return super.a(env, t, body);
            }
        });
        // Only the first entry of each list is used, and the JSON is put only when both first keys
        // are non-empty. An empty student list still puts a JSON built from empty strings. If the
        // student list has entries but the right list is empty, answerServers.get(0) throws, and
        // the caller's catch then skips build.
        if(fillAnswer){
        if (answerStudents.size() > 0) {
            String answerText = answerStudents.get(0).answerKey;
            String serverRightAnswer = answerServers.get(0).answerKey;
            if (!TextUtils.isEmpty(answerText) && !TextUtils.isEmpty(serverRightAnswer)) {
                builder.putValue(300, buildAnswerJson(serverRightAnswer, answerText));
            }
        } else {
            builder.putValue(300, buildAnswerJson("", ""));
        }}
        builder.build();
    }

    /**
     * Nests both answers as objects under "rightAnswer" and "userAnswer", so each input must be
     * JSON object text. userAnswer is left out when answerText is empty. A JSONException is
     * printed, and the object built so far is returned.
     */
    private String buildAnswerJson(String serverRightAnswer, String answerText) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rightAnswer", new JSONObject(serverRightAnswer));
            if (!TextUtils.isEmpty(answerText))
                jsonObject.put("userAnswer", new JSONObject(answerText));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    private void setAnalysis(String analysis) {
        if (TextUtils.isEmpty(analysis)) {
            analysisLayout.setVisibility(GONE);
        } else {
            analysisLayout.setVisibility(VISIBLE);
            analysisView.getPageBuilder(analysis)
                    .setEditable(false)
                    .setTextSize(Const.DP * 14)
                    .setTextColor(0xff6d7887).build();
        }
    }

    public void bindReview(View sender, QuestionInfo questionInfo, String from) {
        try {

            // Review and result modes pin the blank colour, and it stays on this view for every
            // later render.
            blankColor = 0xff44cdfc;
            if (questionInfo.redoTimes <= 0) {
                renderBlanks(questionView, questionInfo.question, questionInfo.originAnswers, questionInfo.rightAnswers);
            } else {
                renderBlanks(questionView, questionInfo.question, questionInfo.currentAnswers, questionInfo.rightAnswers);
            }
            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);

            if (questionInfo.redoTimes <= 0 && !questionInfo.isFlagged) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);

                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    renderBlanks(firstAnswerView, questionInfo.question, questionInfo.originAnswers, questionInfo.rightAnswers);

                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                // Review mode never reveals the right answer, even when flagged, and hides
                // rightAnswerView itself as well as its row.
                rightAnswerLayout.setVisibility(GONE);
                rightAnswerView.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindResult(View sender, QuestionInfo questionInfo, String from) {
        try {

            blankColor = 0xff44cdfc;
            // extraName is parsed with QuestionInfo.parseAnswers and replaces originAnswers on the
            // passed object.
            if (!TextUtils.isEmpty(questionInfo.extraName)) {
                questionInfo.originAnswers = QuestionInfo.parseAnswers(questionInfo.extraName);
            }
            // Unflagged results pass the student's answers as both lists, so the stem shows them
            // with no separate right answer to compare against.
            if (questionInfo.isFlagged) {
                renderBlanks(questionView, questionInfo.question, questionInfo.originAnswers, questionInfo.rightAnswers);
            } else {
                renderBlanks(questionView, questionInfo.question, questionInfo.originAnswers, questionInfo.originAnswers);
            }
            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);

            if (questionInfo.isFlagged) {
                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(VISIBLE);
                    renderBlanks(rightAnswerView, questionInfo.question, questionInfo.rightAnswers, questionInfo.rightAnswers);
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

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    /**
     * Takes effect from the next touch event; passing false returns to normal dispatch.
     */
    public void setIntercept(boolean intercept){
        this.intercept=intercept;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(intercept){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
