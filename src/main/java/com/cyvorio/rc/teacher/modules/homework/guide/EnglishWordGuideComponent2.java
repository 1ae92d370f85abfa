/*
 * Inflates layout_guide_eng_word_2 on each getView call and returns fit 64, X offset 0 and anchor
 * 4; unlike the other two English word guides, it sets no text in code.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class EnglishWordGuideComponent2 extends GuideComponent{

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_eng_word_2, null);
    }

    @Override
    public int getFitPosition() {
        return 64;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
