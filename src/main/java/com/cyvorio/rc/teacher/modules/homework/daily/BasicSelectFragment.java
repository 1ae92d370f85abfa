/*
 * Hosts up to three question-picking panes, one per strategy of type 1 (intelligent), 2
 * (autonomous) or 3 (local), built from the "strategy" argument list and shown in a view pager
 * switched by tab clicks. onCreateImpl reads the arguments and the homework service, and
 * onViewCreatedImpl then builds the child panes in strategy order, picks a default tab and hands
 * it to selectTab. selectTab keeps the pager page, the tab highlight and the two condition bars in
 * step, logs the switch and saves a type 1 or 2 choice per user. The intelligent and local panes
 * report changes through listeners that rewrite the scene and count labels and recompute the
 * select-all state from the service's selected keys.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionClassification;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class BasicSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Its pages are tabFragments, whose positions follow the order of strategies;
     * findStrategyIndex relies on that order.
     */
    private NoScrollViewPager questionViewPager;
    private QuestionTypeAdapter questionTypeAdapter;
    private TextView localTab;
    private View intelligentTab, autonomousTab, tabDivider;
    private View intelligentConditionLayout, localConditionLayout;
    private TextView intelligentSceneText, intelligentCountText, localCountText, localSceneText;
    private TextView intelligentSelectAllText, localSelectAllText;
    /**
     * tabFragments and tabTitles are filled in the same loop, so position i of each belongs to the
     * same strategy.
     */
    private List<Fragment> tabFragments = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();


    /**
     * Each pane field stays null unless strategies holds its type; the default-tab choice and
     * onClick test these fields for null.
     */
    private IntelligentSelectFragment intelligentFragment;
    private AutonomousSelectFragment autonomousFragment;
    private LocalSelectFragment localFragment;
    private HomeworkService homeworkService;


    /**
     * Read from the "strategy" argument; its order sets the page order.
     */
    private ArrayList<OnlineQuestionClassification.Strategy> strategies;

    /**
     * Passed on unchanged to the intelligent and local panes.
     */
    private int maxCount;

    private boolean openSelected;

    private int homeworkType;

    /**
     * Only "source_assign_gather" and "source_assign_generic" are compared, to choose which
     * analytics event a click logs.
     */
    private String source; // 从哪里进入

    /**
     * Set first by the default choice in onViewCreatedImpl, then by each selectTab call.
     */
    private int currentStrategyType;// 当前选中的类型

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        if (getArguments() != null) {
            // Unchecked cast: the argument must hold an ArrayList of Strategy.
            strategies = (ArrayList<OnlineQuestionClassification.Strategy>) getArguments().getSerializable("strategy");
            maxCount = getArguments().getInt("max_count");
            openSelected = getArguments().getBoolean("open_selected");
            homeworkType = getArguments().getInt("homework_type");
            // The "" default means a missing key still leaves source non-null for the comparisons
            // in onClick.
            source = getArguments().getString("source", "");
        }
        // Looked up by name on the host activity; only the two select-all refresh methods use it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_basic_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        localTab = (TextView) view.findViewById(R.id.tv_local);
        intelligentTab = view.findViewById(R.id.tv_intelligent);
        autonomousTab = view.findViewById(R.id.tv_autonomous);
        localTab.setOnClickListener(this);
        intelligentTab.setOnClickListener(this);
        autonomousTab.setOnClickListener(this);

        tabDivider = view.findViewById(R.id.tab_divider);
        intelligentConditionLayout = view.findViewById(R.id.rl_condition);
        localConditionLayout = view.findViewById(R.id.rl_condition_local);
        // With fewer than two strategies there is only one pane, so the tab strip is hidden.
        view.findViewById(R.id.ll_tab).setVisibility(strategies.size() < 2 ? View.GONE : View.VISIBLE);

        questionViewPager = (NoScrollViewPager) view.findViewById(R.id.vp_question_type);
        // A limit equal to the page count keeps every pane alive, so switching tabs does not
        // rebuild a pane or lose its state.
        questionViewPager.setOffscreenPageLimit(strategies.size());

        questionTypeAdapter = new QuestionTypeAdapter(getChildFragmentManager());
        questionViewPager.setAdapter(questionTypeAdapter);

        if (strategies != null) {
            for (OnlineQuestionClassification.Strategy strategy : strategies) {
                tabTitles.add(strategy.name);
                // Each pane gets its own Bundle: intelligent and local get max_count, autonomous
                // gets questionTypes and has_auth.
                Bundle arg = new Bundle();
                switch (strategy.type) {
                    case 1:
                        intelligentTab.setVisibility(View.VISIBLE);
                        intelligentFragment = new IntelligentSelectFragment();
                        // Registered before the pane runs, so its first pack update already
                        // reaches the labels.
                        intelligentFragment.setOnPackChangedListener(intelligentPackListener);
                        arg.putInt("max_count", maxCount);
                        arg.putInt("homework_type", homeworkType);
                        arg.putString("source", source);
                        arg.putBoolean("open_selected", openSelected);
                        intelligentFragment.setArguments(arg);
                        tabFragments.add(intelligentFragment);
                        break;

                    case 2:
                        autonomousTab.setVisibility(View.VISIBLE);
                        autonomousFragment = new AutonomousSelectFragment();
                        arg.putSerializable("questionTypes", strategy.questionTypes);
                        arg.putInt("has_auth", strategy.hasAuth);
                        arg.putInt("homework_type", homeworkType);
                        arg.putString("source", source);
                        autonomousFragment.setArguments(arg);
                        tabFragments.add(autonomousFragment);
                        break;

                    case 3:
                        localTab.setVisibility(View.VISIBLE);
                        // Only the local tab takes its text from the strategy name.
                        localTab.setText(strategy.name);
                        localFragment = new LocalSelectFragment();
                        localFragment.setOnPackChangedListener(localPackListener);
                        arg.putInt("max_count", maxCount);
                        arg.putString("source", source);
                        localFragment.setArguments(arg);
                        tabFragments.add(localFragment);
                        break;
                }
            }
            // Needed because the pages are added after setAdapter; without it the pager would keep
            // showing no pages.
            questionTypeAdapter.notifyDataSetChanged();
        }

        //                        按照地方专区--智能出题--自主出题 降级原则  默认选中
        if (localFragment != null) {
            currentStrategyType = 3;
        } else {
            //lastStrategyType 取值1-2 默认值为1（智能出题）
            int lastStrategyType = PreferencesController.getIntWithDefault("PRE_MATH_DAILY_BASIC_STRATEGY_TYPE" + Utils.getCurrentUserId(), 1);
            // The autonomous pane is chosen when it exists and either the saved choice is 2 or
            // there is no intelligent pane; anything else falls back to 1.
            currentStrategyType = (lastStrategyType == 2 || intelligentFragment == null) && autonomousFragment != null ? 2 : 1;
        }

        // selectTab also writes the resolved type 1 or 2 back to the preference, so the default is
        // stored even without a click.
        selectTab(currentStrategyType);

        // These views are looked up after selectTab, which touches only the tabs, the divider and
        // the two condition layouts.
        intelligentSceneText = (TextView) view.findViewById(R.id.tv_scene);
        localSceneText = (TextView) view.findViewById(R.id.tv_scene_local);
        intelligentCountText = (TextView) view.findViewById(R.id.tv_difficulty_count);
        localCountText = (TextView) view.findViewById(R.id.tv_difficulty_count_local);
        view.findViewById(R.id.tv_change).setOnClickListener(this);
        intelligentSelectAllText = (TextView) view.findViewById(R.id.tv_select_all);
        intelligentSelectAllText.setOnClickListener(this);
        localSelectAllText = (TextView) view.findViewById(R.id.tv_select_all_local);
        localSelectAllText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each tab click switches the pane, then logs one event for the gather source and another
        // for the generic source.
        switch (v.getId()) {
            case R.id.tv_local:
                selectTab(3);
                if ("source_assign_gather".equals(source)) {
                    BoxLogUtils.logEvent("hzxx173");
                }
                if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx240");
                }
                break;
            case R.id.tv_intelligent:
                selectTab(1);
                if ("source_assign_gather".equals(source)) {
                    BoxLogUtils.logEvent("hzxx169");
                }
                if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx236");
                }
                break;
            case R.id.tv_autonomous:
                selectTab(2);
                if ("source_assign_gather".equals(source)) {
                    BoxLogUtils.logEvent("hzxx171");
                }
                if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx238");
                }
                break;
            case R.id.tv_select_all_local:
                // The text view is passed in so the local pane can update the button itself.
                AnimUtils.pulseView(v);
                localFragment.toggleIntelligentSelect(localSelectAllText);
                if ("source_assign_gather".equals(source) && currentStrategyType == 3) {
                    BoxLogUtils.logEvent("hzxx174");
                }
                if (TextUtils.equals(source, "source_assign_generic")) {
                    if (currentStrategyType == 2) {
                        BoxLogUtils.logEvent("hzxx239");
                    } else if (currentStrategyType == 3) {
                        BoxLogUtils.logEvent("hzxx241");
                    }
                }
                break;
            case R.id.tv_change:
                // Logged before the null check, so every tap is counted.
                BoxLogUtils.logEvent("600125");
                // Both intelligent buttons do nothing without a type-1 strategy, because
                // intelligentFragment is null then.
                if (intelligentFragment == null) {
                    break;
                }
                intelligentFragment.showFactorDialog();
                break;
            case R.id.tv_select_all:
                AnimUtils.pulseView(v);
                if (intelligentFragment == null) {
                    break;
                }
                intelligentFragment.toggleIntelligentSelect(intelligentSelectAllText);
                if ("source_assign_gather".equals(source) && currentStrategyType == 1) {
                    BoxLogUtils.logEvent("hzxx170");
                }
                if (TextUtils.equals(source, "source_assign_generic") && currentStrategyType == 1) {
                    BoxLogUtils.logEvent("hzxx237");
                }
                break;
        }

    }

    /**
     * Drives the whole tab state from one type code: pager page, tab highlight, divider, condition
     * bars, analytics and the saved choice.
     */
    protected void selectTab(int strategyType) {
        currentStrategyType = strategyType;
        // A type with no matching strategy maps to page 0.
        int index = findStrategyIndex(strategyType);
        questionViewPager.setCurrentItem(index);
        intelligentTab.setSelected(strategyType == 1);
        autonomousTab.setSelected(strategyType == 2);
        localTab.setSelected(strategyType == 3);
        // The divider is hidden only on the autonomous tab, and each condition bar shows only on
        // its own tab.
        tabDivider.setVisibility(strategyType == 2 ? View.GONE : View.VISIBLE);
        intelligentConditionLayout.setVisibility(strategyType == 1 ? View.VISIBLE : View.GONE);
        localConditionLayout.setVisibility(strategyType == 3 ? View.VISIBLE : View.GONE);
        switch (currentStrategyType) {
            case 1:
                BoxLogUtils.logEvent("600124");
                break;
            case 2:
                BoxLogUtils.logEvent("600134");
                break;
            case 3:
                BoxLogUtils.logEvent("800001");
                break;
        }
        if (currentStrategyType != 3) {
            // 地方专区有则优先展示，所以只存储智能出题与自主出题的选择
            PreferencesController.putInt("PRE_MATH_DAILY_BASIC_STRATEGY_TYPE" + Utils.getCurrentUserId(), currentStrategyType);
        }
    }


    /**
     * Linear search for the first strategy of the type; e.g. with types [3, 1], type 1 gives 1 and
     * type 2 gives 0.
     */
    private int findStrategyIndex(int strategyType) {
        for (int i = 0; i < strategies.size(); i++) {
            if (strategies.get(i).type == strategyType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Serves the panes built in onViewCreatedImpl through the child fragment manager, reading the
     * shared lists directly.
     */
    private class QuestionTypeAdapter extends FragmentPagerAdapter {

        public QuestionTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance, so the listeners and arguments set at build time stay
            // in place.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * Turns the scene and level codes into labels; a code outside 1–3 gives an empty label. E.g.
     * count 20, scene 2, level 1 gives "拓展提高" and "基础 | 共 20 题", while level 0 gives " | 共 20 题".
     */
    protected void updatePackLabels(TextView packScene, TextView packCount, int count, int scene, int level) {
        String sceneText = "";
        switch (scene) {
            case 1:
                sceneText = "课内巩固";
                break;
            case 2:
                sceneText = "拓展提高";
                break;
            case 3:
                sceneText = "易错题专练";
                break;
        }
        packScene.setText(sceneText);
        String countText = "";
        switch (level) {
            case 1:
                countText = "基础";
                break;
            case 2:
                countText = "进阶";
                break;
            case 3:
                countText = "培优";
                break;
        }
        countText += " | 共 " + count + " 题";
        packCount.setText(countText);
    }


    /**
     * For the intelligent pane, a pack update changes only the labels, and the select-all state is
     * refreshed on onDataChanged.
     */
    IntelligentSelectFragment.OnPackChangedListener intelligentPackListener = new IntelligentSelectFragment.OnPackChangedListener() {
        @Override
        public void onPackUpdated(int count, int scene, int level) {
            updatePackLabels(intelligentSceneText, intelligentCountText, count, scene, level);
        }

        @Override
        public void onDataChanged() {
            refreshIntelligentSelectAll();
        }
    };

    /**
     * For the local pane, every pack update also refreshes select-all, and onDataChanged is left
     * empty.
     */
    LocalSelectFragment.OnPackChangedListener localPackListener = new LocalSelectFragment.OnPackChangedListener() {
        @Override
        public void onPackUpdated(int count, int scene, int level) {
            updatePackLabels(localSceneText, localCountText, count, scene, level);
            refreshLocalSelectAll();
        }

        @Override
        public void onDataChanged() {

        }
    };

    /**
     * The button shows as selected when every key in preview cache 2 is among the service's
     * selected keys.
     */
    protected void refreshIntelligentSelectAll() {
        //获取所有类型id
        if (homeworkService.getSelectedKeys().containsAll(homeworkService.getPreviewCacheKeys(2))) {
            intelligentSelectAllText.setSelected(true);
        } else {
            intelligentSelectAllText.setSelected(false);
        }
    }

    /**
     * Same check as refreshIntelligentSelectAll, against preview cache 6 and the local button.
     */
    protected void refreshLocalSelectAll() {
        //获取所有类型id
        if (homeworkService.getSelectedKeys().containsAll(homeworkService.getPreviewCacheKeys(6))) {
            localSelectAllText.setSelected(true);
        } else {
            localSelectAllText.setSelected(false);
        }
    }
}
