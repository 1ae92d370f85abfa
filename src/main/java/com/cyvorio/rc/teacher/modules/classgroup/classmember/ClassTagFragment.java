/*
 * Shows the point-tag editing screen as two swipeable pages: positive tags at page 0 and negative
 * tags at page 1. Tapping either tab layout moves the ViewPager to its page. Every page change
 * comes back through pageChangeListener, which highlights the matching tab. setTabSelected takes
 * the page index plus one, so 1 means the positive tab and 2 the negative tab.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Des 积分标签界面
 */
public class ClassTagFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Child pages in page order. The adapter reads both its count and its items straight from this
     * list, so the list must be filled before the adapter is set on the pager.
     */
    private List<Fragment> fragments;
    private LinearLayout positiveLayout;
    private LinearLayout negativeLayout;
    private ViewPager viewPager;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_tag, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setTitle("编辑积分标签");

        positiveLayout = (LinearLayout) view.findViewById(R.id.ll_tag_positive);
        negativeLayout = (LinearLayout) view.findViewById(R.id.ll_tag_negative);

        negativeLayout.setOnClickListener(tagClickListener);
        positiveLayout.setOnClickListener(tagClickListener);

        viewPager = (ViewPager) view.findViewById(R.id.vp_tag);
        fragments = new ArrayList<>();
        fragments.add(Fragment.instantiate(getActivity(), ClassTagPositiveFragment.class.getName(), null));
        fragments.add(Fragment.instantiate(getActivity(), ClassTagNegativeFragment.class.getName(), null));
        // The child fragment manager is used because the two pages are nested inside this fragment
        // rather than added to the activity.
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Starts on the positive page and highlights its tab directly, so the tabs match the page
        // without waiting for a page change to be reported.
        viewPager.setCurrentItem(0);
        setTabSelected(1);
    }

    /**
     * Any value other than 1 or 2 leaves the selected state of both tabs unchanged.
     */
    private void setTabSelected(int tab) {
        if (tab == 1) {
            positiveLayout.setSelected(true);
            negativeLayout.setSelected(false);
        } else if (tab == 2) {
            positiveLayout.setSelected(false);
            negativeLayout.setSelected(true);
        }
    }

    //设置标签点击
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab logs its own analytics event before switching pages. A click from any other
            // view falls back to page 0 without logging.
            if (v.getId() == R.id.ll_tag_positive) {
                UmengUtils.onEvent(UmengUtils.studentsEditSkillUp);
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.ll_tag_negative) {
                UmengUtils.onEvent(UmengUtils.studentsEditSkillDown);
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    };

    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position comes from the pager and is 0 or 1 here, one for each entry in
            // fragments.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    //当前选中的tab
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Converts the zero-based page into the one-based tab number. For example, page 1
            // becomes tab 2, the negative tab.
            setTabSelected(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
