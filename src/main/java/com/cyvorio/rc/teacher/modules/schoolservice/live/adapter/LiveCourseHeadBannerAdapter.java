/*
 * Supplies the pages of the top banner carousel: each page is a new LiveCourseHeadBannerItemView
 * bound to the fragment and one course item. setItems replaces the adapter's own list, and the
 * caller must still notify the pager itself. With two or more items, getCount reports
 * Integer.MAX_VALUE and instantiateItem wraps the position back into the list, so the pages repeat
 * in a cycle.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.rc.teacher.modules.schoolservice.live.LiveCourseListFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveCourseListItem;
import com.cyvorio.rc.teacher.widgets.LiveCourseHeadBannerItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：顶部的轮播图
 */
public class LiveCourseHeadBannerAdapter extends PagerAdapter {
    /**
     * The adapter's own list; setItems copies into it, so later changes to the caller's list do
     * not reach the pager.
     */
    private List<LiveCourseListItem> items = new ArrayList<>();
	private LiveCourseListFragment fragment;

	public LiveCourseHeadBannerAdapter(LiveCourseListFragment fragment) {
        this.fragment = fragment;
	}

	public void setItems(List<LiveCourseListItem> result) {
		items.clear();
		if (result != null) {
			items.addAll(result);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    // The modulo maps the very large page positions onto the real items, for example position
	    // 7 with 3 items gives item 1; with an empty list getCount reports zero pages.
	    final LiveCourseListItem klass = items.get(position % items.size());
		LiveCourseHeadBannerItemView itemView = new LiveCourseHeadBannerItemView(fragment.getContext());
        itemView.bind(fragment, klass);
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object passed in is the view returned by instantiateItem, so it can be removed
		// directly.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
        // A single item gives one page so it cannot be swiped, and no items give no pages; any
        // other size reports Integer.MAX_VALUE so the pager can scroll without end.
        if (items.size() <= 1) {
            return items.size();
        } else {
            return Integer.MAX_VALUE;
        }
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Each page's key object is its own view, so identity is the test.
		return view == obj;
	}

}
