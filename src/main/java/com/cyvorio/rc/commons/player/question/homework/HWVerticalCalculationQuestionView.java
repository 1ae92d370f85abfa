/*
 * Draws a vertical-calculation question and up to three panels below it: the first attempt's
 * answers, the right answers and an explanation. Each constructor binds the child views through
 * initView. fillQuestion or fillQuestionForResult then builds the question text with a TextEnv
 * from QuestionTextView, where each blank gets an EditableValue keyed by answerId and colored by
 * comparing it with the right answers. Both fill methods show the earlier-answer panel when
 * redoTimes is positive and the right-answer panel when isFlagged is set, and hide the bottom area
 * when neither holds. fillQuestionForResult also renders "para_begin" tags as vertical-calculation
 * blocks using paragraphStyle, and pads missing answers with blank placeholders.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.utils.QuestionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HWVerticalCalculationQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * Main question view; every fill method rebuilds it from questionInfo.question.
     */
    private QuestionTextView questionContent;

    /**
     * bottomLayout is shown or hidden as a whole, while the two answer layouts are toggled one by
     * one inside the fill methods.
     */
    private LinearLayout bottomLayout, firstAnswerLayout, rightAnswerLayout;
    private QuestionTextView firstAnswerView, rightAnswerView;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;

    /**
     * ARGB colors: correctColor marks matched answers and the right-answer panel, wrongColor marks
     * unmatched answers and the first-answer panel, and blankColor marks the "( )" placeholders
     * made by createAnswerValue.
     */
    private int correctColor = 0xFF44CDFC;
    private int wrongColor = 0xFFFF6666;
    private int blankColor = 0xFF333333;

    /**
     * When true, fillQuestion writes answers into the blanks; when false it builds the question
     * with no answer values and makes every editable unfocusable after the build.
     */
    boolean isFillAnswer = true;

    /**
     * Set only by the three-argument constructor and null otherwise; it is handed to
     * newVerticalCalculationBlock for every "para_begin" tag in fillQuestionForResult.
     */
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    public HWVerticalCalculationQuestionView(Context context) {
        super(context);
        // context must be assigned before initView runs, because initView reads this.context to
        // get the screen width.
        this.context = context;
        initView();
    }

    public HWVerticalCalculationQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Read only while fillQuestion runs, so call this before filling.
     */
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    public HWVerticalCalculationQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        this.context = context;
        this.paragraphStyle = paragraphStyle;
        initView();
    }

    private Context context;

    public void setOnItemClickListener(HWAdapterClickListener l) {

    }

    /**
     * The layout is inflated with no parent and then added as this view's child, so the bound
     * views come from this view's own tree.
     */
    protected void initView() {
        addView(View.inflate(getContext(), R.layout.hw_question_vertical_homework, null));
        questionContent = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout =
                (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout =
                (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);

        // Each text view is made at least as wide as the display in pixels; on a 1080 px screen
        // all four get a minimum width of 1080.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        questionContent.setMinimumWidth(screenWidth);
        firstAnswerView.setMinimumWidth(screenWidth);
        rightAnswerView.setMinimumWidth(screenWidth);
        analysisView.setMinimumWidth(screenWidth);
    }

    /**
     * Configures the env, puts the values and then calls build; the editables read after the build
     * exist only once it has run. Any exception is printed and swallowed, so a failure can leave
     * the panels half updated.
     */
    @Override
    public void fillQuestion(View view, QuestionInfo questionInfo, String attemptState) {
        try {
            questionContent.a(view, attemptState);
            TextEnv env = questionContent.getPageBuilder(view, attemptState, questionInfo.question)
                    .setTextSize(Const.DP * 16);
            if (isFillAnswer) {
                // With no redo, the blanks show originAnswers; after a redo they show
                // currentAnswers, in both cases colored against rightAnswers.
                if (questionInfo.redoTimes <= 0) {
                    fillBlanks(questionContent, env, questionInfo.originAnswers, questionInfo.rightAnswers, -1);
                } else {
                    fillBlanks(questionContent, env, questionInfo.currentAnswers, questionInfo.rightAnswers, -1);
                }

                // For questionType 15 an extra value is put under key 400 before the build, the
                // same value the answer panels below always get.
                if (questionInfo.questionType == 15) {
                    env.putValue(400, "0.64f");
                }
            }
            env.build();

            // The focus is turned off after env.build(), because the editable list is produced by
            // that build.
            if (!isFillAnswer) {
                List<ICYEditable> editables = questionContent.getEditableList();
                for (int i = 0; i < editables.size(); i++) {
                    editables.get(i).setFocusable(false);
                }
            }
            // Visibility is reset first so that nothing left from an earlier fill stays visible.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            String firstAnswerStr = questionInfo.shortQuestion;
            String rightAnswerStr = questionInfo.shortQuestion;
            // Both panels render the full question text, since these assignments replace the
            // shortQuestion values.
            firstAnswerStr = questionInfo.question;
            rightAnswerStr = questionInfo.question;

            TextEnv rightEnv = rightAnswerView.getPageBuilder(rightAnswerStr).setTextColor(correctColor);
            TextEnv firstEnv = firstAnswerView.getPageBuilder(firstAnswerStr).setTextColor(wrongColor);
            // The bottom area is needed only when at least one panel below has content.
            if (questionInfo.redoTimes > 0 || questionInfo.isFlagged) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // The first attempt's answers are filled at 16 dp, each colored correct or
                    // wrong against rightAnswers.
                    fillBlanks(firstAnswerView, firstEnv, questionInfo.originAnswers, questionInfo.rightAnswers, 16);

                    firstEnv.putValue(400, "0.64f");
                    firstEnv.build();

                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    // rightAnswers is passed as both the answers and the reference list.
                    fillBlanks(rightAnswerView, rightEnv, questionInfo.rightAnswers, questionInfo.rightAnswers, 16);

                    rightEnv.putValue(400, "0.64f");
                    rightEnv.build();

                    // The explanation is refreshed only in this branch, so it is updated only for
                    // flagged questions.
                    setAnalysis(questionInfo.answerExplain);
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
     * 创建答案ValueObject
     */
    public EditableValue createEditableValue(AnswerInfo answer,
                                             List<AnswerInfo> rightAnswerList) {
        // The color depends only on whether QuestionUtil.containsAnswer finds the answer in
        // rightAnswerList. The text keeps the part before the first "|" (split takes a regex,
        // hence the escape), so a key "3|4" shows "3". An empty or null key leaves the text unset.
        EditableValue editableValue = new EditableValue();
        if (QuestionUtil.containsAnswer(answer, rightAnswerList)) {
            editableValue.setColor(correctColor);
        } else {
            editableValue.setColor(wrongColor);
        }
        if (!TextUtils.isEmpty(answer.answerKey)) {
            if (answer.answerKey.contains("|")) {// 分数情况
                editableValue.setText(answer.answerKey.split("\\|")[0]);
            } else {
                editableValue.setText(answer.answerKey);
            }
        }
        return editableValue;
    }

    /**
     * 填充填空题答案
     */
    public void fillBlanks(QuestionTextView textView, TextEnv env, List<AnswerInfo> answerList,
                           List<AnswerInfo> rightAnswerList, int size) {
        // prepareEnv runs before the null check, so a null answerList still leaves the env cleared
        // and non-editable, with no blanks filled.
        prepareEnv(textView, env);
        if (answerList == null) {
            return;
        }
        // size is in dp and is scaled by Const.DP: 16 gives 16 * Const.DP, and -1 keeps the size
        // the caller already set.
        if (size > 0) {
            env.setTextSize(size * Const.DP);
        }

        for (AnswerInfo answer : answerList) {
            EditableValue editableValue = createEditableValue(answer, rightAnswerList);
            // Each blank is looked up by answerId, so answers need ids that match the blanks in
            // the text.
            env.putEditableValue(answer.answerId, editableValue);
        }
    }

    /**
     * 设置环境
     */
    public void prepareEnv(QuestionTextView textView, TextEnv env) {
        // Removes values left from an earlier fill so that blanks from a previous question never
        // leak into this build.
        env.clearValues();
        env.setEditable(false);

    }

    /**
     * A null or empty explanation hides its layout; otherwise it is built as read-only 14 dp gray
     * text.
     */
    private void setAnalysis(String answerAnalysis) {
        if (TextUtils.isEmpty(answerAnalysis)) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            analysisView.getPageBuilder(answerAnalysis).setEditable(false)
                    .setTextSize(14 * Const.DP).setTextColor(0xFF6D7887).build();
        }
    }

    /**
     * 填充答案，缺少的答案以空白补齐
     */
    public void fillAnswers(QuestionTextView textView, TextEnv env, List<AnswerInfo> answerAnalysisAnswers,
                            List<AnswerInfo> rightAnswerList, int size, boolean checkAnswer) {
        // Builds a fresh list in which right answers with no given answer come first with empty
        // keys, followed by copies of the given answers; only answerId and answerKey are copied,
        // so the caller's objects stay unchanged. A null answer list is treated as empty.
        prepareEnv(textView, env);
        if (answerAnalysisAnswers == null) {
            answerAnalysisAnswers = new ArrayList<>();
        }
        List<AnswerInfo> answerList = new ArrayList<>();
        List<AnswerInfo> answerExtralList = new ArrayList<>();
        // Padding happens only when fewer answers were given than there are right answers; with a
        // null rightAnswerList or equal counts, just the given answers are shown.
        boolean extraAnswer = rightAnswerList != null && answerAnalysisAnswers.size() < rightAnswerList.size();
        if (extraAnswer) {
            // Example: right ids 1, 2, 3 and a given answer with id 2 give extras 1 and 3 after
            // the removal loop below, so answerList ends as [1 "", 3 "", 2 with its key].
            for (int i = 0; i < rightAnswerList.size(); i++) {
                AnswerInfo answerInfo = rightAnswerList.get(i);
                if (answerInfo == null) {
                    continue;
                }
                AnswerInfo answer = new AnswerInfo();
                answer.answerId = answerInfo.answerId;
                answer.answerKey = answerInfo.answerKey;
                answerExtralList.add(answer);
            }
            // An iterator is used so that matched elements can be removed during the loop without
            // skipping any.
            for (Iterator<AnswerInfo> iterator = answerExtralList.iterator(); iterator.hasNext(); ) {
                AnswerInfo unit = iterator.next();
                if (unit == null) {
                    continue;
                }
                for (int j = 0; j < answerAnalysisAnswers.size(); j++) {
                    AnswerInfo answer = answerAnalysisAnswers.get(j);
                    if (answer == null) {
                        continue;
                    }
                    if (answer.answerId == unit.answerId) {
                        // Stop after the first match, so duplicate ids among the given answers
                        // remove each element only once.
                        iterator.remove();
                        break;
                    }
                }
            }
            for (int i = 0; i < answerExtralList.size(); i++) {
                AnswerInfo answer = answerExtralList.get(i);
                if (answer == null) {
                    continue;
                }
                // The key is cleared so that createAnswerValue renders this blank as "( )" in
                // blankColor.
                answer.answerKey = "";
                answerList.add(answer);
            }
        }
        for (int i = 0; i < answerAnalysisAnswers.size(); i++) {
            AnswerInfo answerInfo = answerAnalysisAnswers.get(i);
            if (answerInfo == null) {
                continue;
            }
            AnswerInfo answer = new AnswerInfo();
            answer.answerId = answerInfo.answerId;
            answer.answerKey = answerInfo.answerKey;
            answerList.add(answer);
        }
        // As in fillBlanks, a non-positive size keeps the text size the caller set.
        if (size > 0) {
            env.setTextSize(size * Const.DP);
        }
        // answerList holds no null entries, since both loops above skip nulls.
        for (int i = 0; i < answerList.size(); i++) {
            AnswerInfo answer = answerList.get(i);
            EditableValue editableValue = createAnswerValue(answer, checkAnswer, rightAnswerList);
            env.putEditableValue(answer.answerId, editableValue);
        }
    }

    /**
     * The value is always read-only. With checkAnswer false every filled answer is shown as
     * correct. An empty key overrides whichever color was chosen with blankColor and shows "( )".
     */
    public EditableValue createAnswerValue(AnswerInfo answer, boolean checkAnswer, List<AnswerInfo> rightAnswerList) {
        EditableValue editableValue = new EditableValue();
        editableValue.setEditable(false);
        if (checkAnswer) {
            //检查答案正确性
            if (QuestionUtil.containsAnswer(answer, rightAnswerList)) {
                editableValue.setColor(correctColor);
            } else {
                editableValue.setColor(wrongColor);
            }
        } else {
            //不检查答案正确性
            editableValue.setColor(correctColor);
        }
        //设置文本
        if (TextUtils.isEmpty(answer.answerKey)) {
            editableValue.setColor(blankColor);
            editableValue.setText("( )");
        } else if (!TextUtils.isEmpty(answer.answerKey)) {
            if (answer.answerKey.contains("|")) {// 分数情况
                editableValue.setText(answer.answerKey.split("\\|")[0]);
            } else {
                editableValue.setText(answer.answerKey);
            }
        }
        return editableValue;
    }

    /**
     * 填充结果页题目
     */
    public void fillQuestionForResult(View view, QuestionInfo questionInfo, String attemptState, final boolean checkAnswer) {
        // Follows the same steps as fillQuestion but always fills the answers, and blank-pads them
        // through fillAnswers. It never touches the explanation layout, so that layout keeps
        // whatever state it already had.
        try {
            questionContent.a(view, attemptState);
            // The block maker sends "para_begin" tags to newVerticalCalculationBlock and hands
            // every other tag to the default builder; the cast to T is unchecked.
            TextEnv env = questionContent.getPageBuilder(view, attemptState, questionInfo.question)
                    .setTextSize(Const.DP * 16).setBlockMaker(new CoreTextBlockBuilder() {

                        @Override
                        protected <T extends CYBlock> T newBlock(TextEnv env, String tag,
                                                                 String value) {
                            if ("para_begin".equals(tag)) {
                                return (T) newVerticalCalculationBlock(paragraphStyle, env, value);
                            } else {
                                return super.newBlock(env, tag, value);
                            }
                        }
                    });
            // Chooses between originAnswers and currentAnswers by redoTimes, as fillQuestion does.
            if (questionInfo.redoTimes <= 0) {
                fillAnswers(questionContent, env, questionInfo.originAnswers, questionInfo.rightAnswers, -1, checkAnswer);
            } else {
                fillAnswers(questionContent, env, questionInfo.currentAnswers, questionInfo.rightAnswers, -1, checkAnswer);
            }
            if (questionInfo.questionType == 15) {
                env.putValue(400, "0.64f");
            }
            env.build();

            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            String firstAnswerStr = questionInfo.shortQuestion;
            String rightAnswerStr = questionInfo.shortQuestion;
            firstAnswerStr = questionInfo.question;
            rightAnswerStr = questionInfo.question;

            // Both panels get the same block maker, so they render in the same vertical layout as
            // the main question.
            TextEnv rightEnv = rightAnswerView.getPageBuilder(rightAnswerStr).setTextColor(correctColor).setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T newBlock(TextEnv env, String tag, String value) {
                    if ("para_begin".equals(tag)) {
                        return (T) newVerticalCalculationBlock(paragraphStyle, env, value);
                    } else {
                        return super.newBlock(env, tag, value);
                    }
                }
            });
            TextEnv firstEnv = firstAnswerView.getPageBuilder(firstAnswerStr).setTextColor(wrongColor).setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T newBlock(TextEnv env, String tag, String value) {
                    if ("para_begin".equals(tag)) {
                        return (T) newVerticalCalculationBlock(paragraphStyle, env, value);
                    } else {
                        return super.newBlock(env, tag, value);
                    }
                }
            });
            if (questionInfo.redoTimes > 0 || questionInfo.isFlagged) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionInfo.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // The panels use fillBlanks rather than fillAnswers, so missing answers are
                    // not padded there.
                    fillBlanks(firstAnswerView, firstEnv, questionInfo.originAnswers, questionInfo.rightAnswers, 16);

                    firstEnv.putValue(400, "0.64f");
                    firstEnv.build();

                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (questionInfo.isFlagged) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    fillBlanks(rightAnswerView, rightEnv, questionInfo.rightAnswers, questionInfo.rightAnswers, 16);

                    rightEnv.putValue(400, "0.64f");
                    rightEnv.build();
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
}
