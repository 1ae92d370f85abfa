/*
 * List rows built from item_en_dubbing_student_unanswer, with the head photo and name views cached
 * in a ViewHolder kept as the row's tag. The adapter reports a fixed count of nine rows.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;

public class EnDubbingOverviewUnanswerAdapter extends SingleTypeAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. Otherwise the cached holder
        // is taken from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_en_dubbing_student_unanswer, null);
            holder.headPhoto = (ImageView) convertView.findViewById(R.id.iv_head_photo);
            holder.studentName = (TextView) convertView.findViewById(R.id.tv_student_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        return convertView;
    }

    @Override
    public int getCount() {
        // The row count is a constant and does not depend on any data held by the base adapter.
        return 9;
    }

    /**
     * Passes a null context to the superclass; getView inflates with the parent's context.
     */
    protected EnDubbingOverviewUnanswerAdapter() {
        super(null);
    }

    class ViewHolder{
        public ImageView headPhoto;
        public TextView studentName;
    }
}
