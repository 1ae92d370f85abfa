/*
 * Inflates layout_guide_eng_say2 on each getView call with fit 128, X offset 0 and anchor 3,
 * matching EnglishSayGuideComponent1.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class EnglishSayGuideComponent2 extends GuideComponent {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_eng_say2, null);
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
    public int getYOffset() {
        // The -60 is converted by UIUtils.dip2px on every call rather than returned as a raw
        // constant like the other values here.
        return UIUtils.dip2px(-60.0F);
    }

    @Override
    public int getAnchor() {
        return 3;
    }
}
