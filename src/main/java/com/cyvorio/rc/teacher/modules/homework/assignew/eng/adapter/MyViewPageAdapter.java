/*
 * Pages through a caller-supplied list of ready-made views, with each view serving as its own page
 * object. setViews swaps the list and notifies the pager. getItemPosition then returns
 * POSITION_NONE for any view that is no longer in the list.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPageAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    public void setViews(List<View> views) {
        // A null list is ignored; otherwise the list is kept by reference, so later edits by the
        // caller change what the pager reads.
        if (views == null) {
            return;
        }
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
