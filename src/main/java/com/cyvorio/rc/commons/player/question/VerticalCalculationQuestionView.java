/*
 * Renders a vertical-arithmetic question whose stem markup holds fillable blanks, fills the
 * current blank from keypad actions, moves focus between blanks, and grades or serializes what was
 * entered. createView must run first: it inflates the layout, builds the page with a block maker
 * that centres lone blanks, and focuses the first editable. Every later call (onKeyDown, next,
 * focusNextBlank, setAnswer) reads the editable list from questionTextView and updates the shared
 * currentEditable. Each focus change is reported to the IndexChangeListener as a zero-based index
 * plus a flag telling whether every other blank has text. Answers travel as JSON arrays of
 * blank_id/content pairs, where "#" becomes "point" and a struck blank gets a "stroke_" prefix.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.coretext.utils.EditableValue;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.widgets.CustomHScrollView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:题目-竖式运算题目View
 */
public class VerticalCalculationQuestionView implements IQuestionView {
    /**
     * Set by createView; isStrokeAnswer and isRight read its answer list, so both need createView
     * to have run first.
     */
    private VerticalCalculationQuestionInfo questionInfo;
    /**
     * Page view holding every blank; all methods after createView work through it, so it must be
     * built before they are called.
     */
    private QuestionTextView questionTextView;
    private IndexChangeListener indexChangeListener;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private CustomHScrollView horizontalScrollView;
    private ScrollView verticalScrollView;
    private Context context;
    /**
     * Page builder created in createView and handed out by getBuilder; null until createView runs.
     */
    private CYSinglePageView.Builder builder;
    /**
     * Last editable given focus, either here or by the focus listener; setAnswer re-reports its
     * index, and isLastBlankFocused compares it with the final editable.
     */
    private ICYEditable currentEditable;

    @Override
    public View getView(Object obj) {
        // The object must be a VerticalCalculationQuestionInfo, or the cast throws
        // ClassCastException.
        return createView((VerticalCalculationQuestionInfo) obj);
    }

    public static class VerticalCalculationQuestionInfo {
        /**
         * 题干
         */
        public String content;
        /**
         * 答案
         */
        public List<AnswerInfo> answerList;
    }

    /**
     * 答案
     */
    public static class AnswerInfo implements Serializable {
        /**
         * 占位符标号
         **/
        public int blankId;
        /**
         * 该空最大输入字符数
         **/
        public String maxLength;
        /**
         * 值(可有多个值，以|隔开)
         **/
        public String answerValue;
        /**
         * 标准答案文本
         **/
        public String answerText;

        /**
         * Apart from the same instance, two answers match only when both share a positive blankId
         * and an equal non-null answerValue; answerText and maxLength are ignored, and a blankId
         * of 0 or less never matches another instance.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            AnswerInfo that = (AnswerInfo) o;

            return blankId > 0 && blankId == that.blankId && answerValue != null && answerValue.equals(that.answerValue);

        }

    }

    /**
     * Only stores the context and paragraph style; no view exists until createView is called.
     */
    public VerticalCalculationQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        this.context = context;
        paragraphStyle = style;
    }

    /**
     * When a blank gains focus, remembers the editable with that tab id; the index tabId - 1 is
     * reported whether focus was gained or lost.
     */
    private CYFocusEventListener focusListener = new CYFocusEventListener() {
        @Override
        public void a(boolean hasFocus, int tabId) {
            if (hasFocus) {
                currentEditable = questionTextView.findEditableByTabId(tabId) ;
            }
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(tabId - 1, 0, isAllBlankExcept(tabId));
            }
        }

