/*
 * Builds a guide bubble that dismisses on tap; its header background and fit position depend on
 * the isLeft flag chosen at construction. When isLeft is false, the header gets the
 * guide_sujiao_right drawable and getFitPosition returns 48 instead of 96. Both offsets are zero
 * and the anchor is fixed.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MainAssignSuJiaoGuideComponent extends GuideComponent {

    /**
     * Package-visible; the only constructor always overwrites this default.
     */
    boolean isLeft = true;

    private RelativeLayout headerLayout;

    public MainAssignSuJiaoGuideComponent(boolean isLeft) {
        this.isLeft = isLeft;
    }


    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_assign_sujiao_layout, null);
        headerLayout = (RelativeLayout) view.findViewById(R.id.guide_header_layout);
        // When isLeft is true, the header keeps the background set in the layout XML.
        if (!isLeft) {
            headerLayout.setBackgroundResource(R.drawable.guide_sujiao_right);
        }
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
        return UIUtils.dip2px(0);
    }

    @Override
    public int getXOffset() {
        return UIUtils.dip2px(0);
    }

    @Override
    public int getFitPosition() {
        // The same flag that picked the header background picks this value, so the two always
        // agree.
        if (isLeft) {
            return 96;
        } else {
            return 48;
        }
    }

    @Override
    public int getAnchor() {
        return 2;
    }
}
