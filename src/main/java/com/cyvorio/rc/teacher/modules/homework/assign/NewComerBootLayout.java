/*
 * Absolute layout for a newcomer guide. Each time the window gains focus, it pins an anchor view
 * to the right screen edge near the top and places the description image to its left and below it.
 * onFinishInflate finds the image. setAnchorView has to be called before focus arrives, because
 * positioning reads the anchor's size.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

public class NewComerBootLayout extends AbsoluteLayout {

    private View anchorView, editDesImg;

    public NewComerBootLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewComerBootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor has no real view tree, so the lookup is skipped there.
        if (isInEditMode()) {
            return;
        }
        editDesImg = findViewById(R.id.edit_des_img);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // The width stays 0 when the context is not an Activity, and then no view is moved.
            int screenWidth = 0;
            if (getContext() instanceof Activity) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
            }

            if (screenWidth > 0) {
                AbsoluteLayout.LayoutParams params = (LayoutParams) anchorView.getLayoutParams();
                // On a screen 1080 px wide with an anchor 200 px wide, x is 880, and y is 28 dp
                // converted to pixels.
                params.x = screenWidth - anchorView.getWidth();
                params.y = UIUtils.dip2px(28.0F);

                AbsoluteLayout.LayoutParams params1 = (LayoutParams) editDesImg.getLayoutParams();
                // With an image 300 px wide, x is 580. The extra 30 in y is in raw pixels, while
                // the 28 is converted from dp.
                params1.x = screenWidth - anchorView.getWidth() - editDesImg.getWidth();
                params1.y = UIUtils.dip2px(28.0F) + anchorView.getHeight() + 30;
            }
        }
    }
}
