/*
 * Shows a choice question whose text is laid out by a custom block maker and whose answer is a
 * single choice key. bindQuestion builds the page so that a blank alone on its line is centred,
 * paragraphs begin with editable blocks, and audio blocks appear only when hasAudio is set. The
 * choice keyboard is added into choiceContainer through addKeyBoard, key presses arrive through
 * onKeyDown, and setAnswer restores a saved answer by highlighting the matching item. getAnswer
 * writes selectedChoice in the same JSON shape that setAnswer reads back.
 */
package com.cyvorio.rc.commons.player.question;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreChoiceQuestionView extends RelativeLayout implements IQuestionView {
    protected QuestionTextView contentView;
    private CYSinglePageView.Builder builder;
    /**
     * Typed as ChoiceQuestionView.ChoiceQuestionInfo, not the nested ChoiceQuestionInfo declared
     * below, so content and hasAudio are read from that class.
     */
    private ChoiceQuestionView.ChoiceQuestionInfo questionInfo;
    private LinearLayout choiceContainer;
    private String selectedChoice;
    private IndexChangeListener indexChangeListener;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * With a blankId of zero or less, two distinct objects never compare equal: blankId 0 with
     * answer "A" on both sides gives false.
     */
    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String answer;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Casts to this class, and matches only when
            // blankId is positive and both answers are non-null and equal.
            AnswerInfo that = (AnswerInfo) o;
            return blankId > 0 && blankId == that.blankId && answer != null && answer.equals(that.answer);
        }
    }

    public static class ChoiceQuestionInfo {
        public boolean hasAudio = false;
    }

    @Override
    public View getView(Object questionInfo) {
        return bindQuestion((ChoiceQuestionView.ChoiceQuestionInfo) questionInfo);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }


    public View bindQuestion(final ChoiceQuestionView.ChoiceQuestionInfo questionInfo) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(0, 0, true);
        }
        this.questionInfo = questionInfo;
        if (contentView != null) {
            // Kept in the field so getBuilder returns the builder of the question bound last.
            builder = contentView.getPageBuilder(questionInfo.content);
            // The text is laid out at the screen width minus 40 units scaled by Const.DP.
            final int width = getContext().getResources().getDisplayMetrics().widthPixels;
            builder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T a(TextEnv textEnv, String type, String layout) {
                    if ("blank".equals(type)) {
                        return (T) new BlankBlock(textEnv, layout) {
                            @Override
                            public void setX(int x) {
                                // a blank on its own line at the left edge is centered
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                    // With a used width of 600 and a blank 200 wide, x becomes
                                    // (600 - 200) / 2 = 200.
                                    x = (getTextEnv().getUsedWidth() - getWidth()) / 2;
                                }
                                super.setX(x);
                            }
                        };
                    } else if ("para_begin".equals(type)) {
                        return (T) newEditParagraphBlock(ScoreChoiceQuestionView.this.paragraphStyle, textEnv, layout);
                    } else if ("audio".equals(type) && questionInfo.hasAudio) {
                        CoreTextBlockBuilder.BoxAudioBlock block = new CoreTextBlockBuilder.BoxAudioBlock(textEnv, layout, 2);
                        block.init(layout, false);
                        return (T) block;
                    }
                    return super.a(textEnv, type, layout);
                }
            }).setSpacing(width - 40 * Const.DP).setEditable(true).build();
        }
        return this;
    }

    @Override
    public boolean next() {
        // Returns true while no key has been pressed and false once onKeyDown has stored one.
        return TextUtils.isEmpty(selectedChoice);
    }

    @Override
    public String getAnswer() {
        if (TextUtils.isEmpty(selectedChoice))
            return "";
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("blank_id", "1");
            object.put("choice", selectedChoice);
            array.put(object);
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void setAnswer(String answer) {
        if (TextUtils.isEmpty(answer)){
            return;
        }
        // When the array holds several entries the last choice wins:
        // [{"choice":"A"},{"choice":"C"}] selects "C"; a parse error leaves it empty, so no item
        // matches.
        String selectA = "";
        try {
            JSONArray array = new JSONArray(answer);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.opt(i);
                selectA = jsonObject.getString("choice");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the second child holds the choice items; highlight the one matching the answer
        ViewGroup container = (ViewGroup) choiceContainer.getChildAt(1);
        int size = container.getChildCount();
        for (int i = 0; i < size; i++) {
            ViewGroup v = container.getChildAt(i).findViewById(R.id.question_choice_item);
            // Each item's tag carries its choice key; the match is null-safe, and if several items
            // share the key, every one is highlighted and the last one sets selectedChoice.
            String tag = (String) v.getTag();
            if (TextUtils.equals(selectA, tag)) {
                TextView tv = v.findViewById(R.id.choice);
                tv.setTextColor(Color.WHITE);
                v.setSelected(true);
                selectedChoice = tag;
            }
        }
    }

    @Override
    public void onKeyDown(String key, boolean isDel) {
        // Stores the key whatever isDel says, so the last key pressed becomes the answer.
        selectedChoice = key;
    }


    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void addKeyBoard(View keyBoard) {
        // The keyboard fills the container's width and wraps its height; setAnswer looks for the
        // choice items at child index 1, so the keyboard is expected to be the container's second
        // child.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.choiceContainer.addView(keyBoard, params);
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return true;
    }

    @Override
    public void release() {

    }

    protected ScoreChoiceQuestionView() {
        super(null);
    }

}