        // The single-argument callback is left empty.
        @Override
        public void a(int tabId) {
        }
    };

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    /**
     * Each call replaces the scroll views, the text view, the builder and possibly
     * currentEditable, so state from an earlier build is discarded.
     */
    public View createView(VerticalCalculationQuestionInfo questionInfo) {
        View view = View.inflate(context, R.layout.layout_question_vertical_calculation, null);

        horizontalScrollView = (CustomHScrollView) view.findViewById(R.id.h_scroll_view);
        verticalScrollView = (ScrollView) view.findViewById(R.id.v_scroll_view);
        questionTextView = (QuestionTextView) view.findViewById(R.id.qtv_question);
        questionTextView.setFocusEventListener(focusListener);
        this.questionInfo = questionInfo;
        // The screen width in pixels serves as the minimum height of the vertical scroller, the
        // minimum width of the text view and the builder spacing; a 1080-pixel-wide screen gives
        // at least a 1080 by 1080 area.
        int vWidth = context.getResources().getDisplayMetrics().widthPixels;
        verticalScrollView.setMinimumHeight(vWidth);
        questionTextView.setMinimumWidth(vWidth);

        builder = questionTextView.getPageBuilder(questionInfo.content);

        // "blank" tags become BlankBlocks, "para_begin" tags open a paragraph in the stored style,
        // and every other tag falls through to the default maker.
        builder.setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            protected <T extends CYBlock> T a(TextEnv textEnv, String name, String param) {
                if ("blank".equals(name)) {
                    return (T) new BlankBlock(textEnv, param) {
                        @Override
                        public void setX(int x) {
                            // A Style_MONOPOLY blank placed at x 0 is centred in the used width:
                            // with a used width of 600 and a block width of 100 it gets x 250; any
                            // other x passes through unchanged.
                            super.setX(getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0
                                    ? (getTextEnv().getUsedWidth() - getWidth()) / 2 : x);
                        }
                    };
                } else if ("para_begin".equals(name)) {
                    return (T) newEditParagraphBlock(paragraphStyle, textEnv, param);
                }
                return super.a(textEnv, name, param);
            }
        }).setSpacing(vWidth).build();

        /**默认给第一个空焦点*/
        List<ICYEditable> editableList = questionTextView.getEditableList();
        // With at least one editable, the first is focused, reported and recorded; with none,
        // nothing is focused and currentEditable keeps its previous value.
        if (editableList != null && editableList.size() > 0) {
            ICYEditable editable = editableList.get(0);
            questionTextView.setFocus(editable.getTabId());
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(editable.getTabId() - 1, 0,isAllBlankExcept(editable.getTabId()));
            }
            currentEditable = editable;
        }
        return view;
    }

    /**
     * Picks the next blank to fill by scanning in list order around the entry whose tab id equals
     * CYPageView.a. A blank is a candidate when its text is empty or isAnswerFilled holds. Example
     * with single-character blanks 1 to 3, all empty, and the matching entry at tab 1: tab 1 is
     * kept as nextEditable1, tab 2 becomes nextEditable, the loop breaks, and tab 2 gets focus.
     * Returns true only when a blank was focused.
     */
    @Override
    public boolean next() {
        List<ICYEditable> editableList = questionTextView.getEditableList();
        if (editableList != null) {
            boolean nextIndexFind = true;
            ICYEditable nextEditable = null;
            ICYEditable nextEditable2 = null;
            ICYEditable nextEditable3 = null;
            ICYEditable nextEditable1 = null;
            ICYEditable findNextEditable = null;
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editAble = editableList.get(i);
                // The matching entry splits the scan: candidates before it go to findNextEditable,
                // candidates after it go to nextEditable, and the entry itself is kept in
                // nextEditable1 if it is still a candidate.
                if (editAble.getTabId() == CYPageView.a) {
                    nextIndexFind = false;
                    if (TextUtils.isEmpty(editAble.getText()) || isAnswerFilled(editAble)) {
                        nextEditable1 = editAble;
                    }
                    continue;
                }
                // Once a candidate after the matching entry is found, the scan stops.
                if (!nextIndexFind && nextEditable != null) {
                    break;
                }
                // Before the matching entry only the first candidate is kept; after it, the search
                // continues until one is found.
                if (!nextIndexFind || findNextEditable == null) {
                    // whether any single-character blank is still open
                    boolean isAllOneBlank = false;
                    // True when any single-character BlankBlock is still a candidate; it is
                    // recomputed for each entry scanned.
                    for (int j = 0; j < editableList.size(); j++) {
                        if (editableList.get(j) != null && editableList.get(j) instanceof BlankBlock) {
                            BlankBlock blankBlock = (BlankBlock) editableList.get(j);
                            if (blankBlock.getTextLength() == 1 && (TextUtils.isEmpty(blankBlock.getText()) || isAnswerFilled(blankBlock))) {
                                isAllOneBlank = true;
                                break;
                            }
                        }
                    }

                    if (isAllOneBlank) {
                        if ((TextUtils.isEmpty(editAble.getText()) || isAnswerFilled(editAble)) && editAble instanceof BlankBlock) {
                            // While single-character blanks remain open, an empty multi-character
                            // blank with another blank still empty is parked: the first in
                            // nextEditable2, any later one overwriting nextEditable3.
                            if (((BlankBlock) editAble).getTextLength() > 1 && !isAnswerFilled(editAble) && !isAllBlankExcept(editAble.getTabId())) {
                                if (nextEditable2 == null) {
                                    nextEditable2 = editAble;
                                } else {
                                    nextEditable3 = editAble;
                                }

                                // Parked blanks are settled only at the last entry and only if
                                // nothing has been picked yet: nextEditable2 wins when it differs
                                // from the matching entry, otherwise nextEditable3 is taken.
                                if (i < editableList.size() - 1 || findNextEditable != null || nextEditable != null) {
                                    continue;
                                }
                                if (nextEditable1 != null && nextEditable2.getTabId() != nextEditable1.getTabId()) {
                                    findNextEditable = nextEditable2;
                                } else {
                                    nextEditable = nextEditable3;
                                }
                            } else if (TextUtils.isEmpty(editAble.getText()) || isAnswerFilled(editAble)) {
                                if (nextIndexFind) {
                                    findNextEditable = editAble;
                                } else {
                                    nextEditable = editAble;
                                }
                            }
                        }
                    } else if (TextUtils.isEmpty(editAble.getText()) || isAnswerFilled(editAble)) {
                        if (nextIndexFind) {
                            findNextEditable = editAble;
                        } else {
                            nextEditable = editAble;
                        }
                    }
                }
            }
            // isCompletedBlank is true when some editable other than the last has empty text.
            boolean isCompletedBlank = false;
            for (int i = 0; i < editableList.size() - 1; i++) {
                if (TextUtils.isEmpty(editableList.get(i).getText())) {
                    isCompletedBlank = true;
                    break;
                }
            }
            // When every editable but the last has text, the last one is chosen whatever the scan
            // found.
            if (!isCompletedBlank) {
                nextEditable = editableList.get(editableList.size() - 1);
            } else {
                // Fallback order: the candidate after the matching entry, then the first candidate
                // before it, then the matching entry itself.
                if (nextEditable == null) {
                    if (findNextEditable != null) {
                        nextEditable = findNextEditable;
                    } else {
                        nextEditable = nextEditable1;
                    }
                }
            }
            // The choice is focused only if it is still empty or isAnswerFilled; otherwise focus
            // is left alone and false is returned.
            if (nextEditable != null && (TextUtils.isEmpty(nextEditable.getText()) || isAnswerFilled(nextEditable))) {
                questionTextView.setFocus(nextEditable.getTabId());
                if (nextEditable instanceof BlankBlock) {
                    Rect pos = nextEditable.getBlockRect();
                    // If the view is scrolled below the block's bottom, it scrolls to the block's
                    // top; otherwise it scrolls to its bottom.
                    if (verticalScrollView.getScrollY() > pos.bottom) {
                        verticalScrollView.smoothScrollTo(pos.right, pos.top);
                    } else {
                        verticalScrollView.smoothScrollTo(pos.right, pos.bottom);
                    }
                    // If the view is scrolled right of the block's right edge, it scrolls back to
                    // the left edge; otherwise to the right edge.
                    if (horizontalScrollView.getScrollX() > pos.right) {
                        horizontalScrollView.smoothScrollTo(pos.left, pos.bottom);
                    } else {
                        horizontalScrollView.smoothScrollTo(pos.right, pos.bottom);
                    }
                }
                currentEditable = nextEditable;
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(nextEditable.getTabId() - 1, 0, isAllBlankExcept(nextEditable.getTabId()));
                }
                return true;
            }
        }
        return false;

    }

    /**
     * A blank still needs work when the answer key expects it struck but it is not yet struck;
     * next treats this like an empty blank.
     */
    private boolean isAnswerFilled(ICYEditable editAble) {
        return isStrokeAnswer(editAble) && !isStrokeBlank(editAble);
    }

    private boolean isStrokeBlank(ICYEditable editAble) {
        boolean isStroke = false;
        if (editAble instanceof BlankBlock) {
            BlankBlock blankBlock = (BlankBlock) editAble;
            isStroke = blankBlock.isStroke();
        }
        return isStroke;
    }

    /**
     * True when some answer with this tab id has a single value containing "stroke": "stroke_5"
     * gives true, while "stroke_5|7" splits into two values and gives false.
     */
    private boolean isStrokeAnswer(ICYEditable editAble) {
        boolean isStroke = false;
        List<AnswerInfo> answerInfoList = questionInfo.answerList;
        if (answerInfoList != null && answerInfoList.size() > 0) {
            for (int i = 0; i < answerInfoList.size(); i++) {
                if (editAble.getTabId() == answerInfoList.get(i).blankId) {
                    String[] correctAnswer = answerInfoList.get(i).answerValue.split("\\|");
                    if (correctAnswer.length == 1 && correctAnswer[0].contains("stroke")) {
                        isStroke = true;
                    }
                }
            }
        }
        return isStroke;
    }

    /**
     * Moves strictly to the editable after the one whose tab id equals CYPageView.a, filled or
     * not. With no match focusIndex stays -1, so the first editable is focused; when the match is
     * the last editable, nothing moves and false is returned.
     */
    public boolean focusNextBlank() {
        List<ICYEditable> editableList = questionTextView.getEditableList();
        if (editableList != null) {

            int focusIndex = -1;
            for (int comboTabId = 0; comboTabId < editableList.size(); ++comboTabId) {
                if (editableList.get(comboTabId).getTabId() == CYPageView.a) {
                    focusIndex = comboTabId;
                    break;
                }
            }

            if (focusIndex < editableList.size() - 1) {
                ICYEditable editable = editableList.get(focusIndex + 1);
                if (editable != null) {
                    questionTextView.setFocus(editable.getTabId());
                    if (editable instanceof BlankBlock) {
                        Rect pos = editable.getBlockRect();
                        if (verticalScrollView.getScrollY() > pos.bottom) {
                            verticalScrollView.smoothScrollTo(pos.right, pos.top);
                        } else {
                            verticalScrollView.smoothScrollTo(pos.right, pos.bottom);
                        }
                        if (horizontalScrollView.getScrollX() > pos.right) {
                            horizontalScrollView.smoothScrollTo(pos.left, pos.bottom);
                        } else {
                            horizontalScrollView.smoothScrollTo(pos.right, pos.bottom);
                        }
                    }
                    currentEditable = editable;
                    if (indexChangeListener != null) {
                        // currentEditable was updated just above, so isLastBlankFocused reflects
                        // the newly focused blank.
                        indexChangeListener.onIndexChanged(editable.getTabId() - 1, 0, isLastBlankFocused());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every editable must hold a normalized value equal to one of the "|"-separated values of an
     * answer with the same blankId. Example: struck blank 3 holding "#" becomes "stroke_point" and
     * matches an answer "stroke_point|5" with blankId 3. Any empty blank returns false at once.
     */
    @Override
    public boolean isRight() {
        List<AnswerInfo> answerInfoList = questionInfo.answerList;
        List<ICYEditable> editableList = questionTextView.getEditableList();

        boolean[] isRight = new boolean[editableList.size()];
        for (int i = 0; i < editableList.size(); i++) {
            isRight[i] = false;
            ICYEditable editAble = editableList.get(i);
            String value = editAble.getText();

            // The trim, the "#" to "point" mapping and the "stroke_" prefix mirror getAnswer, so
            // saved and graded values compare alike.
            value = (!TextUtils.isEmpty(value)) ? value.trim() : "";
            boolean isStroke = false;
            if (editAble instanceof BlankBlock) {
                BlankBlock blankBlock = (BlankBlock) editAble;
                isStroke = blankBlock.isStroke();
            }
            if (TextUtils.equals(value, "#")) {
                value = "point";
            }
            value = isStroke ? "stroke_" + value : value;
            // A struck empty blank has already become "stroke_", which is not empty, so it is
            // graded instead of rejected here.
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            int tabId = editAble.getTabId();
            for (int j = 0; j < answerInfoList.size() && !isRight[i]; j++) {
                String[] correctAnswer = answerInfoList.get(j).answerValue.split("\\|");
                for (int k = 0; k < correctAnswer.length && !isRight[i]; k++) {
                    if (tabId == answerInfoList.get(j).blankId && value.equals(correctAnswer[k])) {
                        isRight[i] = true;
                    }
                }
            }
        }
        // With no editables the array is empty and the result is true.
        for (int i = 0; i < isRight.length; i++) {
            if (!isRight[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getAnswer() {
        // Builds entries such as {"blank_id":2,"content":"stroke_point"}, one per blank whose
        // normalized value is non-empty; a JSONException is logged and whatever was collected is
        // returned.
        JSONArray answerArrary = new JSONArray();

        try {
            List<ICYEditable> editableList = questionTextView.getEditableList();
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editAble = editableList.get(i);
                String value = editAble.getText();
                value = (!TextUtils.isEmpty(value)) ? value.trim() : "";
                boolean isStroke = false;
                if (editAble instanceof BlankBlock) {
                    BlankBlock blankBlock = (BlankBlock) editAble;
                    isStroke = blankBlock.isStroke();
                }
                if (TextUtils.equals(value, "#")) {
                    value = "point";
                }
                value = isStroke ? "stroke_" + value : value;
                if (!TextUtils.isEmpty(value)) {
                    JSONObject obj = new JSONObject();
                    obj.put("blank_id", editAble.getTabId());
                    obj.put("content", value);
                    answerArrary.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return answerArrary.toString();
    }

    @Override
    public void setAnswer(String answer) {
        // Reverses getAnswer: each entry's text is written to the blank with its blank_id,
        // restoring the strike and the "#" character.
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        try {
            JSONArray answerArray = new JSONArray(answer);
            for (int i = 0; i < answerArray.length(); i++) {
                JSONObject obj = (JSONObject) answerArray.opt(i);
                // An entry without blank_id yields 0.
                int blankId = obj.optInt("blank_id");
                BlankBlock blankBlock = null;
                List<ICYEditable> editables;
                if ((editables = questionTextView.getEditableList()) != null) {
                    for (int j = 0; j < editables.size(); ++j) {
                        ICYEditable editableBlock = editables.get(j);
                        if (editableBlock != null && editableBlock.getTabId() == blankId && editableBlock instanceof BlankBlock) {
                            blankBlock = (BlankBlock) editableBlock;
                            break;
                        }
                    }
                }
                String value = obj.getString("content");
                // Any content containing "stroke" strikes the blank, but only the "stroke_" prefix
                // is removed, so "stroke_7" writes "7".
                if (value.contains("stroke")) {
                    value = value.replace("stroke_", "");
                    if (blankBlock != null) {
                        blankBlock.setStroke(true);
                    }
                }
                // "point" maps back to the "#" character the keypad enters.
                value = TextUtils.equals("point", value) ? "#" : value;
                this.questionTextView.setEditableText(blankId, value);
            }
            // Re-reports the current blank so the all-filled flag reflects the restored text.
            if (indexChangeListener != null && currentEditable != null) {
                int currentTabId = currentEditable.getTabId();
                indexChangeListener.onIndexChanged(currentTabId - 1, 0, isAllBlankExcept(currentTabId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyDown(String action, boolean replace) {
        // Finds the BlankBlock whose tab id equals CYPageView.a; its text is read through the
        // page's editable value for the same id.
        List<ICYEditable> editables = questionTextView.getEditableList();
        BlankBlock blankBlock = null;
        if (editables != null) {
            for (int i = 0; i < editables.size(); i++) {
                ICYEditable editableBlock = editables.get(i);
                if (editableBlock != null && editableBlock.getTabId() == CYPageView.a && editableBlock instanceof BlankBlock) {
                    blankBlock = (BlankBlock) editableBlock;
                    break;
                }
            }
        }
        // In a single-character blank each key replaces the content, so keys "3" then "4" leave
        // "4".
        if (blankBlock != null && blankBlock.getTextLength() == 1) {
            replace = true;
        }
        EditableValue editableValue = questionTextView.getPageBlock().getTextEnv().getEditableValue(CYPageView.a);
        String answer = "";
        if (editableValue != null) {
            answer = editableValue.getText();
        }

        if (TextUtils.equals(action, "delete")) {
            if (!TextUtils.isEmpty(answer) && blankBlock != null && blankBlock.isEditable()) {
                // "delete" removes one trailing character, only from a non-empty editable
                // BlankBlock.
                answer = answer.substring(0, answer.length() - 1);
                questionTextView.setEditableText(CYPageView.a, answer);
            }
        } else if (TextUtils.equals(action, "stroke")) {
            // "stroke" toggles the strike on the blank; blanks sized "express" cannot be struck.
            if (blankBlock == null || TextUtils.equals(blankBlock.getSize(), "express")) {
                return;
            }
            if (blankBlock.isStroke()) {
                blankBlock.setStroke(false);
            } else {
                blankBlock.setStroke(true);
            }
        } else {
            if (blankBlock != null && !blankBlock.isEditable()) {
                return;
            }
            // Blanks sized "express" ignore the "." key.
            if (blankBlock != null && TextUtils.equals(blankBlock.getSize(), "express") && TextUtils.equals(action, ".")) {
                return;
            }
            // Existing "12" plus key "5" gives "125", or just "5" when replace is set.
            answer = answer + action;
            answer = replace ? action : answer;
            questionTextView.setEditableText(CYPageView.a, answer);
        }
        // A struck blank, or a filled single-character blank, advances focus through next(); this
        // also runs after "delete" and "stroke".
        if (blankBlock != null && (blankBlock.isStroke() || (!TextUtils.isEmpty(blankBlock.getText()) && blankBlock.getTextLength() == 1))) {
            next();
        }
    }

    /**
     * Left empty, so the keyboard view passed in is not kept.
     */
    @Override
    public void addKeyBoard(View keyboardView) {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    /**
     * The listener is not stored, so this class makes no next-click callbacks.
     */
    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    /**
     * True when every editable except the one with the given tab id has non-empty text, and also
     * when the list is null; strike state is not considered.
     */
    private boolean isAllBlankExcept(int id) {
        List<ICYEditable> editableList = this.questionTextView.getEditableList();
        if (editableList != null) {
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable keyEditAble = (ICYEditable) editableList.get(i);
                if (TextUtils.isEmpty(keyEditAble.getText()) && keyEditAble.getTabId() != id) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when currentEditable shares the last editable's tab id; false before any blank has
     * been focused.
     */
    public boolean isLastBlankFocused() {
        boolean filed = false;
        List<ICYEditable> editableList = questionTextView.getEditableList();
        if (editableList != null && currentEditable != null) {
            filed = editableList.get(editableList.size() - 1).getTabId()
                    == currentEditable.getTabId();

        }
        return filed;
    }

    /**
     * True when every blank has text; tab id -1 matches no blank, so none is excepted.
     */
    public boolean isAllBlanksFilled() {
        return isAllBlankExcept(-1);
    }

    /**
     * Returns 0 when the page has no editable list.
     */
    public int getEditableCount() {
        List<ICYEditable> editableList = questionTextView.getEditableList();
        if (editableList != null) {
            return editableList.size();
        }
        return 0;
    }

    /**
     * Reports the strike state of the BlankBlock whose tab id equals CYPageView.a, or false when
     * no such BlankBlock exists.
     */
    public boolean isCurrentStroke() {
        List<ICYEditable> editables = questionTextView.getEditableList();
        BlankBlock blankBlock = null;
        if (editables != null) {
            for (int i = 0; i < editables.size(); i++) {
                ICYEditable editableBlock = editables.get(i);
                if (editableBlock != null && editableBlock.getTabId() == CYPageView.a && editableBlock instanceof BlankBlock) {
                    blankBlock = (BlankBlock) editableBlock;
                    break;
                }
            }
        }
        if (blankBlock != null) {
            return blankBlock.isStroke();
        }
        return false;
    }

    @Override
    public void release() {

    }

    /**
     * Always reports a score of zero, whatever has been entered.
     */
    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }
}
