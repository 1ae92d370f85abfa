/*
 * Page transformer that sets every page's horizontal scale to 0.999 at any scroll position;
 * INSTANCE shares one stateless object.
 */
package com.cyvorio.rc.commons.widgets;

import android.support.v4.view.ViewPager;
import android.view.View;

public class NonPageTransformer implements ViewPager.PageTransformer {

    public static final ViewPager.PageTransformer INSTANCE = new NonPageTransformer();

    @Override
    public void transformPage(View view, float position) {
        view.setScaleX(0.999f);
    }
}
