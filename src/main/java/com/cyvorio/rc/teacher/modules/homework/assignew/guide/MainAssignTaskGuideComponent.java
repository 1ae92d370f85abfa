/*
 * Builds a fixed-text guide bubble that dismisses on tap and reports its placement through the
 * GuideComponent overrides.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

/**
 * 作业页面左下角"我的任务"引导
 */
public class MainAssignTaskGuideComponent extends GuideComponent {

    public MainAssignTaskGuideComponent() {

    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view=inflater.inflate(R.layout.guide_assign_left_bottom_layout,null);
        TextView textView=(TextView)view.findViewById(R.id.desc);
        // The label text is hard-coded here rather than passed in through a constructor argument.
        textView.setText("\"我的任务\" 在这里");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public int getYOffset() {
        return UIUtils.dip2px(9);
    }

    @Override
    public int getXOffset() {
        // 3.5dp is converted to pixels and then negated, giving a negative horizontal offset.
        return -UIUtils.dip2px(3.5f);
    }

    @Override
    public int getAnchor() {
        // Differs from the anchor value 2 returned by the other two guide components.
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
