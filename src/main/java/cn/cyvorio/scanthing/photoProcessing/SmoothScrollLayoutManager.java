/*
 * Replaces the LinearLayoutManager smooth scroll with one that moves at a fixed time per inch and,
 * on a horizontal list, stops with the target item aligned to the start edge.
 */
package cn.cyvorio.scanthing.photoProcessing;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * smoothScrollToPosition滚得慢一些，并把目标项停在开头
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds to scroll one inch; calculateSpeedPerPixel divides it by densityDpi, so at 480
     * dpi each pixel takes about 0.21 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Applies to horizontal scrolling only; vertical snapping keeps the
                // LinearSmoothScroller default.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
