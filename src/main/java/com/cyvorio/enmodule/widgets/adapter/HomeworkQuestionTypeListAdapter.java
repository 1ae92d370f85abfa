/*
 * Builds ListView rows for question types. Each row shows the type name, its question count
 * followed by "道题", and a left-hand icon chosen by matching the type name. Rows follow the
 * convertView pattern: a new row is inflated with its TextViews cached in a ViewHolder tag, and a
 * recycled row reuses that tag. Items come from getItem of the SingleTypeAdapter base.
 */
package com.cyvorio.enmodule.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.QuestionTypeInfo;

/**
 * @Dec 作业内容题型列表Adapter
 */

public class HomeworkQuestionTypeListAdapter extends SingleTypeAdapter<QuestionTypeInfo> {

    public HomeworkQuestionTypeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // views are looked up once.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.en_dialog_layout_hw_content_type_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses the holder stored in its tag, which avoids repeated
            // findViewById calls.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        QuestionTypeInfo item = getItem(position);
        viewHolder.nameText.setText(item.questionType);
        // For example, a questionNum of 5 shows as "5道题".
        viewHolder.numText.setText(item.questionNum + "道题");

        // questionType must be non-null, because a switch on a null String throws
        // NullPointerException. Every branch sets an icon, so a recycled row never keeps the
        // previous row's icon.
        switch (item.questionType) {
            case "字词练习":
                // The zeros clear any top, right and bottom drawables, leaving only the left icon.
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_word_icon,0,0,0);
                break;
            case "背诵题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_repeat_icon,0,0,0);
                break;
            case "拼音题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_pinyin_icon,0,0,0);
                break;
            case "朗读题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_reading_icon,0,0,0);
                break;
            case "词汇题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_cihui_icon,0,0,0);
                break;
            case "个性化背诵题":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_person_icon,0,0,0);
                break;
            case "诗词练习":
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_shici_icon,0,0,0);
                break;
            default:
                // Unrecognised type names fall back to the same icon as 字词练习.
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.homework_type_word_icon,0,0,0);
                break;

        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView nameText;
        public TextView numText;
    }
}
