/*
 * Shows reading-ability evaluations as tabs, with one tab and one page per class. View creation
 * sets up an empty pager and starts a load. onProcess fetches StratifyReadExamInfo from the
 * exam-list URL. onGet stores the result, builds one StratifyReadExamFragment per class entry and
 * then builds the tab strip bound to the pager. Tab titles and pages use the same index into
 * classInfoList, so tab i always selects page i.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadExamInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.indicator.ColorTransitionPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigator;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigatorAdapter;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.LinePagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.MagicIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读能力评测列表
 */
public class StratifyReadExamListFragment extends BaseUIFragment<UIFragmentHelper> {
    private MagicIndicator indicator;
    private ViewPager viewPager;
    private AbilityPagerAdapter pagerAdapter;

    /**
     * Null until onGet runs. The tab strip, the page list and the title-bar link all read it.
     */
    private StratifyReadExamInfo examInfo;

    /**
     * Holds the pages in classInfoList order. loadFragments appends to it, and the adapter reads
     * it by position.
     */
    private List<StratifyReadExamFragment> fragments = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_stratify_read_ability_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("能力评测");
        getUIFragmentHelper().getBoxTitleBar().setRightTextColor(getResources().getColor(R.color.blue_default));
        getUIFragmentHelper().getBoxTitleBar().setRightText("了解评测", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEventWithParams("10007", null, false);
                // examInfo is null until onGet runs, so a tap before the list loads does nothing.
                if (examInfo == null) {
                    return;
                }
                // The link is ruleUrl, then "?", then the common parameters. For example, rule URL
                // r and parameters p give r?p.
                getUIFragmentHelper().openWebFragment(examInfo.ruleUrl + "?" + OnlineServices.getCommonParams(false));
            }
        });
        indicator = (MagicIndicator) view.findViewById(R.id.mi_stratify_read_list);
        viewPager = (ViewPager) view.findViewById(R.id.vp_stratify_read_list);
        // The adapter starts over the empty page list, so the pager shows nothing until
        // loadFragments fills the list and notifies it.
        viewPager.setAdapter(pagerAdapter = new AbilityPagerAdapter(getChildFragmentManager()));
        // Starts the fetch, whose result arrives in onGet.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int loadType, Object... objects) {
        String url = OnlineServices.getExamListUrl();
        BaseObject baseObject = new DataAcquirer<StratifyReadExamInfo>()
                .get(url, new StratifyReadExamInfo());
        return baseObject;
    }

    @Override
    public void onGet(int type, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(type, loadType, baseObject, objects);
        // The rest of this method assumes a non-null classInfoList, since both build steps call
        // size() on it.
        examInfo = (StratifyReadExamInfo) baseObject;
        // Pages are built before the indicator, so the pager already has its pages by the time
        // ViewPagerHelper binds the two.
        loadFragments();
        initIndicator();
    }

    /**
     * The navigator's count and titles both come from classInfoList, so it must be the same list
     * that loadFragments used for the pages.
     */
    private void initIndicator() {
        indicator.setBackgroundResource(R.color.white);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return examInfo.classInfoList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final ColorTransitionPagerTitleView view = new ColorTransitionPagerTitleView(context);
                view.setTextSize(17);
                view.setNormalColor(getResources().getColor(R.color.color_999999));
                view.setSelectedColor(getResources().getColor(R.color.color_333333));
                view.setText(examInfo.classInfoList.get(index).className);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Tapping a title selects the page at the same index.
                        viewPager.setCurrentItem(index);
                    }
                });
                view.setOnSelectedListener(new ColorTransitionPagerTitleView.OnSelectedListener() {
                    @Override
                    public void onSelected(boolean isSelected) {
                        // The selected title is bold, and the others revert to normal weight.
                        if (isSelected) {
                            view.setTypeface(null, Typeface.BOLD);
                        } else {
                            view.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                });
                return view;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setLineWidth(UIUtils.dip2px(25.0F));
                linePagerIndicator.setLineHeight(UIUtils.dip2px(4.0F));
                linePagerIndicator.setRoundRadius(UIUtils.dip2px(50.0F));
                linePagerIndicator.setColors(getResources().getColor(R.color.color_01affe));
                return linePagerIndicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Links the pager and the indicator so each follows the other's current position.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void loadFragments() {
        // The offscreen limit equals the class count, so every page is kept alive. For example,
        // three classes give a limit of 3.
        viewPager.setOffscreenPageLimit(examInfo.classInfoList.size());
        for (StratifyReadExamInfo.StratifyReadExamClassInfo classInfo : examInfo.classInfoList) {
            StratifyReadExamFragment stratifyReadExamFragment =
                    newFragment(getContext(), StratifyReadExamFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_class_exam_info", classInfo);
            stratifyReadExamFragment.setArguments(bundle);
            // The list is appended to and never cleared here, so each onGet adds one page per
            // class.
            fragments.add(stratifyReadExamFragment);
        }
        // Tells the pager the page count has changed from its previous value.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the pre-built page instances by position, and its count follows the fragments list.
     */
    private class AbilityPagerAdapter extends FragmentPagerAdapter {
        public AbilityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
