/*
 * Shows caller-supplied text in the tv_guide_desc view of layout_guide_normal_text, placed with
 * fit position 80 and anchor 4; the text is fixed at construction.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

/**
 * 数学“每日一课”引导
 */

public class MathDailyClassGuideComponent extends GuideComponent{

    private final String text;

    public MathDailyClassGuideComponent(String text) {
        this.text = text;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        // Each call builds a fresh view, so the same text is set on every new copy.
        View mask = layoutInflater.inflate(R.layout.layout_guide_normal_text, null);
        ((TextView)mask.findViewById(R.id.tv_guide_desc)).setText(text);
        return mask;
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
