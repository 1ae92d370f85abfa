/*
 * Inflates layout_guide_assign_homework_endtime on each getView call with fit 80, anchor 4 and Y
 * offset -80, the same layout and values as AssignEndTimeGuideComponent, kept as a separate copy.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MatchEndTimeGuideComponent extends GuideComponent {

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
