/*
 * Inflates layout_guide_assign_mutil_homework fresh on each getView call and hands the host fixed
 * placement values: Y offset -80, anchor 4 and fit position 64.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class AssignMutilHomeworkGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_assign_mutil_homework, null);
    }

    @Override
    public int getYOffset() {
        return -80;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 64;
    }
}
