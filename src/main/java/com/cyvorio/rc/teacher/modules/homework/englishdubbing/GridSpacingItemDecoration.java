/*
 * Adds spacing between RecyclerView grid cells, computing each item's offsets from its adapter
 * position and its column, which is the position modulo spanCount.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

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
        int position = parent.getChildAdapterPosition(view);  //获取view 的位置
        int column = position % spanCount; //获取 view 的列位置
        // With edges, left grows by spacing per column and every item gets bottom spacing.
        if (includeEdge) {
            if (position > 0) {
                if (position % 2 == 1) {
                    outRect.right = (column + 1) * spacing / spanCount;
                } else {
                    outRect.right = (column + 1) * spacing;
                }
            }

            outRect.left = column * spacing;
            outRect.bottom = spacing;
        } else {
            // Without edges, spanCount 3 and spacing 30 give left/right of 0/20, 10/10 and 20/0,
            // and rows after the first get top spacing.
            outRect.left = spacing * column / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }

    }
}
