/*
 * Shows a choice question: the constructor inflates a layout holding a core-text question view and
 * a container for the option panel, and bindQuestion builds the page for the question content with
 * a block maker that picks blocks by question type and subject code. bindQuestion sets
 * questionInfo and pageBuilder, which getBuilder and isRight read, so it must run before them. The
 * chosen option lives in answerChoice. onKeyDown sets it, or setAnswer restores it from JSON, and
 * next, isRight and getAnswer read it. The option panel arrives through addKeyBoard, and setAnswer
 * paints the selection inside it.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceQuestionView extends RelativeLayout implements IQuestionView {

    /**
     * Renders the question content and supplies the page builder; bindQuestion skips all page
     * building if this is null.
     */
    protected QuestionTextView questionText;
    /**
     * Receives the option panel from addKeyBoard; setAnswer looks for the option items in its
     * child at index 1.
     */
    private LinearLayout choiceContainer;
    private CYSinglePageView.Builder pageBuilder;
    /**
     * Stays null until bindQuestion runs; isRight dereferences it, so isRight needs a prior bind.
     */
    private ChoiceQuestionInfo questionInfo = null;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    /**
     * Null until a choice is made or restored; setAnswer resets it to "" before parsing.
     */
    private String answerChoice;
    private IndexChangeListener indexChangeListener;
    private NextClickListener nextClickListener;
    private ChoiceQuestionView.OnAnimStartListener animStartListener;
    private ChoiceQuestionView.OnSetAnswerListener setAnswerListener;

    public ChoiceQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        super(context);
        paragraphStyle = style;
        // Must run here so questionText and choiceContainer exist before bindQuestion or
        // addKeyBoard use them.
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the layout's views directly to this RelativeLayout, which
        // is why findViewById on this finds them.
        inflate(getContext(), R.layout.layout_question_choice_1, this);

        questionText = (QuestionTextView) this.findViewById(R.id.question_content);
        choiceContainer = (LinearLayout)findViewById(R.id.choice_content);
    }

    @Override
    public View getView(Object obj) {
        // The cast throws ClassCastException if obj is not a ChoiceQuestionInfo.
        return bindQuestion((ChoiceQuestionInfo) obj);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return pageBuilder;
    }

    /**
     * 数据绑定
     */
    public View bindQuestion(final ChoiceQuestionInfo info) {
        // Reports index 0, 0 and true to the listener before any new content is bound.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(0,0,true);
        }
        questionInfo = info;

        if (questionText != null) {
            pageBuilder = questionText.getPageBuilder(info.content);

            // Only type 2 with subject code 41 sets value text under key 600 to a small JSON
            // object, giving {"corner":18,"color":-1,"width":6}; -1 is the int form of
            // Color.WHITE.
            if (2 == info.questionType && String.valueOf(info.subjectCode).equals("41")) {
                try {
                    JSONObject frameJson = new JSONObject();
                    frameJson.put("corner", 18);
                    frameJson.put("color", -1);
                    frameJson.put("width", 6);
                    pageBuilder.setValueText(600, frameJson.toString());

                } catch (JSONException e) {
                    // A JSON failure is only logged, and building continues without this value
                    // text.
                    e.printStackTrace();
                }
            }

            // Page spacing is the screen width minus 40 * Const.DP; for example 1080 pixels with
            // Const.DP at 3 gives 960.
            int mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // The overridden maker dispatches on the tag: "blank", "para_begin" and "audio" are
            // handled here when their conditions match, and every other tag or unmatched case
            // falls through to the superclass.
            pageBuilder.setBlockMaker(new CoreTextBlockBuilder()
            {
                @Override
                protected <T extends CYBlock> T a(TextEnv env, String tag,
                                                     String para) {
                    if ("blank".equals(tag)) {
                        return (T) new BlankBlock(env, para)
                        {
                            @Override
                            public void setX(int x) {
                                // A monopoly-aligned blank placed at x 0 is centred within the
                                // spacing, so spacing 960 and width 200 give x 380; any other
                                // blank keeps the given x.
                                int w = 0;
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                    w = (getTextEnv().getSpacing() - getWidth()) / 2;
                                } else {
                                    w = x;
                                }
                                super.setX(w);
                            }
                        };
                    } else if ("para_begin".equals(tag)) {
                        // Paragraphs use newEditParagraphBlock unless the type is 2, in which case
                        // subject 41 gets newEnMatchBlock, 3007 gets newEnWordHeroBlock, and any
                        // other subject again gets newEditParagraphBlock.
                        if (2 != info.questionType) {
                            return (T) newEditParagraphBlock(paragraphStyle, env, para);
                        }
                        if (String.valueOf(info.subjectCode).equals("41")) {
                            return (T) newEnMatchBlock(paragraphStyle, env,
                                    para);

                        } else if (String.valueOf(info.subjectCode).equals("3007")) {
                            return (T) newEnWordHeroBlock(paragraphStyle, env,
                                    para);
                        } else {
                            return (T) newEditParagraphBlock(paragraphStyle, env, para);
                        }
                    } else if ("audio".equals(tag)) {
                        // hasAudio wins over the type checks and creates the block with 2;
                        // otherwise type 2 gives 3 for subject 41 and 4 for 3007, and any other
                        // combination falls through to super.a.
                        if (info.hasAudio) {
                            BoxAudioBlock audioBlock = new BoxAudioBlock(env, para, 2);
                            audioBlock.init(para, false);
                            return (T) audioBlock;
                        } else if (2 == info.questionType) {
                            if (String.valueOf(info.subjectCode).equals("41")) {
                                BoxAudioBlock audioBlock = new BoxAudioBlock(env, para, 3);
                                audioBlock.init(para, false);
                                return (T) audioBlock;
                            } else if (String.valueOf(info.subjectCode).equals("3007")) {
                                BoxAudioBlock audioBlock = new BoxAudioBlock(env, para, 4);
                                audioBlock.init(para, false);
                                return (T) audioBlock;
                            }

                        }
                    }
                    return super.a(env, tag, para);
                }

            })
                    .setSpacing(mScreenWidth - 40 * Const.DP)
                    .setEditable(true)
                    .build();
        }

        // The view itself is returned even when questionText is null and no page was built.
        return this;
    }


    @Override
    public boolean next() {
        // Returns true while no choice is held (null or empty), and false once one is.
        return TextUtils.isEmpty(answerChoice);
    }

    @Override
    public boolean isRight() {
        List<AnswerInfo> answerInfos = questionInfo.answers;
        if (answerInfos == null || answerInfos.isEmpty()) {
            return false;
        }else {
            // Only the first AnswerInfo's choice is compared, with exact case-sensitive equality;
            // a null answerChoice gives false.
            return answerInfos.get(0).choice.equals(answerChoice);
        }
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public String getAnswer() {
        // With no choice the result is "", not an empty JSON array.
        if (TextUtils.isEmpty(answerChoice)) {
            return "";
        }

        // A choice of "B" yields [{"blank_id":"1","choice":"B"}], with blank_id as a string.
        JSONArray answer = new JSONArray();

        try {
            JSONObject item = new JSONObject();
            item.put("blank_id", "1");
            item.put("choice", answerChoice);
            answer.put(item);

            return answer.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void setAnswer(String answer) {

        // The listener hears every call, including empty answers, before any parsing.
        if (setAnswerListener != null) {
            setAnswerListener.onAnswerSet(answer);
        }
        // An empty answer leaves answerChoice and the painted options unchanged.
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        // Reset first, so a parse failure leaves "", and the loop keeps only the last element's
        // choice: elements with "A" then "C" give "C".
        answerChoice = "";
        try {
            JSONArray answerArray = new JSONArray(answer);
            for (int i = 0; i < answerArray.length(); i++) {
                // A missing "choice" key throws JSONException, which stops the loop with the
                // choice read so far.
                JSONObject jo = (JSONObject) answerArray.opt(i);
                answerChoice = jo.getString("choice");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The options are expected in the second child of choiceContainer, with each item's tag
        // holding its choice value. The selection is painted here and answerChoice holds the
        // restored choice, so next, isRight and getAnswer see it.
        LinearLayout llContainer = (LinearLayout) choiceContainer.getChildAt(1);
        // Without the option panel there is nothing to paint, but answerChoice still keeps the
        // restored value.
        if (llContainer == null) return;
        int childCount = llContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each panel child must contain a question_choice_item view whose tag is its choice
            // string.
            LinearLayout ll = (LinearLayout) llContainer.getChildAt(i).findViewById(R.id.question_choice_item);

            // The matching item gets white text and the selected state; items that don't match are
            // left as they are.
            if (TextUtils.equals(answerChoice, (String) ll.getTag())) {
                TextView tv = (TextView) ll.findViewById(R.id.choice);
                tv.setTextColor(Color.WHITE);
                ll.setSelected(true);
            }
        }
    }

    @Override
    public void onKeyDown(String content, boolean place) {
        // The key content becomes the choice directly; the place flag is not used.
        answerChoice = content;
        if (animStartListener != null){
            animStartListener.onAnimStart();
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public void addKeyBoard(View view) {
        // The keyboard view spans the full width at wrap-content height and is appended after
        // existing children.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        choiceContainer.addView(view, params);
    }

    @Override
    public boolean isInnerKeyBoard() {
        // True because the keyboard view is hosted inside this view via addKeyBoard.
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * Forwards to the next-click listener if one is set.
     */
    public void notifyNextClick() {
        if (nextClickListener != null) {
            nextClickListener.onNextClick();
        }
    }

    /**
     * A questionType of 2 together with subjectCode 41 or 3007 selects the special paragraph and
     * audio blocks in bindQuestion; answers feeds isRight.
     */
    public static class ChoiceQuestionInfo {
        public int questionType;
        public String content;
        public boolean hasAudio = false;
        public int subjectCode;
        public List<AnswerInfo> answers;

    }

    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String choice;
        public String answerContent;
        public String label;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            AnswerInfo that = (AnswerInfo) o;
            // Two answers are equal only when blankId is positive and the same and answerContent
            // is non-null and equal; choice and label are ignored.
            return blankId > 0 && blankId == that.blankId && answerContent != null && answerContent.equals(that.answerContent);
        }
    }

    /**
     * Notified from onKeyDown after each choice is stored.
     */
    public interface OnAnimStartListener {
        void onAnimStart();
    }

    /**
     * Receives the raw answer string passed to setAnswer, before it is parsed.
     */
    public interface OnSetAnswerListener {
        void onAnswerSet(String answer);

    }

    public void setOnAnimStartListener(ChoiceQuestionView.OnAnimStartListener listener) {
        animStartListener = listener;
    }


    public void setOnSetAnswerListener(ChoiceQuestionView.OnSetAnswerListener listener) {
        setAnswerListener = listener;
    }
}
