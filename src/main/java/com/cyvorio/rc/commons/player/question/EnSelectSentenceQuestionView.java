/*
 * Shows a single English question whose blanks are filled by picking from a keyboard built by
 * KeyBoardFactory; the class only builds and returns the view. showQuestion inflates the layout,
 * builds the page and focuses the first empty blank. It also wires the keyboard so each pick fills
 * the focused blank and, while other blanks are empty, moves on through next after 300 ms. Focus
 * changes and next both report to the IndexChangeListener whether every blank other than the
 * focused one is filled. isRight and getAnswer read the blanks of the one content view, so
 * showQuestion has to run first.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.widgets.DragScaleLinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnSelectSentenceQuestionView implements IEnQuestionView {

    private EnQuestionInfo questionInfo;
    private DragScaleLinearLayout slidLayout;

    private QuestionTextView contentView;
    /**
     * Screen height in pixels, used to size the draggable area.
     */
    private int screenHeight;

    /**
     * Builder of the rendered page, handed out by getBuilder; null before showQuestion.
     */
    private CYSinglePageView.Builder pageBuilder;
    private IndexChangeListener indexChangeListener;
    private IKeyBoardView keyBoardView;

    /**
     * Blank treated as current. next compares against it to tell when it is the only empty blank
     * left.
     */
    private ICYEditable currentEditable;
    private LinearLayout normalContainer;
    private ScrollView scrollContainer;
    private Context context;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    public EnSelectSentenceQuestionView(
            Context context,
            CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        this.paragraphStyle = paragraphStyle;
        this.context = context;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setSubIndexChangeListener(SubIndexChangeListener subIndexChangeListener) {

    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return pageBuilder;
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
     * Shared by the content view: any focus change clears the keyboard's choice, and gaining focus
     * makes that blank current.
     */
    private CYFocusEventListener focusListener = new CYFocusEventListener() {
        @Override
        public void onFocusChange(boolean b, int i) {
            resetChoiceKeyBoard();
            if (b) {
                currentEditable = contentView.findEditableByTabId(i);
            }
            if (indexChangeListener != null) {
                // The flag is true when no blank other than tab id i is empty.
                indexChangeListener.onIndexChanged(-1, 0, isAllBlanksFilledExcept(i));
            }
        }

        @Override
        public void onClick(int i) {

        }
    };

    public View showQuestion(EnQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        // Returns null and skips everything for a null question.
        if (questionInfo == null) {
            return null;
        }
        View view = View.inflate(context, R.layout.layout_question_en_select_sentence, null);
        scrollContainer = (ScrollView) view.findViewById(R.id.question_scroll_container);
        contentView = (QuestionTextView) view.findViewById(R.id.question_content);
        contentView.setFocusEventListener(focusListener);

        slidLayout = (DragScaleLinearLayout) view.findViewById(R.id.slid_layout);
        normalContainer = (LinearLayout) view.findViewById(R.id.normal_question_container);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        pageBuilder = contentView.getPageBuilder(questionInfo.question);
        pageBuilder.setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            protected <T extends CYBlock> T newBlock(TextEnv env, String name, String attrs) {
                if ("blank".equals(name)) {
                    return (T) new BlankBlock(env, attrs) {
                        @Override
                        public void setX(int x) {
                            int newX = x;
                            // A blank taking a whole line that would start at x 0 is centered in
                            // the page width, e.g. width 1080 and blank 200 give x 440.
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

        // Focuses the first empty blank in order; with no blanks at all the listener is told
        // everything is filled.
        List<ICYEditable> editableList = contentView.getEditableList();
        if (editableList != null && editableList.size() > 0) {
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                if (TextUtils.isEmpty(editable.getText())) {
                    contentView.setFocus(editable.getTabId());
                    currentEditable = editable;
                    if (indexChangeListener != null) {
                        indexChangeListener.onIndexChanged(-1, 0, isAllBlanksFilledExcept(editable.getTabId()));
                    }
                    break;
                }
            }
        } else {
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(-1, 0, true);
            }
        }
        // When every blank is already filled, no blank was picked above, so the first one becomes
        // current.
        if (!editableList.isEmpty() && !editableList.contains(currentEditable)) {
            currentEditable = editableList.get(0);
        }
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // The draggable area takes half the screen height minus 80 dp.
        slidLayout.getLayoutParams().height = screenHeight / 2 - UIUtils.dip2px(80);
        keyBoardView = createKeyBoard(questionInfo);
        if (keyBoardView != null) {
            normalContainer.addView(keyBoardView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyBoardView.getView().getLayoutParams();
            // Only a choice keyboard gets 20 dp side margins.
            if (keyBoardView instanceof ChoiceKeyBoard) {
                params.setMargins(UIUtils.dip2px(20), 0, UIUtils.dip2px(20), 0);
            }
            keyBoardView.setKeyDownListener(new IKeyBoardView.KeyDownListener() {

                @Override
                public void onKeyDown(String s) {
                    // A pick replaces the focused blank's text rather than appending to it.
                    contentView.setEditableText(CYPageView.FOCUS_TAB_ID, s);
                    boolean filledExceptCurrent = isAllBlanksFilledExcept(currentEditable.getTabId());
                    // Moving on is delayed 300 ms and skipped when the just-filled blank was the
                    // last empty one.
                    if (!filledExceptCurrent) {
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        }, 300);
                    }
                }
            });
        }
        return view;
    }


    /**
     * The factory's result is cast to ChoiceKeyBoard, so the keyboard type chosen for the question
     * must produce one.
     */
    private IKeyBoardView createKeyBoard(QuestionInfo questionInfo) {
        int questionType = questionInfo.questionType;
        KeyBoardFactory factory = KeyBoardFactory.getInstance();
        return (ChoiceKeyBoard) factory.createKeyBoard(context, factory.getKeyboardType(questionInfo), questionInfo);
    }

    private void resetChoiceKeyBoard() {
        if (keyBoardView instanceof ChoiceKeyBoard) {
            ((ChoiceKeyBoard) keyBoardView).clearSelection();
        }
    }

    /**
     * Picks the next empty blank: the first after the focused one, else the first before it, else
     * the focused one itself if empty. Example: with A empty, B focused, C filled and D empty it
     * picks D; with D filled it picks A. Returns false when no blank is empty or the list is null.
     */
    @Override
    public boolean next() {
        resetChoiceKeyBoard();
        ICYEditable new_editable = null;
        List<ICYEditable> editableList = contentView.getEditableList();
        if (editableList != null) {
            ICYEditable firstEmptyToLeft = null;
            ICYEditable firstEmptyToRight = null;
            ICYEditable firstEmptyCurrent = null;
            boolean current = true;
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                // The blank whose tab id equals CYPageView.FOCUS_TAB_ID marks the split between
                // the blanks to its left and right.
                if (editable.getTabId() == CYPageView.FOCUS_TAB_ID) {
                    if (TextUtils.isEmpty(editable.getText())) {
                        firstEmptyCurrent = editable;
                    }
                    current = false;
                    continue;
                } else {
                    // Once a right-hand empty blank is found, the rest need not be scanned.
                    if (!current && firstEmptyToRight != null) {
                        break;
                    }
                }
                // Left of the focused blank only the first empty one is kept; right of it, the
                // first one found ends the scan on the next pass.
                if (!current || firstEmptyToLeft == null) {
                    if (TextUtils.isEmpty(editable.getText())) {
                        if (current) {
                            firstEmptyToLeft = editable;
                        } else {
                            firstEmptyToRight = editable;
                        }
                    }
                }
            }
            new_editable = firstEmptyToRight;
            if (new_editable == null) {
                if (firstEmptyToLeft != null) {
                    new_editable = firstEmptyToLeft;
                } else {
                    new_editable = firstEmptyCurrent;
                }
            }
            if (new_editable != null && TextUtils.isEmpty(new_editable.getText())) {
                contentView.setFocus(new_editable.getTabId());
                if (new_editable instanceof BlankBlock) {
                    Rect rect = new_editable.getBlockRect();
                    scrollContainer.smoothScrollTo(rect.right, rect.top);
                }
                // Landing on the same blank means no other is empty, so a reminder toast is shown.
                if (currentEditable == new_editable) {
                    ToastUtils.showShortToast(context, "还有空没填哦~");
                }
                currentEditable = new_editable;
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(-1, 0, isAllBlanksFilledExcept(new_editable.getTabId()));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when every empty blank has the given tab id, so also true when none are empty or the
     * list is null.
     */
    public boolean isAllBlanksFilledExcept(int tabId) {
        List<ICYEditable> editableList = contentView.getEditableList();
        if (editableList != null) {
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                if (TextUtils.isEmpty(editable.getText()) &&
                        editable.getTabId() != tabId) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isRight() {
        // Each AnswerInfo lists one blank's alternatives split by "|". Alternatives at the same
        // position are joined across blanks, with a space where a blank has fewer. The blanks'
        // texts, joined the same way, must equal one of these. Example: "a|b" and "c" accept only
        // a,c and b,(space).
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
        List<ICYEditable> editableList = contentView.getEditableList();
        for (int i = 0; i < editableList.size(); i++) {
            myAnswer += editableList.get(i).getText() + "|";
        }

        return standardAnswers.contains(myAnswer);
    }

    @Override
    public String getAnswer() {
        // Returns a bare JSON array holding only non-empty blanks, keyed by tab id, with
        // surrounding whitespace trimmed from the text.
        JSONArray answerArray = new JSONArray();
        try {
            List<ICYEditable> editableList = contentView.getEditableList();
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                String text = editable.getText();
                if (!TextUtils.isEmpty(text)) {
                    JSONObject textObj = new JSONObject();
                    textObj.put("blank_id", editable.getTabId());
                    textObj.put("content", text.trim());
                    answerArray.put(textObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerArray.toString();
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public void onKeyDown(String keyCode, boolean append) {

    }

    @Override
    public String getItemJson(int index) {
        return null;
    }

    @Override
    public boolean canProceed() {
        return false;
    }
}
