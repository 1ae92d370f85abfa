/*
 * Creates one EnSHSpokenContestItemFragment page per spoken-contest level, each with an arguments
 * bundle that carries its level. Call setParentFragment before pages are created, since
 * createFragment hands the stored parent to each new page.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.adapter.EasyFragmentPagerAdapter;
import com.cyvorio.rc.teacher.modules.beans.OnlineExpandHolidayListInfo;

import java.util.List;

public class EnSHSpokenContestAdapter extends EasyFragmentPagerAdapter<OnlineExpandHolidayListInfo.ExpandHolidayLevel> {
    private BaseUIFragment parentFragment;

    public void setParentFragment(BaseUIFragment fragment) {
        this.parentFragment = fragment;
    }

    public EnSHSpokenContestAdapter(Context ctx, FragmentManager fm, List<OnlineExpandHolidayListInfo.ExpandHolidayLevel> list) {
        super(ctx, fm, list);
    }

    @Override
    public Bundle createArguments(OnlineExpandHolidayListInfo.ExpandHolidayLevel item, int position) {
        Bundle bundle = new Bundle();
        // The item fragment reads the level back under this key in onCreateImpl.
        bundle.putSerializable(EnSHSpokenContestItemFragment.BUNDLE_ARGS_CHALLENGE_INFO, item);
        return bundle;
    }

    @Override
    public BaseSubFragment createFragment(OnlineExpandHolidayListInfo.ExpandHolidayLevel item, int position) {
        BaseUIFragment fragment = BaseUIFragment.newFragment(getContext(),EnSHSpokenContestItemFragment.class);
        // Casts the adapter's context to Activity, so the adapter must be built with an Activity
        // context.
        fragment.setParent((Activity) getContext(), parentFragment);
        return (BaseSubFragment) fragment;
    }
}
