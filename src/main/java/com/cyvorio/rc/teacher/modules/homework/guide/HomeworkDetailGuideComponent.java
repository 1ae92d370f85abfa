/*
 * Inflates layout_guide_hw_report_done on each getView call and returns fit 80, a Y offset of 0
 * and anchor 2, one of the few guides here that uses anchor 2.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class HomeworkDetailGuideComponent extends GuideComponent{
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_hw_report_done, null);
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getAnchor() {
        return 2;
    }
}
