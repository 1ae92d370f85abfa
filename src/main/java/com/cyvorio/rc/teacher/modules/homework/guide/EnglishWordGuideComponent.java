/*
 * Inflates layout_guide_eng_word on each getView call, fills its tv_guide_desc view with a fixed
 * message, and places it with fit 96, X offset 0 and anchor 4.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class EnglishWordGuideComponent extends GuideComponent{

    @Override
    public View getView(LayoutInflater layoutInflater) {
        // Every call builds a new view, so the fixed text is applied again to each copy.
        View mask = layoutInflater.inflate(R.layout.layout_guide_eng_word, null);
        ((TextView)mask.findViewById(R.id.tv_guide_desc)).setText("\"精选练习\"改为\"随堂练\"了");
        return mask;
    }

    @Override
    public int getFitPosition() {
        return 96;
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
