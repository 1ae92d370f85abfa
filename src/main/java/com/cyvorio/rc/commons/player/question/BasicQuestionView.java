/*
 * Fill-in-the-blank and judge-type question view that renders question markup in a
 * QuestionTextView inside a ScrollView and tracks which blank has focus. bindQuestion builds the
 * page with a custom block maker, focuses the first empty blank and reports it to the
 * IndexChangeListener. next, moveToNextEditable and the focus listener move focus and keep
 * focusedEditable in step. onKeyDown edits the focused blank's text, setAnswer restores saved
 * answers, and getAnswer and isRight read the blanks back; judge, true-false and right-wrong types
 * are treated as one √/× value. Index reports always pass tabId - 1 together with whether every
 * other blank has text.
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
import com.solsabex.coretext.blocks.CYEditFace;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.coretext.CoreTextEditFace;
import com.cyvorio.rc.commons.services.QuestionService;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicQuestionView implements IQuestionView {

    /**
     * Equal only when both are the same instance, or when this blankId is positive and both
     * blankId and a non-null answerText match. A blankId of 0 or below makes any two distinct
     * instances unequal.
     */
    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String title;
        public String answerText;
        public String hint;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            AnswerInfo one = (AnswerInfo) obj;
            if (blankId > 0) {
                return (blankId == one.blankId && answerText != null &&
                        answerText.equals(one.answerText));
            }

            return false;
        }
    }

    public static class BasicQuestionInfo {
        public int questionType; // 题目类型，详见QuestionService类中的定义
        public int layoutType; // 布局类型
        public int templateCode;
        public String content; // 题目内容
        public String correctAnswer; // 正确答案
        public List<AnswerInfo> answers; // 答案信息
    }

    /**
     * The editable last known to have focus. It is set by bindQuestion, next, moveToNextEditable
     * and the focus listener, and read by setAnswer and isLastEditable.
     */
    private ICYEditable focusedEditable;
    private Context context;
    private ScrollView scrollView;
    private QuestionTextView textView;
    private CYSinglePageView.Builder builder;
    /**
     * The last key pressed for judge-type questions. It is stored by onKeyDown and turned into "1"
     * or "0" by getAnswer.
     */
    private String answer;
    private QuestionService questionService;
    private BasicQuestionInfo questionInfo;
    private IndexChangeListener indexChangeListener;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * initViews runs before paragraphStyle is assigned. This works because paragraphStyle is only
     * read later, when bindQuestion's block maker creates paragraph blocks.
     */
    public BasicQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        this.context = context;
        initViews();
        this.paragraphStyle = paragraphStyle;
        this.questionService = (QuestionService) BaseApp.getAppContext().getSystemService(
                "com.cyvorio.questionType");
    }

    private void initViews() {
        scrollView = new ScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        textView = new QuestionTextView(context) {

            @Override
            public List<ICYEditable> findEditableList() {
                List<ICYEditable> list = super.findEditableList();

                // Sorts editables by ascending tab id, so ids 3, 1, 2 come out as 1, 2, 3.
                Collections.sort(list, new Comparator<ICYEditable>() {
                    @Override
                    public int compare(ICYEditable lhs, ICYEditable rhs) {
                        return compareEditables(lhs, rhs);
                    }

                    public int compareEditables(ICYEditable lhs, ICYEditable rhs) {
                        return lhs.getTabId() - rhs.getTabId();
                    }
                });

                return list;
            }

        };

        scrollView.setPadding(20 * Const.DP_UNIT, 20 * Const.DP_UNIT,
                20 * Const.DP_UNIT, 30 * Const.DP_UNIT);
        scrollView.addView(textView);
        textView.setFocusEventListener(focusListener);
    }

    @Override
    public View getView(Object data) {
        BasicQuestionInfo info = (BasicQuestionInfo) data;
        return bindQuestion(info);
    }

    public View bindQuestion(BasicQuestionInfo info) {
        this.questionInfo = info;

        // The screen width in pixels becomes the page spacing. The monopoly-style blanks below are
        // centred against this spacing.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        builder = textView.getPageBuilder(info.content);

        // Layout type 2 with template code 41 (the string compare equals templateCode == 41) gets
        // its own styling here and in the blank edit faces, paragraph blocks and audio blocks. For
        // it, editable value 600 is set to a JSON object with corner 18, color -1 and width 6.
        if (2 == info.layoutType) {
            if (String.valueOf(info.templateCode).equals("41")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("corner", 18);
                    jsonObject.put("color", -1);
                    jsonObject.put("width", 6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.setEditableValue(600, jsonObject.toString());
            }
        }

        // The block maker must be set before build(), since blocks are created during the build.
        // It captures info, and the edit faces read the questionInfo field, which is assigned at
        // the top of this method.
        builder.setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            protected <T extends CYBlock> T createBlock(TextEnv textEnv,
                                                        String name, String content) {
                if ("blank".equals(name)) {
                    return (T) new BlankBlock(textEnv, content) {
                        @Override
                        public void setX(int X) {
                            // A monopoly-aligned blank placed at x 0 is centred across the
                            // spacing. For example, spacing 1080 and width 200 give X = (1080 -
                            // 200) / 2 = 440. Any non-zero X is kept.
                            if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) {
                                if (X == 0) {
                                    X = (getTextEnv().getSpacing() - getWidth()) / 2;
                                }
                            }
                            super.setX(X);
                        }

                        // Finds the AnswerInfo whose blankId equals the "id" in this blank's JSON
                        // content and styles the face from its first alternative, the text before
                        // the first |. The loop stops at the first match. If no style applies, or
                        // the content has no matching id, the default face is used. The content
                        // JSON is parsed again on each iteration, and a matched answerText must be
                        // non-null.
                        @Override
                        protected CYEditFace createEditFace(TextEnv textEnv, ICYEditable editable) {
                            // 根据输入类型设置不同风格
                            if (questionInfo != null && questionInfo.answers != null) {
                                for (int i = 0; i < questionInfo.answers.size(); i++) {
                                    AnswerInfo info = questionInfo.answers.get(i);
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(getContent());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (jsonObject != null && info.blankId ==
                                            jsonObject.optInt("id", -1)) {
                                        String[] strings = info.answerText.split("\\|");
                                        if (strings != null && strings.length > 0) {
                                            String answerText = strings[0];

                                            // The regex accepts exactly one character from > < = +
                                            // - × ÷. For ">|<" the first alternative ">" gets a
                                            // circle face, while ">=" or "12" does not. Other
                                            // non-empty answers get the rect face only under
                                            // layout 2, template 41.
                                            if (!TextUtils.isEmpty(answerText) &&
                                                    answerText.matches("^[><=+\\-×÷]{1}$")) {
                                                return new CoreTextEditFace(textEnv, this, CoreTextEditFace.Style.CIRCLE);
                                            } else if (!TextUtils.isEmpty(answerText)) {
                                                if (2 == questionInfo.layoutType &&
                                                        String.valueOf(questionInfo.templateCode).equals("41")) {
                                                    CoreTextEditFace coreTextEditFace = new CoreTextEditFace(textEnv, this, CoreTextEditFace.Style.RECT);
                                                    coreTextEditFace.setStrokeColor(-10574092);
                                                    coreTextEditFace.setStrokeWidth(6);
                                                    coreTextEditFace.setCornerRadius(20);
                                                    coreTextEditFace.setFocusedTextColor(-10574092);
                                                    return coreTextEditFace;
                                                }
                                            }
                                        }
                                        break;

                                    }
                                }
                            }
                            return super.createEditFace(textEnv, editable);
                        }
                    };
                }

                // Paragraph starts become match blocks under layout 2, template 41, and editable
                // paragraph blocks otherwise. Both use the paragraphStyle given to the
                // constructor.
                if ("para_begin".equals(name)) {
                    if (2 == info.layoutType) {
                        if (String.valueOf(info.templateCode).equals("41")) {
                            return (T) newEnMatchBlock(paragraphStyle, textEnv, content);
                        }
                    }
                    return (T) newEditParagraphBlock(paragraphStyle, textEnv, content);
                }
                // Only layout 2, template 41 audio becomes a BoxAudioBlock initialised from its
                // content. Other audio falls through to the default builder below.
                if ("audio".equals(name)) {
                    if (2 == info.layoutType) {
                        if (String.valueOf(info.templateCode).equals("41")) {
                            CoreTextBlockBuilder.BoxAudioBlock block =
                                    new CoreTextBlockBuilder.BoxAudioBlock(textEnv, content, 3);
                            block.init(content, false);
                            return (T) block;
                        }
                    }
                }

                return super.createBlock(textEnv, name, content);
            }
        }).setSpacing(width).build();

        List<ICYEditable> editableList = textView.getEditableList();

        // Focuses the first blank with no text in list order and reports its index as tabId - 1.
        // If every blank already has text, nothing is focused or reported. A question with no
        // blanks reports index 0 as complete.
        if (editableList != null && editableList.size() > 0) {
            // 将首个空设置为焦点
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                if (TextUtils.isEmpty(editable.getText())) {
                    textView.setFocus(editable.getTabId());
                    if (indexChangeListener != null) {
                        indexChangeListener.onIndexChanged(editable.getTabId() - 1,
                                0, isAllFilledExcept(editable.getTabId()));
                    }

                    break;
                }
            }
        } else {
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(0, 0, true);
            }
        }

        // focusedEditable is set to the first editable in the list, even when the loop above
        // focused a later empty blank.
        if (editableList != null && !editableList.isEmpty()) {
            focusedEditable = editableList.get(0);
        }

        return scrollView;
    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener listener) {
    }

    @Override
    public boolean next() {
        // Picks the blank to move to: the first empty one after the focused blank, else the first
        // empty one before it, else the focused blank itself if empty. For example, with blanks 1
        // to 4, focus on 2, 1 and 4 empty and 3 filled, it picks 4. If 4 were also filled, it
        // would pick 1.
        List<ICYEditable> editableList = textView.getEditableList();
        if (editableList == null) {
            return false;
        }

        int flag = 1;
        ICYEditable firstEditable = null;
        ICYEditable currentEditable = null;
        ICYEditable firstEditableDownBreak = null;

        for (int i = 0; i < editableList.size(); i++) {
            ICYEditable editable = editableList.get(i);
            // The editable whose tab id equals CYPageView.FOCUS_TAB_ID is treated as the current
            // one. flag goes from 1 to 0 once it is passed, separating blanks before the focus
            // from blanks after it.
            if (editable.getTabId() == CYPageView.FOCUS_TAB_ID) {
                if (TextUtils.isEmpty(editable.getText())) {
                    currentEditable = editable;
                }
                flag = 0;
                continue;
            }

            if (flag == 0 && firstEditable != null) {
                break;
            }

            // 焦点之前只记录第一个空白
            if ((flag != 0 && firstEditableDownBreak != null)) {
                continue;
            }

            if (TextUtils.isEmpty(editable.getText())) {

                if (flag == 0) {
                    firstEditable = editable;
                } else {
                    firstEditableDownBreak = editable;
                }
            }
        }

        if (firstEditable == null) {
            if (firstEditableDownBreak != null) {
                firstEditable = firstEditableDownBreak;
            } else {
                firstEditable = currentEditable;
            }
        }

        // Every candidate is already empty, so this returns true only when an empty blank was
        // found and focused. False means no blank is left empty, or there are no blanks.
        if (firstEditable != null && TextUtils.isEmpty(firstEditable.getText())) {
            textView.setFocus(firstEditable.getTabId());

            if (firstEditable instanceof BlankBlock) {
                Rect rect = firstEditable.getBlockRect();

                // If the view is scrolled past the blank's bottom edge, it scrolls to the blank's
                // top, otherwise to its bottom, with x at the blank's right edge. For example,
                // scrollY 900 and bottom 700 scroll to the top.
                int scrollY = scrollView.getScrollY();
                if (scrollY > rect.bottom) {
                    scrollView.smoothScrollTo(rect.right, rect.top);
                } else {
                    scrollView.smoothScrollTo(rect.right, rect.bottom);
                }
            }

            focusedEditable = firstEditable;

            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(firstEditable.getTabId() - 1,
                        0, isAllFilledExcept(firstEditable.getTabId()));
            }
            return true;
        }

        return false;
    }

    public boolean moveToNextEditable() {
        List<ICYEditable> editableList = textView.getEditableList();
        if (editableList == null) {
            return false;
        }

        // With no focused editable, focusIndex stays -1 and the first editable is chosen. On the
        // last editable, or with an empty list, it returns false. Unlike next, it moves to the
        // neighbour whether or not that blank is empty, and reports isLastEditable rather than
        // isAllFilledExcept.
        int focusIndex = -1;

        for (int index = 0; index < editableList.size(); index++) {
            if (editableList.get(index).getTabId() == CYPageView.FOCUS_TAB_ID) {
                focusIndex = index;
                break;
            }
        }

        if (focusIndex < editableList.size() - 1) {
            ICYEditable nextEditable = editableList.get(focusIndex + 1);
            if (nextEditable != null) {
                textView.setFocus(nextEditable.getTabId());

                if (nextEditable instanceof BlankBlock) {
                    Rect rect = nextEditable.getBlockRect();

                    int scrollY = scrollView.getScrollY();
                    if (scrollY > rect.bottom) {
                        scrollView.smoothScrollTo(rect.right, rect.top);
                    } else {
                        scrollView.smoothScrollTo(rect.right, rect.bottom);
                    }
                }

                focusedEditable = nextEditable;
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(nextEditable.getTabId() - 1,
                            0, isLastEditable());
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isRight() {
        // Judge types compare correctAnswer with getAnswer's "1" or "0". An empty correctAnswer
        // counts as wrong.
        int type = questionInfo.questionType;
        if (type == questionService.getJudgeType() ||
                type == questionService.getTrueFalseType() ||
                type == questionService.getRightWrongType()) {
            if (!TextUtils.isEmpty(questionInfo.correctAnswer)) {
                return questionInfo.correctAnswer.equals(getAnswer());
            }

            return false;
        }

        List<AnswerInfo> answerInfoList = questionInfo.answers;

        // Builds one accepted string per alternative position: alternative k of each blank
        // followed by |, with a blank that has fewer alternatives contributing a space. Answers
        // "a|b" and "c" give "a|c|" and "b| |". The number of positions comes from the first
        // answer only.
        Set<String> correctAnswerSet = new HashSet<String>();
        if (answerInfoList != null && !answerInfoList.isEmpty()) {
            AnswerInfo first = answerInfoList.get(0);
            String[] firstAnswerContent = first.answerText.split("\\|");

            for (int index = 0; index < firstAnswerContent.length; index++) {
                String answer = "";

                for (int i = 0; i < answerInfoList.size(); i++) {
                    AnswerInfo answerInfo = answerInfoList.get(i);
                    String[] answerContent = answerInfo.answerText.split("\\|");
                    if (index < answerContent.length) {
                        answer += (answerContent[index] + "|");
                    } else {
                        answer += " " + "|";
                    }
                }
                correctAnswerSet.add(answer);
            }
        }

        // The user's text is joined the same way in list order, so it matches only when blank
        // order equals answer order and every text matches exactly, without trimming. An empty
        // blank adds just "|".
        String myAnswer = "";
        List<ICYEditable> editableList = textView.getEditableList();
        for (int i = 0; i < editableList.size(); i++) {
            ICYEditable editable = editableList.get(i);
            myAnswer += editable.getText() + "|";
        }

        return correctAnswerSet.contains(myAnswer);
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public String getAnswer() {
        // Judge types return "1" for √, "0" for any other non-empty key, or the stored value
        // unchanged when it is empty or null. Other types return a JSON array of blank_id and
        // trimmed content, for non-empty blanks only. This is the same format setAnswer reads
        // back.
        int type = questionInfo.questionType;
        if (type == questionService.getJudgeType() ||
                type == questionService.getTrueFalseType() ||
                type == questionService.getRightWrongType()) {
            if (!TextUtils.isEmpty(answer)) {
                return "√".equals(answer) ? "1" : "0";
            }

            return answer;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            List<ICYEditable> editableList = textView.getEditableList();
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                String answer = editable.getText();
                if (!TextUtils.isEmpty(answer)) {
                    JSONObject json = new JSONObject();
                    json.put("blank_id", editable.getTabId());
                    json.put("content", answer.trim());
                    jsonArray.put(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    @Override
    public void setAnswer(String content) {
        // Empty content is ignored. Judge types write √ for "1" and × for anything else into
        // focusedEditable. Otherwise content must be a JSON array as produced by getAnswer,
        // applied entry by entry by blank_id, with optInt defaulting to 0. A JSONException stops
        // at that entry and keeps the entries already applied.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        int type = questionInfo.questionType;
        if (type == questionService.getJudgeType() ||
                type == questionService.getTrueFalseType() ||
                type == questionService.getRightWrongType()) {
            //判断题
            if (focusedEditable != null) {
                focusedEditable.setText(TextUtils.equals(content, "1") ? "√" : "×");
            }

        } else {
            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.opt(i);
                    int blankId = json.optInt("blank_id");
                    String text = json.getString("content");
                    builder.setEditableValue(blankId, text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // After restoring, the focused blank's index and fill state are reported, so listeners see
        // restored answers as filled.
        if (indexChangeListener != null && focusedEditable != null) {
            int tabId = focusedEditable.getTabId();
            indexChangeListener.onIndexChanged(tabId - 1, 0, isAllFilledExcept(tabId));
        }
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void onKeyDown(String keyPressed, boolean isNumber) {
        // For judge types the key is also stored as the answer. The focused blank's text is read
        // from the text env: "delete" drops its last character and does nothing on empty text,
        // isNumber replaces the whole text, and any other key is appended. With text "12": key "3"
        // gives "123", isNumber "3" gives "3", delete gives "1".
        int type = questionInfo.questionType;
        if (type == questionService.getJudgeType() ||
                type == questionService.getTrueFalseType() ||
                type == questionService.getRightWrongType()) {
            answer = keyPressed;
        }

        EditableValue editableValue = textView.getPageBlock().getTextEnv()
                .getEditableValue(CYPageView.FOCUS_TAB_ID);

        String text = "";
        if (editableValue != null) {
            text = editableValue.getText();
        }

        if (!TextUtils.equals(keyPressed, "delete")) {
            String value = text;
            if (!isNumber) {
                value += keyPressed;
            } else {
                value = keyPressed;
            }

            textView.setEditableText(CYPageView.FOCUS_TAB_ID, value);
        } else {
            if (TextUtils.isEmpty(text)) {
                return;
            }

            text = text.substring(0, text.length() - 1);
            textView.setEditableText(CYPageView.FOCUS_TAB_ID, text);
        }
    }

    /**
     * Registered on the text view in initViews. On gaining focus it updates focusedEditable. On
     * both gain and loss it reports tabId - 1 and whether the other blanks have text.
     */
    private CYFocusEventListener focusListener = new CYFocusEventListener() {
        @Override
        public void onClick(int tabId) {
        }

        @Override
        public void onFocusChange(boolean isFocus, int tabId) {
            if (isFocus) {
                focusedEditable = textView.findEditableByTabId(tabId);
            }
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(tabId - 1, 0, isAllFilledExcept(tabId));
            }
        }
    };

    /**
     * True when every blank other than tabId has text. With blanks 1, 2, 3 and only 2 empty, it
     * gives true for 2 and false for 1. A null list gives true.
     */
    public boolean isAllFilledExcept(int tabId) {
        List<ICYEditable> editableList = textView.getEditableList();
        if (editableList != null) {
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                if (TextUtils.isEmpty(editable.getText()) && editable.getTabId() != tabId) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when focusedEditable has the same tab id as the last editable in list order. It
     * needs a non-empty list, since the last index is size - 1.
     */
    public boolean isLastEditable() {
        List<ICYEditable> editableList = textView.getEditableList();
        if (editableList != null && focusedEditable != null) {
            ICYEditable editable = editableList.get(editableList.size() - 1);
            return editable.getTabId() == focusedEditable.getTabId();
        }
        return false;
    }

    public int getEditableCount() {
        List<ICYEditable> editableList = textView.getEditableList();
        int size = 0;
        if (editableList != null) {
            size = editableList.size();
        }
        return size;
    }
}
