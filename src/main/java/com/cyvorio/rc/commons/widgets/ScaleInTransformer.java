/*
 * Scales pager pages down toward 90% as they move away from the center, pivoting on the bottom
 * edge. Pages more than one page width away on either side are left unchanged.
 */
package com.cyvorio.rc.commons.widgets;

import android.annotation.TargetApi;
import android.view.View;

public class ScaleInTransformer extends BasePageTransformer {
    private float minScale = 0.9f;

    @TargetApi(11)
    @Override
    public void transformChild(View view, float position) {
        int pageWidth = view.getWidth();
        view.setPivotY(view.getHeight());
        view.setPivotX(pageWidth / 2);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.

        } else if (position <= 1) { // [-1,1]
            if (position < 0) {
                // At position -0.5 the scale is 0.9 + 0.1*0.5 = 0.95 and the pivot sits at 75% of
                // the width, toward the center page; at 0.5 the scale is also 0.95, with the pivot
                // at 25%.
                float scaleFactor = minScale + (1 - minScale) * (1 + position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f + 0.5f * -position));
            } else {
                float scaleFactor = minScale + (1 - minScale) * (1 - position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                //缩放
                view.setPivotX(pageWidth * (0.5f * (1 - position)));
            }
        }
    }
}
