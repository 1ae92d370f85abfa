/*
 * Presents a fill-in-the-blanks grid question whose blanks are filled from a built-in keyboard
 * rather than typing. bindQuestion lays out a scroll panel (score line plus core-text question)
 * above a keyboard made by KeyBoardFactory, builds the page from the template with centred blank
 * blocks, and focuses the first empty blank. Key presses write into whichever blank holds focus,
 * and the focus listener tracks the current blank and reports its index. Answers move in and out
 * as a JSON array of blank_id and content, and isRight compares each blank with the expected
 * answers.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.player.keyboard.SudokuKeyBoardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not itself a View: getView hands back rootLayout, which bindQuestion fills, so bindQuestion must
 * run before the view is shown.
 */
public class SudokuQuestionView implements IQuestionView {

    private Context context;

    private ScrollView scrollView;
    private QuestionTextView questionTextView;
    private RelativeLayout rootLayout;
    private TextView scoreText;
    private SudokuKeyBoardView keyBoardView;
    private ICYEditable currentEditable;

    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private CYSinglePageView.Builder pageBuilder;

    private IndexChangeListener indexChangeListener;
    private SudokuQuestionInfo questionInfo;

    @Override
    public View getView(Object data) {
        SudokuQuestionInfo info = (SudokuQuestionInfo) data;
        return bindQuestion(info);
    }

