/*
 * Shows a list of image URLs either as one image or as a three-column grid of 80dp square
 * thumbnails, and each image opens PicPreviewFragment with its own URL when tapped. setImageUrls
 * builds every child and first discards the previous ones, so calling it again replaces the
 * contents. The tap handlers cast the context to NavigateActivity and its top fragment to
 * BaseUIFragment, so taps only work when the view lives in such an activity.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.modules.communication.PicPreviewFragment;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.WeChatSingleBitmapDisplayer;

import java.util.List;

public class FriendsCircleImageLayout extends FrameLayout {

    /**
     * Number of grid cells per row; every index in setImageUrls is divided by it, so it must not
     * be zero.
     */
    public int columnCount = 3;

    /**
     * Written by setImageUrls: 1 for a single image, otherwise (size - 1) / columnCount, e.g. 7
     * URLs give 2 and 3 URLs give 0; a null or empty list leaves the previous value.
     */
    public int rowCount;

    /**
     * Both shorter constructors delegate here; no children exist until setImageUrls runs.
     */
    public FriendsCircleImageLayout(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FriendsCircleImageLayout(Context context) {
        this(context, null);
    }

    public FriendsCircleImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setImageUrls(final List<String> imageUrls) {
        // Clearing happens before the empty check, so a null or empty list leaves the layout blank
        // instead of keeping old images.
        removeAllViews();
        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }
        if (imageUrls.size() == 1) {
            rowCount = 1;
            final ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The preview gets the tapped URL under "path" and false under "isNative"; the
                    // casts below throw ClassCastException if the context or top fragment has
                    // another type.
                    bundle.putString("path", imageUrls.get(0));
                    bundle.putBoolean("isNative", false);
                    ((BaseUIFragment) ((NavigateActivity) getContext()).getTopFragment()).showFragment(PicPreviewFragment.class, bundle);
                }
            });
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With WRAP_CONTENT the single image takes the size of whatever drawable the displayer
            // puts in it; the displayer is given 175dp in pixels.
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ImageFetcher.getInstance().loadImage(imageUrls.get(0), new WeChatSingleBitmapDisplayer(imageView, UIUtils.dip2px(175)), 0);
        } else {
            rowCount = (imageUrls.size() - 1) / columnCount;
            GridLayout gridLayout = new GridLayout(getContext());
            for (int i = 0; i < imageUrls.size(); i++) {
                // Copied into a final local so each click listener keeps its own index.
                final int postion = i;
                final ImageView imageView = new ImageView(getContext());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", imageUrls.get(postion));
                        bundle.putBoolean("isNative", false);
                        ((BaseUIFragment) ((NavigateActivity) getContext()).getTopFragment()).showFragment(PicPreviewFragment.class, bundle);
                    }
                });
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // GridLayout.LayoutParams takes the row spec first, so i / columnCount is the row
                // and i % columnCount the column despite the local names; e.g. i = 4 lands in row
                // 1, column 1.
                GridLayout.Spec columnSpec = GridLayout.spec(i / columnCount);
                GridLayout.Spec rowSpec = GridLayout.spec(i % columnCount);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(columnSpec, rowSpec);
                layoutParams.width = UIUtils.dip2px(80);
                layoutParams.height = UIUtils.dip2px(80);
                int column = i / columnCount;
                int row = i % columnCount;
                // Here row holds the column index: cells after the first column get an 8dp left
                // gap and cells below the first row get an 8dp top gap, so i = 4 gets both and i =
                // 0 neither.
                if (row != 0) {
                    layoutParams.leftMargin = UIUtils.dip2px(8);
                }
                if (column != 0) {
                    layoutParams.topMargin = UIUtils.dip2px(8);
                }
                imageView.setLayoutParams(layoutParams);
                ImageUtil.displayImage(imageUrls.get(i), imageView, 0);
                gridLayout.addView(imageView);
            }
            addView(gridLayout);
        }
    }

}
