/*
 * Inflates guide_assign_type on each getView call and returns fixed placement: fit position 80,
 * anchor 4 and an X offset of 140, while the Y offset stays with the GuideComponent default.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class AssignTypeGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.guide_assign_type, null);
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getXOffset() {
        return 140;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
