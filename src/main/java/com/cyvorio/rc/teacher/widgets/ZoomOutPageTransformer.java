/*
 * Animates ViewPager pages: a page that is a TextView turns blue when centred and white when it
 * sits exactly one page away, and every page shrinks toward 95% scale as it leaves the centre.
 * Pages more than one position away are held at 0.95 scale.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.nineoldandroids.view.ViewHelper;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    /**
     * Filled lazily from the first view, then reused to look up colours.
     */
    private Context context;

    @Override
    public void transformPage(View view, float position) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (context == null) {
                context = view.getContext();
            }
            // These are exact float comparisons, so colours change only at the settled positions 0
            // and ±1 and stay unchanged in between.
            if (position == 0) {
                textView.setTextColor(context.getResources().getColor(R.color.blue_default));
            }
            if (position == 1 || position == -1) {
                textView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setScaleX(view, 0.95f);
            ViewHelper.setScaleY(view, 0.95f);
        } else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(0.95f, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            if (position < 0) {
                ViewHelper.setTranslationX(view, (horzMargin - vertMargin / 2));
                // Shrinks linearly with distance, e.g. position -0.5 gives 1 - 0.05*0.5 = 0.975,
                // and -1 gives 0.95, matching the off-screen scale.
                float scale = 1 + (1 - 0.95f) * position;
                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
            } else {
                ViewHelper.setTranslationX(view, (-horzMargin + vertMargin / 2));
                float scale = 1 - (1 - 0.95f) * position;
                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
            }

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewHelper.setScaleX(view, 0.95f);
            ViewHelper.setScaleY(view, 0.95f);
        }
    }
}
