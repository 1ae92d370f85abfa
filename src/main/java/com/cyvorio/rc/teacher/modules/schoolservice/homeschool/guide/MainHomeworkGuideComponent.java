/*
 * Supplies the homework photo guide view to GuideComponent, placed with anchor 4, fit position 48
 * and a Y offset of dip2px(10). Unlike the person guide, its view has no button wired to dismiss
 * it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MainHomeworkGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_homework_photo_popwindow_layout, null);
    }

    @Override
    public int getYOffset() {
        return UIUtils.dip2px(10.0f);
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
