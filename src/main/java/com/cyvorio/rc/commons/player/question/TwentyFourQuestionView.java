/*
 * Builds and runs a 24-point question screen: a scroll view holding the rich question text sits
 * above a number keyboard inside a relative layout. buildView wires the keyboard so each key press
 * rewrites the focused answer block from the keyboard's content. The same key press highlights the
 * number blocks matching the numbers used so far and records them in numberStack. next checks that
 * four numbers were used, isRight validates the last editable block's text against the question
 * numbers, and getAnswer serializes the listed blanks to JSON. buildView must run before the other
 * methods, since it sets questionInfo, keyBoardView, textBuilder and focusedEditable.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.player.keyboard.TwentyFourPointKeyBoardView;
import com.cyvorio.rc.commons.player.utils.TwentyFourPointTextBlock;
import com.cyvorio.rc.commons.xutils.TwentyFourPointUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 24点 View
 */
public class TwentyFourQuestionView implements IQuestionView {
    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private QuestionTextView questionTextView;
    private TwentyFourPointKeyBoardView keyBoardView;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private Context context;
    private TwentyFourQuestionInfo questionInfo;
    private CYSinglePageView.Builder textBuilder;
    /**
     * The answer block the keyboard writes into, set only in buildView to the first editable block
     * whose text is empty.
     */
    private ICYEditable focusedEditable;
    private IndexChangeListener indexListener;
    /**
     * Numbers the keyboard reports as used, cleared and refilled on every key press; next compares
     * its size with four.
     */
    private Stack<String> numberStack = new Stack<>();

    @Override
    public View getView(Object question) {
        return buildView((TwentyFourQuestionInfo) question);
    }

    /**
     * Plain data holder that getView receives as an Object and casts; numbers feeds both the
     * keyboard and answer validation.
     */
    public static class TwentyFourQuestionInfo {
        public String questionText;
        public List<String> numbers;
        public List<AnswerInfo> answers;
        public int id;
    }

    /**
     * Pairs a blank's tab id with its text; getAnswer reads only blankId from these entries.
     */
    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String content;

