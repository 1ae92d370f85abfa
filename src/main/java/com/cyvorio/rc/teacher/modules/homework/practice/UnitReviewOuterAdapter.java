/*
 * Feeds a ViewPager with one SelectUnitReviewPackageSingleFragment page per review package group.
 * Each group's typeName becomes its tab title. Every page gets a copy of the shared arguments plus
 * its own group under "REVIEW_PACKAGE_INFO_LIST".
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.beans.OnlineNewUnitReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectUnitReviewPackageSingleFragment;

import java.util.ArrayList;

public class UnitReviewOuterAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<OnlineNewUnitReviewPackageInfo.ReviewOuterPackageInfo> reviewPackages;

    private Bundle arguments;//携带的参数

    public UnitReviewOuterAdapter(FragmentManager fm, Context context, Bundle arguments, ArrayList<OnlineNewUnitReviewPackageInfo.ReviewOuterPackageInfo> reviewPackageInfos) {
        super(fm);
        this.context = context;
        this.arguments = arguments;
        this.reviewPackages = reviewPackageInfos;
    }

    @Override
    public Fragment getItem(int index) {
        SelectUnitReviewPackageSingleFragment fragment = BaseUIFragment.newFragment(context, SelectUnitReviewPackageSingleFragment.class);
        // Copying the bundle keeps each page's added key out of the shared arguments and out of
        // the other pages.
        Bundle bundle = new Bundle(arguments);
        bundle.putSerializable("REVIEW_PACKAGE_INFO_LIST", reviewPackages.get(index));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list yields no pages.
        return reviewPackages.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return reviewPackages.get(position).typeName;
    }

    public interface OnSelectedListener {
    }
}
