/*
 * Shows a vertical list of tappable choice rows, one inflated layout per KeyBoardChoiceItem, and
 * reports the learner's pick through a KeyDownListener. Each row is tagged with its choice text.
 * In multiple-choice mode a tap toggles that tag in selectedTags, and the listener gets the
 * normalized concatenation of all selected tags in the order they were chosen. In single-choice
 * mode a tap clears the previous row and sends only the tapped tag. The whole list is built in the
 * constructor, so getView returns a ready container immediately.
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

/**
 * 英文搭配选词键盘
 */
public class EnMatchChoiceKeyBoard implements IKeyBoardView {
    /**
     * If this is null, taps still change the selection and styling but report nothing.
     */
    private KeyDownListener keyDownListener;
    //是否单选
    private boolean singleChoice;
    /**
     * Holds tags in the order they were first selected, each at most once; joinSelected
     * concatenates them in that order.
     */
    private List<String> selectedTags = new ArrayList<>();
    //禁用的选项
    private String disabledChoices;
    //答案
    private String answer;
    /**
     * When true, a single-choice tap whose tag differs from answer gets the alternate backgrounds.
     */
    private boolean showResult;
    //选项列表
    private List<KeyBoardChoiceItem> choiceItems;
    private LinearLayout choiceContainer;
    private Context context;
    private View selectedView;
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: tapping A sends normalize("A"), then tapping C sends normalize("AC"), then
            // tapping A again deselects it and sends normalize("C").
            if (!singleChoice) { // 多选题
                TextView textView = (TextView) view.findViewById(R.id.choice);
                if (view.isSelected()) {
                    view.setBackgroundResource(R.drawable.item_btn_eng_match_choice_bg);
                    view.setSelected(false);
                    textView.setBackgroundResource(R.drawable.item_eng_match_text_btn_bg);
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
                // Because && binds tighter than ||, the previous row is reset when a different row
                // is remembered, or else when findSelectedChoice finds any selected row and stores
                // it in selectedView. Tapping the same row again therefore resets it and then
                // reselects it.
                if (selectedView != null && selectedView != view || findSelectedChoice()) {
                    selectedView.setBackgroundResource(R.drawable.item_btn_eng_match_choice_bg);
                    View tv = selectedView.findViewById(R.id.choice);
                    tv.setBackgroundResource(R.drawable.item_eng_match_text_btn_bg);
                    selectedView.setSelected(false);
                    ((TextView) selectedView.findViewById(R.id.choice)).setTextColor(context.getResources().getColor(R.color.color_5ebaff));
                }
                view.setSelected(true);
                ((TextView) view.findViewById(R.id.choice)).setTextColor(0xffffffff);
                selectedView = view;
                String tag = (String) view.getTag();
                // A correct pick, or any pick while showResult is false, keeps the plain selected
                // look.
                if (showResult && !TextUtils.equals(tag, answer)) {
                    view.setBackgroundResource(R.drawable.bg_corner_left_stroke_8_fa6d3a);
                    view.findViewById(R.id.choice).setBackgroundResource(R.drawable.bg_corner_left_8_fa6d3a);
                }
                if (keyDownListener != null) {
                    keyDownListener.onKeyDown(tag);
                }

            }
        }
    };

    protected EnMatchChoiceKeyBoard(Context context, List<KeyBoardChoiceItem> choiceItems, boolean singleChoice,
                                    String disabledChoices, String answer) {
        this.context = context;
        this.choiceItems = choiceItems;
        this.singleChoice = singleChoice;
        this.disabledChoices = disabledChoices;
        this.answer = answer;
        buildChoices();
    }

    /**
     * 创建选择题界面
     */
    private void buildChoices() {
        // The container is created before the empty check, so getView returns an empty layout
        // rather than null when there are no items.
        choiceContainer = new LinearLayout(context);
        choiceContainer.setOrientation(LinearLayout.VERTICAL);

        if (choiceItems == null || choiceItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < choiceItems.size(); i++) {
            KeyBoardChoiceItem choiceItem = choiceItems.get(i);
            View view = View.inflate(context, R.layout.question_english_match_choice_item, null);

            View choiceItemLayout = view.findViewById(R.id.question_choice_item);
            // The tag is the choice text, and it is the value sent to the listener, so two items
            // with the same text cannot be told apart.
            choiceItemLayout.setTag(choiceItem.text);

            TextView choiceTxtView = (TextView) choiceItemLayout.findViewById(R.id.choice);
            choiceTxtView.setText(choiceItem.text);

            QuestionTextView choiceTxtDetail = (QuestionTextView) choiceItemLayout.findViewById(R.id.choice_detail);
            int color = ContextCompat.getColor(context, R.color.color_5ea6f4);
            choiceTxtDetail.getPageBuilder(null, "" + i, choiceItem.detail).setTextColor(color).build();

            // This is a substring test: disabledChoices "AB" disables items whose text is "A", "B"
            // or "AB", and disabled rows receive no clicks.
            if (!TextUtils.isEmpty(disabledChoices) && disabledChoices.contains(choiceItem.text)) {
                choiceItemLayout.setEnabled(false);
                choiceTxtView.setTextColor(0xffb6c6d4);
            }
            choiceItemLayout.setOnClickListener(choiceClickListener);

            choiceItemLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first row gets a 50dp top margin, later rows 15dp, and the last row a 50dp
            // bottom margin; a single item gets both 50dp margins.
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
     * 判断是否有选中的选项
     */
    private boolean findSelectedChoice() {
        // Scans the rows in order, remembers the first selected one in selectedView, and returns
        // true; if none is selected it returns false.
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
        // For ["A", "C"] this returns "AC"; for an empty or null list it returns "".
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
