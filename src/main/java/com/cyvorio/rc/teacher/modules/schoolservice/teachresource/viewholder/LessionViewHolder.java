/*
 * Binds one lesson row that can take two shapes. For expandable entries, the first row of a group
 * shows a header with the entry's name above the course name, later rows show only the course
 * name, and selection is read from selected2. For plain entries, only the name is shown and
 * selection comes from selected.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.AdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectKeXueBean;

public class LessionViewHolder extends HWBaseViewHolder<TextSelectKeXueBean> {

    private LinearLayout keXueLayout;
    private TextView descView;
    private TextView cellView;

    public LessionViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void initViews() {
        descView = findView(R.id.tv_desc);
        keXueLayout = findView(R.id.ll_kexue);
        cellView = findView(R.id.tv_cell);
    }

    @Override
    protected void bindData(int position, TextSelectKeXueBean data) {
        // Every branch sets the header's visibility, so a recycled row never keeps a header from
        // the entry it showed before.
        if(data.expandable){
            if(data.first){
                keXueLayout.setVisibility(View.VISIBLE);
                cellView.setText(data.name);
            }else{
                keXueLayout.setVisibility(View.GONE);
            }
            descView.setText(data.courseName);
            descView.setSelected(data.selected2);
        }else{
            keXueLayout.setVisibility(View.GONE);
            descView.setText(data.name);
            descView.setSelected(data.selected);
        }
    }
}
