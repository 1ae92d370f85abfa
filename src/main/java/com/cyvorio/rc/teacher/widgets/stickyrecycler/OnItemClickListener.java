/*
 * Callback that receives the clicked view, its bound entity and its adapter position.
 */
package com.cyvorio.rc.teacher.widgets.stickyrecycler;

import android.view.View;

/**
 * 吸顶列表的条目点击
 */
public interface OnItemClickListener<T> {

    void onItemClick(View v, T entity, int position);
}
