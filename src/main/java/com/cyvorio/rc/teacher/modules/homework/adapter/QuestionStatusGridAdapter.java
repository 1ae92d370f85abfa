/*
 * Fills one grid cell per question with a status icon and the question's number, reusing cell
 * views through a holder kept in each view's tag. Items arrive through the SingleTypeAdapter base
 * via setItems and are read back with getItem.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;

public class QuestionStatusGridAdapter extends SingleTypeAdapter<QuestionSectionItem.QuestionItem> {
    private final Context context;

    public QuestionStatusGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its two child views are looked up once and cached in the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_student_question_common_item, null);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.status);
            holder.indexText = (TextView) convertView.findViewById(R.id.question_index);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionSectionItem.QuestionItem item = getItem(position);
        // The icon follows the sign of isRight: above zero shows the right icon, exactly zero the
        // error icon, and any negative value (for example -1) the undone icon.
        if (item.isRight > 0){
            holder.statusIcon.setImageResource(R.drawable.icon_student_question_right);
        } else if (item.isRight == 0){
            holder.statusIcon.setImageResource(R.drawable.icon_student_question_error);
        } else{
            holder.statusIcon.setImageResource(R.drawable.icon_student_question_undo);
        }
        holder.indexText.setText(item.questionNo);
        return convertView;
    }

    /**
     * Caches the two child views so recycled cells skip findViewById.
     */
    class ViewHolder {
        public ImageView statusIcon;
        public TextView indexText;
    }
}
