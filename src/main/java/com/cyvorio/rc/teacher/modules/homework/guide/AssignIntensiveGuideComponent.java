/*
 * Inflates a new layout_guide_assign_intensive view on each getView call and reports fit position
 * 80 and anchor 4; neither offset is overridden, so GuideComponent's own values apply.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class AssignIntensiveGuideComponent extends GuideComponent {

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_assign_intensive, null);
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
