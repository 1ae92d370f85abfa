/*
 * Selectable tile for one homework item type. setType binds an OnlineCourseTree.Type: it picks a
 * background drawable by item name, fills the full and short labels with fallbacks, applies the
 * type's stored selected flag, and may show a new tag. A click toggles selection, reports the new
 * state to the listener and, for two item names, permanently dismisses that tag. The overridden
 * setSelected writes every change back into type.selected, so the bound Type object and the view
 * stay in step and callers can read selections from the Types themselves.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class CheckTypeView extends FrameLayout {

    public TextView simpleText;
    public TextView nameText;
    private View newTagView;

    /**
     * Bound item type. setSelected writes the selection into it, and the click handler reads its
     * itemName.
     */
    public OnlineCourseTree.Type type;

    /**
     * Notified after each click, once the selection has already flipped.
     */
    private OnSelectedChangeListener selectListener;

    public CheckTypeView(Context context) {
        this(context, null);
    }

    public CheckTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as parent attaches the layout directly, so no addView call is
        // needed.
        View rootView = inflate(context, R.layout.check_type_view, this);

        simpleText = (TextView) rootView.findViewById(R.id.type_check_view_simple_text);
        nameText = (TextView) rootView.findViewById(R.id.type_check_view_name_text);
        newTagView = rootView.findViewById(R.id.iv_tag_new);

        setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Toggling goes through the overridden setSelected, which also updates the labels
                // and type.selected before the listener sees the new value.
                setSelected(!isSelected());

                if (selectListener != null) {
                    selectListener.onSelectedChanged(CheckTypeView.this, isSelected());
                }

                // A null itemName is switched as an empty string, because a string switch throws
                // NullPointerException on null. The empty string matches no case here.
                switch (type.itemName == null ? "" : type.itemName) {
                    case "看图辨识":
                    case "看图选音":
                        // The key joins a fixed prefix, the item name and the current user id, so
                        // dismissal is remembered per user and per item type. Storing false makes
                        // setType skip showing the tag for this user from then on.
                        PreferencesController.putBoolean(
                                "show_new_tag" + type.itemName + Utils.getCurrentUserId(), false);
                        newTagView.setVisibility(INVISIBLE);
                        VdsAgent.onSetViewVisibility(newTagView, INVISIBLE);
                        break;
                }
            }
        });
    }

    public OnlineCourseTree.Type getType() {
        return type;
    }

    /**
     * Binding null stores it and returns without touching the views.
     */
    public void setType(OnlineCourseTree.Type type) {
        this.type = type;

        if (type == null) {
            return;
        }

        // 选择背景
        switch (this.type.itemName == null ? "" : this.type.itemName) {
            // Any name not listed, including the empty string used for null, gets the default
            // background. The two picture items that carry the new tag share one drawable.
            default:
                setBackgroundResource(R.drawable.type_default_bg);
                break;

            // 英语
            case "中英互译":
                setBackgroundResource(R.drawable.type_vocabulary_8_bg);
                break;
            case "图文互译":
                setBackgroundResource(R.drawable.type_vocabulary_9_bg);
                break;
            case "听句选词":
                setBackgroundResource(R.drawable.type_vocabulary_2_bg);
                break;
            case "听音选择":
                setBackgroundResource(R.drawable.type_vocabulary_1_bg);
                break;
            case "补全单词":
                setBackgroundResource(R.drawable.type_vocabulary_4_bg);
                break;
            case "组合单词":
                setBackgroundResource(R.drawable.type_vocabulary_6_bg);
                break;
            case "单词拼写":
                setBackgroundResource(R.drawable.type_vocabulary_5_bg);
                break;
            case "单词跟读":
                setBackgroundResource(R.drawable.type_vocabulary_3_bg);
                break;
            case "选词填空":
                setBackgroundResource(R.drawable.type_vocabulary_7_bg);
                break;
            case "句子选择":
                setBackgroundResource(R.drawable.type_sentence_4_bg);
                break;
            case "听音排序":
                setBackgroundResource(R.drawable.type_sentence_2_bg);
                break;
            case "连词成句":
                setBackgroundResource(R.drawable.type_sentence_3_bg);
                break;
            case "朗读题":
                setBackgroundResource(R.drawable.type_say_1_bg);
                break;
            case "听音翻译":
                setBackgroundResource(R.drawable.type_sentence_1_bg);
                break;
            case "句子翻译":
                setBackgroundResource(R.drawable.type_sentence_5_bg);
                break;
            case "背诵题":
                setBackgroundResource(R.drawable.type_say_2_bg);
                break;

            // 语文
            case "字音":
                setBackgroundResource(R.drawable.type_chinese_words_1_bg);
                break;
            case "字形":
                setBackgroundResource(R.drawable.type_chinese_words_2_bg);
                break;
            case "字义":
                setBackgroundResource(R.drawable.type_chinese_words_3_bg);
                break;
            case "笔顺":
                setBackgroundResource(R.drawable.type_chinese_words_6_bg);
                break;
            case "结构":
                setBackgroundResource(R.drawable.type_chinese_words_5_bg);
                break;
            case "偏旁":
                setBackgroundResource(R.drawable.type_chinese_words_4_bg);
                break;
            case "近义词":
                setBackgroundResource(R.drawable.type_chinese_same_bg);
                break;
            case "反义词":
                setBackgroundResource(R.drawable.type_chinese_difference_bg);
                break;
            case "量词":
                setBackgroundResource(R.drawable.type_chinese_count_bg);
                break;
            case "作者/朝代":
                setBackgroundResource(R.drawable.type_chinese_author_bg);
                break;
            case "直接背诵":
                setBackgroundResource(R.drawable.type_chinese_recite_bg);
                break;
            case "看图选音":
            case "看图辨识":
                setBackgroundResource(R.drawable.type_chinese_spell_1_bg);
                break;
            case "听音选词":
                setBackgroundResource(R.drawable.type_chinese_spell_2_bg);
                break;
            case "拼音分类":
                setBackgroundResource(R.drawable.type_chinese_spell_3_bg);
                break;
            case "部首":
                setBackgroundResource(R.drawable.type_chinese_left_1_bg);
                break;
            case "词汇分类":
                setBackgroundResource(R.drawable.type_chinese_diff_1_bg);
                break;
        }

        // Missing names fall back to fixed placeholder labels rather than leaving the layout's
        // text.
        if (this.type.itemName != null) {
            nameText.setText(this.type.itemName);
        } else {
            nameText.setText("未知类型");
        }

        if (this.type.shortItemName != null) {
            simpleText.setText(this.type.shortItemName);
        } else {
            simpleText.setText("未知");
        }

        // Applying the stored flag through setSelected updates both labels and writes the same
        // value back into type.selected.
        setSelected(this.type.selected);

        switch (this.type.itemName == null ? "" : this.type.itemName) {
            case "看图辨识":
            case "看图选音":
                // The preference defaults to true, so the tag appears for these two items until a
                // click stores false under the same key. This branch only ever makes the tag
                // visible.
                if (PreferencesController.getBoolean(
                        "show_new_tag" + this.type.itemName + Utils.getCurrentUserId(), true)) {
                    newTagView.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(newTagView, VISIBLE);
                }
                break;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Besides the view's own state, the flag is pushed to both labels and, when a type is
        // bound, into type.selected. The null checks cover calls made before the labels are found
        // or before any type is set.
        super.setSelected(selected);

        if (simpleText != null) {
            simpleText.setSelected(selected);
        }

        if (nameText != null) {
            nameText.setSelected(selected);
        }

        if (type != null) {
            type.selected = selected;
        }
    }

    public void setOnSelectListener(OnSelectedChangeListener listener) {
        this.selectListener = listener;
    }

    /**
     * Only clicks trigger this callback; setType and direct setSelected calls do not.
     */
    public interface OnSelectedChangeListener {

        /**
         * 类型选择改变
         *
         * @param checkTypeView 类型视图
         * @param selected 是否选中
         */
        void onSelectedChanged(CheckTypeView checkTypeView, boolean selected);
    }
}
