/*
 * Shows a sorting question's answer slots as numbered rows joined by arrows, in two styles
 * switched by isSelecting. While selecting, the content stretches with weight 1, its selected
 * state follows isCorrect, and the number sits in a 21dp badge. Otherwise the content is a fixed
 * 30dp cell whose selector state and text color depend on isSelected, and the number sits in a
 * smaller 17dp badge. The last row hides its arrow.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.SortAnswerInfo;

public class SortQuestionAnswerAdapter extends SingleTypeAdapter<SortAnswerInfo> {

    public static class ViewHolder {
        public TextView numberText;
        public TextView contentText;
        public ImageView arrowIcon;
    }

    /**
     * This defaults to false, so rows use the fixed-width style until setIsSelecting(true) is
     * called.
     */
    private boolean isSelecting;

    public void setIsSelecting(boolean isSelecting) {
        this.isSelecting = isSelecting;
    }


    public SortQuestionAnswerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_choice_sort_item, null);

            holder = new ViewHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_choice_content);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SortAnswerInfo item = getItem(position);

        // The numbering is 1-based and comes from the position, not from the item.
        holder.numberText.setText(String.valueOf(position + 1));
        holder.contentText.setText(item.content);

        // While selecting, the content's selected state mirrors isCorrect.
        if (isSelecting) {
            holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_selector);
            holder.contentText.setSelected(item.isCorrect);
            ((LinearLayout.LayoutParams) holder.contentText.getLayoutParams()).weight = 1;
            holder.arrowIcon.setImageResource(R.drawable.homework_choices_sort_arrow);
            holder.numberText.setBackgroundResource(R.drawable.bg_round_71baf9);
            int width = UIUtils.dip2px(21);
            holder.numberText.getLayoutParams().width = width;
            holder.numberText.getLayoutParams().height = width;
        } else {
            // A fixed 30dp width with weight 0 stops the content from stretching across the row.
            holder.contentText.getLayoutParams().width = UIUtils.dip2px(30);
            ((LinearLayout.LayoutParams) holder.contentText.getLayoutParams()).weight = 0;
            holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_answer_selector);
            // An empty slot switches back to the selecting selector and is always shown
            // unselected.
            if (TextUtils.isEmpty(item.content)) {
                holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_selector);
                holder.contentText.setSelected(false);
            } else {
                // The selector state is the inverse of isSelected. A true isSelected gives the
                // unselected state with blue text, and a false one gives the selected state with
                // red text.
                if (item.isSelected) {
                    holder.contentText.setSelected(false);
                    holder.contentText.setTextColor(context.getResources().getColor(R.color.color_5ebaff));
                } else {
                    holder.contentText.setSelected(true);
                    holder.contentText.setTextColor(context.getResources().getColor(R.color.color_ff6666));
                }
            }

            holder.arrowIcon.setImageResource(R.drawable.homework_choices_sort_finish_arrow);
            holder.numberText.setBackgroundResource(R.drawable.bg_round_d9e2ea);
            int width = UIUtils.dip2px(17);
            // The 12sp number text size is set only in this branch; the selecting branch does not
            // set it.
            holder.numberText.setTextSize(12);
            holder.numberText.getLayoutParams().width = width;
            holder.numberText.getLayoutParams().height = width;
        }
        // INVISIBLE keeps the arrow's space on the last row, so all rows keep the same width.
        holder.arrowIcon.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }
}
