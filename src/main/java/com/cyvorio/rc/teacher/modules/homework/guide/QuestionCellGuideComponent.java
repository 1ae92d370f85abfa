/*
 * Inflates layout_guide_detail_question_cell on each getView call, placed with fit 96 and anchor
 * 2; the X offset is 110 run through dip2px, while the Y offset is the constructor's number
 * returned unchanged.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class QuestionCellGuideComponent extends GuideComponent {

    private int offset;

    /**
     * Kept as given; an offset of 50 makes getYOffset return exactly 50.
     */
    public QuestionCellGuideComponent(int offset) {
        this.offset = offset;
    }
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_detail_question_cell, null);
    }

    @Override
    public int getFitPosition() {
        return 96;
    }

    @Override
    public int getXOffset() {
        return UIUtils.dip2px(110.0F);
    }

    @Override
    public int getYOffset() {
        return offset;
    }

    @Override
    public int getAnchor() {
        return 2;
    }
}
