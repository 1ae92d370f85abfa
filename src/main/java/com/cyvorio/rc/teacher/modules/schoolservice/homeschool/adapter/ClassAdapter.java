/*
 * Shows a list of ClassItem names, one TextView per row, and marks the row whose index equals
 * selectedPosition with larger blue text while the other rows get smaller grey text. Rows are
 * recycled: a new row is inflated only when no convertView is given, and its holder is kept in the
 * view tag for reuse.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

public class ClassAdapter extends SingleTypeAdapter<ClassItem> {
    /**
     * Compared with each row's position in getView; as an int field it starts at 0, so the first
     * row is highlighted until a caller sets another index.
     */
    public int selectedPosition;

    public ClassAdapter(Context data) {
        super(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LevelHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_home_school_class_item,
                    null);
            holder = new LevelHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_class);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the LevelHolder set when it was inflated, so the cast
            // holds.
            holder = (LevelHolder) convertView.getTag();
        }

        ClassItem item = getItem(position);

        // Both branches set colour and size, because a recycled view may still carry the style of
        // a row that used to be selected.
        if(position == selectedPosition){
            holder.textView.setTextColor(Color.parseColor("#01affe"));
            holder.textView.setTextSize(20.0F);
        }else {
            holder.textView.setTextColor(Color.parseColor("#adadad"));
            holder.textView.setTextSize(16.0F);
        }
        holder.textView.setText(item.className);
        // The text size can differ from the size the recycled view had before, so layout is
        // requested again.
        holder.textView.requestLayout();

        return convertView;
    }

    private class LevelHolder {
        TextView textView;
    }


}
