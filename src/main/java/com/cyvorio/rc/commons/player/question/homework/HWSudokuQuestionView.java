/*
 * Renders a read-only fill-in-the-blank grid question whose blanks are editable blocks inside
 * QuestionTextView. fillQuestion draws the stem and writes the shown attempt into the blanks by
 * answerId. It colors each blank by comparing it with rightAnswers at the same list position, then
 * locks every blank. A flag adds a second copy of the stem filled with the right answers, plus the
 * analysis; a redo adds a third copy filled with originAnswers, and the bottom layout appears when
 * either is shown. Everything runs inside one try block, so an exception stops the remaining steps
 * and leaves the view partly updated.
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.util.List;

/**
 * 填空题,九宫格
 */
public class HWSudokuQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * Read by fillQuestion: false leaves the main stem's blanks unfilled, while the right-answer
     * and first-answer copies are still drawn.
     */
    boolean isFillAnswer = true;

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;

    }

    /**
     * 题目内容
     */
    private QuestionTextView questionContent; //题目内容和待填写的填空

    /**
     * 底部布局
     */
    private LinearLayout bottomLayout;
    /**
     * 上次回答
     */
    private LinearLayout firstAnswerLayout;
    private QuestionTextView firstAnswerView;
    /**
     * 正确答案
     */
    private LinearLayout rightAnswerLayout;
    private QuestionTextView rightAnswerView;
    /**
     * 解析
     */
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;

    public HWSudokuQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public HWSudokuQuestionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Inflates hw_question_sudoku as a child and looks up every field; both constructors call it,
     * so fillQuestion can rely on the fields being set.
     */
    protected void initView() {
        View itemView = View.inflate(getContext(), R.layout.hw_question_sudoku, null);
        addView(itemView);

        questionContent = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);

        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    @Override
    public void fillQuestion(View mParent, QuestionInfo questionInfo, String userName) {
        try {

            questionContent.a(mParent, userName);
            // maxWith is the screen width in pixels less 100dp, e.g. 1080 - 300 = 780 at density
            // 3; each of the three stem copies passes it to setSpacing.
            int screenWith = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels;
            int maxWith = screenWith - UIUtils.dip2px(100.0F);

            TextEnv textEnv = questionContent.getPageBuilder(mParent, userName, questionInfo.question).
                    setTextSize(Const.DP_1 * 16);
            textEnv.setTextColor(0xFF5EBAFF);
            textEnv.setSpacing(maxWith).release();

            //作答结果
            if (isFillAnswer) {
                List<AnswerInfo> answerList = null;
                List<AnswerInfo> rightAnswerList = questionInfo.rightAnswers;
                // After a redo the main stem shows currentAnswers and the first attempt goes to
                // the lower copy; otherwise originAnswers are shown here and no lower copy is
                // drawn.
                if (questionInfo.redoTimes > 0) {
                    answerList = questionInfo.currentAnswers;
                } else {
                    answerList = questionInfo.originAnswers;
                }
                // A null answer list leaves the blanks empty and the rest of the layout is still
                // set.
                if (answerList != null && answerList.size() > 0) {
                    for (int i = 0; i < answerList.size(); i++) {
                        int answerId = answerList.get(i).answerId;
                        String answer = answerList.get(i).answerKey;
                        // An answer whose answerId matches no blank is skipped.
                        ICYEditable icyEditable = questionContent.findEditableByTabId(answerId);
                        if (icyEditable != null) {
                            questionContent.setEditableText(answerId, answer);
                            // Correctness is judged by index, not by answerId, so both lists must
                            // give the blanks in the same order. E.g. right 3,7 against answers
                            // 3,5 colors the first blank right and the second wrong; an answer
                            // past the end of rightAnswers counts as wrong.
                            if (rightAnswerList != null && i < rightAnswerList.size()
                                    && TextUtils.equals(rightAnswerList.get(i).answerKey, answer)) {
                                icyEditable.setTextColor(0xFF5D758B);//正确
                            } else {
                                icyEditable.setTextColor(0xFFE50026);//错误
                            }
                        }
                    }
                }
            }

            // Runs whether or not answers were filled in, so the blanks in the main stem never
            // take focus or typing.
            List<ICYEditable> editables = questionContent.getEditableList();
            if (editables != null) {
                for (int i = 0; i < editables.size(); i++) {
                    editables.get(i).setFocusable(false);
                }
            }

            //显示正确答案
            boolean rightIsShow = false;
            // rightIsShow and firstIsShow record which lower sections were drawn, so the bottom
            // layout can be shown or hidden at the end.
            if (questionInfo.isFlagged) {
                rightIsShow = true;
                rightAnswerLayout.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(rightAnswerLayout, VISIBLE);
                // Renders the same question text again in rightAnswerView under the name "right-"
                // plus userName, then fills only its blanks.
                TextEnv rightEnv = rightAnswerView.getPageBuilder(mParent, "right-" + userName, questionInfo.question).
                        setTextSize(Const.DP_1 * 16);
                rightEnv.setTextColor(0xFF5EBAFF);
                rightEnv.setSpacing(maxWith).release();
                if (questionInfo.rightAnswers != null && questionInfo.rightAnswers.size() > 0) {
                    for (int i = 0; i < questionInfo.rightAnswers.size(); i++) {
                        int answerId = questionInfo.rightAnswers.get(i).answerId;
                        String answer = questionInfo.rightAnswers.get(i).answerKey;
                        ICYEditable icyEditable = rightAnswerView.findEditableByTabId(answerId);
                        if (icyEditable != null) {
                            rightAnswerView.setEditableText(answerId, answer);
                            // Every right answer gets the correct color, since there is nothing to
                            // compare it against.
                            icyEditable.setTextColor(0xFF5D758B);//正确
                        }
                    }
                }

                List<ICYEditable> rightEditables = rightAnswerView.getEditableList();
                // As above, a null list from getEditableList is skipped.
                for (int i = 0; rightEditables != null && i < rightEditables.size(); i++) {
                    rightEditables.get(i).setFocusable(false);
                }

                //解析
                setAnalysis(questionInfo.answerExplain);
            } else {
                rightAnswerLayout.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(rightAnswerLayout, GONE);
            }


            // 填空题的第一次回答
            boolean firstIsShow = false;
            // Shown only after a redo, because without one originAnswers already fill the main
            // stem.
            if (questionInfo.redoTimes > 0) {
                firstIsShow = true;
                firstAnswerLayout.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(firstAnswerLayout, VISIBLE);

                TextEnv firstEnv = firstAnswerView.getPageBuilder(mParent, "first-" + userName, questionInfo.question).
                        setTextSize(Const.DP_1 * 16);
                firstEnv.setTextColor(0xFF5EBAFF);
                firstEnv.setSpacing(maxWith).release();

                // Uses the same positional comparison against rightAnswers as the main stem.
                if (questionInfo.originAnswers != null && questionInfo.originAnswers.size() > 0) {
                    for (int i = 0; i < questionInfo.originAnswers.size(); i++) {
                        int answerId = questionInfo.originAnswers.get(i).answerId;
                        String answer = questionInfo.originAnswers.get(i).answerKey;
                        ICYEditable icyEditable = firstAnswerView.findEditableByTabId(answerId);
                        if (icyEditable != null) {
                            firstAnswerView.setEditableText(answerId, answer);
                            if (questionInfo.rightAnswers != null && i < questionInfo.rightAnswers.size()
                                    && TextUtils.equals(questionInfo.rightAnswers.get(i).answerKey, answer)) {
                                icyEditable.setTextColor(0xFF5D758B);//正确
                            } else {
                                icyEditable.setTextColor(0xFFE50026);//错误
                            }
                        }
                    }
                }
                List<ICYEditable> firstEditables = firstAnswerView.getEditableList();
                for (int i = 0; firstEditables != null && i < firstEditables.size(); i++) {
                    firstEditables.get(i).setFocusable(false);
                }


            } else {
                firstAnswerLayout.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(firstAnswerLayout, GONE);
            }

            // Without a flag or a redo the bottom area is hidden.
            if (firstIsShow || rightIsShow) {
                bottomLayout.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(bottomLayout, VISIBLE);
            } else {
                bottomLayout.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(bottomLayout, GONE);
            }

        } catch (Exception e) {
            // Any exception, e.g. from a null questionInfo, is only logged: steps before it stay
            // applied and steps after it are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Works as in the sort view: null or empty text hides the analysis block, otherwise the text
     * is drawn at 14dp with auto-wrap off.
     */
    private void setAnalysis(String analysis) {

        if (TextUtils.isEmpty(analysis)) {
            analysisLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(analysisLayout, View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(analysisLayout, View.VISIBLE);
            analysisView.getPageBuilder(analysis).setAutoWrap(false).setTextSize(Const.DP_1 * 14)
                    .setTextColor(0xFF6D7887).release();
        }
    }


}
