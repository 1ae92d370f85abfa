/*
 * Inflates guide_eng_exam_ready on each getView call and returns fit 80, X offset 140 and anchor
 * 4, the same three values AssignTypeGuideComponent returns for its own layout.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

/**
 * 英语模考引导组件
 */

public class EngExamGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.guide_eng_exam_ready, null);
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
