/*
 * Shows one row per question type with its name, a question count and a left-hand icon chosen by
 * the type name. Rows reuse their views through a holder kept in the view tag, and every bind
 * resets both texts and the icon.
 */
package com.cyvorio.chmodule.playnative.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.bean.QuestionTypeInfo;

public class HomeworkQuestionTypeListAdapter extends SingleTypeAdapter<QuestionTypeInfo> {

    public HomeworkQuestionTypeListAdapter(Context context) {
        super(context);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.dialog_layout_hw_content_type_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.countText = (TextView) view.findViewById(R.id.num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        QuestionTypeInfo questionTypeInfo = getItem(i);
        viewHolder.nameText.setText(questionTypeInfo.questionType);
        // The count is shown as the number followed by "道题", so for example 12 becomes "12道题".
        viewHolder.countText.setText(questionTypeInfo.questionNum + "道题");
        // Matches on the exact type string; a null type would make this switch throw
        // NullPointerException. Every case, including the default, sets a drawable, so a recycled
        // row never keeps the icon of the type it showed before.
        switch (questionTypeInfo.questionType) {
            case "拼音题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_pinyin_icon, 0, 0, 0);
                break;
            case "朗读题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_reading_icon, 0, 0, 0);
                break;
            case "字词练习":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_word_icon, 0, 0, 0);
                break;
            case "诗词练习":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_shici_icon, 0, 0, 0);
                break;
            case "背诵题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_repeat_icon, 0, 0, 0);
                break;
            case "个性化背诵题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_person_icon, 0, 0, 0);
                break;
            case "词汇题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_cihui_icon, 0, 0, 0);
                break;
            default:
                // Unknown type names get the same icon as "字词练习".
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_word_icon, 0, 0, 0);
                break;
        }
        return view;
    }

    /**
     * Holds a row's two text views, created once per inflated view.
     */
    private static class ViewHolder {
        public TextView nameText;
        public TextView countText;
    }

}
