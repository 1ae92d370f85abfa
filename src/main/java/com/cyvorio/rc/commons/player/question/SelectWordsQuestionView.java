/*
 * Shows a fill-in-the-blank question in which the user fills blanks in a text page by tapping word
 * tags listed below it. bindQuestion builds the page with a custom block maker, focuses the first
 * blank and loads the choice texts into tagListView. A tag click writes its text into
 * currentEditable and records that tag per blank id. It then calls next(), which saves the answer
 * and moves focus to the next empty blank, wrapping to the start. Focus callbacks keep
 * currentEditable in step with the page, save on blur and clear a focused blank; answers gather in
 * questionInfo.userAnswers, which isRight checks against blanks and getAnswer turns into JSON.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYEditFace;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.coretext.CoreTextEditFace;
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

public class SelectWordsQuestionView extends RelativeLayout implements IQuestionView {
    private IQuestionView.IndexChangeListener indexChangeListener;
    protected QuestionTextView contentView;
    private TagListView tagListView;
    /**
     * The blank that receives the next tag choice; it is set by bindQuestion, the focus listener
     * and next(). While it is null, a tag click only calls next().
     */
    protected ICYEditable currentEditable;
    private SelectWordsQuestionInfo questionInfo;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * Maps a blank's tab id to the tag placed in it, so a later choice or clear for that blank can
     * unselect the earlier tag. The tag view's own tag holds its index in tagListView.tagViews.
     */
    private HashMap<Integer, TagView> selectedTagViews = new HashMap<Integer, TagView>();
    /**
     * Same mapping for the build tags used when contentType is 64, indexed into
     * tagListView.buildTextViews.
     */
    private HashMap<Integer, TagBuildTextView> selectedBuildTextViews = new HashMap<Integer, TagBuildTextView>();

    private TagListView.OnTagClickListener onTagClickListener = new TagListView.OnTagClickListener() {
        @Override
        public void onTagClick(TagView tagView) {
            // A tag that is already selected is ignored, so it cannot be placed again while it is
            // held.
            if (tagView.isSelected()) return;
            tagView.setIsEnMatchSelect(true);
            if (currentEditable != null) {
                // The blank's earlier tag is unselected and dropped from the map only while the
                // blank still shows text. This frees it for reuse before the new tag takes its
                // place.
                if (selectedTagViews.get(currentEditable.getTabId()) != null && !TextUtils.isEmpty(currentEditable.getText())) {
                    int index = (int) selectedTagViews.get(currentEditable.getTabId()).getTag();
                    tagListView.tagViews.get(index).setIsSelect(false);
                    selectedTagViews.remove(currentEditable.getTabId());
                }
                currentEditable.setText(tagView.getText().toString());
                selectedTagViews.put(currentEditable.getTabId(), tagView);
            }
            // Runs even with no current blank, so the click always saves an answer and moves focus
            // on.
            next();
        }
    };
    private TagListView.OnTagBuildClickListener onTagBuildClickListener = new TagListView.OnTagBuildClickListener() {
        @Override
        public void onTagBuildClick(TagBuildTextView tagBuildTextView, int position) {
            // Build tags keep their selected state on the parent view. It is marked selected and
            // made unclickable before any text is written, so repeated taps are dropped.
            View view = (View) tagBuildTextView.getParent();
            if (view.isSelected()) return;
            view.setSelected(true);
            view.setClickable(false);
            if (currentEditable != null) {
                if (selectedBuildTextViews.get(currentEditable.getTabId()) != null && !TextUtils.isEmpty(currentEditable.getText())) {
                    int index = (int) selectedBuildTextViews.get(currentEditable.getTabId()).getTag();
                    tagListView.buildTextViews.get(index).setIsSelect(false);
                    selectedBuildTextViews.remove(currentEditable.getTabId());
                }
                LogUtil.d("jdoe", choices.get(position).text);
                // Writes the raw choice text, looked up by position in choices, rather than the
                // formatted text shown on the tag.
                currentEditable.setText(choices.get(position).text);
                selectedBuildTextViews.put(currentEditable.getTabId(), tagBuildTextView);
            }
            next();
        }

    };

    public SelectWordsQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        this.paragraphStyle = paragraphStyle;
        initViews();
        this.context = context;
    }

    private CYSinglePageView.Builder builder;

    /**
     * Stays null until bindQuestion has built a page into contentView.
     */
    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    /**
     * Both views found here are used by bindQuestion and the click handlers, so the layout must
     * define these ids.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_question_select, this);
        contentView = (QuestionTextView) findViewById(R.id.select_question_content);
        tagListView = (TagListView) findViewById(R.id.keyboard_tag);
    }

    private Context context;

    @Override
    public boolean isRight() {
        // Blanks are paired with answers by blankId. A blank without a user answer makes the
        // result wrong, and an empty blank list counts as right.
        boolean isRight = true;
        for (int i = 0; i < questionInfo.blanks.size(); i++) {
            boolean answered = false;
            for (int j = 0; j < questionInfo.userAnswers.size(); j++) {
                if (questionInfo.blanks.get(i).blankId == questionInfo.userAnswers.get(j).blankId) {
                    // Combine strings must match exactly; for example, blank 3 expecting "ab"
                    // passes only when the user entry for blank 3 also holds "ab".
                    isRight = isRight && questionInfo.blanks.get(i).combine.equals(questionInfo.userAnswers.get(j).combine);
                    answered = true;
                    break;
                }
            }
            isRight = isRight && answered;
        }
        return isRight;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public String getAnswer() {
        // Each entry becomes an object with blank_id and combine, in list order; for example, one
        // answer gives [{"blank_id":1,"combine":"cat"}].
        if (questionInfo.userAnswers == null) return null;
        JSONArray jsonArray = new JSONArray();
        try {
            for (AnswerInfo answerInfo : questionInfo.userAnswers) {
                JSONObject jsonObject = new JSONObject()
                        .put("blank_id", answerInfo.blankId)
                        .put("combine", answerInfo.combine);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, and the array built up to that point is still
            // returned.
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    @Override
    public void setAnswer(String str) {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public View getView(Object questionInfo) {
        // The cast throws ClassCastException for any argument that is not a
        // SelectWordsQuestionInfo.
        return bindQuestion((SelectWordsQuestionInfo) questionInfo);
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void addKeyBoard(View view) {

    }

    private ArrayList<ChoiceInfo> choices;

    public View bindQuestion(final SelectWordsQuestionInfo question) {
        // Reports index -1 before any focus. The final flag is true when blanks is null or holds
        // at most one entry.
        if (indexChangeListener != null) {
            if (question.blanks != null && question.blanks.size() > 1) {
                indexChangeListener.onIndexChanged(-1, 0, false);
            } else {
                indexChangeListener.onIndexChanged(-1, 0, true);
            }
        }
        if (contentView != null) {
            // The page spacing given to the builder below is the screen width minus 40 dp.
            int widgetWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            builder = contentView.getPageBuilder(question.title);
            // layoutStyle 2 together with subjectCode 41 selects the English match look throughout
            // this method: this page style value, circle blank faces, match paragraph blocks,
            // boxed audio and English match tags.
            if(2 == question.layoutStyle && String.valueOf(question.subjectCode).equals("41")){
                JSONObject jb_style = null;
                try {
                    jb_style = new JSONObject();
                    jb_style.put("corner",18);
                    jb_style.put("color",0xffffffff);
                    jb_style.put("width",6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.putValue(600,jb_style.toString());
            }
            if (question.contentType == 64 && StringUtils.hasPinyin(question.title)) {
                builder.putValue(500, "blank_pin_yin_size");
            }
            // Blank blocks get the subclass below and para_begin blocks get a paragraph block.
            // Audio gets a boxed block only in the match layout. Every other type, and audio
            // outside that layout, falls through to super.a.
            builder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T a(TextEnv env, String type, String content) {
                    T block = null;
                    if ("blank".equals(type)) {
                        block = (T) new BlankBlock(env, content) {
                            @Override
                            public void setX(int x) {
                                // A blank aligned Style_MONOPOLY and placed at x 0 is shifted by
                                // half the gap between getTextEnv().getUsedWidth() and its own width. For
                                // example, 1000 and 200 give x 400.
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                    x = (getTextEnv().getUsedWidth() - getWidth()) / 2;
                                }
                                super.setX(x);
                            }

                            // circle-styled blanks for the English match layout
                            @Override
                            protected CYEditFace createEditFace(TextEnv env, ICYEditable editable) {
                                // Each loop pass parses this block's content as JSON and compares
                                // its "id" (default -1) with the blank id. Only a matching blank
                                // in the match layout gets the circle face; any other case gets
                                // the default face.
                                if (question != null && question.blanks != null) {
                                    for (int i = 0; i < question.blanks.size(); i++) {
                                        AnswerInfo item = question.blanks.get(i);
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(this.getContent());
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        if (object == null) continue;
                                        if (item.blankId == object.optInt("id", -1)) {
                                            if(2 == question.layoutStyle && String.valueOf(question.subjectCode).equals("41")){
                                                CoreTextEditFace coreTextEditFace = new CoreTextEditFace(env, this, CoreTextEditFace.Style.CIRCLE);
                                                coreTextEditFace.setFillColor(0xFF5FACFF);
                                                coreTextEditFace.setStrokeColor(0xFFFFD100);
                                                coreTextEditFace.setStrokeWidth(6);
                                                coreTextEditFace.setUnfocusedTextColor(0xFFFFFFFF);
                                                coreTextEditFace.setFocusedTextColor(0xFF5EA6F4);
                                                return coreTextEditFace;
                                            }
                                            break;
                                        }
                                    }
                                }
                                return super.createEditFace(env, editable);
                            }
                        };
                    } else if ("para_begin".equals(type)) {
                        if(2 == question.layoutStyle && String.valueOf(question.subjectCode).equals("41")){
                            return (T) newEnMatchBlock(paragraphStyle, env, content);
                        }else{
                            return (T) newEditParagraphBlock(paragraphStyle, env, content);
                        }
                    } else if ("audio".equals(type)) {
                        if(2 == question.layoutStyle && String.valueOf(question.subjectCode).equals("41")) {
                            CoreTextBlockBuilder.BoxAudioBlock audioBlock = new CoreTextBlockBuilder.BoxAudioBlock(env, content,3);
                            audioBlock.init(content, false);
                            return (T) audioBlock;
                        }
                    }
                    // Only the blank branch assigns block. The other branches either return early
                    // or leave it null for the fallback.
                    block = null!= block ? block : super.a(env, type, content);
                    return  block;
                }
            }).setSpacing(widgetWidth - Const.DP * 40).setEditable(true).build();
            contentView.setFocusEventListener(getFocusEventListener());
        }
        this.questionInfo = question;
        // Only the first bind picks a starting blank: the first blank's id, or 1 when there are no
        // blanks. For example, blank ids [4,7] focus 4.
        if (currentEditable == null) {
            int blankId = 1;
            if (questionInfo.blanks != null && questionInfo.blanks.size() > 0) {
                blankId = questionInfo.blanks.get(0).blankId;
            }
            // If the page has no editable with that id, currentEditable stays null and nothing is
            // focused.
            currentEditable = contentView.findEditableByTabId(blankId);
            if (currentEditable != null) {
                contentView.setFocus(blankId);
            }
        }
        // onTagBuildClick indexes this list by tag position. The tag texts below come from
        // question.choices in the same order, so positions line up.
        choices = (ArrayList<ChoiceInfo>) question.choices;
        // ContentType 64 uses build tags with formatted texts and onTagBuildClickListener. Every
        // other type uses plain tags with their raw texts.
        if (question.contentType == 64) {
            ArrayList<String> texts = new ArrayList<String>();
            for (ChoiceInfo obj : question.choices) {
                texts.add(StringUtils.formatText(obj.text));
            }
            tagListView.setOnTagBuildClickListener(onTagBuildClickListener);
            tagListView.setBuildTags(texts);
        } else {
            ArrayList<String> texts = new ArrayList<String>();
            for (ChoiceInfo obj : question.choices) {
                texts.add(obj.text);
            }
            tagListView.setOnTagClickListener(onTagClickListener);
            if(2 == question.layoutStyle && String.valueOf(question.subjectCode).equals("41")){
                tagListView.enableEnglishMatch();
            }
            tagListView.setTags(texts);
        }
        return this;
    }

    /**
     * The two-argument callback reports focus changes. The single-argument one clears a blank and
     * advances.
     */
    protected CYFocusEventListener getFocusEventListener() {
        return new CYFocusEventListener() {
            @Override
            public void a(boolean isFocus, int tabId) {
                // Losing focus saves currentEditable. The blank being left is recorded only if
                // this event arrives before the focus event for the new blank.
                if (isFocus) {
                    currentEditable = contentView.findEditableByTabId(tabId);
                } else {
                    saveCurrentAnswer();
                }
            }

            @Override
            public void a(int tabId) {
                // A blank is emptied, and any tag or build tag recorded for it released, only when
                // it holds focus. next() runs in either case.
                ICYEditable editable = contentView.findEditableByTabId(tabId);
                if (editable == null) {
                    return;
                }
                if (editable.hasFocus()) {
                    editable.setText("");
                    if (selectedTagViews.get(tabId) != null) {
                        int index = (int) selectedTagViews.get(tabId).getTag();
                        tagListView.tagViews.get(index).setIsSelect(false);
                        selectedTagViews.remove(tabId);
                    }
                    if (selectedBuildTextViews.get(tabId) != null) {
                        int index = (int) selectedBuildTextViews.get(tabId).getTag();
                        tagListView.buildTextViews.get(index).setIsSelect(false);
                        selectedBuildTextViews.remove(tabId);
                    }
                }
                next();
            }
        };
    }

    /**
     * An entry whose blankId matches the current blank is removed and re-added at the end with the
     * blank's current text. For example, entries for blanks [2,5] with blank 2 current become
     * [5,2]. With no current blank, a fresh entry with id 1 and empty text is appended on each
     * call. userAnswers must be non-null and mutable.
     */
    protected void saveCurrentAnswer() {
        AnswerInfo info = null;
        for (AnswerInfo item : questionInfo.userAnswers) {
            if (currentEditable != null && item.blankId == currentEditable.getTabId()) {
                info = item;
                break;
            }
        }
        if (info != null) {
            questionInfo.userAnswers.remove(info);
        } else {
            info = new AnswerInfo();
        }
        info.blankId = currentEditable == null ? 1 : currentEditable.getTabId();
        info.combine = currentEditable == null ? "" : currentEditable.getText();
        questionInfo.userAnswers.add(info);
    }

    /**
     * Gives the position of the current blank within questionInfo.blanks, for example 1 for id 7
     * among [4,7,9]. If the id is not in the list, the result is blanks.size().
     */
    public int getCurrentBlankIndex() {
        if (currentEditable == null) return -1;
        int currentIndex = 0;
        for (AnswerInfo type : questionInfo.blanks) {
            if (type.blankId == currentEditable.getTabId()) break;
            currentIndex++;
        }
        return currentIndex;
    }

    @Override
    public void onKeyDown(String s, boolean isDelete) {

    }

    /**
     * Saves first, then looks for an empty blank after the current one and, if none, from the
     * start up to the current one. The first empty blank gets focus and the listener gets its tab
     * id and whether every other blank is filled. For example, with blanks [4,7,9], 7 current and
     * 9 filled, the forward pass finds nothing and the wrap finds 4.
     */
    @Override
    public boolean next() {
        saveCurrentAnswer();
        int currentIndex = getCurrentBlankIndex();
        for (int i = currentIndex + 1; i < questionInfo.blanks.size(); i++) {
            ICYEditable editable = contentView.findEditableByTabId(questionInfo.blanks.get(i).blankId);
            if (editable != null && TextUtils.isEmpty(editable.getText())) {
                currentEditable = editable;
                contentView.setFocus(currentEditable.getTabId());
                currentEditable.setFocus(true);
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(currentEditable.getTabId(), 0, isOtherBlanksFilled(currentEditable.getTabId()));
                }
                return true;
            }
        }
        // wrap around from the first blank up to and including the current one
        for (int i = 0; i <= currentIndex; i++) {
            // This guard skips positions past the list, which occur when the current blank's id
            // was not found and currentIndex equals blanks.size().
            if (questionInfo == null || questionInfo.blanks == null || questionInfo.blanks.size() <= 0 || i >= questionInfo.blanks.size()) {
                continue;
            }
            ICYEditable editable = contentView.findEditableByTabId(questionInfo.blanks.get(i).blankId);
            if (editable != null && TextUtils.isEmpty(editable.getText())) {
                currentEditable = editable;
                contentView.setFocus(currentEditable.getTabId());
                currentEditable.setFocus(true);
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(currentEditable.getTabId(), 0, isOtherBlanksFilled(currentEditable.getTabId()));
                }
                return true;
            }
        }
        // Both passes skip blanks missing from the page, as isAllBlanksFilled does, so reaching
        // here usually means every found blank has text and the result is false.
        if (isAllBlanksFilled()) {
            return false;
        }
        return true;
    }

    /**
     * Walks the page's editables rather than questionInfo.blanks, ignoring currentTabId. A null
     * list counts as filled.
     */
    private boolean isOtherBlanksFilled(int currentTabId) {
        List<ICYEditable> editables = contentView.getEditableList();
        if (editables != null) {
            for (int i = 0; i < editables.size(); i++) {
                ICYEditable editable = editables.get(i);
                if (TextUtils.isEmpty(editable.getText()) && editable.getTabId() != currentTabId) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Blanks with no editable on the page are skipped. An empty blanks list counts as filled.
     */
    protected boolean isAllBlanksFilled() {
        for (AnswerInfo item : questionInfo.blanks) {
            ICYEditable editable = contentView.findEditableByTabId(item.blankId);
            if (editable == null) continue;
            if (TextUtils.isEmpty(editable.getText())) return false;
        }
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * Only text is read in this class; the other fields are just carried along.
     */
    public static class ChoiceInfo implements Serializable {
        public String key;
        public String text;
        public int index;
        public String extraA;
        public String extraB;
    }

    /**
     * Serves both as an expected blank, using blankId and combine, and as a user answer built by
     * saveCurrentAnswer.
     */
    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String value;
        public String key;
        public String combine;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            AnswerInfo that = (AnswerInfo) o;
            if (blankId <= 0 || blankId != that.blankId) {
                return false;
            }
            if (key == null || !key.equals(that.key)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Blanks hold the expected answers and userAnswers the entered ones, both matched by blankId.
     * ContentType, layoutStyle and subjectCode pick the tag kind and styling in bindQuestion.
     */
    public static class SelectWordsQuestionInfo {
        public String title;
        public List<AnswerInfo> blanks;
        public List<ChoiceInfo> choices;
        public List<AnswerInfo> userAnswers;
        public int contentType;
        public int layoutStyle;
        public int subjectCode;
    }
}
