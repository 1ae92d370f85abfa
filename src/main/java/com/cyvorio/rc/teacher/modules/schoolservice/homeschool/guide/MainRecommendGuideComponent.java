/*
 * Guide component for the recommend tab popup layout, placed with anchor 2 and fit position 96.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MainRecommendGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_recommend_tab_popwindow_layout, null);
    }

    @Override
    public int getYOffset() {
        // The value is negated, unlike the positive offsets of the homework guides, so this view
        // shifts the other way along Y by the converted 18.
        return -UIUtils.dip2px(18.0f);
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
