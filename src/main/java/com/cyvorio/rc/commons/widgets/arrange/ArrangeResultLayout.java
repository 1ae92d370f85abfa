/*
 * Renders read-only answer rows for an arrange question. Each show method clears existing children
 * and parses the content JSON for row labels and order. It matches parsed answers to rows by
 * dropId equal to contentId, turns choice keys into display text through the ChoiceInfo list, and
 * adds one SelectionLayout per row. showComparison marks a student result type 1 when it appears
 * among the reference results and type 2 otherwise. showAnswers and showAnswerRows list the
 * reference results as type 1. setSelectionAns shows every choice as type 6 in one unlabeled row.
 */
package com.cyvorio.rc.commons.widgets.arrange;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.widgets.SelectionLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:对联排结果布局</p>
 */
public class ArrangeResultLayout extends LinearLayout {

    /**
     * Used to create child views and to read display metrics.
     */
    private Context context;

    public ArrangeResultLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ArrangeResultLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * contentJson defines the rows, and answerRes maps keys to text. studStr holds the student's
     * answers and resStr the reference answers. isOpen is inverted into the last SelectionLayout
     * argument. A row with no student entry is still added, with an empty answer list.
     */
    public void showComparison(String contentJson, List<ArrangeQuestionView.ChoiceInfo> answerRes, String studStr, String resStr, boolean isOpen) {
        removeAllViews();
        List<ArrangUtil.ContentInfo> contentInfos = ArrangUtil.parseContentList(contentJson);
        List<ArrangUtil.AnswerInfo> studList = ArrangUtil.parseAnswerList(studStr);
        List<ArrangUtil.AnswerInfo> resList = ArrangUtil.parseAnswerList(resStr);

        for (int i = 0; i < contentInfos.size(); i++) {
            List<SelectionLayout.AnswerInfo> answerList = new ArrayList<>();
            int dropId = contentInfos.get(i).contentId;
            ArrangUtil.AnswerInfo studAnswer = null;
            ArrangUtil.AnswerInfo resAnswer = null;
            // If several entries share a dropId, the last one wins.
            for (ArrangUtil.AnswerInfo answerInfo : studList) {
                if (answerInfo.dropId == dropId) {
                    studAnswer = answerInfo;
                }
            }

            for (ArrangUtil.AnswerInfo answerInfo : resList) {
                if (answerInfo.dropId == dropId) {
                    resAnswer = answerInfo;
                }
            }

            if (studAnswer != null) {
                // Each student result is checked separately. For student "A|B" against reference
                // "B|C", A gets type 2 and B gets type 1.
                for (String result : studAnswer.results) {
                    boolean isRight = false;
                    for (String reference : resAnswer.results) {
                        // The result must equal a reference exactly.
                        if (reference.equals(result)) {
                            isRight = true;
                        }
                    }
                    SelectionLayout.AnswerInfo answerInfo = new SelectionLayout.AnswerInfo();
                    if (isRight) {
                        answerInfo.type = 1;
                    } else {
                        answerInfo.type = 2;
                    }
                    // A key missing from answerRes gives "" text, and addResultRow skips such
                    // texts when measuring height.
                    answerInfo.text = findChoiceText(answerRes, result);
                    answerList.add(answerInfo);
                }
            }
            addResultRow(contentInfos.get(i).content, answerList, isOpen);
        }
    }

    /**
     * Linear search that returns the text of the first choice whose key equals key, or "" when
     * there is no match.
     */
    private String findChoiceText(List<ArrangeQuestionView.ChoiceInfo> answers, String key) {
        for (ArrangeQuestionView.ChoiceInfo choiceInfo : answers) {
            if (key.equals(choiceInfo.key)) {
                return choiceInfo.text;
            }
        }

        return "";
    }

    /**
     * Builds one row with an empty label and all choices in the order given, each marked type 6.
     */
    public void setSelectionAns(List<ArrangeQuestionView.ChoiceInfo> selectionAns) {
        removeAllViews();
        List<SelectionLayout.AnswerInfo> ansList = new ArrayList<>();
        for (ArrangeQuestionView.ChoiceInfo choiceInfo : selectionAns) {
            SelectionLayout.AnswerInfo answerInfo = new SelectionLayout.AnswerInfo();
            answerInfo.type = 6;
            answerInfo.text = choiceInfo.text;
            ansList.add(answerInfo);
        }
        addAnswerRow("", ansList);
    }

