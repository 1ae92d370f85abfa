/*
 * Transforms pages as they scroll. A page within one width of center is scaled toward 0.9 about
 * its bottom edge, its top child is faded, and its content is scrolled, so pages leaving or
 * arriving drift and shrink.
 */
package com.cyvorio.rc.commons.widgets;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.cyvorio.rc.commons.R;

public class MoveUpTransformer extends BasePageTransformer {

    private float minScale = 0.9f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformChild(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        view.setPivotY(pageHeight);
        view.setPivotX(pageWidth/2);

        // Pages beyond one width on either side keep whatever was last set on them.
        if(!(position < -1) && position <= 1){
            if(position < 0) {
                // Example: position -0.5 gives alpha 0.5, scale 0.95, a pivot at 75% of the width
                // and a scroll of -50 px.
                float alpha = (position + 1);
                view.findViewById(R.id.top).setAlpha(alpha);
                //下移
                float s = alpha * (1 - minScale) + minScale;
                view.setScaleX(s);
                view.setScaleY(s);
                view.setPivotX(pageWidth * (0.5f + -position * 0.5f));
                view.setScrollY((int) (-100 * Math.abs(position)));
            } else {
                //上移
                float alpha = (1 - position);
                view.findViewById(R.id.top).setAlpha(alpha);

                float s = alpha * (1 - minScale) + minScale;
                view.setScaleX(s);
                view.setScaleY(s);
                view.setPivotX(pageWidth * (0.5f * alpha));
                view.setScrollY((int) (100 * Math.abs(position)));
            }
        }
    }
}
