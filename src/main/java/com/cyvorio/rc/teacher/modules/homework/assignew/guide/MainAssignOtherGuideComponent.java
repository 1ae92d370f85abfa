/*
 * Supplies a guide bubble that shows the text given to the constructor and closes itself when
 * tapped. It also returns fixed offsets, anchor and fit values through the GuideComponent
 * overrides.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

/**
 * 作业页面右上角"其他"按钮的引导
 */
public class MainAssignOtherGuideComponent extends GuideComponent {

    private String text;


    /**
     * With this constructor text stays null, so the desc label shows nothing.
     */
    public MainAssignOtherGuideComponent() {
    }

    public MainAssignOtherGuideComponent(String text) {
        this.text=text;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view=inflater.inflate(R.layout.guide_assign_right_top_layout,null);
        TextView textView=(TextView)view.findViewById(R.id.desc);
        textView.setText(text);
        // A tap anywhere on the bubble dismisses the guide.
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
        // Offsets are converted from dp, so placement scales with screen density.
        return UIUtils.dip2px(6);
    }

    @Override
    public int getXOffset() {
        return UIUtils.dip2px(25);
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 96;
    }
}
