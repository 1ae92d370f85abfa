/*
 * Inflates layout_assign_corner_boot_en on each getView call with the same placement as
 * EditGuideComponent (fit 48, X 10, Y -30, anchor 4); each class holds its own copy of the
 * numbers, so changing one does not change the other.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class EnEditGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_assign_corner_boot_en, null);
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 10;
    }

    @Override
    public int getYOffset() {
        return -30;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
