/*
 * Spreads horizontal spacing across the columns of a RecyclerView grid by computing left and right
 * offsets from each item's column index.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int captionPosition = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position modulo spanCount, which assumes every item
        // takes exactly one span.
        int column = captionPosition % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the left/right offsets are 30/10 for column 0,
            // 20/20 for column 1 and 10/30 for column 2. Every gap between columns and both outer
            // edges therefore come to 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // With the same numbers, the offsets are 0/20, 10/10 and 20/0. The outer edges stay
            // flush and each inner gap is still 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
    }
}
