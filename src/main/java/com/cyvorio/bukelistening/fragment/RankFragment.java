/*
 * Hosts two RankListFragment pages in a ViewPager, switched by two tabs under a styled title bar.
 * onViewCreatedImpl builds the tabs and creates the first list, with rank type 1 and this
 * fragment's arguments, and the second, with rank type 0, then shows page 0. A tab click only
 * moves the pager; onPageSelected then calls updateTabStyle, which records selectedTab, logs a
 * page-view event and swaps the tab highlight and outline colours. onLazyLoad asks both lists to
 * load, and onDestroyViewImpl detaches the listener and the fragments.
 */
package com.cyvorio.bukelistening.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.bukelistening.R;
import com.cyvorio.rc.commons.widgets.StrokeTextView;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class RankFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    private SimplePagerAdapter<BaseUIFragment> pagerAdapter;

    private ViewPager viewPager;
    /** 所有 tab */
    private RelativeLayout tabLeft, tabRight;
    /** 当前选中的 tab Index */
    private int selectedTab = -1;

    private RankListFragment firstListFragment;
    private RankListFragment secondListFragment;
    /**
     * Set after the first lazy load of the first list even when no token is present, so every
     * later load uses type 2.
     */
    private boolean hasLoadedFirst;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int tabIndex) {
            updateTabStyle(tabIndex);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_rank_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitleColor(Color.WHITE);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnResource(R.drawable.buke_default_back_icon_blue);
        getUIFragmentHelper().getBoxTitleBar().setTitle("每周收听大神榜");
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(0xFF5792EC);
        getUIFragmentHelper().getBoxTitleBar().getTitleText().getPaint().setFakeBoldText(true);
        getUIFragmentHelper().getBoxTitleBar().getTitleText().setTypeface(TypefaceUtils.getSecondaryTypeface());
        initTab(view);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new SimplePagerAdapter<>(getChildFragmentManager());
        List<BaseUIFragment> mListFragment = new ArrayList<BaseUIFragment>();
        firstListFragment = RankListFragment.newFragment(getActivity(), RankListFragment.class);
        firstListFragment.setRankType(1);
        // 消息带来的定位交给班级榜
        firstListFragment.setArguments(getArguments());
        firstListFragment.setAnimationType(AnimType.ANIM_NONE);
        secondListFragment = RankListFragment.newFragment(getActivity(), RankListFragment.class);
        secondListFragment.setRankType(0);
        secondListFragment.setAnimationType(AnimType.ANIM_NONE);
        mListFragment.add(firstListFragment);
        mListFragment.add(secondListFragment);
        pagerAdapter.setFragments(mListFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager reports no page selection when the item is already 0, so the tab style is
        // applied directly on the next line.
        viewPager.setCurrentItem(0);
        updateTabStyle(0);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Detaching the listener and fragments drops the references held by the pager and adapter;
        // the null checks make a second call harmless.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.setFragments(null);
            pagerAdapter = null;
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Lazy load can come before the view is set up, when the list fragments do not exist yet;
        // then nothing loads.
        if (!isInited()) {
            return;
        }
        loadListData();
    }

    private void initTab(View root) {
        tabLeft = (RelativeLayout) root.findViewById(R.id.rl_tab_left);
        tabRight = (RelativeLayout) root.findViewById(R.id.rl_tab_right);

        ((TextView) tabLeft.getChildAt(0)).setTypeface(TypefaceUtils.getSecondaryTypeface());
        ((TextView) tabRight.getChildAt(0)).setTypeface(TypefaceUtils.getSecondaryTypeface());

        // Matches page 0, which onViewCreatedImpl selects after this method returns.
        tabLeft.setSelected(true);
        tabRight.setSelected(false);
        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switchTab(0);
            }
        });
        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switchTab(1);
            }
        });
    }

    private void switchTab(int tabIndex) {
        // Tapping the tab that is already selected does nothing.
        if (selectedTab == tabIndex) {
            return;
        }
        // The style is not changed here; it follows from the pager's onPageSelected callback.
        viewPager.setCurrentItem(tabIndex, true);
    }

    private void updateTabStyle(int tabIndex) {
        selectedTab = tabIndex;
        // Only indexes 0 and 1 change the style; any other index is only stored in selectedTab.
        switch (tabIndex) {
            case 0:
                // Each tab logs its own page-view event every time it becomes selected, including
                // the initial selection.
                BoxLogUtils.logEventWithParams("phb_qbpm_pv", null, true);
                tabLeft.setSelected(true);
                tabRight.setSelected(false);
                ((StrokeTextView) tabLeft.getChildAt(0)).setOuterColor(Color.parseColor("#21a7f5"));
                ((StrokeTextView) tabRight.getChildAt(0)).setOuterColor(Color.parseColor("#306cdc"));
                break;
            case 1:
                BoxLogUtils.logEventWithParams("phb_qgpm_pv", null, true);
                tabLeft.setSelected(false);
                tabRight.setSelected(true);
                ((StrokeTextView) tabRight.getChildAt(0)).setOuterColor(Color.parseColor("#21a7f5"));
                ((StrokeTextView) tabLeft.getChildAt(0)).setOuterColor(Color.parseColor("#306cdc"));
                break;
        }
    }

    private void loadListData() {
        if (firstListFragment != null) {
            if (firstListFragment.isInited()) {
                if (!firstListFragment.isLoading()) {
                    // A list is skipped while it is loading or not set up. Each load also needs a
                    // non-empty user token. The first successful pass calls loadDefaultData(1) on
                    // the first list, and later passes call loadDefaultData(2).
                    if (hasLoadedFirst) {
                        if (!TextUtils.isEmpty(BaseApp.getUserInfo().token)) {
                            firstListFragment.loadDefaultData(2);
                        }
                    } else {
                        if (!TextUtils.isEmpty(BaseApp.getUserInfo().token)) {
                            firstListFragment.loadDefaultData(1);
                        }
                        hasLoadedFirst = true;
                    }
                }
            }
        }
        if (secondListFragment != null) {
            if (secondListFragment.isInited()) {
                if (!secondListFragment.isLoading()) {
                    if (!TextUtils.isEmpty(BaseApp.getUserInfo().token)) {
                        // The second list always loads with type 1, whether or not it has loaded
                        // before.
                        secondListFragment.loadDefaultData(1);
                    }
                }
            }
        }
    }

}
