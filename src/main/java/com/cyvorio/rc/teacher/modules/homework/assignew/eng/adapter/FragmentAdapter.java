/*
 * Pages over a replaceable list of fragments, giving a count of zero until setFragments supplies
 * one.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

	private List<BaseUIFragment> fragments;

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Replaces the pages and calls notifyDataSetChanged so the pager rereads its count.
	 */
	public void setFragments(List<BaseUIFragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Positions past the end yield null rather than an exception.
		return (fragments != null && position < fragments.size()) ? fragments
				.get(position) : null;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