    /**
     * contentTemplate is the core-text source, answers lists expected content per blank id, and
     * keyboardConfig is JSON used both here and by the keyboard factory.
     */
    public static class SudokuQuestionInfo {
        public String contentTemplate;
        public List<AnswerInfo> answers;
        public int questionId;
        public String scorePercent;
        public String keyboardConfig;
    }

    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String content;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            AnswerInfo that = (AnswerInfo) o;
            return blankId > 0 && blankId == that.blankId && content != null &&
                    content.equals(that.content);
        }
    }

    public SudokuQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        this.context = context;
        initViews();
        // Set after initViews, which is fine because paragraphStyle is read only when bindQuestion
        // builds the page.
        paragraphStyle = style;
    }

    private CYFocusEventListener focusListener = new CYFocusEventListener() {
        @Override
        public void onFocusChange(boolean hasFocus, int editableId) {
            if (hasFocus) {
                // Tab ids start at 1, so a focus change on tab 2 reports index 1 to the listener.
                currentEditable = questionTextView.findEditableByTabId(editableId);
            }
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(editableId - 1, 0, isIndexValid(editableId));
            }
        }

        @Override
        public void onClick(int tabId) {

        }
    };

    private void initViews() {
        rootLayout = new RelativeLayout(context);

        scrollView = new ScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        scoreText = new TextView(context);
        scoreText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scoreText.setTextSize(16);
        scoreText.setTextColor(context.getResources().getColor(
                R.color.color_899fb3));

        questionTextView = new QuestionTextView(context);
        // The question text view draws in software.
        questionTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        LinearLayout vg = new LinearLayout(context);
        vg.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        vg.setOrientation(LinearLayout.VERTICAL);
        vg.addView(scoreText);
        vg.addView(questionTextView);
        // Score line and question text stack vertically inside the scroll view, which scrolls only
        // vertically and shows no scroll bars.
        scrollView.addView(vg);

        questionTextView.setFocusEventListener(focusListener);
    }


    @Override
    public CYSinglePageView.Builder getBuilder() {
        return pageBuilder;
    }

    public View bindQuestion(SudokuQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        // The score line is left unset when scorePercent is empty.
        if (!TextUtils.isEmpty(this.questionInfo.scorePercent)) {
            scoreText.setText("本题分值占总分的" + questionInfo.scorePercent + "%");
        }

        List<String> keyboardContents = new ArrayList<String>();
        try {
            // A missing or malformed keyboardConfig lands in the empty catch, leaving
            // keyboardContents empty.
            JSONObject jsonObject = new JSONObject(questionInfo.keyboardConfig);
            JSONArray array = jsonObject.optJSONArray("keyboard_content");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    keyboardContents.add(array.optString(i));
                }
            }
        } catch (Exception e) {

        }

        keyBoardView = KeyBoardFactory.getInstance().createSudokuKeyBoard(context, questionInfo.keyboardConfig);
        // The id exists so the keyboard can be laid out below the scroll view (the question panel
        // wraps its height, so nothing can be laid out against its bottom).
        Random random = new Random();
        int scrollId = random.nextInt();
        // Views are added to rootLayout on each call, so a second bind on the same instance would
        // re-add a scrollView that already has a parent, which Android rejects; bind once per
        // instance.
        scrollView.setId(scrollId);
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, scrollId);
        rootLayout.addView(keyBoardView, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(scrollView, layoutParams);

        keyBoardView.setKeyDownListener(new IKeyBoardView.KeyDownListener() {
            @Override
            public void onKeyDown(String s) {
                // Keys always act on the focused blank; with no focused blank the press is
                // ignored.
                ICYEditable editable = questionTextView.findEditableByTabId(CYPageView.FOCUS_TAB_ID);
                if (editable != null) {
                    editable.setTextColor(0xFF5D758B);
                    // The "delete" key clears the blank, while any other key replaces its text
                    // rather than appending.
                    if (!TextUtils.equals(s, "delete")) {
                        questionTextView.setEditableText(CYPageView.FOCUS_TAB_ID, s);
                    } else {
                        questionTextView.setEditableText(CYPageView.FOCUS_TAB_ID, "");
                    }
                }
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;


        pageBuilder = questionTextView.getPageBuilder(
                questionInfo.contentTemplate);
        // Template text is drawn in one colour, and text entered by key or setAnswer in another.
        pageBuilder.setTextColor(0xFF5EBAFF);
        pageBuilder.setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            protected <T extends CYBlock> T buildBlock(TextEnv textEnv, String s, String s1) {
                if ("blank".equals(s)) {
                    return (T) new BlankBlock(textEnv, s1) {
                        @Override
                        public void setX(int x) {
                            // a blank alone on its line is centered
                            if (getAlignStyle() == CYPlaceHolderBlock
                                    .AlignStyle.Style_MONOPOLY
                                    && x == 0) {
                                // Spacing is the screen width, so with spacing 1080 and blank
                                // width 200 the blank moves to x = 440.
                                x = (getTextEnv().getSpacing() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }
                    };
                }

                if ("para_begin".equals(s)) {
                    return (T) newEditParagraphBlock(paragraphStyle, textEnv, s1);
                }
                return super.buildBlock(textEnv, s, s1);
            }
        })
                .setSpacing(width)
                .build();

        List<ICYEditable> editableList = questionTextView.getEditableList();
        for (int i = 0; i < editableList.size(); i++) {
            ICYEditable editable = editableList.get(i);
            // Focus goes to the first blank with no text; if all are filled, no focus is set and
            // no index is reported.
            if (TextUtils.isEmpty(editable.getText())) {
                questionTextView.setFocus(editable.getTabId());
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(editable.getTabId() - 1, 0,
                            isIndexValid(editable.getTabId()));
                }
                break;
            }
        }
        if (!editableList.isEmpty()) {
            // currentEditable ends up as the list's first blank, even when focus went to a later
            // empty one.
            currentEditable = editableList.get(0);
        }
        return rootLayout;
    }

    public int countEmptyBlanks() {
        int count = 0;
        // Counts expected blanks whose text is empty; blanks not found on the page are skipped,
        // and null answers count 0.
        if (questionInfo.answers != null) {
            for (int i = 0; i < questionInfo.answers.size(); i++) {
                AnswerInfo info = questionInfo.answers.get(i);
                ICYEditable editable = questionTextView.findEditableByTabId(info.blankId);
                if (editable != null && TextUtils.isEmpty(editable.getText())) {
                    count += 1;
                }
            }
        }
        return count;
    }

    public boolean isIndexValid(int editableId) {
        // Returns true for every id, so every index report is marked valid.
        return true;
    }

    @Override
    public void setAnswer(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        try {
            // Input like [{"blank_id":3,"content":"7"}] fills blank 3 with "7"; an entry without
            // content throws, and the entries after it are not applied.
            JSONArray array = new JSONArray(answer);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.opt(i);
                int blankId = object.optInt("blank_id");
                String content = object.getString("content");
                ICYEditable editable = questionTextView.findEditableByTabId(blankId);
                if (editable != null) {
                    questionTextView.setEditableText(blankId, content);
                    editable.setTextColor(0xFF5D758B);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAnswer() {
        JSONArray array = new JSONArray();
        try {
            if (questionInfo.answers != null) {
                for (int i = 0; i < questionInfo.answers.size(); i++) {
                    AnswerInfo info = questionInfo.answers.get(i);
                    ICYEditable editable = questionTextView.findEditableByTabId(info.blankId);
                    if (editable != null) {
                        String content = editable.getText();
                        JSONObject object = new JSONObject();
                        object.put("blank_id", info.blankId);
                        // Content is trimmed, and empty text becomes "", so the output matches the
                        // array that setAnswer reads.
                        object.put("content", TextUtils.isEmpty(content) ? "" : content.trim());
                        array.put(object);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public boolean isRight() {
        if (questionInfo.answers != null) {
            for (int i = 0; i < questionInfo.answers.size(); i++) {
                AnswerInfo info = questionInfo.answers.get(i);
                ICYEditable editable = questionTextView.findEditableByTabId(info.blankId);
                if (editable != null) {
                    String content = editable.getText();
                    // Compares the raw, untrimmed text for an exact match; blanks not on the page
                    // are skipped, and null answers count as right.
                    if (!TextUtils.equals(content, info.content)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int getCorrectScore() {
        // No per-question score is computed; 0 is always returned.
        return 0;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        // The keyboard is built inside bindQuestion, which is why addKeyBoard ignores any external
        // keyboard.
        return true;
    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public boolean next() {
        // Nothing to advance within the question, so next always reports true.
        return true;
    }

    @Override
    public void onKeyDown(String content, boolean isUp) {

    }

    @Override
    public void release() {

    }
}
