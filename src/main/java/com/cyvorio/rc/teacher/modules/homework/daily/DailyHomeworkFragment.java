/*
 * Shows the daily-practice question picker: it loads the list of question categories for the
 * current basket, builds one pager tab and child fragment per category of type 1 to 4, and keeps a
 * bottom bar in step with the shared basket held by a HomeworkService. onCreateImpl must run
 * first, because it obtains that service, which onViewCreatedImpl reads to set the initial counts
 * and register basketChangeListener. After that, basket changes flow through the listener into
 * updateSelectedState, which refreshes the selected count and estimated minutes. Tapping the bar
 * slides a panel up listing per-category counts, and the next button opens the preview screen.
 * onDestroyImpl unregisters the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionClassification;
import com.cyvorio.rc.teacher.modules.dialog.QuestionNewTypeDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnBasketChangeListener;
import com.cyvorio.rc.teacher.modules.homework.guide.VideoPkgGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.guide.VideoTabGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.InterceptLeftRightViewPager;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.indicator.ColorTransitionPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigator;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigatorAdapter;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.LinePagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.MagicIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.SimplePagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.ViewPagerHelper;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DailyHomeworkFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private String groupId;
    private String groupName;
    private String source;
    /**
     * Tab titles, tabTypes and fragments are parallel lists indexed by pager position. onGet
     * appends to all three in the same loop; QuestionTypeAdapter and the indicator both read them
     * by index.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Integer> tabTypes = new ArrayList<>();
    /**
     * Set by the indicator's getTitleView when it builds the tab whose type is 4, and later used
     * as the highlight target of the video tab guide.
     */
    private SimplePagerTitleView videoTitleView;
    private List<Fragment> fragments = new ArrayList<>();
    private MagicIndicator indicator;
    private InterceptLeftRightViewPager viewPager;
    private QuestionTypeAdapter adapter;
    private HomeworkService homeworkService;
    private View shadowView;
    private View selectedPanel;
    private ImageView arrowView;
    /**
     * Height of the content view, read in a post() so it is measured after layout;
     * fillSelectedItems uses it to place the panel.
     */
    private int contentHeight;
    /**
     * Both panel Y positions are recomputed on each fillSelectedItems call, because the shown
     * position depends on how many rows the panel holds.
     */
    private float panelHiddenY;
    private float panelShownY;
    private boolean panelShowing;
    private TextView selectedCountText;
    private TextView spendTimeText;
    private RelativeLayout bottomLayout;
    private TextView nextButton;
    private LinearLayout selectedContainer;
    /**
     * Per-category basket counts, seeded by initSelectedCounts and then overwritten on each basket
     * change.
     */
    private int calculationCount;
    private int basicCount;
    private int stepCount;
    private int videoCount;
    private OnlineQuestionClassification classification;
    private TextView titleText;
    private int homeworkType;
    /**
     * Read once when the fragment is created; the stored preference is cleared at the same moment,
     * so only this instance still knows the flag was set.
     */
    private boolean hasNewQuestionType;
    /**
     * Receives basket updates from the service's preview observer and turns the four counts into
     * one total for the bottom bar.
     */
    private OnBasketChangeListener basketChangeListener = new OnBasketChangeListener() {
        @Override
        public void onBasketChanged(int calculation, int basic, int step, int video, long totalTime) {
            calculationCount = calculation;
            basicCount = basic;
            stepCount = step;
            videoCount = video;
            updateSelectedState(calculation + basic + step + video, totalTime);
        }
    };

    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Without arguments, groupId and groupName stay null and homeworkType stays 0; source
        // falls back to an empty string when its key is absent.
        if (getArguments() != null) {
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            source = getArguments().getString("source", "");
            homeworkType = getArguments().getInt("homework_type");
        }

        // Looks the service up from the host activity by name; the cast assumes the activity
        // supplies a HomeworkService under that name.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Read-then-clear: the "new question type" flag is consumed here, so a later screen starts
        // with it false unless it is set again elsewhere.
        hasNewQuestionType = PreferencesController.getBoolean("has_new_question_type_banked", false);
        PreferencesController.putBoolean("has_new_question_type_banked", false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_daily_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.title_divider).setVisibility(View.GONE);
        titleText = view.findViewById(R.id.tv_title_bar_title);
        titleText.setText("日常练习");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
        TextView tvNext = view.findViewById(R.id.tv_btn_next);
        tvNext.setText("浏览习题");
        tvNext.setOnClickListener(this);
        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.vp_question_type);
        // A limit of 4 lets the pager keep up to four neighbouring tab fragments alive, which
        // covers the four category types handled in onGet.
        viewPager.setOffscreenPageLimit(4);
        adapter = new QuestionTypeAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        selectedContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        selectedCountText = view.findViewById(R.id.tv_selected_section);
        spendTimeText = view.findViewById(R.id.tv_spend_time);
        spendTimeText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_selected).setOnClickListener(this);

        bottomLayout = view.findViewById(R.id.rl_bottom);
        nextButton = view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.iv_icon_left).setVisibility(View.GONE);

        arrowView = view.findViewById(R.id.iv_selected_section_arrow);
        shadowView = view.findViewById(R.id.bg_shadow);
        shadowView.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        selectedPanel = view.findViewById(R.id.ll_selected_sections_panel);

        arrowView = view.findViewById(R.id.iv_selected_section_arrow);
        // The height is only known after layout, so it is captured in a posted runnable rather
        // than read directly.
        final View contentView = getContentView();
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });

        // 180 degrees is the arrow's collapsed state; showSelectedPanel rotates it to 0 and
        // hideSelectedPanel back to 180.
        ViewHelper.setRotation(arrowView, 180);
        // Counts are seeded from the service before the first bar update, so a basket filled on an
        // earlier screen shows right away.
        initSelectedCounts();
        updateSelectedState(calculationCount + basicCount + stepCount + videoCount, homeworkService.getPreviewTotalDuration());

        homeworkService.getPreviewObserver().addListener(basketChangeListener);

        // Starts the load whose request is built in onProcess and whose result is turned into tabs
        // in onGet.
        loadDefaultData(1);

    }

    @Override
    public BaseObject onProcess(int loadType, int pageIndex, Object... objects) {
        // The request URL carries the section ids already in the basket as JSON, so the server can
        // return categories and limits that fit the current selection.
        String requestUrl = OnlineServices.getChooseQuestionsConfigUrl(homeworkService.getPreviewSectionIdsJson());
        // The result object is created with homeworkType so parsing can depend on the entry type.
        OnlineQuestionClassification classification = new OnlineQuestionClassification(homeworkType);
        return new DataAcquirer<>().get(requestUrl, classification);
    }


    @Override
    public void onGet(int loadType, int pageIndex, BaseObject result, Object... objects) {
        super.onGet(loadType, pageIndex, result, objects);
        classification = (OnlineQuestionClassification) result;

        // 当homework_type是-3时,如果拿到的数据长度是0,表示没有视频,此处给出提示
        if (classification.classifications.size() == 0 && homeworkType == -3) {
            titleText.setText("视频精练");
            // The empty view is pushed down 50dp so it sits below the title bar rather than under
            // it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getUIFragmentHelper().getBoxEmptyView().getLayoutParams();
            layoutParams.setMargins(0, UIUtils.dip2px(50), 0, 0);
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_video, "暂无相关视频");
        }

        // With a single category the tab strip is hidden and that category's name becomes the
        // screen title.
        if (classification.classifications.size() == 1) {
            indicator.setVisibility(View.GONE);
            titleText.setText(classification.classifications.get(0).name);
        }

        // openSelectedIndex ends up as the last type-2 tab that has a strategy of type 3, and the
        // pager jumps there after the tabs are built.
        int openSelectedIndex = 0;
        //是否包含策略3的题目
        boolean enterIndex3 = false;
        boolean hasVideo = false; // dailyHomeworkType为4的标识
        StringBuilder homeworkTypes = new StringBuilder();
        for (int j = 0; j < classification.classifications.size(); j++) {
            OnlineQuestionClassification.QuestionClassification classifi = classification.classifications.get(j);

            tabTitles.add(classifi.name);
            tabTypes.add(classifi.type);

            // Each child gets its own copy of this fragment's arguments plus the entry type and
            // source, so changing one child's bundle does not affect the others.
            Bundle b = new Bundle(getArguments());
            b.putInt("homework_type", homeworkType);
            b.putString("source", source);
            switch (classifi.type) {
                case 1:
                    CalculationSelectFragment calculationSelectFragment = new CalculationSelectFragment();
                    b.putSerializable("max_count_map", classification.maxCounts);
                    calculationSelectFragment.setArguments(b);
                    fragments.add(calculationSelectFragment);
                    break;
                case 2:
                    // Stops at the first strategy of type 3. enterIndex3 is never reset, so once
                    // it becomes true, this tab and every later type-2 tab receive open_selected
                    // true; otherwise only a type-2 tab at position 0 gets it.
                    for (OnlineQuestionClassification.Strategy strategy : classifi.strategies) {
                        if (strategy.type == 3) {
                            enterIndex3 = true;
                            openSelectedIndex = j;
                            break;
                        }
                    }
                    BasicSelectFragment basicSelectFragment = new BasicSelectFragment();
                    // Basic tabs receive the overall question limit, while calculation tabs
                    // receive the per-key max_count_map instead.
                    b.putInt("max_count", classification.totalQuestionCount);
                    b.putSerializable("strategy", classifi.strategies);
                    b.putBoolean("open_selected", enterIndex3 || j == 0);
                    basicSelectFragment.setArguments(b);
                    fragments.add(basicSelectFragment);
                    break;
                case 3:
                    ApplicationSelectFragment applicationSelectFragment = new ApplicationSelectFragment();
                    applicationSelectFragment.setArguments(b);
                    fragments.add(applicationSelectFragment);
                    break;
                case 4:
                    b.putBoolean("is_generic_video", homeworkType == -3);
                    b.putString("source", source);
                    VideoSelectFragment videoSelectFragment = new VideoSelectFragment();
                    videoSelectFragment.setArguments(b);
                    fragments.add(videoSelectFragment);
                    hasVideo = true;
                    break;
            }

            // Builds a comma-separated list of the tab types for the log event; for types 1, 2 and
            // 4 the value is "1,2,4".
            homeworkTypes.append(classifi.type);
            if (j != classification.classifications.size() - 1) {
                homeworkTypes.append(",");
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("dailyHomeworkType", homeworkTypes.toString());
        BoxLogUtils.logEventWithParams("600114", map, false);

        // The adapter is notified before the indicator is built, so the pager's page count matches
        // the title list that the navigator reads.
        adapter.notifyDataSetChanged();
        initIndicator();
        if (enterIndex3) {
            viewPager.setCurrentItem(openSelectedIndex);
        }

        // The guide depends on layout: with one tab the indicator is hidden, so the package guide
        // is placed 101dp below the title's window Y; with several tabs the video tab itself is
        // highlighted.
        if (hasVideo) {
            if (tabTitles.size() == 1) { // 仅有一个视频
                // indicator隐藏的情况
                int[] pos = new int[2];
                titleText.getLocationInWindow(pos);
                showVideoPackageGuide(pos[1] + UIUtils.dip2px(101));
            } else if (tabTitles.size() > 1) {
                showVideoTabGuide();
            }

        }

    }

    /**
     * Pager adapter backed directly by the outer fragments and tabTitles lists; it shows whatever
     * onGet has appended, so its count is 0 until the data arrives.
     */
    private class QuestionTypeAdapter extends FragmentPagerAdapter {

        public QuestionTypeAdapter(FragmentManager fm) {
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

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * Builds the tab strip from tabTitles and binds it to the pager, so selecting a tab and
     * swiping the pager stay in sync.
     */
    private void initIndicator() {
        indicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode with a weight of 1 for every title gives all tabs the same share of the
        // strip's width.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_4f6171));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.default_blue));
                simplePagerTitleView.setText(tabTitles.get(index));
                if (tabTypes.get(index) == 4) {
                    videoTitleView = simplePagerTitleView;
                }
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the page first, then logs the event that matches the tab's
                        // type. The two source values are checked separately, so at most one of
                        // the pair fires for a given source.
                        viewPager.setCurrentItem(index);

                        // tab点击日志打点
                        switch (tabTypes.get(index)) {
                            case 1:
                                if ("source_assign_gather".equals(source)) {
                                    BoxLogUtils.logEvent("hzxx166");
                                }
                                if (TextUtils.equals(source, "source_assign_generic")) {
                                    BoxLogUtils.logEvent("hzxx233");
                                }
                                break;
                            case 2:
                                if ("source_assign_gather".equals(source)) {
                                    BoxLogUtils.logEvent("hzxx168");
                                }
                                if (TextUtils.equals(source, "source_assign_generic")) {
                                    BoxLogUtils.logEvent("hzxx235");
                                }
                                break;
                            case 3:
                                if ("source_assign_gather".equals(source)) {
                                    BoxLogUtils.logEvent("hzxx175");
                                }
                                if (TextUtils.equals(source, "source_assign_generic")) {
                                    BoxLogUtils.logEvent("hzxx242");
                                }
                                break;
                            case 4:
                                if ("source_assign_gather".equals(source)) {
                                    BoxLogUtils.logEvent("hzxx177");
                                }
                                if (TextUtils.equals(source, "source_assign_generic")) {
                                    BoxLogUtils.logEvent("hzxx244");
                                }
                                break;


                        }


                    }
                });
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                return simplePagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.f;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator line's mode and colour are the only settings changed from the
                // LinePagerIndicator defaults.
                indicator.setMode(1);
                indicator.setColors(getResources().getColor(R.color.default_blue));
                return indicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }


    /**
     * Reacts to page changes by logging the new tab's type and showing one-time guides. It indexes
     * classification.classifications by pager position, which relies on the tabs having been built
     * from that list in the same order.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            OnlineQuestionClassification.QuestionClassification classifi = classification.classifications.get(position);
            HashMap<String, String> map = new HashMap<>();
            map.put("dailyHomeworkType", classifi.type + "");
            BoxLogUtils.logEventWithParams("600115", map, false);
            // 根据视频tab的位置弹框
            if (classifi.type == 4 && tabTitles.size() > 1) {
                int[] pos = new int[2];
                titleText.getLocationInWindow(pos);
                int distance = pos[1] + UIUtils.dip2px(141);
                showVideoPackageGuide(distance);
            }
            if (classifi.type == 2) {
                // The introduction appears either when a new question type was flagged at creation
                // or when this user has never seen it; the second key is per user because the user
                // id is appended.
                if (hasNewQuestionType || !PreferencesController.getBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), false)) {
                    showNewTypeIntroduce();
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }
    };

    /**
     * Clears both flags before showing the dialog, so for a given user it appears only once unless
     * the "new type" preference is set to true again.
     */
    private void showNewTypeIntroduce() {
        hasNewQuestionType = false;
        PreferencesController.putBoolean("has_new_question_type_banked", false);
        PreferencesController.putBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), true);
        showNewTypeDialog();
    }

    private void showNewTypeDialog() {
        QuestionNewTypeDialog dialog = FrameDialog.createCenterDialog(getActivity(), QuestionNewTypeDialog.class, 0, null);
        dialog.show(this);
    }


    @Override
    public void onClick(View v) {
        // The shadow, the close icon and the rl_selected toggle all lead to hideSelectedPanel;
        // only rl_selected can open the panel.
        switch (v.getId()) {
            case R.id.iv_close:
                hideSelectedPanel();
                break;
            case R.id.tv_btn_next:
                BoxLogUtils.logEvent("600158");
                if ("source_assign_gather".equals(source)) {
                    BoxLogUtils.logEvent("hzxx180");
                }
                if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx247");
                }
                // Closes an open panel before leaving, so it is collapsed if this fragment is
                // shown again.
                if (panelShowing) {
                    hideSelectedPanel();
                }
                // The preview screen gets a fresh bundle rather than a copy of this fragment's
                // arguments. Only group, source and fixed type values are passed, with
                // homeworkType forwarded under the key entrance.
                Bundle b = new Bundle();
                b.putString("group_id", this.groupId);
                b.putString("group_name", this.groupName);
                b.putString("homework_assign_type", "1");
                b.putString("homework_type", "homework_type_math_generic_new");
                b.putString("subject_type", "0");
                b.putString("source", source);
                b.putInt("entrance", homeworkType);
                b.putBoolean("is_generic_video", homeworkType == -3);
                PreviewAndEditQuestionFragment f = newFragment(getActivity(), PreviewAndEditQuestionFragment.class);
                f.setArguments(b);
                showFragment(f);
                break;
            case R.id.bg_shadow:
                hideSelectedPanel();
                break;
            case R.id.rl_selected:
                BoxLogUtils.logEvent("600156");
                if (panelShowing) {
                    hideSelectedPanel();
                } else {
                    showSelectedPanel();
                }
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
        }
    }

    /**
     * fillSelectedItems must run before the animations: it rebuilds the rows, recomputes
     * panelShownY from the row count, and resets the panel to its hidden Y and the shadow to alpha
     * 0, so the slide always starts from the hidden position.
     */
    public void showSelectedPanel() {
        ViewCompat.animate(arrowView).rotation(0);
        fillSelectedItems();
        ViewCompat.animate(shadowView).alpha(1);
        ViewCompat.animate(selectedPanel).translationY(panelShownY);
        panelShowing = true;

    }

    /**
     * Reverses showSelectedPanel's steps: the arrow returns to 180, the shadow fades to 0 and is
     * set to GONE, and the panel goes back to panelHiddenY.
     */
    public void hideSelectedPanel() {
        BoxLogUtils.logEvent("600157");
        selectedPanel.setVisibility(View.INVISIBLE);
        ViewCompat.animate(arrowView).rotation(180);
        ViewCompat.animate(shadowView).alpha(0);
        ViewCompat.animate(selectedPanel).translationY(panelHiddenY);
        panelShowing = false;
        shadowView.setVisibility(View.GONE);
    }

    /**
     * Adds one row per category with a positive count, always in the order calculation, basic,
     * step, video; a zero count adds no row, so an empty basket leaves the container empty.
     */
    protected void fillSelectedItems() {
        selectedContainer.removeAllViews();
        if (calculationCount > 0) {
            View selected1View = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView t1 = (TextView) selected1View.findViewById(R.id.tv_type);
            t1.setText("口算练习");
            TextView c1 = (TextView) selected1View.findViewById(R.id.tv_count);
            c1.setText("共 " + calculationCount + " 道");
            selectedContainer.addView(selected1View);
        }

        if (basicCount > 0) {
            View selected1View = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView t1 = (TextView) selected1View.findViewById(R.id.tv_type);
            t1.setText("基础训练");
            TextView c1 = (TextView) selected1View.findViewById(R.id.tv_count);
            c1.setText("共 " + basicCount + " 道");
            selectedContainer.addView(selected1View);
        }

        if (stepCount > 0) {
            View selected1View = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView t1 = (TextView) selected1View.findViewById(R.id.tv_type);
            t1.setText("分步解题");
            TextView c1 = (TextView) selected1View.findViewById(R.id.tv_count);
            c1.setText("共 " + stepCount + " 道");
            selectedContainer.addView(selected1View);
        }

        if (videoCount > 0) {
            View selected1View = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView t1 = (TextView) selected1View.findViewById(R.id.tv_type);
            t1.setText("视频精练");
            TextView c1 = (TextView) selected1View.findViewById(R.id.tv_count);
            c1.setText("共 " + videoCount + " 道");
            selectedContainer.addView(selected1View);
        }

        int per = getResources().getDimensionPixelSize(R.dimen.selected_question_count_item_height);
        // The hidden position is the top edge of the bottom bar. For example, with contentHeight
        // 1600, a bottom bar of 150, rows of 100, 3 rows and a head of 120, hidden Y is 1450 and
        // shown Y is 1450 - 300 - 120 = 1030.
        panelHiddenY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + 0.0f;
        panelShownY = panelHiddenY - per * selectedContainer.getChildCount() - getResources().getDimension(R.dimen.selected_section_dialog_head);
        ViewHelper.setY(selectedPanel, panelHiddenY);
        ViewHelper.setAlpha(shadowView, 0.0f);
        selectedPanel.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the bottom bar from the total selected count and the estimated time in milliseconds. It
     * runs once at view creation and again on every basket change.
     */
    protected void updateSelectedState(int selectedCount, long time) {
        ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin = selectedCount > 0 ? getResources().getDimensionPixelOffset(R.dimen.bottom_panel_height) : 0;
        bottomLayout.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        bottomLayout.setEnabled(selectedCount > 0);
        nextButton.setEnabled(selectedCount > 0);
        selectedCountText.setEnabled(selectedCount > 0);

        long totalSecond = time / 1000;
        long second = totalSecond % 60;
        // Rounds partial minutes up. For 125000 ms: totalSecond is 125 and second is 5, so the
        // result is 125/60 + 1 = 3. For 120000 ms it is exactly 2. For 0 it is 0, and for 500 ms
        // totalSecond is 0 but time is non-zero, so the result is 1.
        long minutes = second == 0 && (totalSecond / 60 > 0) ? totalSecond / 60 : ((time == 0) ? 0 : (totalSecond / 60 + 1));

        spendTimeText.setText("预计" + minutes + "分钟");
        // The count text is only rewritten when something is selected; at zero the bar is hidden
        // and keeps its old text.
        if (selectedCount > 0) {
            String selectText = "已选 " + selectedCount + " 道";
            SpannableString spannableString = new SpannableString(selectText);
            // The bold span runs from index 3, just after the two-character prefix and its space,
            // to length - 2, so it covers only the number. For 12 the string has 7 characters and
            // the span is 3 to 5.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 3, selectText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedCountText.setText(spannableString);
        }

        arrowView.setVisibility(selectedCount <= 0 ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Matches the service's per-type counts by their label strings. Unknown labels are ignored,
     * and a missing label leaves that count at its default 0.
     */
    private void initSelectedCounts() {
        /*
         * 根据当前已选题目数量初始化页面状态
         */
        Iterator<Map.Entry<String, Integer>> iterator = homeworkService.getPreviewCountsByType().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (TextUtils.equals(entry.getKey(), "口算练习")) {
                calculationCount = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "基础训练")) {
                basicCount = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "分步解题")) {
                stepCount = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "视频精练")) {
                videoCount = entry.getValue();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        BoxLogUtils.logEvent("600113");
        // The null check covers the case where onCreateImpl never assigned the service.
        if (homeworkService != null) {
            homeworkService.getPreviewObserver().removeListener(basketChangeListener);
        }
    }

    private void showVideoTabGuide() {
        // Shown at most once per user: the per-user flag is written right away, before the guide
        // runs 300ms later, by which time the tab views have been created.
        if (!PreferencesController.getBoolean("show_guide_video_tab" + Utils.getCurrentUserId(), false)) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideBuilder builder = new GuideBuilder(getActivity());
                    builder.setTargetView(videoTitleView).setAlpha(180).setHighTargetCorner(5).addComponent(new VideoTabGuideComponent()).show(DailyHomeworkFragment.this);
                }
            }, 300);
            PreferencesController.putBoolean("show_guide_video_tab" + Utils.getCurrentUserId(), true);

        }
    }

    /**
     * distanceY is the window Y of the highlight. The rectangle is inset 10dp from the left, spans
     * the screen width minus 20dp, and is 117dp tall; it uses its own per-user once-only flag.
     */
    private void showVideoPackageGuide(final int distanceY) {
        if (!PreferencesController.getBoolean("show_guide_video_pkg" + Utils.getCurrentUserId(), false)) {
            final int width = UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(20);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideBuilder builder = new GuideBuilder(getActivity());
                    builder.setTargetRect(UIUtils.dip2px(10), distanceY, width, UIUtils.dip2px(117))
                            .setAlpha(180).setHighTargetCorner(5).addComponent(new VideoPkgGuideComponent()).show(DailyHomeworkFragment.this);
                }
            }, 300);
            PreferencesController.putBoolean("show_guide_video_pkg" + Utils.getCurrentUserId(), true);

        }
    }
}
