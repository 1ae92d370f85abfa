/*
 * Shows a row of rounded avatar images in a FrameLayout, each one shifted right by half an item
 * width so that it overlaps the previous one. setItems reuses existing children across calls: it
 * re-shows and reloads those it already has, inflates new ones from the layout set with
 * setSubViewId, and hides any surplus children. setSubViewId and setItemSize must be called before
 * any setItems call that needs new children, because inflation and sizing read those fields.
 */
package com.cyvorio.bukelistening.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.bukelistening.R;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 半重叠图片组合,整体向右移动
 */
public class HalfCoverImageGroup extends FrameLayout {

    private int itemWidth;
    private int itemHeight;
    private int itemLayoutId;

    public HalfCoverImageGroup(@NonNull Context context) {
        super(context);
    }

    public HalfCoverImageGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfCoverImageGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSubViewId(int layoutId) {
        itemLayoutId = layoutId;
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setItems(List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            // Reused children keep the layout params they were given when added, so a later
            // setItemSize call only affects children added after it.
            if (getChildCount() > i) {
                ImageView imageView = (ImageView) getChildAt(i);
                imageView.setVisibility(VISIBLE);
                loadRoundedImage(imageView, urls.get(i));
            } else {
                // The inflated layout's root is cast to ImageView, so a layout with any other kind
                // of root throws a ClassCastException here.
                ImageView imageView = (ImageView) View.inflate(getContext(), itemLayoutId, null);
                LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
                // The offset is half an item width per index, using integer division. With width
                // 80 the margins are 0, 40 and 80. With width 75 and i = 1 the margin is 37.
                layoutParams.leftMargin = layoutParams.width * i / 2;
                addView(imageView, layoutParams);
                loadRoundedImage(imageView, urls.get(i));
            }
        }

        // Surplus children are hidden, not removed, so a later call with more URLs can reuse them.
        // For example, 5 children and 3 URLs hide indices 3 and 4. VdsAgent reports each
        // visibility change to the GrowingIO SDK.
        if (getChildCount() > urls.size()) {
            for (int i = urls.size(); i < getChildCount(); i++) {
                View childView = getChildAt(i);
                childView.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(childView, GONE);
            }
        }
    }

    private void loadRoundedImage(ImageView imageView, String imageUrl) {
        // Each image is drawn through a RoundedBitmapDisplayer with radius 50, and the default
        // user-head drawable is passed as the third argument.
        ImageFetcher.getInstance().loadImage(imageUrl, new RoundedBitmapDisplayer(imageView, 50), R.drawable.buke_default_user_head_icon);
    }

}
