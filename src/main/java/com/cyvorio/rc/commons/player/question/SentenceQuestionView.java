/*
 * Shows a sentence question as text with editable blanks, plus a keyboard list of choice tags and
 * an answer list that collects the tags the user picks. Tapping a keyboard tag marks it selected
 * and appends it to the answer list. Tapping an answer tag removes it and clears the selection of
 * the matching keyboard tag. saveAnswer joins the answer tags with "|" into one AnswerInfo per
 * blank, and getAnswer writes those answers as JSON. When the type is 74 the lists use build tags
 * tracked by choice index; otherwise they use plain tags tracked by text. bindQuestion has to run
 * first, since the other methods read questionInfo, choices and the focused editable it sets up.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.widgets.tag.TagBuildTextView;
import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.widgets.tag.TagView;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceQuestionView extends RelativeLayout implements IQuestionView {

    /**
     * Assigned only in bindQuestion and only when contentView exists, so getBuilder returns null
     * before the first bind.
     */
    private CYSinglePageView.Builder pageBuilder;

    //题目内容
    protected QuestionTextView contentView;

    //当前焦点的填空控件
    protected ICYEditable currentEditable;

    //试题对象
    private SentenceQuestionInfo questionInfo;

    //TagTextView list
    private HashMap<String, TagView> selectedTagsByText = new HashMap<>();

    //TagBuildTextView list
    private HashMap<Integer, TagBuildTextView> selectedBuildTagsByIndex = new HashMap<>();

    //做题Tag列表
    private TagListView answerTagList;

    //Tag列表
    private TagListView keyboardTagList;

    //选题的变化监听器
    private IndexChangeListener indexChangeListener;

    //答题选项
    private List<ChoiceInfo> choices;

    /**
     * Handed to newEditParagraphBlock for every "para_begin" block the custom block maker creates.
     */
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * Inflation happens here, so the content view and both tag lists exist before any bind.
     */
    public SentenceQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        this.paragraphStyle = paragraphStyle;
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout to this view, which is why findViewById on
        // this finds the tag lists.
        View view = inflate(getContext(), R.layout.layout_question_sentence, this);
        contentView = (QuestionTextView)view.findViewById(R.id.select_question_content);
        answerTagList = (TagListView) findViewById(R.id.question_tag);
        keyboardTagList = (TagListView) findViewById(R.id.keyboard_tag);
    }

    @Override
    public View getView(Object question) {
        // Any object that is not a SentenceQuestionInfo makes this cast throw ClassCastException.
        SentenceQuestionInfo questionInfo = (SentenceQuestionInfo) question;
        return bindQuestion(questionInfo);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return pageBuilder;
    }

    /**
     * 绑定试题数据
     * @param questionInfo Question对象
     */
    public View bindQuestion(SentenceQuestionInfo questionInfo) {
        if (indexChangeListener != null) {
            // The listener gets index -1 and true before the new question is bound.
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        this.questionInfo = questionInfo;
        if (contentView != null) {
            // The builder parses the content string; the block maker below replaces "blank" and
            // "para_begin" blocks and leaves every other key to the parent builder.
            pageBuilder = contentView.getPageBuilder(this.questionInfo.content);
            int maxWight = this.getContext().getResources().getDisplayMetrics().widthPixels;
            pageBuilder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T a(TextEnv textEnv,
                                                                      String key, String value) {
                    if ("blank".equals(key)) {
                        return (T) new BlankBlock(textEnv, value) {
                            @Override
                            public void setX(int x) {
                                // A monopoly-aligned blank placed at x 0 is centred in the used
                                // width: with a used width of 600 and a blank width of 200, x
                                // becomes (600 - 200) / 2 = 200. Every other blank keeps the x it
                                // was given.
                                x = getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0 ? (getTextEnv()
                                        .getUsedWidth() - getWidth())
                                        / 2
                                        : x;
                                super.setX(x);
                            }
                        };
                    } else if ("para_begin".equals(key)) {
                        return (T) newEditParagraphBlock(paragraphStyle, textEnv, value);
                    }
                    return super.a(textEnv, key, value);
                }
            }).setSpacing(maxWight - (Const.DP * 40)).setEditable(true).build();
        }

        //设置点击文字的监听器
        choices = questionInfo.choices;
        // dataList follows the order of choices. buildTagSelectListener and saveAnswer look up
        // choices by build tag index, so they depend on that order.
        if(questionInfo.type == 74){
            answerTagList.setOnTagBuildClickListener(buildTagClickListener);
            keyboardTagList.setOnTagBuildClickListener(buildTagSelectListener);
            ArrayList<String> dataList = new ArrayList<>();
            for (ChoiceInfo choiceInfo : this.questionInfo.choices) {
                dataList.add(StringUtils.formatText(choiceInfo.text));
            }
            keyboardTagList.setBuildTags(dataList);
        }else{
            answerTagList.setOnTagClickListener(tagClickListener);
            keyboardTagList.setOnTagClickListener(tagSelectListener);
            ArrayList<String> dataList = new ArrayList<>();
            for (ChoiceInfo choiceInfo : this.questionInfo.choices) {
                dataList.add(choiceInfo.text);
            }
            keyboardTagList.setTags(dataList);
        }

        // Focus is set up on every bind, so the editable from an earlier question is dropped first.
        currentEditable = null;
        if (currentEditable == null) {
            // Tab id 1 is the default when there are no blanks. Focus is set only if an editable
            // with that id exists.
            int tabid = 1;
            if (questionInfo.blanks != null && questionInfo.blanks.size() > 0) {
                tabid = questionInfo.blanks.get(0).blankId;
            }
            currentEditable = contentView.findEditableByTabId(tabid);
            if (currentEditable != null) {
                contentView.setFocus(tabid);
            }
        }
        return this;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
    }

    @Override
    public void release() {

    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public void onKeyDown(String keyCode, boolean longPressed) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public boolean next() {
        // The current answer is saved before focus moves, so the tags chosen for this blank are
        // not lost.
        saveAnswer();
        // The search starts after the focused blank. With no focus, getCurrentBlankIndex gives -1,
        // so the first loop checks every blank and the second loop does nothing.
        int nextIndex = getCurrentBlankIndex() + 1;
        for (int i = nextIndex; questionInfo.blanks != null && i < questionInfo.blanks.size(); i++) {
            ICYEditable next = contentView.findEditableByTabId((questionInfo.blanks.get(i).blankId));
            if (next != null && TextUtils.isEmpty(next.getText())) {
                currentEditable = next;
                contentView.setFocus(currentEditable.getTabId());
                currentEditable.setFocus(true);
                if (indexChangeListener != null) {
                    // The third argument is true when every editable other than the newly focused
                    // one already has text.
                    indexChangeListener.onIndexChanged(currentEditable.getTabId(), 0, areOtherBlanksFilled(currentEditable.getTabId()));
                }
                return true;
            }
        }

        // This wrap-around pass checks from index 0 up to and including the focused blank.
        // Example: blank ids [3, 5, 7], focus on 5, 7 filled and 3 empty. The first loop finds
        // nothing at index 2, and this loop moves focus to blank 3.
        for (int i = 0; i < nextIndex; i++) {
            if (questionInfo != null && questionInfo.blanks != null && questionInfo.blanks.size() > 0) {
                ICYEditable next = contentView.findEditableByTabId((questionInfo.blanks.get(i).blankId));
                if (next != null && TextUtils.isEmpty(next.getText())) {
                    currentEditable = next;
                    contentView.setFocus(currentEditable.getTabId());
                    currentEditable.setFocus(true);
                    if (indexChangeListener != null) {
                        indexChangeListener.onIndexChanged(currentEditable.getTabId(), 0, areOtherBlanksFilled(currentEditable.getTabId()));
                    }
                    return true;
                }
            }
        }

        // Reached only when no empty blank was found. It returns true only if no answer is stored.
        return !hasAnswers();
    }


    /**
     * Checks every editable in the content view, not just the blanks list. If there is no editable
     * list, the result is true.
     */
    private boolean areOtherBlanksFilled(int tabId) {
        List<ICYEditable> data = contentView.getEditableList();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                ICYEditable item = data.get(i);
                if (TextUtils.isEmpty(item.getText()) && item.getTabId() != tabId) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isRight() {
        if (questionInfo.blanks.size() <= 0) {
            return false;
        }
        if (questionInfo.answers.size() <= 0) {
            return false;
        }
        // Only the first blank and the first answer are compared. Any further answers are
        // ignored here.
        return TextUtils.equals(questionInfo.blanks.get(0).combinedAnswer, questionInfo.answers.get(0).combinedAnswer);
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * Every stored answer is written out in order as an object with blank_id and combine. saveAnswer
     * keeps one answer per blank, so the array holds no repeats for the same blank.
     */
    @Override
    public String getAnswer() {
        // If put throws, the array keeps the answers already added and is still returned.
        JSONArray jsonAnswers = new JSONArray();
        try {
            for (AnswerInfo answer : questionInfo.answers) {
                JSONObject jsonAnswer = new JSONObject();
                jsonAnswer.put("blank_id", answer.blankId);
                jsonAnswer.put("combine", answer.combinedAnswer);
                jsonAnswers.put(jsonAnswer);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return jsonAnswers.toString();
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    /**
     * Its text fills the keyboard tags. For type 74 that text is formatted for display, but the
     * raw text goes into the combined answer.
     */
    public static class ChoiceInfo implements Serializable {
        //选项ID
        public String id;
        //选项的图片URL
        public String imageUrl;
        //选项的语音URL
        public String audioUrl;
        //选项的文字
        public String text;
        //选项对应索引
        public int index;
    }

    /**
     * Used for the blanks list, whose combinedAnswer isRight treats as the expected sentence, and
     * for the user's stored answers.
     */
    public static class AnswerInfo implements Serializable {
        public String label; //答案文字
        public String key;
        public int blankId;
        public String combinedAnswer;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            AnswerInfo answer = (AnswerInfo) o;
            // Two different instances are equal only when both share the same positive blankId and
            // the same non-null key. An answer with no key equals only itself.
            return blankId > 0 && blankId == answer.blankId
                    && key != null && key.equals(answer.key);
        }

    }

    /**
     * Plain data holder. answers must be a non-null, mutable list, because saveAnswer and
     * putAnswer change it and hasAnswers reads its size.
     */
    public static class SentenceQuestionInfo {
        /**
         * 题干
         */
        public String content;

        /**
         * 已作答的答案列表
         */
        public List<AnswerInfo> answers;

        /**
         * 空的列表
         */
        public List<AnswerInfo> blanks;


        /**
         * 选项
         */
        public List<ChoiceInfo> choices;

        /**
         * A value of 74 switches the view to build tags. Any other value uses plain tags.
         */
        public int type;
    }



    /**
     * Returns -1 when nothing has focus or there is no blanks list. If the focused tab id matches no
     * blank, the result equals blanks.size().
     */
    public int getCurrentBlankIndex() {
        // Compares tab ids with the blankId of each blank in turn and counts the misses.
        if (currentEditable == null || questionInfo.blanks == null) {
            return -1;
        } else {
            int blankIndex = 0;
            for (AnswerInfo answer : questionInfo.blanks) {
                if (answer.blankId == currentEditable.getTabId()) {
                    break;
                } else {
                    blankIndex++;
                }
            }
            return blankIndex;
        }
    }

    protected boolean hasAnswers() {
        // Throws if answers is null. next uses this as its result when no blank is left empty.
        return questionInfo.answers.size() > 0;
    }

    protected CYFocusEventListener getFocusEventListener() {
        // The returned listener keeps currentEditable in step with focus and saves the answer
        // whenever a blank loses focus.
        return new CYFocusEventListener() {
            @Override
            public void a(int id) {
                final ICYEditable editText = contentView.findEditableByTabId(id);
                if (editText == null) {
                    return;
                }
                // Clearing a blank also releases the keyboard tag stored for it. The map is keyed
                // by the tag text, so the blank's text is read before it is cleared.
                if (editText.hasFocus()) {
                    String text = editText.getText();
                    editText.setText("");
                    //判断tag索引
                    if(selectedTagsByText.get(text) != null){
                        // The stored view's tag object is read as its position in
                        // keyboardTagList.tagViews.
                        int position = (int)selectedTagsByText.get(text).getTag();
                        keyboardTagList.tagViews.get(position).setIsSelect(false);
                        selectedTagsByText.remove(text);
                    }
                }
            }

            @Override
            public void a(boolean isFocus, int id) {
                if (isFocus) {
                    // Gaining focus only records the editable. The answer is saved when focus is
                    // lost.
                    currentEditable = contentView.findEditableByTabId(id);
                } else {
                    saveAnswer();
                }
            }
        };
    }

    //answer tag click listener
    private TagListView.OnTagClickListener tagClickListener = new TagListView.OnTagClickListener() {

        @Override
        public void onTagClick(TagView view) {
            //从答题列表移除点击的词，并取消键盘中对应词的选中
            int positionKeyBoard = (int)view.getTag();
            answerTagList.removeTag(positionKeyBoard);
            if (selectedTagsByText.containsKey(view.getText().toString())) {
                String keyButtonText = view.getText().toString();
                int position = (int) selectedTagsByText.get(keyButtonText).getTag();
                keyboardTagList.tagViews.get(position).setIsSelect(false);
                selectedTagsByText.remove(view.getText().toString());
                // After the mapped keyboard tag is released, the map is pointed at another
                // selected keyboard tag with the same text, so repeated words stay tracked.
                // Example: two "a" keyboard tags are both selected and the map holds the later
                // one. Removing an "a" answer deselects that tag and maps the other one.
                for (int i = 0; i < keyboardTagList.tagViews.size(); i++) {
                    TagView tag = keyboardTagList.tagViews.get(i);
                    if (tag.isSelected() && keyButtonText.equals(tag.getText().toString())) {
                        selectedTagsByText.put(keyButtonText, tag);
                        break;
                    }
                }
            }
        }
    };

    //answer tag click listener
    private TagListView.OnTagBuildClickListener buildTagClickListener = new TagListView.OnTagBuildClickListener() {

        @Override
        public void onTagBuildClick(TagBuildTextView view, int index) {
            //从答题列表移除点击的词，并取消键盘中对应词的选中
            LogUtil.d("dev_user","Tag:"+(int)view.getTag()+"pos:"+index);
            int positionKeyBoard = (int)view.getTag();
            answerTagList.removeBuildTag(positionKeyBoard);
            // Build tags are tracked by choice index, so two choices with the same text do not
            // overwrite each other in the map.
            if (selectedBuildTagsByIndex.containsKey(view.index)) {
                keyboardTagList.buildTextViews.get(view.index).setIsSelect(false);
                selectedBuildTagsByIndex.remove(view.index);
            }
        }
    };

    //keyboard tag click listener
    private TagListView.OnTagClickListener tagSelectListener = new TagListView.OnTagClickListener() {

        @Override
        public void onTagClick(TagView view) {
            // A tag that is already selected is ignored, so one keyboard word cannot be added to
            // the answer twice.
            if (view.isSelected()) {
                return;
            }
            view.setIsSelect(true);
            selectedTagsByText.put(view.getText().toString(), view);
            answerTagList.addTag(view.getText().toString());
        }
    };

    //keyboard tag click listener
    private TagListView.OnTagBuildClickListener buildTagSelectListener = new TagListView.OnTagBuildClickListener() {

        @Override
        public void onTagBuildClick(TagBuildTextView view, int index) {
            if (view.isSelected()) {
                return;
            }
            view.setIsSelect(true);
            selectedBuildTagsByIndex.put(index, view);
            // The clicked tag's index picks the choice, and that index is passed to the answer tag
            // so saveAnswer can map it back to choices.
            answerTagList.addBuildTag(StringUtils.formatText(choices.get(index).text),index);
        }
    };

    /**
     * Does nothing while the answer list is empty. Otherwise it stores a new AnswerInfo in place of
     * any earlier one for the same blank.
     */
    protected void saveAnswer() {
        // For type 74 the sentence is built from the raw text of each answer build tag's choice.
        // Otherwise it is built from the text shown on each answer tag. Both branches file the
        // answer under the first blank's id.
        if(questionInfo.type == 74){
            if (answerTagList.buildTextViews.size() == 0) {
                return;
            }
            AnswerInfo answer = new AnswerInfo();
            // Blank id 1 is used when there is no blanks list, it is empty, or the first
            // element itself is null.
            if(questionInfo.blanks != null && questionInfo.blanks.size() > 0 && questionInfo.blanks.get(0) != null){
                answer.blankId = questionInfo.blanks.get(0).blankId;
            } else {
                answer.blankId = 1;
            }
            StringBuilder sentence = new StringBuilder();
            for (int i = 0; i < answerTagList.buildTextViews.size(); i++) {
                // The separator goes only between items. Answer tags "I", "am", "here" give
                // "I|am|here".
                if(i == answerTagList.buildTextViews.size() - 1){
                    sentence.append(choices.get(answerTagList.buildTextViews.get(i).index).text);
                }else{
                    sentence.append(choices.get(answerTagList.buildTextViews.get(i).index).text + "|");
                }
            }
            answer.combinedAnswer = sentence.toString();
            putAnswer(answer);
        }else{
            if (answerTagList.tagViews.size() == 0) {
                return;
            }
            AnswerInfo answer = new AnswerInfo();
            if(questionInfo.blanks != null && questionInfo.blanks.size() > 0 && questionInfo.blanks.get(0) != null){
                answer.blankId = questionInfo.blanks.get(0).blankId;
            } else {
                answer.blankId = 1;
            }
            StringBuilder sentence = new StringBuilder();
            for (int i = 0; i < answerTagList.tagViews.size(); i++) {
                if(i == answerTagList.tagViews.size() - 1){
                    sentence.append(answerTagList.tagViews.get(i).getText());
                }else{
                    sentence.append(answerTagList.tagViews.get(i).getText() + "|");
                }
            }
            answer.combinedAnswer = sentence.toString();
            putAnswer(answer);
        }
    }

    private void putAnswer(AnswerInfo answer) {
        // Walking backwards keeps the unvisited indices valid as items are removed. Every earlier
        // answer for the same blank is dropped, and the new one is appended last.
        for (int i = questionInfo.answers.size() - 1; i >= 0; i--) {
            if (questionInfo.answers.get(i).blankId == answer.blankId) {
                questionInfo.answers.remove(i);
            }
        }
        questionInfo.answers.add(answer);
    }

}
