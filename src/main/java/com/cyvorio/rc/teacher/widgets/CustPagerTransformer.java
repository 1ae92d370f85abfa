/*
 * Scales and fades each ViewPager page by its distance from the centre page, down to the minimums
 * at one page away.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 卡片式翻页效果：两侧的页缩小并变淡
 */
public class CustPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.6f;

    public CustPagerTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        // Capped at one page: position -0.5 gives scale 0.95 and alpha 0.8, and anything past ±1
        // stays at the minimums.
        float offset = Math.min(1, Math.abs(position));
        float scale = 1 - (1 - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - (1 - MIN_ALPHA) * offset);
    }
}
