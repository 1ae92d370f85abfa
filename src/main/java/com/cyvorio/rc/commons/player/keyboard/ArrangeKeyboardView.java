/*
 * Builds the answer keyboard for arrange-type questions by turning each choice's text into a
 * SelectionLayout entry inside a grey ScrollView. Every entry gets the height of the tallest
 * choice text when laid out at one third of the usable screen width. A selection made in the
 * SelectionLayout is passed on as a key press to the registered KeyDownListener. selectKey hands
 * an answer back to the layout's resetSelected.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.widgets.SelectionLayout;

import java.util.ArrayList;
import java.util.List;

public class ArrangeKeyboardView implements IKeyBoardView {
    private Context context;
    private ScrollView scrollView;
    private SelectionLayout selectionLayout;
    private int itemWidth;
    private int itemHeight;
    /**
     * Both values are in dp units and are multiplied by Const.DP_1 wherever they are used; because
     * they are static, every instance shares them.
     */
    private static int spacing = 10;
    private static float padding = 5;
    private KeyDownListener keyDownListener;

    public ArrangeKeyboardView(Context context, ArrangeQuestionView.ArrangeQuestionInfo arrangeQuestionInfo) {
        this.context = context;
        scrollView = new ScrollView(context);
        scrollView.setBackgroundResource(R.color.color_f4f5f9);
        // With no choices the constructor stops here, so getView returns an empty ScrollView and
        // selectionLayout stays null, which selectKey checks before using it.
        if (arrangeQuestionInfo == null || arrangeQuestionInfo.choices == null || arrangeQuestionInfo.choices.isEmpty()) {
            return;
        }

        // The screen width minus two spacings and two paddings, divided into three columns; with
        // Const.DP_1 = 3 on a 1080 px screen this is (1080 - 30 - 30 - 30) / 3 = 330 px.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - spacing * Const.DP_1 - spacing * Const.DP_1 - (int)(padding * 2 * Const.DP_1)) / 3;
        for (int i = 0; i < arrangeQuestionInfo.choices.size(); ++i) {
            QuestionTextView textView = new QuestionTextView(this.context);
            CYSinglePageView.Builder builder = textView.getPageBuilder(arrangeQuestionInfo.choices.get(i).text);
            builder.setSpacing(itemWidth).build();
            // itemHeight only ever grows, so after the loop it holds the height of the tallest
            // choice text built at itemWidth, and every entry shares that height.
            itemHeight = Math.max(itemHeight, builder.getPageBlock().getHeight());
        }
        List<SelectionLayout.AnswerInfo> selections = new ArrayList<>();
        for (ArrangeQuestionView.ChoiceInfo choiceInfo : arrangeQuestionInfo.choices) {
            SelectionLayout.AnswerInfo answerInfo = new SelectionLayout.AnswerInfo();
            answerInfo.type = 5;
            answerInfo.text = choiceInfo.text;
            selections.add(answerInfo);
        }
        selectionLayout = new SelectionLayout(this.context, "", itemHeight, selections, false);
        // The listener field is read at selection time, so any selection made before
        // setKeyDownListener is called is dropped.
        selectionLayout.setOnkeyboardselect(new SelectionLayout.OnKeySelected() {
            @Override
            public void onKeySelected(String letter) {
                if (keyDownListener != null) {
                    keyDownListener.onKeyDown(letter);
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Const.DP_1 * spacing;
        scrollView.addView(selectionLayout, layoutParams);
    }

    @Override
    public View getView() {
        return scrollView;
    }

    @Override
    public void setKeyDownListener(KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    public void selectKey(String answer) {
        if (selectionLayout != null) {
            selectionLayout.resetSelected(answer);
        }
    }
}
