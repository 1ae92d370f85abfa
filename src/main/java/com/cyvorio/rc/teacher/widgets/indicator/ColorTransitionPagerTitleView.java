/*
 * Blends the title color during a swipe with ArgbEvaluator and reports selection changes to an
 * optional listener. Swipes change only the color and are never reported to the listener.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 翻页时颜色在普通色和选中色之间渐变的标题；选中状态变化时通知 OnSelectedListener
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public interface OnSelectedListener {
        void onSelected(boolean isSelected);
    }

    /**
     * Shared by all instances, since ArgbEvaluator keeps no per-call state.
     */
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    private OnSelectedListener onSelectedListener;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    public ColorTransitionPagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The parent sets the final color first, and then the listener is told.
        super.onSelected(index, totalCount);
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(true);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(false);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // leavePercent 0 keeps the selected color and 1 reaches the normal color. At 0.5 each ARGB
        // channel sits halfway between the two.
        setTextColor((Integer) EVALUATOR.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Mirror of onLeave: the entering title goes from the normal color at 0 to the selected
        // color at 1.
        setTextColor((Integer) EVALUATOR.evaluate(enterPercent, normalColor, selectedColor));
    }
}
