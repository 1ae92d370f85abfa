/*
 * Base pager adapter that turns each item of a list into one page fragment. Subclasses supply the
 * fragment and its argument Bundle for an item, and getItem wires the two together. The page count
 * follows the list size. A map keyed by position records fragments from getItem until destroyItem
 * removes them.
 */
package com.cyvorio.rc.commons.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solsabex.framework.app.fragment.BaseSubFragment;

import java.util.HashMap;
import java.util.List;

/**
 * 说明：每个viewpager一个fragment的adapter
 */
public abstract class EasyFragmentPagerAdapter<T> extends FragmentStatePagerAdapter{
    Context context;
    /**
     * Held by reference, not copied, so later changes to the caller's list change what getCount
     * reports.
     */
    private List<T> dataList;

    private HashMap<Integer,BaseSubFragment> fragmentCache = new HashMap<Integer, BaseSubFragment>();

    public EasyFragmentPagerAdapter(Context context, FragmentManager fm, List<T> items) {
        super(fm);
        this.context = context;
        dataList = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return dataList == null ? 0: dataList.size();
    }

    @Override
    public Fragment getItem(int position) {
        BaseSubFragment fragment = createFragment(dataList.get(position),position);
        // Arguments are set while the fragment is still new, because Fragment refuses setArguments
        // once its state has been saved.
        fragment.setArguments(createArguments(dataList.get(position),position));
        // A later getItem for the same position replaces the earlier entry.
        fragmentCache.put(position,fragment);
        return fragment;
    }

    /**
     * 由子类来复写
     * @return
     */
    public abstract BaseSubFragment createFragment(T fo, int position);

    /**
     * 创建fragment参数，由子类复写
     * @return
     */
    public abstract Bundle createArguments(T fo, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry here limits the map to fragments the pager still holds.
        fragmentCache.remove(position);
    }

    public Context getContext(){
        return context;
    }
}
