/*
 * Shows the assign-homework screen for one subject and sends each tapped homework type to the
 * screen that assigns it. The arguments supply a serialized SubjectData and a source tag.
 * onViewCreatedImpl builds a RecyclerView whose HeaderAndFooterAdapter carries, in order, the type
 * grids built by setupTypeViews and then an optional list of recommended packs with a header and
 * footer. TypeListAdapter draws every grid cell, and a tap goes to handleAssignType, which
 * switches on subject and type number to pick a fragment, its Bundle arguments and its log events.
 * Per-user preferences remember one-time tips and guides. findTypeItemView locates a type's cell
 * so guide overlays can be anchored to it, and it stores that cell's column in columnIndex for the
 * overlay component.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignTypeInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.HeaderAndFooterAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.OCRHomeworkGuideFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.PaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDailyHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDictationSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectMatchesSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectPreviewChineseFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectRiddlesChineseFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChDictationDescribeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChExamPaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChLiteraryFieldFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChOriginalAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChPoemReadAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.EnSelectPaperTestFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkFragmentNew;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnSelectDubbingHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.AssignMultiRoleGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCoursePreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.ninesusuan.SusuanSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.review.HomeworkReviewFragment;
import com.cyvorio.rc.teacher.modules.homework.review.SelectReviewTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadSelectClassNewFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrTransparentFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 布置作业类型
 */
