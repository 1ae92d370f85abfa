/*
 * Lets a teacher pick daily math practice questions from tabs built from a server configuration,
 * then go on to a preview screen. onProcess fetches the classification list. onGet then builds a
 * child fragment for each known type code (1 to 4), the parallel title and type lists, and the tab
 * indicator. Selections live in the shared HomeworkService. A local broadcast makes refreshCounts
 * update the bottom bar, and a slide-up panel lists each cached group when it is opened. Leaving
 * asks for confirmation while anything is selected, and onDestroyImpl unregisters the receiver and
 * clears the service's book cache.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionClassification;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments.MathApplicationSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments.MathBasicSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments.MathCalculationSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments.video.MathVideoSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.VideoPkgGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.InterceptLeftRightViewPager;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.indicator.BoldColorTransitionPagerTitleView;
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
import java.util.List;
import java.util.Map;

public class MathOptDailyHomeworkFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{
    private View selectedPanel;
    private TextView selectedSectionView;
    private TextView spendTimeView;
    private RelativeLayout bottomBar;
    private TextView nextButton;
    /**
     * tabTitles and tabTypes are parallel lists indexed by tab position; both are filled in onGet,
     * one entry per classification.
     */
    private View shadowView; private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Integer> tabTypes = new ArrayList<>();
    private TextView titleView;
    private LinearLayout selectedContainer;
    private HomeworkService homeworkService;
    private MagicIndicator indicator;
    private InterceptLeftRightViewPager viewPager;
    private ImageView arrowIcon;
    private ScrollView selectedScrollView;
    /**
     * Read from the "homework_type" argument, so it is 0 when that key is absent. It is passed to
     * every child tab and to the preview screen, and the value -3 switches on the video-only
     * behaviour.
     */
    private int homeworkType;
    /**
     * True between showSelectedPanel and hideSelectedPanel; the next button and the selected bar
     * use it to decide whether to close the panel.
     */
    private boolean panelShown;
    /**
     * Y position of the panel when collapsed and when expanded; both are recomputed by
     * fillSelectedPanel each time the panel opens.
     */
    private float hiddenTranslationY;
    private float shownTranslationY;
    /**
     * Height of the fragment's content view, captured after the first layout pass; until then it
     * is 0.
     */
    private int contentHeight;
    private OnlineQuestionClassification classification;
    private QuestionTypeAdapter pagerAdapter;
    private List<BaseUIFragment> fragments = new ArrayList<>();
    private CommonDialog exitDialog;
    /**
     * Package-visible so VideoTabGuideRunnable can point its guide at it; set only when a tab with
     * type 4 is built.
     */
    SimplePagerTitleView genericTabTitle;
    private String groupId;
    private String groupName;
    private String source;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Without arguments the ids stay null and source stays null rather than "", which the
        // equals checks below still tolerate.
        if (getArguments() != null) {
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            source = getArguments().getString("source", "");
            homeworkType = getArguments().getInt("homework_type");
        }
        // The homework service is looked up by name through the activity's getSystemService and
        // cast; every count, cache and selection this screen shows comes from it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Opening this screen resets this preference flag to false.
        PreferencesController.putBoolean("has_new_question_type_banked", false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_daily_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        View divider = view.findViewById(R.id.title_divider);
        divider.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        titleView.setText("日常练习");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        viewPager = (InterceptLeftRightViewPager) view.findViewById(R.id.vp_question_type);
        // A limit of 4 keeps up to four pages on each side of the current one alive, so the child
        // tabs are not destroyed while the teacher switches between them.
        viewPager.setOffscreenPageLimit(4);
        // Child fragments are created later in onGet; the adapter reads the shared fragments list,
        // which is why onGet calls notifyDataSetChanged after filling it.
        pagerAdapter = new QuestionTypeAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);


        selectedScrollView = (ScrollView) view.findViewById(R.id.scrollview);
        selectedContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        selectedSectionView = (TextView) view.findViewById(R.id.tv_selected_section);
        spendTimeView = (TextView) view.findViewById(R.id.tv_spend_time);
        spendTimeView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_icon_left).setVisibility(View.GONE);
        view.findViewById(R.id.rl_selected).setOnClickListener(this);

        bottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setText("浏览习题");
        nextButton.setOnClickListener(this);
        shadowView = view.findViewById(R.id.bg_shadow);
        shadowView.setOnClickListener(this);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
        selectedPanel = view.findViewById(R.id.ll_selected_sections_panel);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);

        final View contentView = getContentView();
        // Height is 0 before layout, so it is read in a posted runnable; fillSelectedPanel relies
        // on this value to place the panel.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();

            }
        });
        // 180 degrees is the collapsed arrow; showSelectedPanel turns it to 0 and
        // hideSelectedPanel back to 180.
        ViewHelper.setRotation(arrowIcon, 180f);

        // Runs after all bottom-bar views are bound, because refreshCounts writes to them
        // directly.
        refreshCounts();
        IntentFilter filter = new IntentFilter("action.math.generic.cache.change");
        // Counts are refreshed on every cache-change broadcast; the receiver is removed again in
        // onDestroyImpl.
        MsgCenter.registerLocalReceiver(refreshReceiver, filter);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int status, Object... objects) {
        // The request URL carries the preview section ids the service already holds, so the server
        // can shape the tab configuration around them.
        String url = OnlineServices.getChooseQuestionsConfigUrl(homeworkService.getPreviewSectionIdsJson());
        OnlineQuestionClassification request = new OnlineQuestionClassification(homeworkType);
        return new DataAcquirer<OnlineQuestionClassification>().get(url, request);
    }

    @Override
    public void onGet(int type, int status, BaseObject object, Object... objects) {
        super.onGet(type, status, object, objects);
        classification = (OnlineQuestionClassification) object;
        // The video-only entry (homeworkType -3) with no classifications shows an empty state
        // pushed 50dp down instead of any tabs.
        if (classification.classifications.size() == 0 && homeworkType == -3) {
            titleView.setText("视频精练");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getUIFragmentHelper().getBoxEmptyView().getLayoutParams();
            params.setMargins(0, UIUtils.dip2px(50f), 0, 0);
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_video, "暂无相关视频");
        }
        // Page to open first: the position of the last type-2 tab, or 0 if there is none. For
        // types [1, 2, 4], index ends at 1.
        int index = 0;
        // With one tab the indicator is hidden and that tab's name becomes the screen title.
        if (classification.classifications.size() == 1) {
            indicator.setVisibility(View.GONE);
            titleView.setText(classification.classifications.get(0).name);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < classification.classifications.size(); i ++) {
            OnlineQuestionClassification.QuestionClassification questionClassification = classification.classifications.get(i);
            tabTitles.add(questionClassification.name);
            tabTypes.add(questionClassification.type);
            // Each tab gets a copy of the fragment's own arguments plus its type, so changes to
            // one tab's bundle do not reach the others.
            Bundle bundle = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            bundle.putInt("homework_type", homeworkType);
            bundle.putString("source", source);
            bundle.putInt("type", questionClassification.type);
            switch (questionClassification.type) {
                case 1:
                    MathCalculationSelectFragment fragment = new MathCalculationSelectFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    break;
                case 2:
                    MathBasicSelectFragment basicSelectFragment = new MathBasicSelectFragment();
                    bundle.putInt("max_count", classification.totalQuestionCount);
                    bundle.putSerializable("strategy", questionClassification.strategies);
                    // Only a type-2 tab in the first position is told to open its selection.
                    bundle.putBoolean("open_selected", i == 0);
                    index = i;
                    basicSelectFragment.setArguments(bundle);
                    fragments.add(basicSelectFragment);
                    break;
                case 3:
                    MathApplicationSelectFragment applicationFragment = new MathApplicationSelectFragment();
                    applicationFragment.setArguments(bundle);
                    fragments.add(applicationFragment);
                    break;
                case 4:
                    bundle.putBoolean("is_generic_video", homeworkType == -3);
                    bundle.putString("source", source);
                    MathVideoSelectFragment videoFragment = new MathVideoSelectFragment();
                    videoFragment.setArguments(bundle);
                    fragments.add(videoFragment);
                    break;
                // Unknown type codes get no fragment, although their title and type are still
                // added to the parallel lists above.
                default:
                    break;
            }
            // Builds a comma-separated list of type codes for logging, e.g. "1,2,4" for three
            // tabs.
            builder.append(questionClassification.type);
            if (i != classification.classifications.size() - 1) {
                builder.append(",");
            }
        }
        HashMap<String, String> event = new HashMap<>();
        event.put("dailyHomeworkType", builder.toString());
        BoxLogUtils.logEventWithParams("600114", event, false);
        pagerAdapter.notifyDataSetChanged();
        initIndicator();
        // Runs after the indicator is bound so that the tab highlight follows the chosen start
        // page.
        viewPager.setCurrentItem(index);
    }

    private void initIndicator() {
        indicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode with a weight of 1 per title splits the bar evenly across all tabs.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new BoldColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(0xffaeb2ba);
                simplePagerTitleView.setSelectedColor(0xff242733);
                simplePagerTitleView.setText(tabTitles.get(index));
                // Keeps the type-4 title view so a guide overlay can later highlight that tab.
                if(tabTypes.get(index) == 4) {
                    genericTabTitle = simplePagerTitleView;
                }
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the page first; the switch below only logs an event depending
                        // on tab type and source.
                        viewPager.setCurrentItem(index);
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
                simplePagerTitleView.setPadding(0, 0, 0 ,0);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineWidth(UIUtils.dip2px(12));
                indicator.setRoundRadius(UIUtils.dip2px(2));
                indicator.setColors(getResources().getColor(R.color.default_blue));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        });
        this.indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    public void onClick(View v) {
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
                // An open panel is collapsed before navigating so it is not left showing when the
                // teacher returns.
                if (panelShown) {
                    hideSelectedPanel();
                }
                // The preview screen receives the group, the source and this screen's homeworkType
                // as "entrance", plus fixed assign, homework and subject type strings.
                Bundle bundle1 = new Bundle();
                bundle1.putString("group_id", groupId);
                bundle1.putString("group_name", groupName);
                bundle1.putString("homework_assign_type", "1");
                bundle1.putString("homework_type", "homework_type_math_generic_new");
                bundle1.putString("subject_type", "0");
                bundle1.putString("source", source);
                bundle1.putInt("entrance", homeworkType);
                bundle1.putBoolean("is_generic_video", homeworkType == -3);
                PreviewAndEditQuestionFragment previewQuestionFragment = newFragment(getActivity(),
                        PreviewAndEditQuestionFragment.class);
                previewQuestionFragment.setArguments(bundle1);
                showFragment(previewQuestionFragment);
                break;
            case R.id.bg_shadow:
                hideSelectedPanel();
                break;
            case R.id.rl_selected:
                BoxLogUtils.logEvent("600156");
                if (panelShown) {
                    hideSelectedPanel();
                } else {
                    showSelectedPanel();
                }
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }



    public void showSelectedPanel() {
        // The panel contents and target positions are rebuilt by fillSelectedPanel before the
        // shadow fades in and the panel slides to shownTranslationY.
        ViewCompat.animate(arrowIcon).rotation(0.f);
        fillSelectedPanel();
        ViewCompat.animate(shadowView).alpha(1.f);
        ViewCompat.animate(selectedPanel).translationY(shownTranslationY);
        panelShown = true;
    }

    /**
     * Visibility is switched off at once, while the alpha and translation animations still run
     * toward the collapsed state; fillSelectedPanel makes the panel and shadow visible again on
     * the next open.
     */
    public void hideSelectedPanel() {
        BoxLogUtils.logEvent("600157");
        selectedPanel.setVisibility(View.INVISIBLE);
        ViewCompat.animate(arrowIcon).rotation(180.f);
        ViewCompat.animate(shadowView).alpha(0.f);
        ViewCompat.animate(selectedPanel).translationY(hiddenTranslationY);
        panelShown = false;
        shadowView.setVisibility(View.GONE);
    }

    /**
     * Lists one row per cached group for each of the four type codes, in the order 1, 2, 3, 4.
     * Each row shows a type prefix, the cache title and its question count. A null map for a type
     * adds no rows for it.
     */
    protected void fillSelectedPanel() {
        selectedContainer.removeAllViews();
        Map<String, MathGenericCacheBean> map = homeworkService.getGenericCaches(1);
        Map<String, MathGenericCacheBean> basicMap = homeworkService.getGenericCaches(2);
        Map<String, MathGenericCacheBean> applicationMap = homeworkService.getGenericCaches(3);
        Map<String, MathGenericCacheBean> videoMap = homeworkService.getGenericCaches(4);
        if(map != null) {
            for(String key : map.keySet()) {
                MathGenericCacheBean cacheBean = map.get(key);
                View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
                ((TextView)view.findViewById(R.id.tv_type)).setText("口算练习-" + cacheBean.cacheTitle);
                ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + cacheBean.getQuestionIdCount() + " 道");
                selectedContainer.addView(view);
            }
        }
        if (basicMap != null) {
            for (String key : basicMap.keySet()) {
                MathGenericCacheBean cacheBean = basicMap.get(key);
                View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
                ((TextView)view.findViewById(R.id.tv_type)).setText("基础训练-" + cacheBean.cacheTitle);
                ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + cacheBean.getQuestionIdCount() + " 道");
                selectedContainer.addView(view);
            }
        }
        if (applicationMap != null) {
            for (String key : applicationMap.keySet()) {
                MathGenericCacheBean cacheBean = applicationMap.get(key);
                View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
                ((TextView)view.findViewById(R.id.tv_type)).setText("分步练习-" + cacheBean.cacheTitle);
                ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + cacheBean.getQuestionIdCount() + " 道");
                selectedContainer.addView(view);
            }
        }
        if (videoMap != null) {
            for (String key : videoMap.keySet()) {
                MathGenericCacheBean cacheBean = videoMap.get(key);
                View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
                ((TextView)view.findViewById(R.id.tv_type)).setText("视频精炼-" + cacheBean.cacheTitle);
                ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + cacheBean.getQuestionIdCount() + " 道");
                selectedContainer.addView(view);
            }
        }
        float panelItemHeight = getResources().getDimensionPixelSize(R.dimen.selected_question_count_item_height);
        // Collapsed position: the content height minus the bottom bar height, so the panel's top
        // sits at the top of the bottom bar.
        hiddenTranslationY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + 0f;
        float panelHeight = UIUtils.dip2px(300);
        // Example: with 40px rows and 3 groups the list is 120px, under the 300dp cap. With 20
        // groups, 800px would be capped at 300dp.
        float scrollViewHeight = selectedContainer.getChildCount() * panelItemHeight;
        // the list grows with its items but never beyond the maximum panel height
        scrollViewHeight = panelHeight > scrollViewHeight ? scrollViewHeight : panelHeight;
        ViewGroup.LayoutParams params = selectedScrollView.getLayoutParams();
        params.height = (int) scrollViewHeight;
        selectedScrollView.setLayoutParams(params);
        // The panel header is added so that the expanded offset lifts both the list and its
        // heading above the bottom bar.
        scrollViewHeight += getResources().getDimension(R.dimen.selected_section_dialog_head);
        shownTranslationY = hiddenTranslationY - scrollViewHeight;
        // Places the panel at the collapsed spot and hides the shadow before showSelectedPanel
        // animates both in.
        ViewHelper.setY(selectedPanel, hiddenTranslationY);
        ViewHelper.setAlpha(shadowView, 0f);
        selectedPanel.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    protected void refreshCounts() {
        int cacheCount = homeworkService.getGenericCount();
        // The "completed" count is treated as milliseconds and shown as estimated minutes.
        int spendTime = homeworkService.getCompletedCount();
        // The bottom bar, the next button and the selection label are enabled only while at least
        // one question is selected.
        bottomBar.setEnabled(cacheCount > 0);
        nextButton.setEnabled(cacheCount > 0);
        selectedSectionView.setEnabled(cacheCount > 0);
        String cacheStr = "";
        int spendSecond = spendTime / 1000;
        long spendMin = 0;
        // round the expected time up to whole minutes
        if (spendSecond % 60 == 0 && spendSecond / 60 > 0) {
            spendMin = spendSecond / 60;
        } else {
            if (spendTime != 0) {
                spendMin = spendSecond / 60 + 1;
            }
        }
        spendTimeView.setText("预计" + spendMin + "分钟");
        cacheStr = "已选 " + cacheCount + " 道";
        SpannableString builder = new SpannableString(cacheStr);
        // Bolds only the number: the prefix "已选 " is 3 characters and the suffix " 道" is 2. For a
        // count of 12, "已选 12 道" has length 7, so the span covers 3 to 5, which is "12".
        builder.setSpan(new StyleSpan(Typeface.BOLD), 3, cacheStr.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedSectionView.setText(builder);
        arrowIcon.setVisibility(cacheCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null intent on the registered action triggers a refresh; the extras are not
            // read.
            if (intent != null) {
                refreshCounts();
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Assumes the page position matches the classification index, which holds while a
            // fragment is built for every classification.
            OnlineQuestionClassification.QuestionClassification questionClassification = classification.classifications.get(position);
            HashMap<String, String> event = new HashMap<>();
            event.put("dailyHomeworkType", questionClassification.type + "");
            BoxLogUtils.logEventWithParams("600115", event, false);
            // The video guide is offered only when the video tab sits among other tabs. Its top is
            // placed 141dp below the title bar's window position.
            if (questionClassification.type == 4 && tabTitles.size() > 1) {
                int[] location = new int[2];
                titleView.getLocationInWindow(location);
                int top = location[1] + UIUtils.dip2px(141);

                showVideoPkgGuide(top);

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        BoxLogUtils.logEvent("600113");
        MsgCenter.unregisterLocalReceiver(refreshReceiver);
        // Clears the service's book cache when the screen is destroyed.
        homeworkService.clearBookCache();
    }

    private void showVideoPkgGuide(final int top) {
        // The flag is keyed per user id and set right away, before the delayed guide runs, so each
        // user sees the guide at most once.
        if (!PreferencesController.getBoolean("show_guide_video_pkg" + Utils.getCurrentUserId(), false)) {
            final int right = UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(20);
            // The 300ms delay gives the newly selected page time to settle before the overlay
            // measures its target rect.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GuideBuilder(getActivity())
                            .setTargetRect(UIUtils.dip2px(10), top, right, UIUtils.dip2px(117))
                            .setAlpha(180)
                            .setHighTargetCorner(5)
                            .addComponent(new VideoPkgGuideComponent())
                            .show(MathOptDailyHomeworkFragment.this);
                }
            }, 300);
            PreferencesController.putBoolean("show_guide_video_pkg" + Utils.getCurrentUserId(), true);
        }
    }

    /**
     * The title-bar back button routes here, so leaving with selections asks for confirmation
     * first.
     */
    @Override
    public void finish() {
        exitDialog = DialogUtils.showMessageDialog(getActivity(),
                "退出后将清空已选习题<br/>确定退出吗？", "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int result) {
                        // Only result 0 leaves the screen; every result dismisses the dialog.
                        if (result == 0) {
                            MathOptDailyHomeworkFragment.super.finish();
                        }
                        frameDialog.dismiss();
                    }
                });
        // && binds before ||, so the screen finishes at once when nothing is selected (no selected
        // keys and no selected sections), when no dialog was created, or when the dialog is
        // already showing.
        if (homeworkService.getSelectedKeys().isEmpty() && !homeworkService.hasSelectedSections() || exitDialog == null || exitDialog.isShown()) {
            super.finish();
        } else {
            exitDialog.show(MathOptDailyHomeworkFragment.this);
        }
    }

    /**
     * Serves the pages from the shared fragments list and their titles from tabTitles by the same
     * position.
     */
    private class QuestionTypeAdapter extends FragmentPagerAdapter {

        public QuestionTypeAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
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
}
