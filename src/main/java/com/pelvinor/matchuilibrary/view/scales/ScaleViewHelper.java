/*
 * Sizes a host view from design-time dimensions scaled to the real display. The constructor reads
 * the RatioMarginLayout attributes, derives scale factors from the display size against a design
 * screen, scales the padding and applies it at once, scales the margins and computes a target
 * width and height. The host calls computeMeasureSpecs from onMeasure to get exact specs and to
 * have the margins written into its layout params. In RATIO mode, the default when matchType is
 * absent, none of this scaling happens and the parent's specs pass through unchanged.
 */
package com.pelvinor.matchuilibrary.view.scales;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelvinor.matchuilibrary.R;

/**
 * 比例布局
 */
public class ScaleViewHelper extends com.pelvinor.matchuilibrary.view.BaseMatchUIHelper {

    /**
     * Values of the matchType attribute: DYNAMIC scales both axes by one factor, while STATIC
     * scales each axis by its own factor.
     */
    private static final int DYNAMIC = 0;
    private static final int STATIC = 1;

    /** 表示屏幕比例 */
    private static final int RATIO = 2;
    private View view;
    /**
     * The constructor replaces this default, and an absent attribute yields RATIO.
     */
    private int matchType = DYNAMIC;
    private float designWidth = -1.0f;
    private float designHeight = -1.0f;
    /**
     * The design screen size, 375 by 667 unless set; the real display size divided by it gives the
     * scale.
     */
    private float designScreenWidth;
    private float designScreenHeight;
    /**
     * Pixels per design unit on each axis; both stay 0 in RATIO mode.
     */
    private float scaleX;
    private float scaleY;
    private boolean useBaseWidth = true;
    private float ratio = 1.0f;
    private float paddingDesign = -1;
    private int targetWidth;
    private int targetHeight;
    private float leftPadding = -1;
    private float rightPadding = -1;
    private float topPadding = -1;
    private float bottomPadding = -1;
    private float leftMargin = -1;
    private float rightMargin = -1;
    private float topMargin = -1;
    private float bottomMargin = -1;

    public ScaleViewHelper(View view, AttributeSet mAttrs) {
        this.view = view;
        TypedArray ta = view.getContext().obtainStyledAttributes(mAttrs, R.styleable.RatioMarginLayout);
        matchType = ta.getInt(R.styleable.RatioMarginLayout_matchType, RATIO);
        designWidth = ta.getFloat(R.styleable.RatioMarginLayout_widthDesign, -1.0f);
        designHeight = ta.getFloat(R.styleable.RatioMarginLayout_heightDesign, -1.0f);
        useBaseWidth = ta.getBoolean(R.styleable.RatioMarginLayout_baseWidth, true);
        ratio = ta.getFloat(R.styleable.RatioMarginLayout_ratioValue, ratio);
        // A ratio is derived only when both design sides are given and no explicit ratioValue
        // exists; 200 by 100 gives 2.
        if (designWidth != -1.0f && designHeight != -1.0f && !ta.hasValue(R.styleable.RatioMarginLayout_ratioValue)) {
            ratio = 1.0f * designWidth / designHeight;
        }
        designScreenWidth = ta.getFloat(R.styleable.RatioMarginLayout_DesignScreenWidth, 375);
        designScreenHeight = ta.getFloat(R.styleable.RatioMarginLayout_DesignScreenHeight, 667);

        leftMargin = ta.getFloat(R.styleable.RatioMarginLayout_leftMarginDesign, 0);
        topMargin = ta.getFloat(R.styleable.RatioMarginLayout_topMarginDesign, 0);
        rightMargin = ta.getFloat(R.styleable.RatioMarginLayout_rightMarginDesign, 0);
        bottomMargin = ta.getFloat(R.styleable.RatioMarginLayout_bottomMarginDesign, 0);

        paddingDesign = ta.getFloat(R.styleable.RatioMarginLayout_paddingDesign, 0);
        leftPadding = ta.getFloat(R.styleable.RatioMarginLayout_leftPaddingDesign, 0);
        topPadding = ta.getFloat(R.styleable.RatioMarginLayout_topPaddignDesign, 0);
        rightPadding = ta.getFloat(R.styleable.RatioMarginLayout_rightPaddingDesign, 0);
        bottomPadding = ta.getFloat(R.styleable.RatioMarginLayout_bottomPaddingDesign, 0);
        ta.recycle();
        // The scale must be computed first, because padding, margins and size all multiply by
        // scaleX and scaleY.
        computeScale();
        applyPadding();
        scaleMargins();
        computeSize();
    }

