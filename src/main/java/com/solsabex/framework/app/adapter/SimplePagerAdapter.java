/*
 * Serves a caller-supplied list of fragments through a FragmentPagerAdapter, which keeps created
 * fragments in the FragmentManager; the page count is zero until setFragments supplies a list.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * fragment Pager 适配器
 *
 * @param <T>
 */
public class SimplePagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> fragments;

    public SimplePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Stores the list reference without calling notifyDataSetChanged.
     */
    public void setFragments(List<T> fragments) {
        this.fragments = fragments;
    }

    @Override
    public T getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
