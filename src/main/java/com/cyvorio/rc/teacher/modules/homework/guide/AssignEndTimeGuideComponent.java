/*
 * Supplies one guide overlay to the GuideComponent host: each getView call inflates a fresh,
 * parentless copy of layout_guide_assign_homework_endtime, and the getters return fixed placement
 * numbers (fit position 80, anchor 4, Y offset -80).
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class AssignEndTimeGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_assign_homework_endtime, null);
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getYOffset() {
        return -80;
    }
}
