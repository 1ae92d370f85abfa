/*
 * Turns RecyclerView scroll callbacks with a non-zero dy into top or bottom notifications; top is
 * checked first, and both hooks are empty by default.
 */
package com.cyvorio.rc.teacher.widgets;

import android.support.v7.widget.RecyclerView;

public abstract class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!recyclerView.canScrollVertically(-1) && dy != 0){ //top
            onReachTop();
        } else if (!recyclerView.canScrollVertically(1)&& dy != 0){ //bottom
            onReachBottom();
        }
    }

    public void onReachTop() {
    }

    public void onReachBottom() {
    }

}
