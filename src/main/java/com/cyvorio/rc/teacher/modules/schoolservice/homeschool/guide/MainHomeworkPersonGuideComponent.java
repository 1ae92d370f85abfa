/*
 * Guide component for the homework person layout that shares anchor 4, fit position 48 and the
 * dip2px(10) Y offset with the homework photo guide. Unlike that guide, its confirm button closes
 * it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MainHomeworkPersonGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_home_work_person_layout, null);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified this names the outer component, because a plain this here is the
                // anonymous listener, which has no dismiss method.
                MainHomeworkPersonGuideComponent.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public int getYOffset() {
        return UIUtils.dip2px(10.0f);
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
