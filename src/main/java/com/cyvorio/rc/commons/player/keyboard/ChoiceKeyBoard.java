/*
 * Builds a vertical list of answer choices, one inflated row per KeyBoardChoiceItem, and turns
 * taps into answer strings for a KeyDownListener. The constructor builds every row at once, and
 * each row's tag holds its choiceKey, which the click listener, selectChoice and the selection
 * checks read back. In single-choice mode the listener tracks one selected row in selectedView and
 * reports that row's key. In multi-choice mode it keeps selectedTags in tap order and reports
 * their joined keys. clearSelection resets both the shared state and every row's look.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceKeyBoard implements IKeyBoardView {
    private boolean singleChoice = true;
    private View selectedView;
    /**
     * One listener is shared by all rows and tells them apart by the choiceKey stored in each
     * row's tag.
     */
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Multi-choice mode toggles the tapped row on or off and then reports the whole
            // current set of keys, not just the tapped one.
            if (!singleChoice) {
                if (v.isSelected()) {
                    v.setBackgroundResource(R.drawable.item_btn_bg);
                    v.findViewById(R.id.choice).setBackgroundResource(
                            R.drawable.item_text_btn_bg);
                    v.setSelected(false);
                    ((TextView) v.findViewById(R.id.choice)).setTextColor(
                            0xFF44CDFC);
                    ((TextView) v.findViewById(R.id.choice)).setTextColor(
                            context.getResources().getColor(R.color.color_5ebaff));
                    String answer = (String) v.getTag();
                    // The contains check means a tag that is not in the list is ignored rather
                    // than causing an error.
                    if (selectedTags.contains(answer)) {
                        selectedTags.remove(answer);
                    }
                }else {
                    v.setSelected(true);
                    ((TextView)v.findViewById(R.id.choice)).setTextColor(
                            0xFFFFFFFF);
                    String answer = (String) v.getTag();
                    // The duplicate guard keeps each key in selectedTags at most once, even if a
                    // row's selected flag was set elsewhere, for example by selectChoice.
                    if (!selectedTags.contains(answer)) {
                        selectedTags.add(answer);
                    }
                }
                if (keyDownListener != null) {
                    // Keys are joined in tap order with no separator, so tapping C and then A
                    // gives "CA" before normalization.
                    String content = StringUtils.normalize(joinTags(selectedTags));
                    keyDownListener.onKeyDown(content);
                }
            } else {
                // If selectedView is null, for example after selectChoice marked a row without
                // setting it, hasSelectedChild finds the marked row and stores it in selectedView
                // before it is reset. Short-circuit order matters here: when the first test is
                // false, the second call fills in selectedView. If that row is the one tapped, it
                // is reset and then selected again below.
                if ((selectedView != null && selectedView != v)|| hasSelectedChild()) {
                    selectedView.setBackgroundResource(R.drawable.item_btn_bg);
                    selectedView.findViewById(R.id.choice)
                            .setBackgroundResource(
                                    R.drawable.item_text_btn_bg);
                    selectedView.setSelected(false);
                    ((TextView) selectedView.findViewById(R.id.choice))
                            .setTextColor(context.getResources().getColor(R.color.color_5ebaff));
                }

                v.setSelected(true);
                ((TextView) v.findViewById(R.id.choice)).setTextColor(0xFFFFFFFF);
                // Remembering the row lets the next tap reset it without scanning all the rows.
                selectedView = v;
                String choice = (String) v.getTag();
                // The alternate background pair is applied only when highlightSelected is set and
                // the tapped key differs from answerTag. A matching key keeps the normal
                // background.
                if (highlightSelected && !TextUtils.equals(choice, answerTag)) {
                    v.setBackgroundResource(R.drawable.bg_corner_left_stroke_8_fa6d3a);
                    v.findViewById(R.id.choice).setBackgroundResource(R.drawable.bg_corner_left_8_fa6d3a);
                }

                if (keyDownListener != null) {
                    keyDownListener.onKeyDown(choice);
                }
            }
        }

    };
    /**
     * Root container returned by getView; buildChoices recreates it, and the click, clear and
     * select methods walk its children.
     */
    private LinearLayout choiceLayout;

    /**
     * Used only in multi-choice mode; its order is the order in which keys are reported.
     */
    private List<String> selectedTags = new ArrayList<>();

    private String disabledChoices, answerTag;
    private boolean highlightSelected;
    private List<KeyBoardChoiceItem> choiceItems;
    private Context context;

    private IKeyBoardView.KeyDownListener keyDownListener;

    /**
     * Rows are built eagerly here, so choiceItems, disabledChoices and answerTag must be final
     * before construction.
     */
    protected ChoiceKeyBoard(Context context, List<KeyBoardChoiceItem> choiceItems, boolean singleChoice,
                             String disabledChoices, String answerTag) {
        this.context = context;
        this.choiceItems = choiceItems;
        this.singleChoice = singleChoice;
        this.disabledChoices = disabledChoices;
        this.answerTag = answerTag;
        buildChoices();
    }


    private void buildChoices() {
        choiceLayout = new LinearLayout(context);
        choiceLayout.setOrientation(LinearLayout.VERTICAL);
        // A null or empty item list still yields an empty layout, so getView never returns null.
        if (choiceItems == null || choiceItems.isEmpty()) {
            return;
        }

        for (int i = 0; i < choiceItems.size(); i++) {
            KeyBoardChoiceItem item = choiceItems.get(i);
            View view = View.inflate(context, R.layout.question_choice_item, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.question_choice_item);
            // The tag must be the raw choiceKey, because every lookup and every reported answer
            // compares against it.
            layout.setTag(item.choiceKey);

            TextView choiceTv = (TextView) layout.findViewById(R.id.choice);
            // The visible label falls back to the key when no label is given.
            if (!TextUtils.isEmpty(item.choiceLabel)) {
                choiceTv.setText(item.choiceLabel);
            } else {
                choiceTv.setText(item.choiceKey);
            }
            View cover = view.findViewById(R.id.cover);
            QuestionTextView choiceDetail = (QuestionTextView) layout.findViewById(R.id.choice_detail);
            choiceDetail.getPageBuilder(null, i + "", item.choiceDetail).build();

            // This is a substring test: disabledChoices "AC" disables keys A and C, and it would
            // also disable a key "AC". A disabled layout does not deliver clicks to the listener
            // attached below, and the cover view greys it out.
            if (!TextUtils.isEmpty(disabledChoices) && disabledChoices.contains(item.choiceKey)) {
                layout.setEnabled(false);
                cover.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(cover, View.VISIBLE);
                choiceTv.setTextColor(0xFFB6C6D4);
            }
            layout.setOnClickListener(choiceClickListener);
            layout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(layout, View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first row gets a 20dp top margin and later rows get 10dp. The last row also gets
            // a 20dp bottom margin, so a single item gets 20dp on both sides.
            if (i == 0) {
                params.topMargin = 20 * Const.DP_1;
            } else {
                params.topMargin = 10 * Const.DP_1;
            }
            if (i == choiceItems.size() - 1) {
                params.bottomMargin = 20 * Const.DP_1;
            }
            choiceLayout.addView(view, params);
        }

    }

    @Override
    public View getView() {
        return choiceLayout;
    }

    @Override
    public void setKeyDownListener(IKeyBoardView.KeyDownListener listener) {
        keyDownListener = listener;
    }

    /**
     * Scans the rows for one whose selected flag is already set and, as a side effect, stores the
     * first one it finds in selectedView.
     */
    private boolean hasSelectedChild() {
        int size = choiceLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            View vChild = choiceLayout.getChildAt(i);
            View childLayout = vChild.findViewById(R.id.question_choice_item);
            if (childLayout != null && childLayout.isSelected()) {
                selectedView = childLayout;
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the single-choice and multi-choice state and restores every row's default backgrounds
     * and text colour. The listener is not notified.
     */
    public void clearSelection() {
        selectedView = null;
        selectedTags.clear();
        int size = choiceLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            View vChild = choiceLayout.getChildAt(i);
            View childLayout = vChild.findViewById(R.id.question_choice_item);
            if (childLayout != null) {
                childLayout.setSelected(false);
                childLayout.setBackgroundResource(R.drawable.item_btn_bg);
                childLayout.findViewById(R.id.choice)
                        .setBackgroundResource(
                                R.drawable.item_text_btn_bg);
                childLayout.setSelected(false);
                ((TextView) childLayout.findViewById(R.id.choice))
                        .setTextColor(context.getResources().getColor(R.color.color_5ebaff));
            }
        }
    }

    /**
     * Returns "" for a null or empty list; otherwise it concatenates the tags with no separator.
     */
    private String joinTags(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String tag : list) {
            builder.append(tag);
        }
        return builder.toString();
    }

    /**
     * 根据json格式选择item
     */

    public void selectChoice(String singleChoice){
        // Expects a JSON array of objects, each with a "choice" string. Null or empty input does
        // nothing.
        if(TextUtils.isEmpty(singleChoice)){
            return ;
        }
        String choice = "";
        try {
            JSONArray array = new JSONArray(singleChoice);
            // Each pass overwrites choice, so only the last element counts:
            // [{"choice":"A"},{"choice":"B"}] marks row B.
            for(int i=0;i<array.length();i++){
                JSONObject obj= (JSONObject) array.opt(i);
                choice=obj.getString("choice");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int size = choiceLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            View vChild = choiceLayout.getChildAt(i);
            LinearLayout childLayout = (LinearLayout) vChild.findViewById(R.id.question_choice_item);
            // Matching rows are only marked selected and recoloured. Other rows, selectedView,
            // selectedTags and the listener are left untouched.
            if (TextUtils.equals(choice,(String) childLayout.getTag())){
                ((TextView)childLayout.findViewById(R.id.choice)).setTextColor(0xFFFFFFFF);
                childLayout.setSelected(true);
            }

        }
    }

    /**
     * Data for one row: the key that is reported, an optional display label, and the detail text
     * shown beside it.
     */
    public static class KeyBoardChoiceItem {
        public String choiceKey, choiceLabel, choiceDetail;
    }

}
