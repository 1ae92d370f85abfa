/*
 * Lays out each homework question as rich text in a QuestionTextView, with a checkbox showing
 * whether the question is marked. Each getView call reuses or creates a row view, then rebuilds
 * the question page with a custom block maker. In that maker, "blank" tags become blanks that
 * center themselves when alone on a line, and "para_begin" tags become editable paragraph blocks.
 * Text blocks carrying pinyin get fixed side margins. The page is built editable and sized from
 * the screen width.
 */
package com.cyvorio.chmodule.playnative.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.util.ArrayList;
import java.util.List;

public class HomeworkQuestionListAdapter extends SingleTypeAdapter<QuestionInfo> {

    private List<QuestionInfo> questions = new ArrayList<>();

    public HomeworkQuestionListAdapter(Context context) {
        super(context);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Holder pattern: a new row keeps its holder in the view tag and a recycled row gets it
        // back from there, so findViewById runs once per row view.
        if (view == null) {
            view = View.inflate(context, R.layout.hw_personalized_question_item, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.question_checkbox);
            viewHolder.questionTextView = (QuestionTextView) view.findViewById(R.id.question_textview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        QuestionInfo questionInfo = getItem(i);
        // The page is rebuilt on every bind, so a recycled row never keeps the previous question's
        // blocks.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Builds the question layout with a custom block builder, limited to the screen width
        // minus 40 Const.DP units.
        viewHolder.questionTextView.getPageBuilder(questionInfo.question).setBlockMaker(new CoreTextBlockBuilder() {
            // Maps a tag and its attribute string to a block: "blank" and "para_begin" get their
            // own block types, and every other tag goes to the base builder.
            @Override
            protected <T extends CYBlock> T a(TextEnv textEnv, String tag, String attr) {
                if ("blank".equals(tag)) {
                    return (T) new BlankBlock(textEnv, attr) {
                        @Override
                        public void setX(int x) {
                            int finalX = x;
                            // 独占一行的空格居中显示
                            if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                // Example: with a used width of 1000 and a blank 300 wide, a blank
                                // that would start at x 0 moves to 350. Blanks that are not alone
                                // on a line, or not at x 0, keep their x.
                                finalX = (getTextEnv().getUsedWidth() - getWidth()) / 2;
                            }
                            super.setX(finalX);
                        }

                    };
                } else if ("para_begin".equals(tag)) {
                    return (T) new BoxEditParagraphBlock(textEnv, attr);
                }
                return super.a(textEnv, tag, attr);
            }

            // Makes the plain text blocks. The returned block overrides only its side margins and
            // keeps the rest of CYTextBlock's behaviour.
            public CYTextBlock b(TextEnv textEnv, String attr) {
                return new CYTextBlock(textEnv, attr) {

                    public int getMarginLeft() {
                        // Text blocks whose word has a non-empty pinyin get a fixed margin of 5 Const.DP
                        // units on each side; other blocks keep the default margin.
                        if (word == null || TextUtils.isEmpty(word.pinyin)) {
                            return super.getMarginLeft();
                        } else {
                            return 5 * Const.DP;
                        }
                    }

                    public int getMarginRight() {
                        if (word == null || TextUtils.isEmpty(word.pinyin)) {
                            return super.getMarginRight();
                        } else {
                            return 5 * Const.DP;
                        }
                    }
                };
            }
        }).setSpacing(screenWidth - 40 * Const.DP).setEditable(true).build();
        // Set on every bind for the same reason as the page rebuild: a recycled checkbox must not
        // show the previous row's mark.
        viewHolder.checkBox.setChecked(questionInfo.isMarked);
        return view;
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        public QuestionTextView questionTextView;
    }

}
