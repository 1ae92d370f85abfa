/*
 * Lays out the choices of a word question as a vertical list of inflated rows tagged with their
 * choice text, and sends the learner's answer to a KeyDownListener. In multiple-choice mode each
 * tap toggles its tag in the ordered selectedTags list, and the listener receives the normalized
 * concatenation of the whole selection. In single-choice mode a tap restores the previously
 * selected row's look and sends just the tapped tag. When setShowResult(true) has been called, a
 * single pick that differs from answer is drawn with the wrong-answer backgrounds.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EnWordHeroChoiceKeyBoard  implements IKeyBoardView {
    /**
     * If this is null, taps still update the selection and styling but nothing is reported.
     */
    private KeyDownListener keyDownListener;
    private boolean singleChoice;
    /**
     * Keeps selected tags in the order they were first selected, with no duplicates; this order
     * fixes the order of the joined answer string.
     */
    private List<String> selectedTags = new ArrayList<>();
    private String disabledChoices;
    private String answer;
    /**
     * Read only by the single-choice branch, on each tap, so changing it affects later taps only.
     */
    private boolean showResult;
    private List<KeyBoardChoiceItem> choiceItems;
    private LinearLayout choiceContainer;
    private Context context;
    private View selectedView;
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: tapping B then D sends normalize("B") and then normalize("BD"); tapping B
            // again removes it and sends normalize("D").
            if (!singleChoice) { // 多选题
                TextView textView = (TextView) view.findViewById(R.id.choice);
                if (view.isSelected()) {
                    view.setBackgroundResource(R.drawable.item_btn_eng_word_hero_choice_bg);
                    view.setSelected(false);
                    textView.setBackgroundResource(R.drawable.item_eng_word_hero_text_btn_bg);
                    textView.setTextColor(context.getResources().getColor(R.color.color_5ebaff));

                    String tag = (String) view.getTag();
                    if (selectedTags.contains(tag)) {
                        selectedTags.remove(tag);
                    }

                } else {
                    view.setSelected(true);
                    textView.setTextColor(0xffffffff);

                    String tag = (String) view.getTag();
                    if (!selectedTags.contains(tag)) {
                        selectedTags.add(tag);
                    }
                }

                if (keyDownListener != null) {
                    String result = StringUtils.normalize(joinSelected(selectedTags));
                    keyDownListener.onKeyDown(result);
                }
            } else {
                // && binds tighter than ||: the previous row is reset if a different row is
                // remembered, or otherwise if findSelectedChoice finds any selected row, which it
                // also stores in selectedView.
                if (selectedView != null && selectedView != view || findSelectedChoice()) {
                    selectedView.setBackgroundResource(R.drawable.item_btn_eng_word_hero_choice_bg);
                    View tv = selectedView.findViewById(R.id.choice);
                    tv.setBackgroundResource(R.drawable.item_eng_word_hero_text_btn_bg);
                    selectedView.setSelected(false);
                    ((TextView) selectedView.findViewById(R.id.choice)).setTextColor(context.getResources().getColor(R.color.color_5ebaff));
                }
                view.setSelected(true);
                ((TextView) view.findViewById(R.id.choice)).setTextColor(0xffffffff);
                selectedView = view;
                String tag = (String) view.getTag();
                // A correct pick, or any pick while showResult is false, keeps the normal selected
                // styling.
                if (showResult && !TextUtils.equals(tag, answer)) {
                    view.setBackgroundResource(R.drawable.item_btn_eng_word_hero_choice_wrong_bg);
                    view.findViewById(R.id.choice).setBackgroundResource(R.drawable.bg_corner_10_half_left_ff8181);
                }
                if (keyDownListener != null) {
                    keyDownListener.onKeyDown(tag);
                }

            }
        }
    };

    protected EnWordHeroChoiceKeyBoard(Context context, List<KeyBoardChoiceItem> choiceItems, boolean singleChoice,
                                       String disabledChoices, String answer) {
        this.context = context;
        this.choiceItems = choiceItems;
        this.singleChoice = singleChoice;
        this.disabledChoices = disabledChoices;
        this.answer = answer;
        buildChoices();
    }

    private void buildChoices() {
        // Building the container before the empty check means getView yields an empty layout, not
        // null, when there are no choices.
        choiceContainer = new LinearLayout(context);
        choiceContainer.setOrientation(LinearLayout.VERTICAL);

        if (choiceItems == null || choiceItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < choiceItems.size(); i++) {
            KeyBoardChoiceItem choiceItem = choiceItems.get(i);
            View view = View.inflate(context, R.layout.question_english_word_hero_choice_item, null);

            View choiceItemLayout = view.findViewById(R.id.question_choice_item);
            // The choice text doubles as the tag that is reported, so items with identical text
            // report the same value.
            choiceItemLayout.setTag(choiceItem.text);

            TextView choiceTxtView = (TextView) choiceItemLayout.findViewById(R.id.choice);
            choiceTxtView.setText(choiceItem.text);

            QuestionTextView choiceTxtDetail = (QuestionTextView) choiceItemLayout.findViewById(R.id.choice_detail);
            int color = ContextCompat.getColor(context, R.color.color_8595a2);
            // The row index, as a string, is passed to the detail builder along with the detail
            // text, which is drawn at 20 * Const.DP_1 in this colour.
            choiceTxtDetail.getPageBuilder(null, "" + i, choiceItem.detail).setTextColor(color).setTextSize(20 * Const.DP_1).build();
            // This is a substring test, so disabledChoices "AC" disables items with text "A", "C"
            // or "AC"; a disabled row ignores taps and shows grey text.
            if (!TextUtils.isEmpty(disabledChoices) && disabledChoices.contains(choiceItem.text)) {
                choiceItemLayout.setEnabled(false);
                choiceTxtView.setTextColor(0xffb6c6d4);
            }
            choiceItemLayout.setOnClickListener(choiceClickListener);

            choiceItemLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first row gets 50dp above it, other rows 15dp, and the last row 50dp below it; a
            // single item gets both.
            if (i == 0) {
                params.topMargin = 50 * Const.DP_1;
            } else {
                params.topMargin = 15 * Const.DP_1;
            }

            if (i == (choiceItems.size() - 1)) {
                params.bottomMargin = 50 * Const.DP_1;
            }
            choiceContainer.addView(view, params);
        }
    }

    @Override
    public View getView() {
        return choiceContainer;
    }

    @Override
    public void setKeyDownListener(KeyDownListener listener) {
        keyDownListener = listener;
    }

    /**
     * Takes effect from the next single-choice tap; rows already selected keep their current
     * backgrounds.
     */
    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    /**
     * 判断是否有选中的选项
     */
    private boolean findSelectedChoice() {
        // Returns at the first selected row, storing it in selectedView, so at most one row is
        // picked up even if several are selected.
        for (int i = 0, count = choiceContainer.getChildCount(); i < count; i++) {
            View choiceView = choiceContainer.getChildAt(i);
            View view = choiceView.findViewById(R.id.question_choice_item);
            if (view != null && view.isSelected()) {
                selectedView = view;
                return true;
            }
        }
        return false;
    }

    public static class KeyBoardChoiceItem {
        public String text;
        public String detail;
    }

    /**
     * 把多选项集合转化为答案字符串
     */
    private String joinSelected(List<String> selectedTags) {
        // For ["B", "D"] this returns "BD"; a null or empty list returns "".
        if (selectedTags == null || selectedTags.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String choiceKey : selectedTags) {
            sb.append(choiceKey);
        }
        return sb.toString();
    }
}
