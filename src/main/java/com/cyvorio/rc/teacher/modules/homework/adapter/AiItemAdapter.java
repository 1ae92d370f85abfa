/*
 * Supplies a ViewPager with pages from a replaceable list of fragments. setFragments removes the
 * old fragments from the manager and runs that transaction immediately before swapping the list.
 * Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged makes the pager drop
 * and rebuild every page.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

public class AiItemAdapter extends FragmentStatePagerAdapter {

    private List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
    private FragmentManager fragmentManager;

    public AiItemAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    /**
     * The argument must not be null: addAll throws, after the old fragments have already been
     * removed.
     */
    public void setFragments(List<BaseUIFragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (BaseUIFragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }

        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    /**
     * An index at or past the end returns null instead of throwing.
     */
    public BaseSubFragment getFragment(int position) {
        if (fragments == null || fragments.size() == 0) {
            return null;
        } else if (position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as gone, so each data change recreates all pages.
        return POSITION_NONE;
    }

}
