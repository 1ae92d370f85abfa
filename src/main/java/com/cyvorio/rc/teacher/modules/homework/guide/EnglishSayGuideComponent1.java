/*
 * Inflates layout_guide_eng_say1 on each getView call and returns fit 128, anchor 3 and an
 * explicit X offset of 0; EnglishSayGuideComponent2 keeps these values and adds a Y offset.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class EnglishSayGuideComponent1 extends GuideComponent{

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_eng_say1, null);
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
