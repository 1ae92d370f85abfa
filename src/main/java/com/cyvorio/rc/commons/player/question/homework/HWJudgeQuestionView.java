/*
 * Renders a true/false question. The stem is laid out through a QuestionTextView page builder,
 * with the answer mark placed in it as a read-only value, and a bottom panel can show the first
 * attempt, the correct answer and an explanation. Answer strings map "1" to √ and "0" to ×, and
 * anything else shows nothing. fillQuestion, bindReview and bindResult each get a TextEnv for the
 * stem, let renderAnswers or renderSingleAnswer stage the mark, call build, and then set the
 * bottom rows from redoTimes and isFlagged.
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
import com.solsabex.coretext.utils.EditableValue;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;

public class HWJudgeQuestionView extends FrameLayout implements IHWQuestionView {

    private QuestionTextView questionView;

    private LinearLayout choiceLayout;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private TextView rightAnswerText;
    private TextView firstAnswerText;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    /**
     * Blue marks a correct or neutral answer and red a wrong one; the stem marks and the bottom
     * rows all read these two fields.
     */
    private int rightColor = 0xff44cdfc, wrongColor = 0xffff6666;

    private TextView firstAnswerLabel;

    public HWJudgeQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWJudgeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        View question_content = View.inflate(getContext(), R.layout.hw_question_judge, null);
        addView(question_content);
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        choiceLayout = (LinearLayout) findViewById(R.id.choice_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        rightAnswerText = (TextView) findViewById(R.id.tv_right_answer);
        firstAnswerLabel = (TextView) findViewById(R.id.tv_first_answer_txt);
        firstAnswerText = (TextView) findViewById(R.id.tv_first_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    /**
     * Colours the read-only stem mark by comparing the answer with the right answer. For answer
     * "1" and rightAnswer "0" the colour is wrongColor and the text √. A null rightAnswer always
     * gives wrongColor, and an answer such as "2" gives empty text.
     */
    public EditableValue createAnswerValue(String answer, String rightAnswer) {
        EditableValue answerValue = new EditableValue();
        answerValue.setEditable(false);
        if (rightAnswer != null && rightAnswer.equals(answer)) {
            answerValue.setColor(rightColor);
        } else {
            answerValue.setColor(wrongColor);
        }
        if ("1".equals(answer)) {
            answerValue.setText("√");
        } else if ("0".equals(answer)) {
            answerValue.setText("×");
        } else {
            answerValue.setText("");
        }
        return answerValue;
    }

    /**
     * Runs before a mark is put so that values left from an earlier build of the same env are
     * dropped.
     */
    public void prepareEnv(QuestionTextView questionView, TextEnv env) {
        env.clearValues();
        env.setEditable(false);
    }

    /**
     * Clears env and stages one correctness-coloured mark; it does not build, so env.build must
     * follow for the mark to appear.
     */
    public void renderAnswers(QuestionTextView questionView, TextEnv env, String answer, String rightAnswer) {
        prepareEnv(questionView, env);

        // the judge mark is the editable value with id 1
        int idx = 1;
        EditableValue answerValue = createAnswerValue(answer, rightAnswer);
        env.putEditableValue(idx, (EditableValue) answerValue);
    }

    @Override
    public void fillQuestion(View sender, QuestionInfo questionInfo, String from) {
        try {
            questionView.a(sender, from);
            TextEnv env = questionView.getPageBuilder(sender, from, questionInfo.question).setTextSize(Const.DP * 16).setEditable(false);
            // With no redo the stem shows the first answer. After a redo it shows the latest
            // answer, and the first one moves to the bottom panel.
            if (questionInfo.redoTimes <= 0) {
                renderAnswers(questionView, env, questionInfo.firstAnswerText, questionInfo.rightAnswerText);
            } else {
                renderAnswers(questionView, env, questionInfo.latestAnswerText, questionInfo.rightAnswerText);
            }
            env.build();


            // The bottom panel is needed only when the answer is revealed (isFlagged) or there was
            // a redo; for example, redoTimes 0 and not flagged hides it.
            if (!questionInfo.isFlagged && questionInfo.redoTimes <= 0) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);

                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    // The first attempt is drawn in wrongColor here, and its marks carry a
                    // trailing U+FE0F variation selector, unlike the stem marks.
                    firstAnswerText.setTextColor(wrongColor);

                    if ("1".equals(questionInfo.firstAnswerText)) {
                        firstAnswerText.setText("√\ufe0f");
                    } else if ("0".equals(questionInfo.firstAnswerText)) {
                        firstAnswerText.setText("×\ufe0f");
                    } else {
                        firstAnswerText.setText("");
                    }
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(VISIBLE);

                    rightAnswerText.setTextColor(rightColor);

                    // Any right answer other than "1", including null, shows ×.
                    if ("1".equals(questionInfo.rightAnswerText)) {
                        rightAnswerText.setText("√");
                    } else {
                        rightAnswerText.setText("×");
                    }
                    // Of the three binders, only fillQuestion fills the explanation row.
                    setAnalysis(questionInfo.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like renderAnswers, but the mark is always rightColor, for views where correctness is
     * not shown in the stem.
     */
    public void renderSingleAnswer(QuestionTextView questionView, TextEnv env, String answer) {
        prepareEnv(questionView, env);
        int idx = 1;
        EditableValue answerValue = createSingleValue(answer);
        env.putEditableValue(idx, (EditableValue) answerValue);
    }

    public EditableValue createSingleValue(String answer) {
        EditableValue answerValue = new EditableValue();
        answerValue.setEditable(false);
        answerValue.setColor(rightColor);
        if ("1".equals(answer)) {
            answerValue.setText("√");
        } else if ("0".equals(answer)) {
            answerValue.setText("×");
        } else {
            answerValue.setText("");
        }
        return answerValue;
    }

    private void setAnalysis(String analysis) {
        // An empty or null explanation hides the whole analysis row.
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

    /**
     * Follows the same flow as fillQuestion, except that the stem mark is not coloured by
     * correctness and the explanation is not rendered. For example, redoTimes 2 and not flagged
     * shows latestAnswerText in rightColor and only the first-answer row below.
     */
    public void bindReview(View sender, QuestionInfo questionInfo, String from) {
        try {
            TextEnv env = questionView.getPageBuilder(sender, from, questionInfo.question).setTextSize(Const.DP * 16).setEditable(false);
            if (questionInfo.redoTimes <= 0) {
                renderSingleAnswer(questionView, env, questionInfo.firstAnswerText);
            } else {
                renderSingleAnswer(questionView, env, questionInfo.latestAnswerText);
            }
            env.build();

            if (!questionInfo.isFlagged && questionInfo.redoTimes <= 0) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);

                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    firstAnswerText.setTextColor(wrongColor);

                    if ("1".equals(questionInfo.firstAnswerText)) {
                        firstAnswerText.setText("√\ufe0f");
                    } else if ("0".equals(questionInfo.firstAnswerText)) {
                        firstAnswerText.setText("×\ufe0f");
                    } else {
                        firstAnswerText.setText("");
                    }
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(VISIBLE);

                    rightAnswerText.setTextColor(rightColor);

                    if ("1".equals(questionInfo.rightAnswerText)) {
                        rightAnswerText.setText("√");
                    } else {
                        rightAnswerText.setText("×");
                    }
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindResult(View sender, QuestionInfo questionInfo, String from) {
        try {
            TextEnv env = questionView.getPageBuilder(sender, from, questionInfo.question).setTextSize(Const.DP * 16).setEditable(false);
            // When extraName is present it replaces firstAnswerText on the passed QuestionInfo
            // itself, so the caller's object keeps the new value after this call.
            if (!TextUtils.isEmpty(questionInfo.extraName)) {
                questionInfo.firstAnswerText = questionInfo.extraName;
            }
            // A flagged question colours the stem mark by correctness; otherwise the mark stays
            // rightColor.
            if (questionInfo.isFlagged) {
                renderAnswers(questionView, env, questionInfo.firstAnswerText, questionInfo.rightAnswerText);
            } else {
                renderSingleAnswer(questionView, env, questionInfo.firstAnswerText);
            }
            env.build();

            // Unflagged results hide the whole bottom panel, and redoTimes plays no part in this
            // method.
            if (questionInfo.isFlagged) {
                bottomLayout.setVisibility(VISIBLE);

                // The first-answer row stays hidden in this mode, though its text and colour are
                // still set.
                firstAnswerLayout.setVisibility(GONE);
                firstAnswerText.setTextColor(rightColor);

                if ("1".equals(questionInfo.firstAnswerText)) {
                    firstAnswerText.setText("√\ufe0f");
                } else if ("0".equals(questionInfo.firstAnswerText)) {
                    firstAnswerText.setText("×\ufe0f");
                } else {
                    firstAnswerText.setText("");
                }

                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(VISIBLE);

                    // isRight decides which text is recoloured: when true the right-answer text
                    // gets rightColor, and otherwise the first-answer text gets wrongColor.
                    if (questionInfo.isRight) {
                        rightAnswerText.setTextColor(rightColor);
                    } else {
                        firstAnswerText.setTextColor(wrongColor);
                    }

                    if ("1".equals(questionInfo.rightAnswerText)) {
                        rightAnswerText.setText("√");
                    } else {
                        rightAnswerText.setText("×");
                    }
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

    public void setIsFillAnswer(boolean isFillAnswer) {

    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }
}
