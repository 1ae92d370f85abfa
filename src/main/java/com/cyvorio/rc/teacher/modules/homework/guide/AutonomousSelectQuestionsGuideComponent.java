/*
 * Inflates layout_guide_autonomuous_select_questions on each getView call and places it with fit
 * position 32, anchor 4 and a positive Y offset of 110, a raw number not passed through dip2px.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class AutonomousSelectQuestionsGuideComponent extends GuideComponent{

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_autonomuous_select_questions, null);
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getYOffset() {
        return 110;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
