/*
 * An abstract description of one guide view; GuideBuilder calls getView, getAnchor,
 * getFitPosition, getXOffset, getYOffset and getAnchorView. Each value runs through a chain of
 * delegating aliases. The view chain ends in a(LayoutInflater), which returns null; the anchor
 * chain ends in a(), which returns ANCHOR_BOTTOM; the fit chain ends in b(), which returns
 * FIT_CENTER. Overriding any link in a chain replaces every link after it. Both offsets default to
 * 0 pixels.
 */
package com.cyvorio.rc.commons.widgets.guide;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 引导层上的一个说明视图，相对高亮目标摆放。
 * 子类给出视图、锚定在目标的哪一边（getAnchor）、沿该边的对齐方式（getFitPosition）和偏移。
 * 各方法的别名（createView、getAnchorPosition、getAlignment 等）与主方法等价，子类覆盖任一个即可。
 */
public abstract class GuideComponent {

    /** 锚定：目标左侧、上方、右侧、下方、覆盖在目标上 */
    public static final int ANCHOR_LEFT = 1;
    /**
     * Compared against in GuideBuilder.layoutComponent.
     */
    public static final int ANCHOR_TOP = 2;
    public static final int ANCHOR_RIGHT = 3;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_OVER = 5;

    /** 对齐：与目标的起始边对齐、末端边对齐、居中 */
    public static final int FIT_START = 16;
    /**
     * Used only for the alignment along the anchored edge.
     */
    public static final int FIT_END = 32;
    public static final int FIT_CENTER = 48;

    /** 锚点视图：设置后说明视图相对它摆放，而不是相对引导层的第一个目标 */
    private View anchorView;

    public GuideComponent setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public View getAnchorView() {
        return anchorView;
    }

    /** 所在的引导层，加入 GuideBuilder 时设置 */
    private GuideBuilder builder;

    /**
     * Package-private; GuideBuilder.addComponent calls it.
     */
    void setBuilder(GuideBuilder builder) {
        this.builder = builder;
    }

    /** 关闭所在的引导层 */
    public void dismiss() {
        // Does nothing before the component is added to a builder.
        if (builder != null) {
            builder.dismiss();
        }
    }

    /**
     * Called once per show; a null result means nothing is added to the mask.
     */
    public View getView(LayoutInflater inflater) {
        return createView(inflater);
    }

    public View createView(LayoutInflater inflater) {
        return createGuideView(inflater);
    }

    public View createGuideView(LayoutInflater inflater) {
        return a(inflater);
    }

    public View a(LayoutInflater inflater) {
        return null;
    }

    public int getAnchor() {
        return getAnchorPosition();
    }

    public int getAnchorPosition() {
        return getPosition();
    }

    public int getPosition() {
        return getPlacement();
    }

    public int getPlacement() {
        return a();
    }

    public int a() {
        // The default places the view below the target.
        return ANCHOR_BOTTOM;
    }

    public int getFitPosition() {
        return getAlignment();
    }

    public int getAlignment() {
        return getAlignPosition();
    }

    public int getAlignPosition() {
        return getGravity();
    }

    public int getGravity() {
        // The alignment chain passes through getGravity and getArrowOffset before reaching b().
        return getArrowOffset();
    }

    public int getArrowOffset() {
        return b();
    }

    public int b() {
        // The default centres the view along the anchored edge.
        return FIT_CENTER;
    }

    public int getXOffset() {
        return getOffsetX();
    }

    public int getOffsetX() {
        return 0;
    }

    public int getYOffset() {
        return getOffsetY();
    }

    public int getOffsetY() {
        return 0;
    }
}
