/*
 * Shows one grade name in a grade picker list. The selected grade gets the selected state on its
 * text and a visible underline; every other grade has the line hidden. Which grade is selected is
 * decided elsewhere and arrives through the bean's selected flag.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.AdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.GradeSelectBean;

/**
 * 年级列表
 */
public class GradeViewHolder extends HWBaseViewHolder<GradeSelectBean> {

    private TextView gradeView;
    private View lineView;

    public GradeViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void initViews() {
        lineView = findView(R.id.view_line);
        gradeView = findView(R.id.text_grade);
    }

    @Override
    protected void bindData(int position, GradeSelectBean data) {
        gradeView.setText(data.name);
        // setSelected changes the text view's drawable state, which state-based colors or
        // backgrounds can react to. The line is set both ways so recycled rows stay in step.
        gradeView.setSelected(data.selected);
        lineView.setVisibility(data.selected ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };
}
