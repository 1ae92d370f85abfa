/*
 * Supplies the two pages of a message's read-status view as MessageReadDetailFragment instances.
 * Each page gets arguments built from the single read-result object given at construction: page 0
 * carries status 101 and the unDoList, and page 1 carries status 100 and the doList. The group id,
 * message id and the two remind flags are the same on both pages. Because it extends
 * FragmentStatePagerAdapter, getItem runs only when the pager needs a fragment it has not restored
 * from saved state.
 */
package com.cyvorio.rc.teacher.modules.im.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMSingleMessageReadResultInfo;
import com.cyvorio.rc.teacher.modules.im.MessageReadDetailFragment;

public class MessageReadStatusPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private OnLineIMSingleMessageReadResultInfo readResultInfo;

    public MessageReadStatusPagerAdapter(FragmentManager fm,
                                         Context context,
                                         OnLineIMSingleMessageReadResultInfo info
    ) {
        super(fm);
        this.context = context;
        this.readResultInfo = info;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the argument bundle must be set before the
        // fragment is attached, which is why it is filled here.
        MessageReadDetailFragment fragment = BaseUIFragment.newFragment(context, MessageReadDetailFragment.class);
        Bundle bundle = new Bundle();
        // This ternary and the one that picks the member list must stay in step: position 0 gives
        // 101 with unDoList, and any other position gives 100 with doList.
        bundle.putInt("MESSAGE_READ_STATUS_TYPE", position == 0 ? 101 : 100);
        bundle.putString("MESSAGE_READ_GROUP_ID", readResultInfo.groupId);
        bundle.putString("MESSAGE_READ_MESSAGE_ID", readResultInfo.messageId);
        bundle.putBoolean("MESSAGE_READ_REMIND_MSG", readResultInfo.remindMsg);
        bundle.putBoolean("MESSAGE_READ_REMIND_VOICE", readResultInfo.remindVoice);
        bundle.putSerializable("MESSAGE_READ_MEMBER_LIST", position == 0 ? readResultInfo.unDoList : readResultInfo.doList);
        fragment.setArguments(bundle);
        // Animation is turned off for fragments hosted in the pager.
        fragment.setAnimationType(AnimType.ANIM_NONE);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is fixed at two, matching the two-way choice in getItem.
        return 2;
    }
}
