/*
 * Drives a StickyHeadContainer from a RecyclerView's draw pass. On each draw it finds the nearest
 * row of headType at or above the first visible row, shows the container and binds it to that
 * position. It then looks for the next head row on screen and pushes the container up by the
 * overlap. When no head lies above, it resets the container.
 */
package com.cyvorio.rc.teacher.widgets.stickyrecycler;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 让类型为 headType 的条目吸顶：滚动时找出首个可见项所在分组的头，交给 StickyHeadContainer 显示，
 * 下一个分组头到达顶部时把容器推上去
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeadContainer container;
    private final int headType;

    public StickyItemDecoration(StickyHeadContainer container, int headType) {
        this.container = container;
        this.headType = headType;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // Gives NO_POSITION (-1) when nothing is laid out; the loop below then does not run and
        // the container is reset.
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        int headPosition = -1;
        // Scans backward from the first visible row; Math.min keeps the start inside the adapter.
        // Example: heads at 0 and 5, first visible 7, so the scan stops at 5.
        for (int i = Math.min(first, adapter.getItemCount() - 1); i >= 0; i--) {
            if (adapter.getItemViewType(i) == headType) {
                headPosition = i;
                break;
            }
        }
        if (headPosition < 0) {
            container.reset();
            return;
        }
        // The container is made visible before it is bound, so the callback's rebinding lands on a
        // shown view.
        container.setVisibility(View.VISIBLE);
        container.onDataChange(headPosition);
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Picks the first laid-out head below the current one; rows being removed report
            // NO_POSITION and are skipped.
            if (position > headPosition && position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == headType) {
                if (child.getTop() < container.getHeight()) {
                    // Example: container height 100, next head top 60, so the offset is -40 and
                    // the head shifts up 40 px; a top of 100 or more leaves 0.
                    offset = child.getTop() - container.getHeight();
                }
                break;
            }
        }
        // Applied on every draw, so the offset returns to 0 once the next head has passed or none
        // is near.
        container.scrollChild(offset);
    }
}
