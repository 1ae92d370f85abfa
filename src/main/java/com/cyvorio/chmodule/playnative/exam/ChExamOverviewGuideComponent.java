/*
 * Supplies the first overview guide step by inflating its guide layout; getAnchor and
 * getFitPosition return fixed placement values that GuideBuilder uses around the target view.
 */
package com.cyvorio.chmodule.playnative.exam;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class ChExamOverviewGuideComponent extends GuideComponent {
    // provide the view to display
    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_math_exam_overview_guide, null);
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
