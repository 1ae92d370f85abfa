/*
 * Inflates layout_guide_detail_question_tab on each getView call with fit 48 and anchor 4; the Y
 * offset comes from the constructor's int.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class QuestionTabGuideComponent extends GuideComponent {

    private int offset;

    public QuestionTabGuideComponent(int offset) {
        this.offset = offset;
    }
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_detail_question_tab, null);
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getYOffset() {
        // Unlike QuestionCellGuideComponent and QuestionIndexGuideComponent, the stored offset is
        // passed through UIUtils.dip2px here on every call instead of being returned as given.
        return UIUtils.dip2px(offset);
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
