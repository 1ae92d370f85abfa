/*
 * Supplies the second overview guide step by inflating its layout, with the same anchor and fit
 * values as the first step plus a fixed horizontal offset of -120.
 */
package com.cyvorio.chmodule.playnative.exam;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class ChExamSecondOverviewGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_math_exam_overview_guide_2, null);
    }

    @Override
    public int getXOffset() {
        return -120;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 112;
    }
}
