/*
 * Inflates layout_guide_select_type on each getView call and returns fit 128, X offset 0 and
 * anchor 3, the same three values as EnglishSayGuideComponent1; the Y offset stays with
 * GuideComponent.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

/**
 * 选择布置作业引导
 */

public class SelectTypeGuideComponent extends GuideComponent {

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_select_type, null);
    }

    @Override
    public int getFitPosition() {
        return 128;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getAnchor() {
        return 3;
    }
}
