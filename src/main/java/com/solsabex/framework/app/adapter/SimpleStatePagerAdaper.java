/*
 * Serves a caller-supplied list of fragments through a FragmentStatePagerAdapter, which may
 * destroy off-screen fragments, keep only their saved state and fetch them again through getItem.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * fragment Pager 适配器
 *
 * @param <T>
 */
public class SimpleStatePagerAdaper<T extends Fragment> extends FragmentStatePagerAdapter {


    private List<T> fragments;

    public SimpleStatePagerAdaper(FragmentManager fm) {
        super(fm);
    }


    /**
     * Stores the reference without notifying the pager; a null list yields zero pages.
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