public class AssignTypeFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Single type grid for subjects other than "1" and "2". It is set only in the last branch of
     * setupTypeViews, so it stays null for those two subjects; findTypeItemView and showLocalTip
     * read it.
     */
    private AccuracGridView typeGrid;
    /**
     * Second grid in the same header, set to three columns and filled from papers or from
     * levelReadingTypes.
     */
    private AccuracGridView paperGrid;
    /**
     * Bubble over the first type-1 cell. showLocalTip fills it, and handleAssignType hides it
     * again once that type is tapped for subject "0".
     */
    private TextView localTipView;

    /**
     * Read by every method here: subject id, types or modules, papers, level reading types and
     * recommendations. Loaded from the "subject_data" argument in onCreateImpl and, if still null,
     * in setVisibleToUser.
     */
    protected OnlineAssignTypeInfo.SubjectData subjectData;

    private RecyclerView assignRecyclerView;
    /**
     * Eye-protection banner whose visibility refreshProtectEyesTip decides from two stored
     * preference values.
     */
    private RelativeLayout protectEyesTip;
    private TextView checkHelpView;
    private ImageView hideTipButton;
    /**
     * Adapter of assignRecyclerView. Its header views hold the type grids and its data holds the
     * recommended packs.
     */
    private HeaderAndFooterAdapter headerFooterAdapter;
    private TextView goldView;
    private View paperTitleView;
    /**
     * Target URL of the gold entry, read from preferences in setupTypeViews. The gold click
     * listener reads this field at tap time.
     */
    private String ocrActUrl;
    /**
     * Value of the "from" argument, passed on only in the subject "99" path of handleAssignType.
     */
    private String fromSource;


    @Override
    public void onCreateImpl(final Bundle savedInstanceState) {
        // Reads the arguments before any view is built, because onViewCreatedImpl and the other
        // methods dereference subjectData. It then logs the subject tab event to both analytics
        // services with the subject id.
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            subjectData = (OnlineAssignTypeInfo.SubjectData) getArguments().getSerializable("subject_data");
            fromSource = getArguments().getString("from");
        }

        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("subject", subjectData.subject);
        UmengUtils.logEvent("assign_homework_subject_tab_clicked", parameter);
        BoxLogUtils.logEventWithParams("1132", parameter, false);
    }

    @Override
    public View onCreateViewImpl(final Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_assign_type, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        assignRecyclerView = (RecyclerView) view.findViewById(R.id.rv_assign_type);
        protectEyesTip = (RelativeLayout) view.findViewById(R.id.rl_protect_eyes_tip);
        checkHelpView = (TextView) view.findViewById(R.id.tv_check_help);
        // Underlines the whole help text, from index 0 to its length.
        SpannableString msp = new SpannableString("点击查看护眼攻略 >");
        msp.setSpan(new UnderlineSpan(), 0, msp.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        checkHelpView.setText(msp);
        hideTipButton = (ImageView) view.findViewById(R.id.iv_hide_tip);
        hideTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each close raises a stored counter and stamps the current time.
                // refreshProtectEyesTip then hides the banner for good once the counter reaches 2,
                // and for the rest of the day after any close.
                int closeTimes = AppPreferences.getInt("assign_protect_eyes_tip_close_time", 0);
                AppPreferences.setValue("assign_protect_eyes_tip_close_time",
                        closeTimes + 1);
                AppPreferences.setValue("assign_protect_eyes_tip_close_time_millis",
                        Calendar.getInstance().getTimeInMillis());
                protectEyesTip.setVisibility(View.GONE);
                BoxLogUtils.logEventWithParams("slbc05", null, true);
            }
        });

        // Sets the banner's first visibility once its close handler exists; a tap on the banner
        // itself opens the eye-protection page in a WebFragment.
        refreshProtectEyesTip();

        protectEyesTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, OnlineServices.getEyeProtectionUrl());
                WebFragment mWebFragment = (WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), bundle);
                showFragment(mWebFragment);
                BoxLogUtils.logEventWithParams("slbc06", null, true);
            }
        });
        // Starts with no data; recommendations are set further down only when there are any.
        headerFooterAdapter = new HeaderAndFooterAdapter(null);
        headerFooterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Marks the entry point as "1" and opens the pack detail with the whole current
                // data list and the tapped position, so that screen receives every pack; getData
                // is cast to ArrayList so it can be stored as Serializable.
                PreferencesController.putString("type_recommend_from", "1");
                Bundle args = new Bundle();
                args.putSerializable("RECOMMEND_HOMEWORK_LIST", (ArrayList<RecommendHomeworkItem>) baseQuickAdapter.getData());
                args.putInt("RECOMMEND_HOMEWORK_POSITION", i);
                args.putString("RECOMMEND_HOMEWORK_PAGE_ID", ((RecommendHomeworkItem) headerFooterAdapter.getItem(i)).packId);
                args.putInt("RECOMMEND_HOMEWORK_FROM", 1);
                args.putInt("RECOMMEND_DETAIL_FROM", 1);
                RecommendHomeworkDetailFragment detailFragment =
                        BaseUIFragment.newFragment(AssignTypeFragment.this.getActivity(), RecommendHomeworkDetailFragment.class);
                detailFragment.setArguments(args);
                showFragment(detailFragment);
                // The rank is the raw position i; packId and packType are added only when getItem
                // returns an item.
                HashMap<String, String> stat = new HashMap<>();
                stat.put("packRank", "" + i);
                RecommendHomeworkItem item = (RecommendHomeworkItem) headerFooterAdapter.getItem(i);
                if (item != null) {
                    stat.put("packId", item.packId);
                    stat.put("packType", item.packType + "");
                }
                BoxLogUtils.logEventWithParams("600175", stat, false);
            }
        });
        assignRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        assignRecyclerView.setAdapter(headerFooterAdapter);
        // Must run before the recommendation header is added, so the type grids become the first
        // header; findTypeItemView reads header index 0 when it looks up module cells.
        setupTypeViews();
        // With recommendations, the packs are shown between a header and a footer whose link opens
        // the full list. Without them, only an empty-state footer is added.
        if (subjectData.recommendations != null && subjectData.recommendations.size() > 0) {
            headerFooterAdapter.setNewData(subjectData.recommendations);
            View recommendHomeworkHeader = View.inflate(getActivity(), R.layout.layout_recommend_homework_header, null);
            headerFooterAdapter.addHeaderView(recommendHomeworkHeader);
            View recommendHomeworkFooter = View.inflate(getActivity(), R.layout.layout_recommend_homework_footer, null);
            TextView tvShowAll = recommendHomeworkFooter.findViewById(R.id.tv_show_all_homework);
            tvShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the entry point as "3", where a tap on a single pack marks "1", then
                    // opens the full recommended list with RECOMMEND_FROM 2.
                    PreferencesController.putString("type_recommend_from", "3");
                    Bundle bundle = new Bundle();
                    bundle.putInt("RECOMMEND_FROM", 2);
                    RecommendHomeworkFragmentNew mFragment =
                            BaseUIFragment.newFragment(getActivity(), RecommendHomeworkFragmentNew.class);
                    mFragment.setArguments(bundle);
                    showFragment(mFragment);
                    BoxLogUtils.logEvent("600176");
                    HashMap<String, String> stat = new HashMap<>();
                    stat.put("source", "1");
                    BoxLogUtils.logEventWithParams("600355", stat, false);
                }
            });
            headerFooterAdapter.addFooterView(recommendHomeworkFooter);
            BoxLogUtils.logEvent("600174");
        } else {
            View footer = View.inflate(getActivity(), R.layout.layout_recommend_homework_footer_empty, null);
            headerFooterAdapter.addFooterView(footer);
        }
        // Runs last because it places the tip relative to a cell of typeGrid, which setupTypeViews
        // creates.
        showLocalTip();
    }

    // 设置ui
    private void setupTypeViews() {
        // Subjects "1" and "2" get one vertical LinearLayout holding a titled grid for each
        // module. Every other subject gets a single header with the types grid and an optional
        // paper or level-reading grid. At most one header view is added either way, and none if
        // modules is null for "1" or "2".
        if (TextUtils.equals(subjectData.subject, "1")) {
            if (subjectData.modules != null) {
                // The typeGrid and localTipView here are locals for each module section and are
                // never stored, so the fields of the same names stay null for this subject.
                LinearLayout content = new LinearLayout(getContext());
                content.setOrientation(LinearLayout.VERTICAL);
                for (OnlineAssignTypeInfo.AssignModule module : subjectData.modules) {
                    View header = View.inflate(getActivity(), R.layout.layout_chinese_assign_type_header, null);
                    TextView title = header.findViewById(R.id.tv_title);
                    AccuracGridView typeGrid = header.findViewById(R.id.gv_type);
                    TextView localTipView = header.findViewById(R.id.tv_local_tip);
                    title.setText(module.title);
                    TypeListAdapter typeListAdapter = new TypeListAdapter(module.types);
                    typeGrid.setAdapter(typeListAdapter);
                    content.addView(header);
                }
                headerFooterAdapter.addHeaderView(content);
            }
        } else if (TextUtils.equals(subjectData.subject, "2")) {
            // Same module layout and same section layout file as subject "1".
            if (subjectData.modules != null) {
                LinearLayout content = new LinearLayout(getContext());
                content.setOrientation(LinearLayout.VERTICAL);
                for (OnlineAssignTypeInfo.AssignModule module : subjectData.modules) {
                    View header = View.inflate(getActivity(), R.layout.layout_chinese_assign_type_header, null);
                    TextView title = header.findViewById(R.id.tv_title);
                    AccuracGridView typeGrid = header.findViewById(R.id.gv_type);
                    TextView localTipView = header.findViewById(R.id.tv_local_tip);
                    title.setText(module.title);
                    TypeListAdapter typeListAdapter = new TypeListAdapter(module.types);
                    typeGrid.setAdapter(typeListAdapter);
                    content.addView(header);
                }
                headerFooterAdapter.addHeaderView(content);
            }
        } else {
            // Other subjects use one header, inflated once, whose views are kept in fields for
            // later positioning and guides.
            View view = View.inflate(getActivity(), R.layout.layout_assign_type_header, null);
            typeGrid = view.findViewById(R.id.gv_type);
            localTipView = view.findViewById(R.id.tv_local_tip);
            goldView = view.findViewById(R.id.id_gold_tv);
            paperTitleView = view.findViewById(R.id.id_paper_title);
            TypeListAdapter adapter = new TypeListAdapter(subjectData.types);
            typeGrid.setAdapter(adapter);
            typeGrid.setVisibility(View.VISIBLE);
            // The paper grid, its title, the group labels and the optional gold entry appear only
            // when papers has items.
            if (subjectData.papers != null && !subjectData.papers.isEmpty()) {
                paperGrid = view.findViewById(R.id.gv_paper_type);
                paperGrid.setNumColumns(3);
                adapter = new TypeListAdapter(subjectData.papers);
                paperGrid.setAdapter(adapter);
                paperGrid.setVisibility(View.VISIBLE);
                paperTitleView.setVisibility(View.VISIBLE);
                TextView tvGroupElectric = view.findViewById(R.id.tv_group_electric);
                tvGroupElectric.setVisibility(View.VISIBLE);
                TextView tvGroupPaper = view.findViewById(R.id.tv_group_paper);
                tvGroupPaper.setVisibility(View.VISIBLE);
                // The gold entry is shown only when a non-empty URL is stored under "ocr_act_url".
                // On tap, the common parameters are appended to the URL before it opens in a
                // WebFragment.
                ocrActUrl = PreferencesController.getString("ocr_act_url");
                if (!TextUtils.isEmpty(ocrActUrl)) {
                    BoxLogUtils.logEvent("600425");
                    goldView.setVisibility(View.VISIBLE);
                    goldView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BoxLogUtils.logEvent("600426");
                            WebFragment fragment = newFragment(getContext(), WebFragment.class);
                            Bundle params = new Bundle();
                            params.putString(WebFragment.WEBURL, OnlineServices.appendCommonParams2(ocrActUrl));
                            fragment.setArguments(params);
                            showFragment(fragment);
                        }
                    });
                } else {
                    goldView.setVisibility(View.GONE);
                }
            }
            // Level-reading types reuse the paper grid and rename the two group labels. If papers
            // also had items, this block runs second and its adapter replaces the papers adapter
            // in the same grid.
            if (subjectData.levelReadingTypes != null && !subjectData.levelReadingTypes.isEmpty()) {
                paperGrid = view.findViewById(R.id.gv_paper_type);
                paperGrid.setNumColumns(3);
                adapter = new TypeListAdapter(subjectData.levelReadingTypes);
                paperGrid.setAdapter(adapter);
                paperGrid.setVisibility(View.VISIBLE);

                TextView tvGroupElectric = view.findViewById(R.id.tv_group_electric);
                tvGroupElectric.setVisibility(View.VISIBLE);
                TextView tvGroupPaper = view.findViewById(R.id.tv_group_paper);
                tvGroupPaper.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_group_electric)).setText("随堂练习");
                ((TextView) view.findViewById(R.id.tv_group_paper)).setText("分级阅读");
                // The level-reading label gets a question icon on its right with 5dp padding, and
                // a tap on it opens the graded reading page through openPaperWeb.
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_question);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());//必须设置图片大小，否则不显示
                ((TextView) view.findViewById(R.id.tv_group_paper)).setCompoundDrawables(null, null, drawable, null);//设置到右边
                ((TextView) view.findViewById(R.id.tv_group_paper)).setCompoundDrawablePadding(UIUtils.dip2px(5));

                ((TextView) view.findViewById(R.id.tv_group_paper)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPaperWeb();
                    }
                });
            }
            // Added only after the grids are filled, as the single header for these subjects.
            headerFooterAdapter.addHeaderView(view);
        }
    }

    /**
     * 每个项目对应点击事件
     */
    protected void handleAssignType(OnlineAssignTypeInfo.AssignType assignType) {
        // Every path starts with args holding the subject id and the tapped type number. Most
        // cases then overwrite homework_type with a fixed value before they open their fragment.
        String subjectId = subjectData.subject;
        Bundle args = new Bundle();
        args.putString("subject_type", subjectId);
        args.putInt("homework_type", assignType.type);
        // Taps in subject "0" also log an event carrying the type.
        if (TextUtils.equals(subjectId, "0")) {
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("homeworkType", assignType.type + "");
            BoxLogUtils.logEventWithParams("600103", parameter, false);
        }
        // Subject "99" logs one of three events with the user id, or with an empty string when
        // there is no user info. It then opens the create-communication flow with only the source
        // tag; the args built above are not passed there.
        if (TextUtils.equals(subjectId, "99")) {
            Bundle hJArgs = new Bundle();
            hJArgs.putString("from", fromSource);
            switch (assignType.type) {
                case 1:
                    HashMap<String, String> logap0 = new HashMap<>();
                    logap0.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
                    BoxLogUtils.logEventWithParams("jxtf05", logap0, false);
                    break;
                case 2:
                    HashMap<String, String> logap1 = new HashMap<>();
                    logap1.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
                    BoxLogUtils.logEventWithParams("jxtf04", logap1, false);
                    break;
                case 3:
                    HashMap<String, String> logap3 = new HashMap<>();
                    logap3.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
                    BoxLogUtils.logEventWithParams("jxtf03", logap3, false);
                    break;
                default:
                    break;
            }
            getUIFragmentHelper().openCreateCommunication(assignType.type, hJArgs);
        } else {
            // For subject "2", every type except 15 and 19 stores homework_type 1 in preferences
            // before the switch; several cases below store their own value afterwards.
            if (TextUtils.equals("2", subjectId)) {
                if (assignType.type == 15 || assignType.type == 19) {
                } else {
                    PreferencesController.putInt("homework_type", 1);
                }
            }
            switch (assignType.type) {
                // Type -3 opens the daily section screen only for subject "0". Other subjects open
                // nothing here but still log after the switch.
                case -3:
                    if ("0".equals(subjectId)) {
                        PreferencesController.putInt("homework_type", 1);
                        showFragment(MathDailySelectSectionFragment.class, args);
                        BoxLogUtils.logEvent("RCZY-06");
                    }
                    break;
                case 1000: {
                    // Type 1000 opens the literary field screen with homework_type 1000.
                    args.putInt("homework_type", 1000);
                    ChLiteraryFieldFragment fragment = newFragment(getActivity(),
                            ChLiteraryFieldFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                    break;
                }
                case 1: {
                    // Type 1 stores 1 and picks the section screen by subject. Any subject other
                    // than "0", "1", "2" and "10" gets a toast and no screen.
                    PreferencesController.putInt("homework_type", 1);
                    HashMap<String, String> map0 = new HashMap<>();
                    map0.put("subject", subjectId);
                    UmengUtils.logEvent(UmengUtils.bDailyIntro, map0);
                    BoxLogUtils.logEventWithParams("1134", map0, false);
                    if ("0".equals(subjectId)) {
                        BoxLogUtils.logEvent("761");
                        // 由接口字段控制是否走老的作业流程
                        args.putBoolean("homework_math_generic_old_flow", subjectData.mathOldFlow == 1 ? true : false);
                        showFragment(MathDailySelectSectionFragment.class, args);
                        // Tapping this type for subject "0" also hides the local tip and stores
                        // the per-user flag that showLocalTip checks, so the tip does not come
                        // back.
                        if (localTipView.getVisibility() == View.VISIBLE) {
                            AppPreferences.setValue("local_tip_showed" + Utils.getCurrentUserId(), true);
                            localTipView.setVisibility(View.GONE);
                        }
                    } else if ("1".equals(subjectId)) {
                        args.putInt("homework_type", 1);
                        ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment1 =
                                newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
                        chOriginalAssignHomeworkFragment1.setArguments(args);
                        showFragment(chOriginalAssignHomeworkFragment1);
                    } else if ("2".equals(subjectId)) {
                        args.putInt("homework_type", 1);
                        SelectEnDailyHomeworkSectionFragment en_fragment =
                                        newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                        en_fragment.setArguments(args);
                        showFragment(en_fragment);
                    } else if ("10".equals(subjectId)) {
                        BoxLogUtils.logEvent("1002");
                        UmengUtils.onEvent("Science_buzhi_richangzuoye_click");
                        SelectHomeworkSectionFragment fragment1 = newFragment(
                                getActivity(), SelectHomeworkSectionFragment.class);
                        fragment1.setArguments(args);
                        showFragment(fragment1);
                    } else {
                        ToastUtil.showToast(getActivity(), "未知科目");
                    }
                    break;
                }
                case 2: {
                    HashMap<String, String> map0 = new HashMap<>();
                    map0.put("subject", subjectId);
                    UmengUtils.logEvent(UmengUtils.bDailyIntro, map0);
                    BoxLogUtils.logEventWithParams("1134", map0, false);
                    BoxLogUtils.AssignHomeworkLog.log(subjectId, "917");
                    // Type 2 stores 2 and opens the gather section screen with args unchanged.
                    PreferencesController.putInt("homework_type", 2);
                    UmengUtils.onEvent(UmengUtils.bExercisebookIntro);
                    showFragment((SelectGatherSectionFragment)
                            Fragment.instantiate(getActivity(),
                                    SelectGatherSectionFragment.class.getName(),
                                    args));
                    break;
                }
                case 3: {
                    // Type 3 stores 3 and passes the type title as practice_title.
                    PreferencesController.putInt("homework_type", 3);
                    BoxLogUtils.logEvent("916");
                    UmengUtils.onEvent(UmengUtils.bRevisionIntro);
                    args.putString("practice_title", assignType.title);
                    showFragment((SelectReviewTypeFragment) Fragment.instantiate(
                            getActivity(), SelectReviewTypeFragment.class.getName(), args));
                    break;
                }
                case 4:
                    BoxLogUtils.logEvent("sjzy1");
                    // 继续进入课程预览
                case 20:
                case 21: {
                    // The course preview receives the tapped type under homework_assign_type, so
                    // each of 4, 20 and 21 reaches it with its own number.
                    args.putString("title", assignType.title);
                    args.putString("subject_type", subjectData.subject);
                    args.putInt("homework_assign_type", assignType.type);
                    SummerHolidayInnerCoursePreviewFragment mCoursePreloadFragment = newFragment(getActivity(), SummerHolidayInnerCoursePreviewFragment.class);
                    mCoursePreloadFragment.setArguments(args);
                    showFragment(mCoursePreloadFragment);
                    break;
                }
                case 5: {
                    BoxLogUtils.logEvent("918");
                    UmengUtils.onEvent(UmengUtils.bSsmatchIntro);
                    // Type 5 sends homework_type 3, not 5, to the matches screen.
                    args.putInt("homework_type", 3);
                    showFragment((SelectMatchesSectionFragment)
                            Fragment.instantiate(getActivity(),
                                    SelectMatchesSectionFragment.class.getName(),
                                    args));
                    break;
                }
                case 6: {
                    UmengUtils.onEvent(UmengUtils.bMocktestIntro);
                    // Subject "1" gets the exam paper screen and other subjects get the generic
                    // paper screen. Both paths store false under EXAM_ID_KEY after opening.
                    if ("1".equals(subjectId)) {
                        showFragment((ChExamPaperFragment) Fragment.instantiate(
                                getActivity(), ChExamPaperFragment.class.getName(), args));
                        PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                    } else {
                        showFragment((PaperFragment) Fragment.instantiate(
                                getActivity(), PaperFragment.class.getName(), args));
                        PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                    }
                    break;
                }
                case 7: {
                    UmengUtils.onEvent(UmengUtils.topicExerciseIntro);
                    // Type 7 stores 7, passes the title as practice_title and opens the review
                    // screen.
                    PreferencesController.putInt("homework_type", 7);
                    args.putString("practice_title", assignType.title);
                    args.putInt("homework_type", 7);
                    showFragment((HomeworkReviewFragment) Fragment.instantiate(
                            getActivity(), HomeworkReviewFragment.class.getName(), args));
                    break;
                }
                case 8:
                    // Type 8 opens the original assign screen for subject "1" and the generic
                    // section screen for others, both with homework_type 8.
                    if ("1".equals(subjectId)) {
                        ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment2 =
                                newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
                        args.putInt("homework_type", 8);
                        chOriginalAssignHomeworkFragment2.setArguments(args);
                        showFragment(chOriginalAssignHomeworkFragment2);
                    } else {
                        SelectHomeworkSectionFragment fragment1 = newFragment(
                                getActivity(), SelectHomeworkSectionFragment.class);
                        args.putInt("homework_type", 8);
                        fragment1.setArguments(args);
                        showFragment(fragment1);
                    }
                    break;
                case 9:
                    showFragment((SusuanSelectMatchFragment) Fragment.instantiate(
                            getActivity(), SusuanSelectMatchFragment.class.getName(), args));
                    break;
                case 10: {
                    args.putInt("homework_type", 10);
                    ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment =
                            newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
                    chOriginalAssignHomeworkFragment.setArguments(args);
                    showFragment(chOriginalAssignHomeworkFragment);
                    break;
                }
                case 11: {
                    HashMap<String, String> map0 = new HashMap<>();
                    // Type 11 opens a screen only for subjects "1" and "2", each logging with the
                    // user id under "token". Other subjects open nothing but still reach the
                    // logging after the switch.
                    map0.put("token", Utils.getCurrentUserId());
                    args.putInt("homework_type", 11);
                    if ("1".equals(subjectId)) {
                        UmengUtils.onEvent("preview_homework_click_chinese");
                        BoxLogUtils.logEventWithParams("709", map0, false);
                        ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment1 =
                                newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
                        chOriginalAssignHomeworkFragment1.setArguments(args);
                        showFragment(chOriginalAssignHomeworkFragment1);
                    } else if ("2".equals(subjectId)) {
                        UmengUtils.onEvent("preview_homework_click_english");
                        BoxLogUtils.logEventWithParams("715", map0, false);
                        SelectEnDailyHomeworkSectionFragment en_fragment =
                                        newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                        en_fragment.setArguments(args);
                        showFragment(en_fragment);
                    }
                    break;
                }
                case 12: {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subject", subjectId);
                    UmengUtils.logEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    args.putInt("homework_type", 12);
                    SelectEnDailyHomeworkSectionFragment selectEnDailyHomeworkSectionFragment =
                            newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                    selectEnDailyHomeworkSectionFragment.setArguments(args);
                    showFragment(selectEnDailyHomeworkSectionFragment);
                    break;
                }
                case 13: {
                    args.putInt("homework_type", 13);
                    SelectPreviewChineseFragment cl_Fragment =
                                    newFragment(getActivity(), SelectPreviewChineseFragment.class);
                    cl_Fragment.setArguments(args);
                    showFragment(cl_Fragment);
                    break;
                }
                case 14: {
                    args.putInt("homework_type", 14);
                    SelectEnDailyHomeworkSectionFragment chDubbingFragment =
                            newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                    chDubbingFragment.setArguments(args);
                    showFragment(chDubbingFragment);
                    break;
                }
                case 15: {
                    args.putInt("homework_type", 15);
                    EnSelectMatchFragment enSelectMatchFragment =
                            newFragment(getActivity(), EnSelectMatchFragment.class);
                    enSelectMatchFragment.setArguments(args);
                    showFragment(enSelectMatchFragment);
                    break;
                }
                case 16: { // OCR作业
                    BoxLogUtils.logEvent("600035");
                    args.putInt("homework_assign_type", 16);
                    // The guide screen opens while the per-user flag is false; once it is true,
                    // the transparent OCR screen opens instead. This method only reads the flag.
                    // Both screens get homework_assign_type 16.
                    boolean guideShowed = PreferencesController.getBoolean("ocr_guide_show_new" + Utils.getCurrentUserId(), false);
                    if (!guideShowed) {
                        OCRHomeworkGuideFragment ocrHomeworkGuideFragment = newFragment(getActivity(), OCRHomeworkGuideFragment.class);
                        ocrHomeworkGuideFragment.setArguments(args);
                        showFragment(ocrHomeworkGuideFragment);
                    } else {
                        OcrTransparentFragment ocrHomeworkGuideFragment = newFragment(getActivity(), OcrTransparentFragment.class);
                        ocrHomeworkGuideFragment.setArguments(args);
                        showFragment(ocrHomeworkGuideFragment);
                    }
                    break;
                }
                case 17: {
                    args.putInt("homework_type", 17);
                    // Type 17 also sets question_type 1 for the riddles screen.
                    args.putInt("question_type", 1);
                    SelectRiddlesChineseFragment rdl_Fragment =
                            newFragment(getActivity(), SelectRiddlesChineseFragment.class);
                    rdl_Fragment.setArguments(args);
                    showFragment(rdl_Fragment);
                    break;
                }
                case 18:
                    showFragment((ChMatchSelectFragment) Fragment.instantiate(
                            getActivity(), ChMatchSelectFragment.class.getName(), args));
                    break;
                case 19:
                    showFragment((PaperFragment) Fragment.instantiate(
                            getActivity(), PaperFragment.class.getName(), args));
                    break;
                case 22:
                    // Type 22 delegates to assignChineseDictation, which chooses between an intro
                    // screen and the assign screen.
                    assignChineseDictation(args);
                    break;
                case 23: {
                    HashMap<String, String> subjectMap = new HashMap<>();
                    subjectMap.put("subject", subjectId);
                    UmengUtils.logEvent(UmengUtils.bDailyIntro, subjectMap);
                    BoxLogUtils.logEventWithParams("1134", subjectMap, false);
                    args.putInt("homework_type", 23);
                    EnSelectDubbingHomeworkSectionFragment enDubbingFragment =
                            newFragment(getActivity(), EnSelectDubbingHomeworkSectionFragment.class);
                    enDubbingFragment.setArguments(args);
                    showFragment(enDubbingFragment);
                    break;
                }
                case 24: {
                    args.putInt("homework_type", 24);
                    ChPoemReadAssignHomeworkFragment poemReadFragment =
                            newFragment(getActivity(), ChPoemReadAssignHomeworkFragment.class);
                    poemReadFragment.setArguments(args);
                    showFragment(poemReadFragment);
                    break;
                }
                case 25: {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subject", subjectId);
                    // Types 25 and 30 log the subject event only to the one service, while types
                    // 12 and 23 log it to both.
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    args.putInt("homework_type", 25);
                    SelectEnDailyHomeworkSectionFragment selectEnDailyHomeworkSectionFragment =
                            newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                    selectEnDailyHomeworkSectionFragment.setArguments(args);
                    showFragment(selectEnDailyHomeworkSectionFragment);
                    break;
                }
                case 26: {
                    args.putInt("homework_type", 26);
                    StratifyReadSelectClassNewFragment stratifyReadSelectClassFragment =
                            newFragment(getActivity(), StratifyReadSelectClassNewFragment.class);
                    stratifyReadSelectClassFragment.setArguments(args);
                    showFragment(stratifyReadSelectClassFragment);
                    break;
                }
                case 27: {
                    args.putInt("homework_type", 27);
                    StratifyReadSelectClassNewFragment chStratifyReadSelectClassFragment =
                            newFragment(getActivity(), StratifyReadSelectClassNewFragment.class);
                    chStratifyReadSelectClassFragment.setArguments(args);
                    showFragment(chStratifyReadSelectClassFragment);
                    break;
                }
                case 28: {
                    //点击英语试卷测评
                    args.putInt("homework_type", 28);
                    EnSelectPaperTestFragment fragment2 =
                            newFragment(getActivity(), EnSelectPaperTestFragment.class);
                    fragment2.setArguments(args);
                    showFragment(fragment2);
                    break;
                }
                case 29: {
                    args.putInt("homework_type", 29);
                    SelectEnDictationSectionFragment selectEnDictationSectionFragment =
                            newFragment(getActivity(), SelectEnDictationSectionFragment.class);
                    selectEnDictationSectionFragment.setArguments(args);
                    showFragment(selectEnDictationSectionFragment);
                    break;
                }
                case 30: {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subject", subjectId);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    args.putInt("homework_type", 30);
                    SelectEnDailyHomeworkSectionFragment selectEnDailyHomeworkSectionFragment =
                            newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                    selectEnDailyHomeworkSectionFragment.setArguments(args);
                    showFragment(selectEnDailyHomeworkSectionFragment);
                    break;
                }
                // Unknown types open nothing, but the logging after the switch still runs.
                default: {
                    break;
                }
            }
            // Runs after every tap outside subject "99", including taps that opened no screen. For
            // subject "1" it also sends the type's label.
            HashMap<String, String> subjectmap = new HashMap<>();
            subjectmap.put("subject", subjectData.subject);
            subjectmap.put("type", assignType.type + "");
            UmengUtils.logEvent("assign_homework_subject_type_cell_clicked", subjectmap);
            BoxLogUtils.logEventWithParams("1133", subjectmap, false);
            if (TextUtils.equals("1", subjectData.subject)) {
                logHomeworkType(assignType.type);
            }
        }
    }

    /**
     * Maps a type number to its fixed label. Numbers not listed leave the label empty, and the
     * event is sent in either case.
     */
    private void logHomeworkType(int assignTypec) {
        String homeworkTypeName = "";
        switch (assignTypec) {
            case 1:
                homeworkTypeName = "日常练习";
                break;
            case 2:
                homeworkTypeName = "练习册";
                break;
            case 6:
                homeworkTypeName = "能力调研";
                break;
            case 7:
                homeworkTypeName = "专题训练";
                break;
            case 8:
                homeworkTypeName = "阅读练习";
                break;
            case 10:
                homeworkTypeName = "朗读背诵";
                break;
            case 11:
                homeworkTypeName = "课前预习";
                break;
            case 13:
                homeworkTypeName = "复习巩固";
                break;
            case 17:
                homeworkTypeName = "汉语乐园";
                break;
            case 18:
                homeworkTypeName = "趣味比拼";
                break;
            case 22:
                homeworkTypeName = "听写";
                break;
            case 24:
                homeworkTypeName = "精选古诗";
                break;
            case 26:
                homeworkTypeName = "个性阅读";
                break;
            case 27:
                homeworkTypeName = "班级阅读";
                break;
        }
        HashMap<String, String> append = new HashMap<>();
        append.put("homeworkType", homeworkTypeName);
        BoxLogUtils.logEventWithParams("ch02", append, false);
    }

    /**
     * Finds the on-screen cell for a type number and, as a side effect, stores its column in
     * columnIndex. Flat types are searched first; the module path runs only when types is null.
     */
    final View findTypeItemView(int assignType) {
        if (subjectData.types != null) {
            for (int i = 0; i < subjectData.types.size(); i++) {
                OnlineAssignTypeInfo.AssignType item = subjectData.types.get(i);
                if (item.type == assignType) {
                    // Column is the position modulo 3, so the type at position 4 gives 1. If
                    // typeGrid is null, the loop keeps going and the method ends by returning
                    // null.
                    columnIndex = i % 3;
                    if (typeGrid != null) {
                        return typeGrid.getChildAt(i);
                    }
                }
            }
        } else if (subjectData.modules != null) {
            // Module sections live in the first header, the LinearLayout built by setupTypeViews;
            // j indexes its sections in module order.
            int headrAdapterIndex = 0;
            for (int j = 0; j < subjectData.modules.size(); j++) {
                OnlineAssignTypeInfo.AssignModule module = subjectData.modules.get(j);
                for (int i = 0; i < module.types.size(); i++) {
                    OnlineAssignTypeInfo.AssignType item = module.types.get(i);
                    // Only modules with moduleType 2 are searched. The method returns the first
                    // child of the cell, not the cell itself.
                    if (module.moduleType == 2 && item.type == assignType) {
                        columnIndex = i % 3;
                        ViewGroup headerLayout = (ViewGroup) headerFooterAdapter.getHeaderLayout().getChildAt(headrAdapterIndex);
                        int childIndex = j;
                        // Descends into section j, then its second child, then the gv_type grid
                        // inside it, then cell i.
                        View specialView = ((ViewGroup) headerLayout.getChildAt(childIndex)).getChildAt(1);
                        specialView = specialView.findViewById(R.id.gv_type);
                        ViewGroup gridLayout = (ViewGroup) specialView;
                        return ((ViewGroup) gridLayout.getChildAt(i)).getChildAt(0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Column of the last cell that findTypeItemView found, read by the guide components that place
     * the highlighted area.
     */
    private int columnIndex; //显示镂空区域位置

    /**
     * Shared by showGuide and GuideTargetRunnable. When the guide with key "guide_dismiss" closes,
     * it stores false under the per-user multi-role guide key and at once shows the next guide on
     * the type-29 cell.
     */
    GuideBuilder.OnVisibleChangeListener visibleChangeListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onDismiss(String key) {
            switch (key) {
                case "guide_dismiss":
                    // 多角色朗读
                    AppPreferences.setValue("has_assign_type_multi_role_read_guide_showed" + Utils.getCurrentUserId(), false);
                    int topic2Assigntype = 29;
                    // Java evaluates arguments left to right, so findTypeItemView has already
                    // updated columnIndex when the component constructor reads it. The empty text
                    // given here is not "guide_dismiss".
                    showGuide(findTypeItemView(topic2Assigntype), new AssignMultiRoleGuideComponent(columnIndex), "", 0);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onShown(String key) {
        }
    };

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        // When the fragment becomes visible without data, subjectData is loaded again from the
        // "subject_data" argument.
        super.setVisibleToUser(visibleToUser);
        if (visibleToUser) {
            if (subjectData == null && getArguments() != null) {
                subjectData = (OnlineAssignTypeInfo.SubjectData) getArguments().getSerializable("subject_data");
            }
            if (subjectData != null) {
            }
        }
    }

    /**
     * Does nothing for a null anchor. Otherwise, after delay milliseconds on the UI thread, it
     * shows an overlay with alpha 204 and highlight style 0, and reports visibility changes to
     * visibleChangeListener with text.
     */
    private void showGuide(final View view, final GuideComponent component, final String text, int delay) {
        if (view == null) {
            return;
        }
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity());
                builder.setTargetView(view)
                        .setAlpha(204)
                        .setHighlightStyle(0)
                        .addComponent(component)
                        .setOnVisibleChangeListener(visibleChangeListener, text)
                        .show(getActivity());
            }
        }, delay);
    }

    public void showEngCategoryGuide() {
        // Shown once per user, only for subject "2", and not while the per-user flag for a showing
        // assign-type guide is set. It anchors on the type-1 cell with alpha 0 and highlight style
        // 1, using a component built with column 3 and fixed text.
        if (!subjectData.subject.equals("2")) {
            return;
        }
        boolean hasShowed = PreferencesController.getBoolean("has_assign_type_eng_category_showed" + Utils.getCurrentUserId(), false);
        boolean guiding = PreferencesController.getBoolean("is_assign_type_guide_showing" + Utils.getCurrentUserId(), false);
        if (!hasShowed) {
            if (guiding) {
                return;
            }
            int topic1Assigntype = 1;
            final View anchorView = findTypeItemView(topic1Assigntype);
            if (anchorView == null) {
                return;
            }
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideBuilder builder = new GuideBuilder(getActivity());
                    builder.setTargetView(anchorView)
                            .setAlpha(0)
                            .setHighlightStyle(1)
                            .addComponent(new AssignMultiRoleGuideComponent(3, "\"日常练习\"与\"强化训练\"搬到这里了"))
                            .show(getActivity());
                }
            }, 300);
            // The flag is stored right after posting, before the 300 ms delay passes, so a second
            // call in between does not post again. A null anchor returns earlier without storing
            // it.
            PreferencesController.putBoolean("has_assign_type_eng_category_showed" + Utils.getCurrentUserId(), true);
        }
    }

    protected void assignChineseDictation(Bundle args) {
        // On first use for each user, it sets the flag at once and shows the describe screen;
        // later uses go straight to the original assign screen. Both paths put homework_type 22
        // into the args passed in.
        BoxLogUtils.logEvent("ywtx001");
        boolean hasSeen = AppPreferences.getBoolean("assign_chinese_dictation_guide" + Utils.getCurrentUserId(), false);
        if (!hasSeen) {
            AppPreferences.setValue("assign_chinese_dictation_guide" + Utils.getCurrentUserId(), true);
            args.putInt("homework_type", 22);
            ChDictationDescribeFragment fragment = newFragment(getActivity(), ChDictationDescribeFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        } else {
            args.putInt("homework_type", 22);
            ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment =
                    newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
            chOriginalAssignHomeworkFragment.setArguments(args);
            showFragment(chOriginalAssignHomeworkFragment);
        }
    }

    private void showLocalTip() {
        // Only for subject "0". Shows the localName of the first type-1 entry plus a fixed suffix
        // above that cell, unless localName is empty or the per-user flag says the tip was already
        // used.
        if (!TextUtils.equals(subjectData.subject, "0")) {
            return;
        }
        int index = -1;
        // Searches types for the first entry with type 1; if there is none, no tip is shown.
        for (int i = 0; i < subjectData.types.size(); i++) {
            if (subjectData.types.get(i).type == 1) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        String tip = subjectData.types.get(index).localName;
        if (TextUtils.isEmpty(tip) || AppPreferences.getBoolean("local_tip_showed" + Utils.getCurrentUserId(), false)) {
            return;
        }
        localTipView.setText(tip + "专属练习");
        localTipView.setVisibility(View.VISIBLE);
        final int selectedIndex = index;
        // Positioned in a posted Runnable so the grid has laid out its cells and their coordinates
        // are known. A missing cell leaves the tip where the layout put it.
        typeGrid.post(new Runnable() {
            @Override
            public void run() {
                View v = typeGrid.getChildAt(selectedIndex);
                if (v != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localTipView.getLayoutParams();
                    // The column picks the bubble background and the horizontal offset. In the
                    // left column the tip starts 25dp right of the cell's left edge, in the middle
                    // column it is centred, and in the right column it ends 25dp left of the
                    // cell's right edge. For example, a middle cell from 300 to 500 px with a 120
                    // px tip gives 400 - 60 = 340.
                    switch (selectedIndex % 3) {
                        case 0:
                            localTipView.setBackgroundResource(R.drawable.tip_local_package_left);
                            params.leftMargin = v.getLeft() + UIUtils.dip2px(25);
                            break;
                        case 1:
                            localTipView.setBackgroundResource(R.drawable.tip_local_package);
                            params.leftMargin = (v.getLeft() + v.getRight()) / 2 - localTipView.getWidth() / 2;
                            break;
                        case 2:
                            localTipView.setBackgroundResource(R.drawable.tip_local_package_right);
                            params.leftMargin = v.getRight() - localTipView.getWidth() - UIUtils.dip2px(25);
                            break;
                    }
                    // The tip's top is aligned with the top of the cell.
                    params.topMargin = v.getTop();
                }
            }
        });
    }


    private void openPaperWeb() {
        // Opens the graded reading page in a WebFragment; the level-reading label calls it.
        WebFragment fragment = newFragment(getActivity(), WebFragment.class);
        Bundle params = new Bundle();
        params.putString(WebFragment.WEBURL, OnlineServices.getGradedReadingUrl());
        fragment.setArguments(params);
        showFragment(fragment);
    }

    public void refreshProtectEyesTip() {
        // Hidden once the banner has been closed at least twice, or when the last close was today;
        // otherwise it is shown and a view event is logged. For example, a count of 1 with the
        // last close yesterday shows it, and a second close then hides it on every later call.
        if (AppPreferences.getInt("assign_protect_eyes_tip_close_time", 0) >= 2 || DateUtils.isToday(AppPreferences.getLong("assign_protect_eyes_tip_close_time_millis", 0L))) {
            protectEyesTip.setVisibility(View.GONE);
        } else {
            protectEyesTip.setVisibility(View.VISIBLE);
            BoxLogUtils.logEventWithParams("sl07", null, true);
        }
    }

    /**
     * Adapter for one grid of assign types, where a null list counts as empty. A tap on a cell
     * hands its item to handleAssignType.
     */
    public class TypeListAdapter extends BaseAdapter {
        ArrayList<OnlineAssignTypeInfo.AssignType> types;

        public TypeListAdapter(ArrayList<OnlineAssignTypeInfo.AssignType> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            if (types != null) {
                return types.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list; otherwise the position must be within the list.
            if (types != null) {
                return types.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates and looks up views only when there is no recycled view; otherwise it reuses
            // the Holder stored in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.assign_type_item, null);
                holder = new Holder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.flagView = (TextView) convertView.findViewById(R.id.tv_flag);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.itemView = convertView.findViewById(R.id.rl_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final OnlineAssignTypeInfo.AssignType assignType = types.get(position);
            holder.titleView.setText(assignType.title);
            // INVISIBLE rather than GONE keeps the flag's space in the layout when there is no
            // flag text.
            holder.flagView.setVisibility(TextUtils.isEmpty(assignType.flag) ? View.INVISIBLE : View.VISIBLE);
            holder.flagView.setText(assignType.flag);
            // 取item的icon图，如果没有就取大图
            ImageUtil.displayImage(TextUtils.isEmpty(assignType.iconNew) ? assignType.icon
                    : assignType.iconNew, holder.iconView, R.drawable.hd_default_image);
            // The listener is set on every bind, so a recycled view reports the item now at its
            // position rather than an earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAssignType(assignType);
                }
            });
            return convertView;
        }

        /**
         * Child views looked up once for each inflated cell.
         */
        class Holder {
            TextView titleView;
            TextView flagView;
            ImageView iconView;
            View itemView;
        }
    }
}
