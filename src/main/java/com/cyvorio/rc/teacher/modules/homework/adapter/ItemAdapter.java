/*
 * Serves a replaceable list of fragments to a ViewPager and hands each page the shared
 * OuterScroller. setFragments removes the old fragments from the FragmentManager before swapping
 * the list. Because getItemPosition returns POSITION_NONE, the pager drops every page on
 * notifyDataSetChanged and rebuilds them from the new list.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterPagerAdapter;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.List;

public class ItemAdapter extends FragmentPagerAdapter implements OuterPagerAdapter {

    private List<BaseUIFragment> fragments;
    private OuterScroller outerScroller;

    private FragmentManager fragmentManager;

    public ItemAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public void setFragments(List<BaseUIFragment> fs) {
        // The old fragments are removed and the transaction is executed at once.
        // FragmentPagerAdapter looks fragments up in the manager before calling getItem, so
        // leftover fragments would be reused for the new list.
        if (this.fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (BaseUIFragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }

        this.fragments = fs;
        notifyDataSetChanged();
    }

    public BaseSubFragment getFragment(int idx) {
        // Returns null for a null or empty list and for any index at or past the end.
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        if (idx < fragments.size()) {
            return fragments.get(idx);
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every fragment must implement InnerScrollerContainer or this cast fails. A scroller set
        // after a page is created does not reach that page.
        InnerScrollerContainer fragment = (InnerScrollerContainer) super.instantiateItem(container, position);
        if (outerScroller != null) {
            fragment.setOuterScroller(outerScroller, position);
        }

        return fragment;
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller) {
        this.outerScroller = outerScroller;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (fragments == null) return 0;
        return fragments.size();
    }

}
