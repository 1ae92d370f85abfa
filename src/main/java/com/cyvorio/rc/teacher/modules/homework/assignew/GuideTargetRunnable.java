/*
 * Runnable that looks up the cell for homeworkType in fragment and, if one is found, shows the
 * same dimmed guide overlay as showGuide, passing text and the fragment's visibleChangeListener.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

/**
 * 查找作业类型对应的条目并显示引导
 *
 * @see AssignTypeFragment#findTypeItemView(int)
 */
class GuideTargetRunnable implements Runnable {
    /**
     * The caller sets all four fields before posting, since there is no constructor.
     */
    int homeworkType;
    GuideComponent component;
    AssignTypeFragment fragment;
    String text;

    @Override
    public void run() {
        GuideBuilder builder = new GuideBuilder(fragment.getActivity());
        View view = fragment.findTypeItemView(homeworkType);
        if (view == null) {
            return;
        }
        builder.setTargetView(view)
                .setAlpha(204)
                .setHighlightStyle(0)
                .addComponent(component)
                .setOnVisibleChangeListener(fragment.visibleChangeListener, text)
                .show(fragment.getActivity());
    }
}