    /**
     * 计算scale的大小
     */
    private void computeScale() {
        Resources resources = view.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (matchType == DYNAMIC) {
            // A 1080px wide display against the design width of 375 gives 2.88 for both axes; with
            // baseWidth false, the height ratio is used instead.
            scaleX = useBaseWidth ? screenWidth / designScreenWidth : screenHeight / designScreenHeight;
            scaleY = scaleX;
        } else if (matchType == STATIC) {
            // The axes scale independently, so a design box may stretch; a 1080 by 1920 display
            // gives 2.88 and about 2.879.
            scaleX = screenWidth / designScreenWidth;
            scaleY = screenHeight / designScreenHeight;

        }
    }

    /**
     * 计算出来padding
     */
    private void applyPadding() {
        if (matchType != RATIO) {
            float horizontalPadding = scaleX * paddingDesign;
            float verticalPadding = scaleY * paddingDesign;
            leftPadding *= scaleX;
            rightPadding *= scaleX;
            topPadding *= scaleY;
            bottomPadding *= scaleY;
            // paddingDesign fills only the sides whose scaled value is 0. With paddingDesign 10
            // and scaleX 2.88, an unset left side becomes 28, while a left value of 5 stays 14.4.
            if (paddingDesign != 0) {
                int pd1 = (int) horizontalPadding, pd2 = (int) verticalPadding;
                leftPadding = leftPadding == 0 ? pd1 : leftPadding;
                rightPadding = rightPadding == 0 ? pd1 : rightPadding;
                topPadding = topPadding == 0 ? pd2 : topPadding;
                bottomPadding = bottomPadding == 0 ? pd2 : bottomPadding;
            }
            // This replaces any padding from XML: with no design padding every side becomes 0, and
            // fractions are truncated.
            view.setPadding((int) leftPadding, (int) topPadding, (int) rightPadding, (int) bottomPadding);
        }
    }

    /**
     * 计算出来margin
     */
    private void scaleMargins() {
        if (matchType != RATIO) {
            leftMargin *= scaleX;
            rightMargin *= scaleX;
            topMargin *= scaleY;
            bottomMargin *= scaleY;
        }
    }

    /**
     * 计算宽高
     */
    private void computeSize() {
        // DYNAMIC derives the second side from the ratio. Example: scale 2.88 and width 100 give
        // 288px; ratio 2 gives a height of 144. With no ratio given or derived, the ratio is 1.
        if (matchType == DYNAMIC) {
            if (useBaseWidth) {
                targetWidth = (int) (scaleX * designWidth);
                targetHeight = (int) (targetWidth / ratio);
            } else {
                targetHeight = (int) (scaleY * designHeight);
                targetWidth = (int) (targetHeight * ratio);
            }
        } else if (matchType == STATIC) {
            // Each side comes from its own design value; scaleX 2.88 with width 100 gives 288, and
            // scaleY about 2.879 with height 50 gives 143.
            targetWidth = (int) (scaleX * designWidth);
            targetHeight = (int) (scaleY * designHeight);
        }
    }

    /**
     * The same array is reused on every call, so each call overwrites the array returned by the
     * one before.
     */
    private int[] measureSpecs = new int[2];

    @Override
    public int[] computeMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
        if (matchType != RATIO) {
            applyLayoutMargins();
            measureSpecs[0] = View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY);
            measureSpecs[1] = View.MeasureSpec.makeMeasureSpec(targetHeight, View.MeasureSpec.EXACTLY);
        } else {
            // 不缩放时沿用父布局给出的测量规格
            measureSpecs[0] = widthMeasureSpec;
            measureSpecs[1] = heightMeasureSpec;
        }
        return measureSpecs;
    }

    private void applyLayoutMargins() {
        if (matchType != RATIO) {
            // The cast throws if the view's layout params are not MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                // Only positive scaled margins are written, so an unset or zero design margin
                // keeps the margin from XML.
                if (leftMargin > 0) {
                    layoutParams.leftMargin = (int) leftMargin;
                }

                if (topMargin > 0) {
                    layoutParams.topMargin = (int) topMargin;
                }

                if (rightMargin > 0) {
                    layoutParams.rightMargin = (int) rightMargin;
                }

                if (bottomMargin > 0) {
                    layoutParams.bottomMargin = (int) bottomMargin;
                }
                view.setLayoutParams(layoutParams);
            }

        }
    }

}
