/*
 * Supplies the two pages of the communication screen's pager: position 0 is the notice message
 * list and position 1 the chat conversation fragment. Each page is created on first request
 * through MainCommunicationFragment.newFragment, using the host fragment's activity. It is then
 * cached in a field, so later getItem calls for the same position return the same instance.
 */
package com.cyvorio.rc.teacher.modules.communication;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.communication.notice.NoticeMessageListFragment;
import com.cyvorio.rc.teacher.modules.message.MainMessageFragment;

/**
 * Pager adapter for the communication screen: the notice message list, then the chat conversations.
 */
public class CommunicationFragmentAdapter extends FragmentPagerAdapter {
	public static final String TAG = CommunicationFragmentAdapter.class.getName();
	/**
	 * Host fragment; getItem reads its activity only when a page is first built, so the host must
	 * be attached by then.
	 */
	private MainCommunicationFragment communicationFragment;
	private NoticeMessageListFragment noticeFragment;
	private MainMessageFragment messageFragment;

	public CommunicationFragmentAdapter(FragmentManager fm, MainCommunicationFragment communicationFragment) {
		super(fm);
		this.communicationFragment = communicationFragment;
	}

	@Override
	public Fragment getItem(int position) {
		LogUtil.d(TAG, "getItem = " + position);

		switch (position) {
			case 0:
				if (noticeFragment == null) {
					noticeFragment =
							MainCommunicationFragment.newFragment(communicationFragment.getActivity(), NoticeMessageListFragment.class);
				}
				return noticeFragment;
			case 1:
				if (messageFragment == null) {
					messageFragment =
							MainCommunicationFragment.newFragment(communicationFragment.getActivity(), MainMessageFragment.class);
				}
				return messageFragment;
		}
		// Any other position yields null; getCount keeps the pager from asking for one.
		return null;
	}

	@Override
	public int getCount() {
		// Fixed count; the host also passes it to the pager as the offscreen limit, so both pages
		// are kept alive together.
		return 2;
	}
}
