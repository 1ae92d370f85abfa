/*
 * Links a ViewPager to a MagicIndicator by passing each page-change callback on to the indicator
 * unchanged.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.support.v4.view.ViewPager;

/**
 * 便于MagicIndicator与ViewPager进行绑定的辅助类
 */
public class ViewPagerHelper {

    /**
     * Uses addOnPageChangeListener, so other listeners on the pager are kept; each call adds one
     * more forwarder, and none is removed here.
     */
    public static void bind(final MagicIndicator indicator, final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }
}
