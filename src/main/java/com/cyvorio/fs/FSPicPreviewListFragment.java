/*
 * Pages through a list of picture paths, one FSPicPreviewFragment per path, starting at a given
 * position. All page fragments are built up front and handed to a FragmentPagerAdapter on the
 * child fragment manager.
 */
package com.cyvorio.fs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;

public class FSPicPreviewListFragment extends BaseUIFragment {

    @AttachViewStrId("pager")
    private ViewPager pager;

    private int defaultPosition = 0;

    private FragmentPagerAdapter adapter;

    private ArrayList<String> pathList;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.pathList = bundle.getStringArrayList("path_list");
            this.defaultPosition = bundle.getInt("path_def_position", 0);
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_fragment_pic_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A missing or empty list closes the screen at once, since there is nothing to page.
        if(pathList == null || pathList.size() <= 0){
            finish();
            return;
        }
        final ArrayList<BaseUIFragment> fragments = new ArrayList<>();

        for (int i=0; i < pathList.size(); i ++) {
            // Each page receives only its path, so isNative and isInViewPager fall back to false
            // there.
            FSPicPreviewFragment fragment = BaseUIFragment.newFragment(getActivity(), FSPicPreviewFragment.class);
            fragment.setParent(getActivity(), this);

            Bundle args = new Bundle();
            args.putString("path", pathList.get(i));
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                // The count comes from pathList, which matches the fragments list built above one
                // for one.
                return pathList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        pager.setAdapter(adapter);
        // ViewPager clamps the start position: with three paths, 5 opens the last page and a
        // negative value opens the first.
        pager.setCurrentItem(defaultPosition);
    }


}