        /**
         * Two instances are equal only when they are the same object, or when both share a
         * positive blankId and a non-null equal content, so a blankId of zero or less never
         * matches another instance.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            AnswerInfo answerInfo = (AnswerInfo) o;
            if (blankId <= 0 || blankId != answerInfo.blankId) return false;
            return content != null && content.equals(answerInfo.content);
        }
    }

    /**
     * initViews does not read paragraphStyle; the style is first read by the block maker that
     * buildView installs.
     */
    public TwentyFourQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super();
        this.context = context;
        initViews();
        this.paragraphStyle = paragraphStyle;
    }

    private void initViews() {
        rootLayout = new RelativeLayout(context);
        scrollView = new ScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        questionTextView = new QuestionTextView(context);
        // Leaves five dp of space under the question text.
        scrollView.setPadding(0, 0, 0, Const.DP_1 * 5);
        scrollView.addView(questionTextView);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return textBuilder;
    }

    public View buildView(TwentyFourQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        // Keys come from the question's numbers, so the keyboard offers exactly those values.
        keyBoardView = KeyBoardFactory.getInstance().createTwentyFourPointKeyBoard(context, questionInfo.numbers);
        Random random = new Random();
        // The scroll view needs an id so the keyboard can be laid out below it (the question panel
        // wraps its height, so nothing can be laid out against its bottom). The id is set before
        // the BELOW rule refers to it.
        int scrollId = random.nextInt();
        scrollView.setId(scrollId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keyboard is placed below the scroll view, which is pinned to the parent's top.
        lp.addRule(RelativeLayout.BELOW, scrollId);
        rootLayout.addView(keyBoardView, lp);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(scrollView, lp);

        // On each key press the whole answer text is rebuilt from the keyboard's content list, so
        // deletions and edits are reflected without tracking deltas.
        keyBoardView.setKeyDownListener(new IKeyBoardView.KeyDownListener() {
            @Override
            public void onKeyDown(String what) {
                String text = "";
                for (int i = 0; i < keyBoardView.getContentList().size(); i++) {
                    String num = (String) keyBoardView.getContentList().get(i);
                    text += num;
                }
                focusedEditable.setText(text);
                List<ICYEditable> blocks = questionTextView.getEditableList();
                List<String> numList = keyBoardView.getNumList();
                // Clears the highlight on every non-editable block, the number cards, so
                // highlighting reflects only the current number list.
                for (int i = 0; i < blocks.size(); i++) {
                    ICYEditable b = blocks.get(i);
                    if (!b.isEditable()) {
                        b.setFocus(false);
                    }
                }
                numberStack.clear();
                if (numList != null && numList.size() > 0) {
                    for (int i = 0; i < numList.size(); i++) {
                        String num = numList.get(i);
                        numberStack.push(num);
                        // Highlights the first non-editable block with matching text that is not
                        // yet highlighted; the hasFocus check lets repeated numbers map to
                        // separate cards. With cards 3, 3, 8, 8 and used numbers [3, 3], both 3
                        // cards are highlighted and the stack holds two entries.
                        for (int j = 0; j < blocks.size(); j++) {
                            ICYEditable block = blocks.get(j);
                            if (block.isEditable()) {
                                continue;
                            }
                            if (TextUtils.equals(num, block.getText()) && !block.hasFocus()) {
                                block.setFocus(true);
                                break;
                            }
                        }
                    }
                }
            }
        });
        // Screen width becomes the layout spacing, which the blank block also uses to center
        // itself.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        textBuilder = questionTextView.getPageBuilder(questionInfo.questionText);
        textBuilder.setTextColor(0xFF5EBAFF);
        textBuilder.setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            protected <T extends CYBlock> T newBlock(TextEnv textEnv, String tag, String content) {
                T ret = null;
                // A blank that starts a line on its own is centered: with spacing 1080 and width
                // 200, x becomes (1080 - 200) / 2 = 440.
                if ("blank".equals(tag)) {
                    ret = (T) new BlankBlock(textEnv, content) {
                        @Override
                        public void setX(int x) {
                            if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                // a block alone on its line is centered
                                super.setX((getTextEnv().getSpacing() - getWidth()) / 2);
                            } else {
                                super.setX(x);
                            }
                        }
                    };
                } else if ("para_begin".equals(tag)) {
                    // Paragraph starts use the style passed to the constructor.
                    ret = (T) newEditParagraphBlock(paragraphStyle, textEnv, content);
                }else {
                    ret = super.newBlock(textEnv, tag, content);
                }
                return ret;
            }

            @Override
            public CYTextBlock newTextBlock(TextEnv textEnv, String code) {
                CYTextBlock block = null;
                // Only the exact code "=24 ", including the trailing space, becomes a
                // TwentyFourPointTextBlock; all other text uses the default block.
                if (TextUtils.equals(code, "=24 ")) {
                    block = new TwentyFourPointTextBlock(textEnv, code);
                } else {
                    block = super.newTextBlock(textEnv, code);
                }
                return block;
            }
        }).setSpacing(maxWidth).build();
        // After layout, the first empty editable block receives focus and becomes the keyboard's
        // target; the listener gets its zero-based index, tabId minus one, only if it was
        // registered before buildView.
        List<ICYEditable> blocks = questionTextView.getEditableList();
        for (int i = 0; i < blocks.size(); i++) {
            ICYEditable b = blocks.get(i);
            String content = b.getText();
            if (TextUtils.isEmpty(content) && b.isEditable()) {
                questionTextView.setFocus(b.getTabId());
                focusedEditable = b;
                b.setTextColor(0xFF4F6171);
                if (indexListener != null) {
                    indexListener.onIndexChanged(b.getTabId() - 1, 0, true);
                }
                break;
            }
        }
        return rootLayout;
    }

    @Override
    public void release() {

    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean next() {
        // Returns true, after a toast saying not all numbers were used, when the stack does not
        // hold exactly four numbers; four used numbers return false.
        boolean empty = numberStack.size() == 4 ? false : true;
        if (empty) {
            ToastUtils.showShortToast(context, "未使用到所有数字");
        }
        return empty;
    }

    @Override
    public boolean isRight() {
        // content ends up as the text of the last editable block in list order, which is what gets
        // validated against the question's numbers.
        List<ICYEditable> ets = questionTextView.getEditableList();
        String content = "";
        for (int i = 0; i < ets.size(); i++) {
            ICYEditable et = ets.get(i);
            if (et != null && et.isEditable()) {
                content = et.getText();
            }
        }
        return TwentyFourPointUtils.isValidAnswer(questionInfo.numbers, content);
    }

    @Override
    public String getAnswer() {
        // Emits one object per listed answer whose blank exists, holding blank_id and the trimmed
        // text, or an empty string when the text is empty; a null answers list gives "[]".
        JSONArray answerData = new JSONArray();
        try {
            if (questionInfo.answers != null) {
                for (int i = 0; i < questionInfo.answers.size(); i++) {
                    AnswerInfo answerInfo = questionInfo.answers.get(i);
                    ICYEditable block = questionTextView.findEditableByTabId(answerInfo.blankId);
                    if (block != null) {
                        String text = block.getText();
                        JSONObject obj = new JSONObject();
                        obj.put("blank_id", answerInfo.blankId);
                        obj.put("content", TextUtils.isEmpty(text) ? "" : text.trim());
                        answerData.put(obj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerData.toString();
    }

    @Override
    public boolean isInnerKeyBoard() {
        // True because the keyboard is built and laid out inside this view's own root layout.
        return true;
    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener clickListener) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        // Register before buildView to receive the index of the initially focused blank.
        indexListener = listener;
    }

    @Override
    public void onKeyDown(String key, boolean isFromKetBoardView) {

    }

    @Override
    public void addKeyBoard(View keyBoardView) {

    }
}
