/*
 * Renders a read-only ordering question: the stem with its order tag removed, the choices, the
 * answer cells and, when the question is flagged, the right order and the analysis text.
 * fillQuestion goes through renderSortWithAnswers, which can also show an earlier attempt when
 * redoTimes is above zero. renderFromInfo may first replace originAnswers from extraName and then
 * goes through renderSort, which fills only answerGrid. Both paths build SortAnswerInfo cells
 * position by position against rightAnswers. They hand those cells to fresh
 * SortQuestionAnswerAdapter instances, so each call replaces whatever the grids showed before.
 * setIntercept can make the whole view swallow touches.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.SortAnswerInfo;
import com.cyvorio.rc.commons.player.adapter.HomeworkSortChoicesAdapter;
import com.cyvorio.rc.commons.player.adapter.SortQuestionAnswerAdapter;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排列顺序类型
 */
public class HWSortQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * Set by initView from either constructor and used to build every adapter created while
     * rendering.
     */
    private Context context;

    boolean isFillAnswer = true;

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    /**
     * 题目内容
     */
    private QuestionTextView questionContent;

    /**
     * 回答分析区域
     */
    private LinearLayout bottomAnswerLayout;
    /**
     * 题干选项
     */
    private AccuracGridView choicesGrid;
    /**
     * Only one of choicesGrid and choicesList is visible at a time; the first choice's image
     * string decides which one holds the adapter.
     */
    private AccuracListView choicesList;
    /**
     * 回答
     */
    private AccuracGridView answerGrid;
    /**
     * 上一次回答
     */
    private LinearLayout originAnswerLayout;
    /**
     * Shows originAnswers beside answerGrid only when renderSortWithAnswers sees redoTimes above
     * zero; renderSort always hides its layout.
     */
    private AccuracGridView originAnswerGrid;

    /**
     * 正确答案
     */
    private LinearLayout rightAnswerLayout;
    private AccuracGridView rightAnswerGrid;
    /**
     * 解析
     */
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;

    /**
     * Leaves context unset until initView stores it, so this path ends in the same state as the
     * two-argument constructor.
     */
    public HWSortQuestionView(Context context) {
        super(context);
        initView(context);
    }

    public HWSortQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Inflates hw_question_sort with this view as the parent, so findViewById on this view reaches
     * the children; every view field is assigned only here, so this must run before any render
     * call.
     */
    protected void initView(Context context) {
        this.context = context;
        // Touches reach the child views by default; a caller can pass true to setIntercept later
        // to block them.
        setIntercept(false);
        View.inflate(this.context, R.layout.hw_question_sort, this);
        questionContent = (QuestionTextView) findViewById(R.id.question_content);
        answerGrid = (AccuracGridView) findViewById(R.id.gv_answer);

        choicesGrid = (AccuracGridView) findViewById(R.id.gv_shoices);
        choicesList = (AccuracListView) findViewById(R.id.lv_shoices);
        bottomAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_answer);

        originAnswerLayout = (LinearLayout) findViewById(R.id.layout_origin_answer);
        originAnswerGrid = (AccuracGridView) findViewById(R.id.gv_origin_answer);

        rightAnswerLayout = (LinearLayout) findViewById(R.id.layout_right_answer);
        rightAnswerGrid = (AccuracGridView) findViewById(R.id.gv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);

        //大屏显示6列，否则3列
        if (Utils.isLargeScreen(getContext())) {
            // The three answer grids always share one column count, e.g. a 6-item order fits one
            // row on a large screen and takes two rows of 3 elsewhere.
            answerGrid.setNumColumns(6);
            originAnswerGrid.setNumColumns(6);
            rightAnswerGrid.setNumColumns(6);

        } else {
            answerGrid.setNumColumns(3);
            originAnswerGrid.setNumColumns(3);
            rightAnswerGrid.setNumColumns(3);
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    /**
     * Passes the QuestionInfo fields through unchanged; redoTimes and currentAnswers affect the
     * result only on this path, since only renderSortWithAnswers reads them.
     */
    @Override
    public void fillQuestion(View mParent, QuestionInfo questionInfo, String userName) {
        renderSortWithAnswers(mParent, questionInfo.question, userName, questionInfo.choices,
                questionInfo.redoTimes, questionInfo.isFlagged, questionInfo.rightAnswers,
                questionInfo.originAnswers, questionInfo.currentAnswers, questionInfo.answerExplain, questionInfo.questionType);
    }

    /**
     * A non-empty extraName overwrites originAnswers on the passed object itself, so the parsed
     * list stays on it after this call; a null or empty extraName keeps the existing list.
     */
    public void renderFromInfo(View mParent, QuestionInfo questionInfo, String userName) {
        if (!TextUtils.isEmpty(questionInfo.extraName)) {
            questionInfo.originAnswers = QuestionInfo.parseAnswers(questionInfo.extraName);
        }
        renderSort(mParent, questionInfo.question, userName, questionInfo.choices,
                questionInfo.redoTimes, questionInfo.isFlagged, questionInfo.rightAnswers,
                questionInfo.originAnswers, questionInfo.currentAnswers, questionInfo.answerExplain, questionInfo.questionType);
    }

    //上次回答和正确答案
    private void renderSort(View myself, String question, String userName,
                            List<ChoiceInfo> choices, int redo_times,
                            boolean isFlagged,
                            List<AnswerInfo> rightAnswers,
                            List<AnswerInfo> originAnswers,
                            List<AnswerInfo> currentAnswers,
                            String answerExplain,
                            int questionType) {
        // 去掉"排列顺序"标签
        if (question != null)
            question = question.replace("#{\"type\":\"order\"}#", "");

        // 题干
        questionContent.getPageBuilder(myself, userName, question).release();

        //选项
        HomeworkSortChoicesAdapter choicesAdapter = new HomeworkSortChoicesAdapter(context);
        choicesAdapter.setChoiceMode(questionType);
        choicesAdapter.setItems(choices);
        // choices must hold at least one entry, because only the first choice's image string is
        // inspected, and an empty list throws here before any answer view is touched.
        String image = choices.get(0).choiceImage;
        /**
         * 选项是图片时用 gridView，否则用 listView
         */
        if (image != null && image.contains("\"type\":\"img\"")) {
            choicesGrid.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(choicesGrid, View.VISIBLE);
            choicesList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(choicesList, View.GONE);
            choicesGrid.setAdapter(choicesAdapter);
        } else {
            choicesGrid.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(choicesGrid, View.GONE);
            choicesList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(choicesList, View.VISIBLE);
            choicesList.setAdapter(choicesAdapter);
        }
        //答案，正确答案
        int count = choices.size();

        List<SortAnswerInfo> originAnswerList = new ArrayList<>();
        List<SortAnswerInfo> rightAnswerList = new ArrayList<>();

        // One cell per choice, so rightAnswers must have at least choices.size() non-null entries,
        // as rightAnswers.get(i) is read on every pass.
        for (int i = 0; i < count; i++) {

            SortAnswerInfo originAnswerInfo = new SortAnswerInfo();
            // A stored answer keeps its answerId as the display index. E.g. right A,B,C and stored
            // A,C with isFlagged: cell 1 is A and selected, cell 2 is C and not selected, cell 3
            // is empty with index 3.
            if (originAnswers != null && originAnswers.size() > i && originAnswers.get(i) != null) {
                originAnswerInfo.content = originAnswers.get(i).answerText;
                originAnswerInfo.sortIndex = originAnswers.get(i).answerId;

                // Empty answer text is never marked selected, flagged or not.
                if(TextUtils.isEmpty(originAnswerInfo.content)){
                    originAnswerInfo.isSelected = false;
                }else{
                    if (isFlagged) {
                        if (TextUtils.equals(rightAnswers.get(i).answerText,originAnswerInfo.content)) {
                            originAnswerInfo.isSelected = true;
                        }else{
                            originAnswerInfo.isSelected = false;
                        }
                    }else {
                        // Without a flag, any non-empty answer counts as selected, whether right
                        // or wrong.
                        originAnswerInfo.isSelected = true;
                    }
                }
            } else {
                // A missing or null entry becomes a placeholder that shows its position counted
                // from 1.
                originAnswerInfo.sortIndex = i+1;
                originAnswerInfo.isSelected = false;
            }
            originAnswerList.add(originAnswerInfo);

            SortAnswerInfo rightAnswerInfo = new SortAnswerInfo();
            // Each right-order cell is selected, so the whole right sequence is highlighted.
            rightAnswerInfo.content = rightAnswers.get(i).answerText;
            rightAnswerInfo.isSelected = true;
            rightAnswerList.add(rightAnswerInfo);
        }
        //上次回答
        SortQuestionAnswerAdapter originAnswerAdapter = new SortQuestionAnswerAdapter(context);
        originAnswerAdapter.setItems(originAnswerList);

        originAnswerLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(originAnswerLayout, View.GONE);
        // On this path the previous answers go into answerGrid, not originAnswerGrid, and the
        // origin-answer layout stays hidden.
        answerGrid.setAdapter(originAnswerAdapter);

        //正确答案
        rightAnswerLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rightAnswerLayout, View.GONE);

        //底部布局
        bottomAnswerLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomAnswerLayout, View.GONE);
        // rightAnswerLayout and bottomAnswerLayout were just hidden and only isFlagged shows them
        // again, so an unflagged question ends with only the stem, the choices and answerGrid
        // visible.
        if (isFlagged) {
            rightAnswerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rightAnswerLayout, View.VISIBLE);

            SortQuestionAnswerAdapter rightAnswerAdapter = new SortQuestionAnswerAdapter(context);
            rightAnswerAdapter.setItems(rightAnswerList);

            rightAnswerGrid.setAdapter(rightAnswerAdapter);

            // 解析
            setAnalysis(answerExplain);

        } else {
            rightAnswerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rightAnswerLayout, View.GONE);
        }

        //显示底部区域
        if (isFlagged) {
            bottomAnswerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomAnswerLayout, View.VISIBLE);
        } else {
            bottomAnswerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomAnswerLayout, View.GONE);
        }
    }

    /**
     * Unlike renderSort, the loop counts rightAnswers; a missing or null entry in a non-empty
     * answer list gives a placeholder cell.
     */
    private void renderSortWithAnswers(View myself, String question, String userName,
                                       List<ChoiceInfo> choices, int redo_times,
                                       boolean isFlagged,
                                       List<AnswerInfo> rightAnswers,
                                       List<AnswerInfo> originAnswers,
                                       List<AnswerInfo> currentAnswers,
                                       String answerExplain,
                                       int questionType) {
        // 去掉"排列顺序"标签
        if (question != null)
            question = question.replace("#{\"type\":\"order\"}#", "");

        // 题干
        questionContent.getPageBuilder(myself, userName, question).release();

        //选项
        HomeworkSortChoicesAdapter choicesAdapter = new HomeworkSortChoicesAdapter(context);
        choicesAdapter.setChoiceMode(questionType);
        choicesAdapter.setItems(choices);
        // As in renderSort, an empty choices list throws here.
        String image = choices.get(0).choiceImage;
        /**
         * 选项是图片时用 gridView，否则用 listView
         */
        if (image != null && image.contains("\"type\":\"img\"")) {
            choicesGrid.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(choicesGrid, View.VISIBLE);
            choicesList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(choicesList, View.GONE);
            choicesGrid.setAdapter(choicesAdapter);
        } else {
            choicesGrid.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(choicesGrid, View.GONE);
            choicesList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(choicesList, View.VISIBLE);
            choicesList.setAdapter(choicesAdapter);
        }
        //答案，正确答案
        int count = rightAnswers.size();

        // answerList is filled from originAnswers and originAnswerList from currentAnswers. The
        // loop runs rightAnswers.size() times, so rightAnswers must be non-null, and entries of an
        // answer list beyond that length are not shown.
        List<SortAnswerInfo> answerList = new ArrayList<>();
        List<SortAnswerInfo> originAnswerList = new ArrayList<>();
        List<SortAnswerInfo> rightAnswerList = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // A null or empty originAnswers adds no cells at all, not placeholders, so the grid
            // fed by answerList stays empty.
            if (originAnswers != null && !originAnswers.isEmpty()) {
                SortAnswerInfo answerInfo = new SortAnswerInfo();
                // Present entries get no sortIndex; isSelected marks a match with the right answer
                // at the same position, e.g. right A,B,C against A,C,B gives selected, not
                // selected, not selected.
                if (originAnswers.size() > i && originAnswers.get(i) != null) {
                    answerInfo.content = originAnswers.get(i).answerText;
                    boolean isYes = TextUtils.equals(originAnswers.get(i).answerText, rightAnswers.get(i).answerText);
                    answerInfo.isSelected = isYes;
                } else {
                    answerInfo.sortIndex = i+1;
                    answerInfo.isSelected = false;
                }
                answerList.add(answerInfo);
            }

            // Current answers are collected only when redoTimes is above zero, the same test that
            // later decides whether they are shown.
            if (currentAnswers != null && !currentAnswers.isEmpty() && redo_times > 0) {
                SortAnswerInfo originAnswerInfo = new SortAnswerInfo();
                if (currentAnswers.size() > i && currentAnswers.get(i) != null) {
                    originAnswerInfo.content = currentAnswers.get(i).answerText;
                    boolean isYes = TextUtils.equals(currentAnswers.get(i).answerText, rightAnswers.get(i).answerText);
                    originAnswerInfo.isSelected = isYes;
                } else {
                    originAnswerInfo.sortIndex = i+1;
                    originAnswerInfo.isSelected = false;
                }
                originAnswerList.add(originAnswerInfo);
            }
            SortAnswerInfo rightAnswerInfo = new SortAnswerInfo();
            rightAnswerInfo.content = rightAnswers.get(i).answerText;
            rightAnswerInfo.isSelected = true;
            rightAnswerList.add(rightAnswerInfo);
        }

        //本次回答
        SortQuestionAnswerAdapter answerAdapter = new SortQuestionAnswerAdapter(context);
        answerAdapter.setItems(answerList);
        // After a redo the new attempt takes answerGrid and the first attempt moves to
        // originAnswerGrid. E.g. with right A,B,C, first A,C,B and current A,B,C, answerGrid has
        // three selected cells and originAnswerGrid has one.
        if (redo_times > 0) {
            //上次回答
            originAnswerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(originAnswerLayout, View.VISIBLE);

            SortQuestionAnswerAdapter originAnswerAdapter = new SortQuestionAnswerAdapter(context);
            originAnswerAdapter.setItems(originAnswerList);

            answerGrid.setAdapter(originAnswerAdapter);
            originAnswerGrid.setAdapter(answerAdapter);

        } else {
            originAnswerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(originAnswerLayout, View.GONE);
            answerGrid.setAdapter(answerAdapter);
        }

        // Unlike renderSort, rightAnswerLayout is not hidden beforehand; each branch sets it
        // explicitly.
        if (isFlagged) {
            rightAnswerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rightAnswerLayout, View.VISIBLE);

            SortQuestionAnswerAdapter rightAnswerAdapter = new SortQuestionAnswerAdapter(context);
            rightAnswerAdapter.setItems(rightAnswerList);

            rightAnswerGrid.setAdapter(rightAnswerAdapter);

            // 解析
            setAnalysis(answerExplain);
        } else {
            rightAnswerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rightAnswerLayout, View.GONE);
        }

        //显示底部区域
        if (redo_times > 0 || isFlagged) {
            // The bottom area opens for either a redo or a flag, so a redo alone shows the earlier
            // attempt while the right-answer layout stays hidden.
            bottomAnswerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomAnswerLayout, View.VISIBLE);
        } else {
            bottomAnswerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomAnswerLayout, View.GONE);
        }
    }

    /**
     * Called by both render paths only when the question is flagged; null or empty text hides the
     * analysis block, otherwise the text is drawn at 14dp with auto-wrap off.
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

    /**
     * Read on every touch event that reaches this view; initView sets it to false.
     */
    private boolean intercept = false;

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While intercept is true every touch is taken here, so child views such as the choice
        // list get none and the gesture goes to this view's own onTouchEvent.
        if (intercept)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

}
