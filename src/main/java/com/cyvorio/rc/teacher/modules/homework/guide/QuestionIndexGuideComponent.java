/*
 * Inflates layout_guide_detail_question_index on each getView call with fit 96 and anchor 4,
 * returning a negative X offset of dip2px(30) and the constructor's offset negated as the Y
 * offset.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class QuestionIndexGuideComponent extends GuideComponent {

    private int offset;

    public QuestionIndexGuideComponent(int offset) {
        this.offset = offset;
    }
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_detail_question_index, null);
    }

    @Override
    public int getFitPosition() {
        return 96;
    }

    @Override
    public int getXOffset() {
        return -UIUtils.dip2px(30.0F);
    }

    @Override
    public int getYOffset() {
        // The sign flips: an offset of 40 yields -40, and -40 yields 40.
        return -offset;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
