/*
 * Supplies the five tabs of the teaching-resource home pager, with titles and order taken from
 * TITLES. Each position's fragment is created through the owning MainTeachResouceFragment on first
 * request and then cached in its own field, so later requests for that position return the same
 * instance. getCount and getPageTitle both read TITLES, which keeps the tab count and labels in
 * step.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.schoolservice.live.LiveCourseListFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.recommend.RecommendFragment;

public class TeachResouceMainFragmentAdapter extends FragmentPagerAdapter {
    public static final String TAG = TeachResouceMainFragmentAdapter.class.getName();
    /**
     * 首页分页
     */
    private static final String[] TITLES = new String[]{
            "推荐", "课件库", "导学微课", "名师直播课", "随堂测"};

    /**
     * The owner acts as the factory for tab fragments. newFragment is called with its activity, so
     * the owner must be attached when a page is first requested.
     */
    private MainTeachResouceFragment mainFragment;
    private RecommendFragment recommendFragment;
    private CoursewareFragment coursewareFragment;
    private VideoCourseListFragment videoCourseFragment;
    private LiveCourseListFragment liveCourseFragment;
    private CourseTestFragment courseTestFragment;


    public TeachResouceMainFragmentAdapter(FragmentManager fm,
                                           MainTeachResouceFragment listFragment) {
        super(fm);
        mainFragment = listFragment;
    }

    @Override
    public Fragment getItem(int position) {
        LogUtil.d(TAG, "getItem = " + position);
        // Positions map onto TITLES one to one: 0 recommend, 1 courseware, 2 video course list, 3
        // live course list, 4 course test. Adding a tab needs both a new title and a new case. Any
        // other position returns null, which the pager does not ask for while getCount stays 5.
        switch (position) {
            case 0:
                if (recommendFragment == null) {
                    recommendFragment =
                            mainFragment.newFragment(mainFragment.getActivity(),
                                    RecommendFragment.class);
                }
                return recommendFragment;
            case 1:
                if (coursewareFragment == null) {
                    coursewareFragment =
                            mainFragment.newFragment(mainFragment.getActivity(),
                                    CoursewareFragment.class);
                }
                return coursewareFragment;
            case 2:
                if (videoCourseFragment == null) {
                    videoCourseFragment =
                            mainFragment.newFragment(mainFragment.getActivity(),
                                    VideoCourseListFragment.class);
                }
                return videoCourseFragment;
            case 3:
                if (liveCourseFragment == null) {
                    liveCourseFragment =
                            mainFragment.newFragment(mainFragment.getActivity(),
                                    LiveCourseListFragment.class);
                }
                return liveCourseFragment;
            case 4:
                if (courseTestFragment == null) {
                    courseTestFragment =
                            mainFragment.newFragment(mainFragment.getActivity(),
                                    CourseTestFragment.class);
                }
                return courseTestFragment;
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the array; for example, position 6 gives TITLES[1].
        return TITLES[position % TITLES.length].toUpperCase();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
