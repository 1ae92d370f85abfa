/*
 * Renders an English fill-in-the-blanks question as a stem followed by numbered sub-questions,
 * each drawn in its own QuestionTextView, and tracks which blank is focused across all of them.
 * showQuestion builds the views and gives every edit block one running tab id, collecting the
 * blocks in editables. Clicks and focusNextBlank then move focus through that list and report the
 * focused blank's position and sub-question to the IndexChangeListener. onKeyDown writes keyboard
 * input into the focused blank, and isRight and getAnswer read the blanks back per sub-question.
 * showQuestion must run before the navigation, input and answer methods, since they read the views
 * and lists it fills.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYEditBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnFillBlanksQuestionView extends LinearLayout implements IEnQuestionView {

    /**
     * Blank that last received focus through a click or focusNextBlank; null until then, in which
     * case focusNextBlank starts its search at the first blank.
     */
    private ICYEditable currentEditable;

    private ScrollView scrollContainer;
    protected QuestionTextView contentView;
    protected LinearLayout contentContainer;

    protected EnQuestionInfo questionInfo;
    /**
     * Answer entries per sub-question, rebuilt from scratch on each getAnswer call so repeated
     * calls do not pile up entries.
     */
    private JSONArray stepArray = new JSONArray();

    /**
     * Sub-question views in display order; index i matches questionInfo.subQuestions index i and
     * viewTops index i.
     */
    private List<QuestionTextView> subViews = new ArrayList<>();
    protected QuestionTextView currentView;
    /**
     * Index into subViews of the sub-question holding the focused blank; -1 until focus first
     * moves.
     */
    private int focusViewIndex = -1;
    /**
     * Screen y of each sub-question view, captured once after the first layout pass and used to
     * scroll to a blank.
     */
    private List<Integer> viewTops = new ArrayList<>();
    /**
     * Edit blocks of all sub-questions in tab-id order, so the block with tab id t sits at index t
     * - 1.
     */
    private List<ICYEditable> editables = new ArrayList<>();

    private IndexChangeListener indexChangeListener;

    private int lastTabId;//最后一个编辑块的TabId
    private Context context;

    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    public EnFillBlanksQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        this.context = context;
        this.paragraphStyle = paragraphStyle;
    }

    /**
     * Fills this layout from the fill-blanks resource; the three found views are used by every
     * later step, so this runs first in showQuestion.
     */
    private void inflateViews() {
        inflate(context, R.layout.layout_question_en_fill_blanks, this);
        scrollContainer = (ScrollView) findViewById(R.id.question_scroll_container);
        contentContainer = (LinearLayout) findViewById(R.id.question_container);
        contentView = (QuestionTextView) findViewById(R.id.question_content);
    }

    /**
     * Draws the stem into contentView, then one indexed row per sub-question. Example: with two
     * sub-questions having two and three blanks, the blanks get tab ids 1-2 and 3-5, lastTabId
     * ends at 5 and editables holds five entries. Only blocks that are CYEditBlock instances get a
     * tab id and go into editables.
     */
    public View showQuestion(EnQuestionInfo questionInfo) {
        inflateViews();
        this.questionInfo = questionInfo;
        renderContent(contentView, questionInfo);

        if (this.questionInfo.subQuestions != null && this.questionInfo.subQuestions.size() > 0) {
            // subQuestion begin with tabId 1;
            int tabId = 1;
            for (int i = 0; i < this.questionInfo.subQuestions.size(); i++) {
                View view = inflate(context, R.layout.layout_question_sub_with_index, null);
                TextView indexView = (TextView) view.findViewById(R.id.sub_question_index);
                indexView.setText("(" + (i + 1) + ")");
                QuestionTextView contentView = (QuestionTextView) view.findViewById(R.id.question_content);
                renderContent(contentView, this.questionInfo.subQuestions.get(i));
                if (contentView.getEditableList() != null && contentView.getEditableList().size() > 0) {
                    for (ICYEditable editable : contentView.getEditableList()) {
                        if (editable != null && editable instanceof CYEditBlock) {
                            ((CYEditBlock) editable).setTabId(tabId);
                            lastTabId = tabId;
                            editables.add(editable);
                            tabId++;
                        }
                    }
                }
                subViews.add(contentView);
                contentContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // The first sub-question's first blank gets focus. The listener is told with blank
            // position -1 and sub-question 0, so it must be set before this call to receive that
            // first report.
            currentView = subViews.get(0);
            // 第一个编辑块自动设置焦点
            List<ICYEditable> editableList = currentView.getEditableList();
            if (editableList.size() > 0) {
                //缺陷：如果第一个编辑块不可编辑，设置焦点无效。
                if (editableList.get(0).isEditable()) {
                    editableList.get(0).setFocus(true);
                }
            }
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(-1, 0, hasAtMostOneBlankLeft());
            }
        }

        // Screen positions are only valid after layout, so they are read on a later pass of the
        // message queue.
        post (new Runnable() {
            @Override
            public void run() {
                recordViewTops();
            }
        });

        return this;
    }

    /**
     * Installs a click handler that moves focus into this view, then builds the page from the
     * question markup at screen width, with custom blocks for blanks and paragraph starts.
     */
    private void renderContent(final QuestionTextView textView, QuestionInfo questionInfo) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        textView.setFocusEventListener(new CYFocusEventListener() {
            @Override
            public void onClick(int index) {
                // currentView has to change before updateFocusState, which clears focus in every
                // other sub-question.
                currentView = textView;
                updateFocusState();
                textView.setFocus(index);
                currentEditable = textView.findEditableByTabId(index);
                focusViewIndex = findViewIndex(currentEditable);
                if (indexChangeListener != null) {
                    // The listener gets the blank's zero-based position within its own
                    // sub-question, not its global tab id.
                    indexChangeListener.onIndexChanged(getFocusEditablRealTabId() - 1, focusViewIndex, hasAtMostOneBlankLeft());
                }
            }

            @Override
            public void onFocusChange(boolean b, int i) {

            }
        });
        textView.getPageBuilder(questionInfo.question)
                .setBlockMaker(new CoreTextBlockBuilder() {
                    @Override
                    protected <T extends CYBlock> T newBlock(TextEnv env, String name, String attrs) {
                        if ("blank".equals(name)) {
                            return (T) new BlankBlock(env, attrs) {
                                @Override
                                public void setX(int x) {
                                    int newX = x;
                                    // A blank that takes a whole line and would start at x 0 is
                                    // centered in the line width instead. Example: width 1080 and
                                    // blank width 200 give x 440.
                                    if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                        newX = (getTextEnv().getSpacing() - getWidth()) / 2;
                                    }
                                    super.setX(newX);
                                }
                            };
                        } else if ("para_begin".equals(name)) {
                            return (T) newEditParagraphBlock(paragraphStyle, env, attrs);
                        } else {
                            return super.newBlock(env, name, attrs);
                        }
                    }
                })
                .setSpacing(width).build();
    }

    /**
     * Runs at most once; later calls return early because the list is already filled.
     */
    private void recordViewTops() {
        if (!viewTops.isEmpty()) {
            return;
        }
        int[] outLocation = new int[2];
        for (QuestionTextView textView : subViews) {
            textView.getLocationOnScreen(outLocation);
            viewTops.add(outLocation[1]);
        }
    }

    /**
     * Gives focus to the first blank of currentView and removes it from the first blank of every
     * other focusable sub-question, so only one view shows focus.
     */
    private void updateFocusState() {
        for (QuestionTextView textView : subViews) {
            ICYEditable editable = textView.getEditableList().get(0);
            if (textView == currentView) {
                editable.setFocus(true);
            } else {
                if (editable != null && editable.isFocusable()) {
                    editable.setFocus(false);
                }
            }
        }
    }

    @Override
    public boolean next() {
        if (questionInfo == null) {
            return true;
        }
        return focusNextBlank();
    }

    /**
     * Moves focus to the next empty blank after the current one, wrapping around, and scrolls to
     * it. Returns false when no blank is empty, and next passes that result on.
     */
    public boolean focusNextBlank() {
        ICYEditable new_editable = findEmptyEditable(currentEditable == null ? 0 : currentEditable.getTabId());
        focusViewIndex = findViewIndex(new_editable);
        if (new_editable != null && TextUtils.isEmpty(new_editable.getText())) {
            currentView = subViews.get(focusViewIndex);
            updateFocusState();
            currentView.setFocus(new_editable.getTabId());
            if (new_editable instanceof BlankBlock) {
                Rect rect = new_editable.getBlockRect();
                int[] containerLocation = new int[2];
                contentContainer.getLocationOnScreen(containerLocation);
                // Adding scrollY turns the container's on-screen top into its top with no scroll.
                // The target y is then the sub-question's offset within the container plus the
                // blank's top inside that sub-question.
                int containerTop = containerLocation[1] + scrollContainer.getScrollY();
                scrollContainer.smoothScrollTo(rect.right, viewTops.get(focusViewIndex) - containerTop + rect.top);
            }
            // Finding the current blank again means it is the only one still empty, so a short
            // reminder toast is shown.
            if (currentEditable == new_editable) {
                ToastUtils.showShortToast(context, "还有空没答哦~");
            }
            currentEditable = new_editable;
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(getFocusEditablRealTabId() - 1, focusViewIndex, hasAtMostOneBlankLeft());
            }
            return true;

        }
        return false;
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void onKeyDown(String keyCode, boolean replace) {
        EditableValue editableValue = currentView.getPageBlock().getTextEnv().getEditableValue(CYPageView.FOCUS_TAB_ID);
        String currentAnswer = "";
        if (editableValue != null) {
            currentAnswer = editableValue.getText();
        }
        if (!TextUtils.equals(keyCode, "delete")) {
            String value = keyCode;
            if (!replace) {
                value = currentAnswer + keyCode;
            }
            currentView.setEditableText(CYPageView.FOCUS_TAB_ID, value);
        } else {
            if (!TextUtils.isEmpty(currentAnswer)) {
                currentView.setEditableText(CYPageView.FOCUS_TAB_ID,
                        currentAnswer.substring(0, currentAnswer.length() - 1));
            }
        }
    }

    @Override
    public boolean isRight() {
        for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
            QuestionInfo questionInfo = this.questionInfo.subQuestions.get(i);
            QuestionTextView textView = subViews.get(i);
            if (!matchesAnswer(questionInfo, textView)) {
                return false;
            }
        }
        return true;
    }

    // 各空的第i个备选答案依次拼接，组成一种可接受的完整答案
    private boolean matchesAnswer(QuestionInfo questionInfo, QuestionTextView view) {
        // Each AnswerInfo holds one blank's alternatives separated by "|". Alternatives at the
        // same position are joined across blanks, with a space for a blank that has fewer.
        // Example: "a|b" and "c" give "a|c|" and "b| |", so the answers a,c and b,(space) are
        // accepted but b,c is not. The user's texts are joined the same way and must equal one
        // entry exactly.
        List<AnswerInfo> answerInfoList = questionInfo.rightAnswers;
        Set<String> standardAnswers = new HashSet<String>();
        if (answerInfoList != null && !answerInfoList.isEmpty()) {
            String[] answerRegions = answerInfoList.get(0).answerKey.split("\\|");
            for (int i = 0; i < answerRegions.length; i++) {
                String answerKey = "";
                for (int j = 0; j < answerInfoList.size(); j++) {
                    String[] answers = answerInfoList.get(j).answerKey.split("\\|");
                    if (i < answers.length) {
                        answerKey += answers[i] + "|";
                    } else {
                        answerKey += " |";
                    }
                }
                standardAnswers.add(answerKey);
            }
        }

        String myAnswer = "";
        List<ICYEditable> editableList = view.getEditableList();
        for (int i = 0; i < editableList.size(); i++) {
            myAnswer += editableList.get(i).getText() + "|";
        }
        return standardAnswers.contains(myAnswer);
    }

    @Override
    public String getAnswer() {
        buildStepAnswers();

        JSONObject answerJSON = new JSONObject();
        try {
            answerJSON.put("stepQuestionList", stepArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerJSON.toString();
    }

    @Override
    public void setAnswer(String answer) {

    }

    private void resetStepArray() {
        stepArray = null;
        stepArray = new JSONArray();
    }

    /**
     * Each entry carries the sub-question id under both key spellings and its blanks as a JSON
     * array encoded into a string, with blank_id numbered from 1 by position. spendTime and type
     * are fixed at 0. A JSONException drops only that sub-question's entry.
     */
    private void buildStepAnswers() {
        if (questionInfo == null || questionInfo.subQuestions == null) {
            return;
        }
        resetStepArray();
        for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
            QuestionInfo questionInfo = this.questionInfo.subQuestions.get(i);
            JSONArray answerArray = new JSONArray();
            try {
                List<ICYEditable> editableList = subViews.get(i).getEditableList();

                for (int j = 0; j < editableList.size(); j++) {
                    ICYEditable textInfo = editableList.get(j);
                    JSONObject textObj = new JSONObject();
                    textObj.put("blank_id", j + 1);
                    textObj.put("content", textInfo.getText());
                    answerArray.put(textObj);
                }
                JSONObject stepAnswer = new JSONObject();
                stepAnswer.put("questionId", questionInfo.questionId);
                stepAnswer.put("questionID", questionInfo.questionId);

                stepAnswer.put("answer", answerArray.toString());
                stepAnswer.put("isAdapt", questionInfo.isAdapt ? 1 : 0);
                stepAnswer.put("redoAnswerID", questionInfo.redoAnswerId == null ? "": questionInfo.redoAnswerId);
                stepAnswer.put("spendTime", 0);
                stepAnswer.put("type", 0);
                stepArray.put(stepAnswer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getItemJson(int index) {
        return null;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    public void setQuestionStatusChangeListener(QuestionStatusChangeListener questionStatusChangeListener) {

    }

    @Override
    public void setSubIndexChangeListener(SubIndexChangeListener subIndexChangeListener) {

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public void addKeyBoard(View keyBoardView) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public View getView(Object o) {
        return showQuestion((EnQuestionInfo) o);
    }

    @Override
    public void release() {

    }

    /**
     * Counts empty blanks across all sub-questions, not just the current one.
     */
    private int getLastBlankCount() {
        int emptyCount = 0;
        for (int i = 0; i < editables.size(); i++) {
            ICYEditable editable = editables.get(i);
            if (editable != null && TextUtils.isEmpty(editable.getText())) {
                emptyCount++;
            }
        }
        return emptyCount;
    }

    /**
     * Searches editables from index tabId, which is the blank after the one with that tab id,
     * wrapping with modulo. Example: four blanks and tab id 2 check tab ids 3, 4, 1, 2. If none is
     * empty the current blank is returned.
     */
    private ICYEditable findEmptyEditable(int tabId) {
        for (int i = 0; i < editables.size(); i++) {
            int index = (tabId + i) % editables.size();
            ICYEditable editable = editables.get(index);
            if (TextUtils.isEmpty(editable.getText())) {
                return editable;
            }
        }
        return currentEditable;
    }

    /**
     * Returns currentEditable's 1-based position inside the sub-question at focusViewIndex, or 1
     * when it is not found there.
     */
    private int getFocusEditablRealTabId() {
        List<ICYEditable> editableList = subViews.get(focusViewIndex).getEditableList();
        for (int i = 0; i < editableList.size(); i++) {
            if (editableList.get(i).getTabId() == currentEditable.getTabId()) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Returns the index of the sub-question owning a blank with the same tab id, or 0 when none
     * does.
     */
    private int findViewIndex(ICYEditable editable) {
        for (int i = 0; i < subViews.size(); i++) {
            QuestionTextView view = subViews.get(i);
            List<ICYEditable> CYEditables = view.getEditableList();
            for (ICYEditable editable1 : CYEditables) {
                if (editable1.getTabId() == editable.getTabId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    public boolean hasAtMostOneBlankLeft() {//判断是否最多剩一空
        return getLastBlankCount() <= 1;
    }
}
