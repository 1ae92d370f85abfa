/*
 * Inflates layout_guide_eng_word_1 on each getView call, writes a fixed message into its
 * tv_guide_desc view, and returns fit 48, X offset 0 and anchor 4.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class EnglishWordGuideComponent1 extends GuideComponent{

    @Override
    public View getView(LayoutInflater layoutInflater) {
        // If the layout has no tv_guide_desc, findViewById returns null and the setText call
        // throws.
        View mask = layoutInflater.inflate(R.layout.layout_guide_eng_word_1, null);
        ((TextView)mask.findViewById(R.id.tv_guide_desc)).setText("\"自由组题\"搬到这里了");
        return mask;
    }

    @Override
    public int getFitPosition() {
        return 48;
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