    /**
     * Rows follow content order, and each row lists its reference results converted to choice
     * text.
     */
    public void showAnswers(String content, List<ArrangeQuestionView.ChoiceInfo> selections, String result) {
        removeAllViews();
        List<ArrangUtil.ContentInfo> contentInfos = ArrangUtil.parseContentList(content);
        List<ArrangUtil.AnswerInfo> resList = ArrangUtil.parseAnswerList(result);

        for (int i = 0; i < contentInfos.size(); i++) {
            List<SelectionLayout.AnswerInfo> answerList = new ArrayList<>();
            int dropId = contentInfos.get(i).contentId;
            ArrangUtil.AnswerInfo resAnswer = null;
            for (ArrangUtil.AnswerInfo answerInfo : resList) {
                if (answerInfo.dropId == dropId) {
                    resAnswer = answerInfo;
                }
            }

            for (String reference : resAnswer.results) {
                SelectionLayout.AnswerInfo answerInfo = new SelectionLayout.AnswerInfo();
                answerInfo.type = 1;
                answerInfo.text = findChoiceText(selections, reference);
                answerList.add(answerInfo);
            }
            addAnswerRow(contentInfos.get(i).content, answerList);
        }
    }

    /**
     * itemWidth is a third of the screen width left after dip2px(125). If dip2px(125) returns 375
     * on a 1080-pixel-wide screen, itemWidth is (1080-375)/3 = 235.
     */
    private void addResultRow(String lineStr, List<SelectionLayout.AnswerInfo> answerInfos, boolean isOpen) {
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(125.0F)) / 3;
        int heightItem = 0;

        for (int i = 0; i < answerInfos.size(); i++) {
            // Empty texts are skipped. If every text is empty, heightItem stays 0.
            if (!TextUtils.isEmpty(answerInfos.get(i).text)) {
                QuestionTextView questionTextView = new QuestionTextView(context);
                // The QuestionTextView is created only to build a page block for measuring and is
                // never added to the layout.
                CYSinglePageView.Builder builder = questionTextView.getPageBuilder(answerInfos.get(i).text);
                // itemWidth is passed to the builder before build(), and the block height is read
                // afterwards. heightItem keeps the largest height across the row.
                builder.setSpacing(itemWidth).build();
                heightItem = Math.max(heightItem, builder.getPageBlock().getHeight());
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The tallest measured height is passed to the row along with the inverted isOpen flag.
        SelectionLayout answerLayout = new SelectionLayout(context, lineStr, heightItem, answerInfos, !isOpen);
        addView(answerLayout, layoutParams);
    }

    /**
     * Same measuring as addResultRow, except the last SelectionLayout argument is always false.
     */
    private void addAnswerRow(String lineStr, List<SelectionLayout.AnswerInfo> answerInfos) {
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(125.0F)) / 3;
        int heightItem = 0;
        for (int i = 0; i < answerInfos.size(); i++) {
            if (!TextUtils.isEmpty(answerInfos.get(i).text)) {
                QuestionTextView questionTextView = new QuestionTextView(context);
                CYSinglePageView.Builder builder = questionTextView.getPageBuilder(answerInfos.get(i).text);
                builder.setSpacing(itemWidth).build();
                heightItem = Math.max(heightItem, builder.getPageBlock().getHeight());
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        SelectionLayout answerLayout = new SelectionLayout(context, lineStr, heightItem, answerInfos, false);
        addView(answerLayout, layoutParams);
    }

    /**
     * Same body as showAnswers: rows in content order, each listing its reference results as type
     * 1.
     */
    public void showAnswerRows(String content, List<ArrangeQuestionView.ChoiceInfo> selections, String result) {
        removeAllViews();
        List<ArrangUtil.ContentInfo> contentInfos = ArrangUtil.parseContentList(content);
        List<ArrangUtil.AnswerInfo> resList = ArrangUtil.parseAnswerList(result);

        for (int i = 0; i < contentInfos.size(); i++) {
            List<SelectionLayout.AnswerInfo> answerList = new ArrayList<>();
            int dropId = contentInfos.get(i).contentId;
            ArrangUtil.AnswerInfo resAnswer = null;
            for (ArrangUtil.AnswerInfo answerInfo : resList) {
                if (answerInfo.dropId == dropId) {
                    resAnswer = answerInfo;
                }
            }

            for (String reference : resAnswer.results) {
                SelectionLayout.AnswerInfo answerInfo = new SelectionLayout.AnswerInfo();
                answerInfo.type = 1;
                answerInfo.text = findChoiceText(selections, reference);
                answerList.add(answerInfo);
            }
            addAnswerRow(contentInfos.get(i).content, answerList);
        }
    }
}
