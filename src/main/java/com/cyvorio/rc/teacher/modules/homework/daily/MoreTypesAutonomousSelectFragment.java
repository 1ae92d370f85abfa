/*
 * Lets a teacher browse questions and pick them, filtered by classification, section, difficulty,
 * assigned state and sort order. onViewCreatedImpl asks for the classification config (request
 * type 1001). onGet then builds the filter lists, picks a default classification and the first
 * filter values, and requests the first page through the homework service, which answers through
 * previewLoadListener. One popup ListView adapter shows whichever filter list its sortType
 * selects, and a tap on an entry updates sortValues and reloads. Ticked questions are added to or
 * removed from the shared homework service, whose basket observer sends per-type counts back;
 * these drive the bottom bar, the expandable count panel and the exit prompt in finish.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionClassification;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnBasketChangeListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.XRecyclerView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 自主选题
 */
public class MoreTypesAutonomousSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Serves as the size of sortValues (one slot for each filter type 0–3) and also as the sort
     * type that getSortList maps to the classification list, which is why the popup adapter starts
     * on it.
     */
    private final int sortIndexMax = 4;

    /**
     * Template option arrays. The mutable lists below get fresh copies of these, so selection
     * flags can change in the lists while the arrays keep their defaults; loadSortOptions copies
     * the difficulty template again when it restores that list.
     */
    private AutonomousSortInfo[] difficultySortOptions;
    private AutonomousSortInfo[] assignedSortOptions;
    private AutonomousSortInfo[] orderSortOptions;
    private final int sortIndexFirst = 0;
    private final int sortIndexSecond = 1;
    private final int sortIndexThird = 2;
    private final int sortIndexFourth = 3;
    /**
     * Filter values sent with each question load, indexed by adapter sort type: 0 section, 1
     * difficulty, 2 assigned state, 3 order. Classification (type 4) has no slot; choosing one
     * changes selectedTab instead.
     */
    private int[] sortValues = new int[sortIndexMax];
    private int selectedIndex = 0;
    private Drawable pressedDownArrow;
    private Drawable pressedUpArrow;
    private Drawable normalDownArrow;
    /**
     * Backing lists for the filter popup, picked by getSortList; the entry shown as current is the
     * one whose selected flag is set.
     */
    private List<AutonomousSortInfo> classificationSortInfos = new ArrayList<>();
    private List<AutonomousSortInfo> sectionSortInfos = new ArrayList<>();
    private List<AutonomousSortInfo> difficultySortInfos = new ArrayList<>();
    private List<AutonomousSortInfo> assignedSortInfos = new ArrayList<>();
    private List<AutonomousSortInfo> orderSortInfos = new ArrayList<>();
    private PopupWindow sortPopup;
    private ListView sortList;
    private AutonomousSortAdapter sortAdapter;
    private MathQuestionPreviewRvAdapter questionAdapter;
    private XRecyclerView questionList;
    private LinearLayout sortContainer;
    private RelativeLayout maskLayout;
    private LinearLayout noAuthLayout;
    private LinearLayout emptyLayout;
    private View sectionsPanel;
    private RelativeLayout bottomPanel;
    /**
     * Tracks whether the selected-count panel is open; rl_selected toggles on it, and the next
     * button closes the panel first when it is set.
     */
    private boolean panelOpen;
    private LinearLayout sectionCountContainer;
    private TextView nextButton;
    private ImageView selectedSectionArrow;
    private TextView selectedSectionText;
    private View shadowView;
    /**
     * Height of the content view, captured after layout in onViewCreatedImpl. refreshSelectedViews
     * derives both panel positions from it, so it is 0 until the first layout pass has run.
     */
    private int contentHeight;
    private float shownPanelTranslationY;
    private float hiddenPanelTranslationY;
    /**
     * Page of the question list last requested; reset to 1 by any new filter or classification,
     * and incremented by load-more.
     */
    private int pageNumber = 1;
    private HomeworkService homeworkService;
    private TextView classificationText;
    private TextView typeText;
    private TextView difficultyText;
    private TextView assignedText;
    private ImageView sortButton;
    /**
     * Per-type basket counts pushed in by basketListener. Their sum decides whether finish asks
     * for confirmation, and refreshSelectedViews adds one summary row for each count above zero.
     */
    private int oralCalcCount;
    private int basicTrainCount;
    private int stepSolveCount;
    private int videoPracticeCount;

    /**
     * 列表加载模式：1全部刷新，2加载更多
     */
    private int loadMode = 1;
    /**
     * Section name to value map, taken from the type-2 strategy in onGet; loadSortOptions turns
     * its keys, in insertion order, into section filter entries.
     */
    private LinkedHashMap<String, Integer> strategyMap;
    /**
     * The popup's dismiss listener sets this to false and records lastDismissTime; the filter
     * click listener uses both to drop clicks that arrive within 500 ms of a dismissal.
     */
    private boolean clickEnabled = true;
    private long lastDismissTime = 0;

    private String sourceType;

    /**
     * 1 时加载习题，否则显示无权限布局
     */
    private int sortMode = 1;
    /**
     * Current classification value, set by loadSortOptions. It picks the mode used to load, add
     * and remove questions: 1 uses 7, 2 uses 3, 3 uses 8. Any other value, including the starting
     * 0, matches no branch, so nothing is loaded or changed.
     */
    private int selectedTab = 0;
    MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener questionSelectListener = new MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener() {
        @Override
        public void onSelectBtnClick(MultiQuestionInfo mathQuestionInfo) {
            // A true isSelected adds the question to the service's preview under the current tab's
            // mode, and false removes it. For example, on tab 2 a ticked question leads to
            // addPreviewQuestion(3, question).
            if (mathQuestionInfo.isSelected){
                if (TextUtils.equals(sourceType, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx207");
                }

                if (selectedTab == 1) {
                    homeworkService.addPreviewQuestion(7, mathQuestionInfo);
                } else if (selectedTab == 2) {
                    homeworkService.addPreviewQuestion(3, mathQuestionInfo);
                } else if (selectedTab == 3) {
                    homeworkService.addPreviewQuestion(8, mathQuestionInfo);
                }
            }else {
                if (selectedTab == 1) {
                    homeworkService.removePreviewQuestion(7, mathQuestionInfo);
                } else if (selectedTab == 2) {
                    homeworkService.removePreviewQuestion(3, mathQuestionInfo);
                } else if (selectedTab == 3) {
                    homeworkService.removePreviewQuestion(8, mathQuestionInfo);
                }
            }

        }
    };

    /**
     * 是否还有更多数据可加载
     */
    private boolean hasMore = true;
    /**
     * 题型Id
     */
    private int homeworkType;
    private OnlineQuestionClassification classification;
    private String groupId;
    private String groupName;
    private boolean oldFlow;
    /**
     * 预览列表数据加载回调
     */
    HomeworkService.OnLoadPreviewQuestionListener previewLoadListener = new HomeworkService.OnLoadPreviewQuestionListener() {
        /**
         * 查询列表数据成功
         *
         * @param mode    列表模式
         * @param dataSrc 数据列表
         * @param params
         */
        @Override
        public void onPreviewListLoaded(int mode, final ArrayList<MultiQuestionInfo> dataSrc, Object... params) {
            // Restores the content view and empties the list's attached tag map before new data is
            // bound.
            showContent();
            clearListTags();
            if (dataSrc != null && dataSrc.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                // A full reload (loadMode 1) replaces the adapter data and reopens paging. For
                // load-more, a returned list the same size as the adapter's current items counts
                // as the end. With 20 shown and 20 returned, hasMore becomes false and the data is
                // left alone; with 40 returned, all 40 go to setData.
                if (loadMode == 1){
                    hasMore = true;
                    questionAdapter.setData(dataSrc);
                }else {
                    if (questionAdapter.getItemCount() == dataSrc.size()){
                        hasMore =  false;
                    }else {
                        questionAdapter.setData(dataSrc);
                    }

                }
            } else {
                // A null or empty result shows the empty layout and clears the adapter, whatever
                // the load mode.
                BoxLogUtils.logEvent("600135");
                emptyLayout.setVisibility(View.VISIBLE);
                questionAdapter.setData((ArrayList<MultiQuestionInfo>) null);
            }
            // Ends the footer's load-more state on every path, so a later scroll can ask for the
            // next page.
            questionList.loadMoreComplete();
        }

        /**
         * 查询列表数据失败
         *
         * @param mode 列表模式
         * @param info 错误详细信息
         * @param params
         */
        @Override
        public void onPreviewLoaded(int mode, BaseObject info, Object... params) {
            showContent();
            // Reuses the fragment's onFail, passing 0 as the type and the list mode in the
            // error-code position; onFail only restores the content view.
            MoreTypesAutonomousSelectFragment.this.onFail(0, mode, info, params);
            questionList.loadMoreComplete();
        }

        @Override
        public void onLoadStart() {
            // Once paging has reached the end, no loading view is shown for further requests.
            if (!hasMore)
                return;
            getLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onLoadFailed(String groupId) {

        }
    };

    /**
     * 购物篮数量发生改变回调
     */
    private OnBasketChangeListener basketListener = new OnBasketChangeListener() {
        /**
         * 购物篮数量发生改变
         *
         * @param oralCalcCount 口算练习数量
         * @param basicTrainCount 基础训练数量
         * @param stepSolveCount 分步解题数量
         * @param videoPracticeCount 视频精练数量
         * @param planId
         */
        @Override
        public void onBasketChanged(int oralCalcCount, int basicTrainCount, int stepSolveCount, int videoPracticeCount, long planId) {
            // Stores the counts for finish and refreshSelectedViews, then refreshes the bottom bar
            // with their total.
            MoreTypesAutonomousSelectFragment.this.oralCalcCount = oralCalcCount;
            MoreTypesAutonomousSelectFragment.this.basicTrainCount = basicTrainCount;
            MoreTypesAutonomousSelectFragment.this.stepSolveCount = stepSolveCount;
            MoreTypesAutonomousSelectFragment.this.videoPracticeCount = videoPracticeCount;
            updateSelectedCount(oralCalcCount + basicTrainCount + stepSolveCount + videoPracticeCount, planId);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);

        // Arguments are optional. Without them homeworkType is 0, groupId, groupName and
        // sourceType stay null, and oldFlow is false.
        if (null != getArguments()) {
            homeworkType = getArguments().getInt("homework_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            oldFlow = getArguments().getBoolean("homework_math_generic_old_flow");
            sourceType = getArguments().getString("source", "");
        }

        // In each group the "全部" entry has value 0 and starts selected. The order group instead
        // starts on its first entry, whose value is 1.
        difficultySortOptions = new AutonomousSortInfo[]{
                new AutonomousSortInfo("全部", 0, true),
                new AutonomousSortInfo("基础巩固", 1, false),
                new AutonomousSortInfo("进阶提高", 2, false),
                new AutonomousSortInfo("能力扩展", 3, false)};

        assignedSortOptions = new AutonomousSortInfo[]{
                new AutonomousSortInfo("全部", 0, true),
                new AutonomousSortInfo("未布置", -1, false),
                new AutonomousSortInfo("布置过", 1, false)
        };

        orderSortOptions = new AutonomousSortInfo[]{
                new AutonomousSortInfo("智能排序", 1, true),
                new AutonomousSortInfo("布置次数降序", 2, false),
                new AutonomousSortInfo("布置次数升序", 3, false),
                new AutonomousSortInfo("正确率降序", 4, false),
                new AutonomousSortInfo("正确率升序", 5, false)
        };

        // Builds new objects instead of reusing the template ones, so toggling selected in a list
        // leaves the arrays untouched.
        for (int i = 0; i < difficultySortOptions.length; i++) {
            AutonomousSortInfo sortInfo = new AutonomousSortInfo(difficultySortOptions[i].name,
                    difficultySortOptions[i].value, difficultySortOptions[i].selected);
            difficultySortInfos.add(sortInfo);
        }
        for (int i = 0; i < assignedSortOptions.length; i++) {
            AutonomousSortInfo sortInfo = new AutonomousSortInfo(assignedSortOptions[i].name,
                    assignedSortOptions[i].value, assignedSortOptions[i].selected);
            assignedSortInfos.add(sortInfo);
        }
        for (int i = 0; i < orderSortOptions.length; i++) {
            AutonomousSortInfo sortInfo = new AutonomousSortInfo(orderSortOptions[i].name,
                    orderSortOptions[i].value, orderSortOptions[i].selected);
            orderSortInfos.add(sortInfo);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The service is fetched from the activity's getSystemService under a custom name and cast
        // to its implementation class; every later step in this fragment relies on it being
        // non-null.
        homeworkService = (HomeworkServiceImpl) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        return View.inflate(getActivity(), R.layout.fragment_more_type_autonomous_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("自主选题");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().getTitleBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEvent("RCZY-02");
                if (sortPopup != null && sortPopup.isShowing()) {
                    sortPopup.dismiss();
                }
                finish();
            }
        });
        questionList = (XRecyclerView) view.findViewById(R.id.autonomous_list);
        sortContainer = (LinearLayout) view.findViewById(R.id.sort_container);

        maskLayout = (RelativeLayout) view.findViewById(R.id.layout_mask);
        // The popup content holds the one filter ListView; a single adapter serves all five filter
        // types by switching sortType.
        View content = View.inflate(getActivity(), R.layout.layout_pop_select_sections, null);
        sortPopup = new PopupWindow(content, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setTouchable(true);
        sortList = (ListView) content.findViewById(R.id.list_pop);
        sortAdapter = new AutonomousSortAdapter(getActivity());
        // Starts on sort type 4, the classification list.
        sortAdapter.setSortType(sortIndexMax);
        sortList.setAdapter(sortAdapter);
        Resources res = getResources();
        // Bounds are needed because setCompoundDrawables draws a drawable using the bounds already
        // set on it.
        normalDownArrow = res.getDrawable(R.drawable.autonomous_sort_down);
        normalDownArrow.setBounds(0, 0, normalDownArrow.getMinimumWidth(),
                normalDownArrow.getMinimumHeight());

        pressedDownArrow = res.getDrawable(R.drawable.autonomous_sort_pressed_down);
        pressedDownArrow.setBounds(0, 0, pressedDownArrow.getMinimumWidth(),
                pressedDownArrow.getMinimumHeight());
        pressedUpArrow = res.getDrawable(R.drawable.autonomous_sort_pressed_up);
        pressedUpArrow.setBounds(0, 0, pressedUpArrow.getMinimumWidth(),
                pressedUpArrow.getMinimumHeight());

        classificationText = (TextView) view.findViewById(R.id.txt_classification);

        typeText = (TextView) view.findViewById(R.id.txt_question_type);
        difficultyText = (TextView) view.findViewById(R.id.txt_question_difficult_grade);
        assignedText = (TextView) view.findViewById(R.id.txt_question_assigned);

        sortButton = (ImageView) view.findViewById(R.id.img_question_sort);
        noAuthLayout = (LinearLayout) view.findViewById(R.id.layout_has_no_auth);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_has_no_content);

        classificationText.setOnClickListener(sortClickListener);
        typeText.setOnClickListener(sortClickListener);
        difficultyText.setOnClickListener(sortClickListener);
        assignedText.setOnClickListener(sortClickListener);
        sortButton.setOnClickListener(sortClickListener);

        view.findViewById(R.id.rl_selected).setOnClickListener(this);

        bottomPanel = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setText("浏览习题");
        nextButton.setOnClickListener(this);
        sectionCountContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        sectionsPanel = view.findViewById(R.id.ll_selected_sections_panel);
        selectedSectionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);

        shadowView = view.findViewById(R.id.bg_shadow);
        shadowView.setOnClickListener(this);

        selectedSectionText = (TextView) view.findViewById(R.id.tv_selected_section);
        selectedSectionText.setPadding(UIUtils.dip2px(10.0f), 0, UIUtils.dip2px(10.0f), 0);

        // The height is read in a posted runnable because getHeight returns 0 before the view has
        // been laid out.
        final View contentView = getContentView();
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });

        //题目列表
        questionAdapter = new MathQuestionPreviewRvAdapter(getActivity());
        // In the old flow the question adapter is set to read-only, with no list header.
        questionAdapter.setReadOnly(oldFlow);
        questionAdapter.setShowHeader(false);
        questionAdapter.setSelectListener(questionSelectListener);
        questionList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        questionList.setAdapter(questionAdapter);
        questionList.setLoadingMoreEnabled(true);
        questionList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Advances the page only while hasMore is true; otherwise it ends the footer's
                // loading state at once without a request.
                if (hasMore){
                    pageNumber++;
                    loadMode = 2;
                    loadData(selectedTab, loadMode, sortValues, pageNumber);
                } else {
                    questionList.loadMoreComplete();
                }
            }
        });

        questionList.setLoadingMoreEnabled(true);
        questionList.setPullRefreshEnabled(false);

        // Dismissal hides the mask, arms the 500 ms click guard and leaves the button of the list
        // just shown highlighted with the up arrow. For the image sort button (type 3) only its
        // selected state changes.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.GONE);
                clickEnabled = false;
                lastDismissTime = System.currentTimeMillis();
                if (sortAdapter != null) {
                    switch (sortAdapter.getSortType()) {
                        case 0:
                            typeText.setSelected(true);
                            typeText.setCompoundDrawables(null, null, pressedUpArrow, null);
                            break;
                        case 1:
                            difficultyText.setSelected(true);
                            difficultyText.setCompoundDrawables(null, null, pressedUpArrow, null);
                            break;
                        case 2:
                            assignedText.setSelected(true);
                            assignedText.setCompoundDrawables(null, null, pressedUpArrow, null);
                            break;
                        case 3:
                            sortButton.setSelected(true);
                            break;
                        case 4:
                            classificationText.setSelected(true);
                            classificationText.setCompoundDrawables(null, null, pressedUpArrow, null);
                            break;
                    }
                }
            }
        });
        // All four counts are still 0 here, so the bottom bar starts hidden; the service's total
        // duration fills the planId parameter.
        updateSelectedCount(oralCalcCount + basicTrainCount + stepSolveCount + videoPracticeCount, homeworkService.getPreviewTotalDuration());
        // Registered here and removed in onDestroyImpl. The classification request (type 1001)
        // issued next drives the rest of setup through onGet.
        homeworkService.getPreviewObserver().addListener(basketListener);
        //加载分类筛选数据
        loadData(1001, 1);
    }


    /**
     * 好友变化回调，刷新列表
     *
     * @param mode
     */
    @Override
    public void onFriendsDataChange(final Intent mode) {
        super.onFriendsDataChange(mode);
        // Empties the list's tag map and redraws the current rows without fetching again.
        if (questionAdapter != null) {
            clearListTags();
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 执行数据请求
     *
     * @param type   请求类型：1001 为分类筛选数据
     * @param params
     * @return 目标网络数据
     */
    @Override
    public BaseObject onProcess(int type, int pageNo, Object... params) {
        // For type 1001 the config is fetched here and returned, so it reaches onGet. Any other
        // request hands the load to the service, with previewLoadListener as the callback, and
        // returns the base class result.
        if (type == 1001) {
            String url = OnlineServices.getChooseQuestionsConfigUrl(homeworkService.getPreviewSectionIdsJson());
            OnlineQuestionClassification classification = new OnlineQuestionClassification(homeworkType);
            return new DataAcquirer<OnlineQuestionClassification>().get(url, classification);
        }

        // Page 1 resets hasMore so paging starts over; for later pages the load is skipped once
        // hasMore is false.
        if (pageNo ==  1)
            hasMore = true;
        if (hasMore){
            // Sets the adapter mode with the same tab-to-mode mapping that questionSelectListener
            // uses.
            if (selectedTab == 1) {
                questionAdapter.setMode(7);
                homeworkService.loadPreviewQuestions(pageNo, 7, previewLoadListener, params);
            } else if (selectedTab == 2) {
                questionAdapter.setMode(3);
                homeworkService.loadPreviewQuestions(pageNo, 3, previewLoadListener, params);
            } else if (selectedTab == 3) {
                questionAdapter.setMode(8);
                homeworkService.loadPreviewQuestions(pageNo, 8, previewLoadListener, params);
            }
        }

        return super.onProcess(type, pageNo, params);
    }

    /**
     * 加载成功时回调用
     *
     * @param type   请求类型：1001 为分类筛选数据
     * @param result 目标网络数据
     * @param params
     */
    @Override
    public void onGet(int type, int page, final BaseObject result, Object... params) {
        super.onGet(type, page, result, params);
        if (type == 1001) {
            // Entries of types 1, 2 and 3 become classification options, with the type as value;
            // other types are skipped. For a type-2 entry, its strategies of type 2 supply the
            // section map and sortMode, and the last such strategy wins.
            classification = (OnlineQuestionClassification) result;
            for (int i = 0; i < classification.classifications.size(); i++){
                OnlineQuestionClassification.QuestionClassification questionClassification = classification.classifications.get(i);
                if (questionClassification.type == 1){
                    AutonomousSortInfo sortInfo = new AutonomousSortInfo(questionClassification.name,
                            questionClassification.type, false);
                    classificationSortInfos.add(sortInfo);
                }else if (questionClassification.type == 2){
                    AutonomousSortInfo sortInfo = new AutonomousSortInfo(questionClassification.name,
                            questionClassification.type, false);
                    classificationSortInfos.add(sortInfo);
                    if (questionClassification.strategies != null){
                        for (OnlineQuestionClassification.Strategy strategy : questionClassification.strategies){
                            if (strategy.type == 2){
                                strategyMap = strategy.questionTypes;
                                sortMode = strategy.hasAuth;
                            }
                        }
                    }

                }else if (questionClassification.type == 3){
                    AutonomousSortInfo sortInfo = new AutonomousSortInfo(questionClassification.name,
                            questionClassification.type, false);
                    classificationSortInfos.add(sortInfo);
                }
            }

            // The first option is the default, but an option with value 2, if present, takes its
            // place. loadSortOptions rebuilds the section and difficulty lists for the chosen
            // option and sets selectedTab.
            if (classificationSortInfos.size() > 0){
                classificationSortInfos.get(0).selected = true;
                loadSortOptions(classificationSortInfos.get(0).value);
                classificationText.setText(classificationSortInfos.get(0).name);
                for (int i = 0; i < classificationSortInfos.size(); i++){
                    if (classificationSortInfos.get(i).value == 2){
                        loadSortOptions(classificationSortInfos.get(i).value);
                        classificationText.setText(classificationSortInfos.get(i).name);
                        classificationSortInfos.get(0).selected = false;
                        classificationSortInfos.get(i).selected = true;
                        break;
                    }
                }
                // Initial filters are the first section and difficulty entries (both "全部", value
                // 0), the second assigned entry (value -1) and the first order entry (value 1),
                // giving sortValues {0, 0, -1, 1}. The assigned list's selected flags are moved to
                // match. With no options built, sortValues stays all zeros and selectedTab stays
                // 0.
                sortValues[0] = sectionSortInfos.get(0).value;
                sortValues[1] = difficultySortInfos.get(0).value;

                sortValues[2] = assignedSortInfos.get(1).value;
                assignedSortInfos.get(1).selected = true;
                assignedSortInfos.get(0).selected = false;

                sortValues[3] = orderSortInfos.get(0).value;
            }


            // sortMode from the strategy decides whether the first page is loaded or the
            // no-permission layout is shown.
            loadMode = 1;
            pageNumber = 1;
            if (sortMode == 1) {
                loadData(selectedTab, loadMode, sortValues, pageNumber);
            }else {
                noAuthLayout.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * 加载失败时回调用
     *
     * @param type      请求类型
     * @param errorCode 错误码
     * @param result    目标数据
     * @param params
     */
    @Override
    public void onFail(int type, int errorCode, final BaseObject result, Object... params) {
        // Only restores the content view; no message is shown for the failure.
        showContent();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn_next: {
                // Closes the count panel before leaving, then opens the preview and edit fragment
                // with the group, fixed type values and the source.
                if (panelOpen) {
                    hideSectionPanel();
                }
                BoxLogUtils.logEvent("RCZY-05");
                if (TextUtils.equals(sourceType, "source_assign_generic")) {

                    BoxLogUtils.logEvent("hzxx208");

                }
                Bundle args = new Bundle();
                args.putString("group_id", groupId);
                args.putString("group_name", groupName);
                args.putString("homework_assign_type", "1");
                args.putString("homework_type", "homework_type_math_generic_new");
                args.putString("subject_type", "0");
                args.putString("source", sourceType);
                args.putBoolean("daily_homework_type_old_zizhu", true);

                PreviewAndEditQuestionFragment editFragment = newFragment(getActivity(), PreviewAndEditQuestionFragment.class);
                editFragment.setArguments(args);
                showFragment(editFragment);
            }
            break;
            case R.id.bg_shadow: {
                // The shadow and the close icon both close the panel, while rl_selected toggles
                // it.
                hideSectionPanel();
            }
            break;
            case R.id.rl_selected: {
                BoxLogUtils.logEvent("600156");
                if (panelOpen) {
                    hideSectionPanel();
                } else {
                    showSectionPanel();
                }
            }
            break;
            case R.id.iv_close: {
                hideSectionPanel();
            }
            break;
        }
    }

    protected void updateSelectedCount(int selectedQuestionCount, long planId) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionList.getLayoutParams();
        // The bar shows only when at least one question is selected. The list then gets a bottom
        // margin equal to the bar's height so its last item stays uncovered.
        layoutParams.bottomMargin = selectedQuestionCount > 0 ? getResources().getDimensionPixelOffset(R.dimen.bottom_panel_height) : 0;
        bottomPanel.setVisibility(selectedQuestionCount > 0 ? View.VISIBLE : View.GONE);
        bottomPanel.setEnabled(selectedQuestionCount > 0);
        nextButton.setEnabled(selectedQuestionCount > 0);
        selectedSectionText.setEnabled(selectedQuestionCount > 0);
        if (selectedQuestionCount > 0) {
            // The span covers only the number. With 12 selected, info is "已选 12 道" (7 characters),
            // and the span from 3 to 5 makes "12" bold and larger.
            String info = "已选 " + selectedQuestionCount + " 道";
            SpannableString string = new SpannableString(info);
            string.setSpan(new StyleSpan(Typeface.BOLD), 3, info.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new RelativeSizeSpan(1.3f), 3, info.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedSectionText.setText(string);
        }
        selectedSectionArrow.setVisibility(selectedQuestionCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void showSectionPanel() {
        // refreshSelectedViews runs first, so the shown position matches the current row count
        // before the panel animates to it.
        ViewCompat.animate(selectedSectionArrow).rotation(0);
        refreshSelectedViews();
        ViewCompat.animate(shadowView).alpha(1);
        ViewCompat.animate(sectionsPanel).translationY(shownPanelTranslationY);
        panelOpen = true;
    }

    public void hideSectionPanel() {
        BoxLogUtils.logEvent("600157");
        // The visibility changes take effect at once, while the animations move the arrow, shadow
        // and panel back to their hidden state for the next open.
        sectionsPanel.setVisibility(View.INVISIBLE);
        ViewCompat.animate(selectedSectionArrow).rotation(180);
        ViewCompat.animate(shadowView).alpha(0);
        ViewCompat.animate(sectionsPanel).translationY(hiddenPanelTranslationY);
        panelOpen = false;
        shadowView.setVisibility(View.GONE);
    }

    protected void refreshSelectedViews() {
        // Rows are rebuilt from scratch on every open, one for each count above zero, in a fixed
        // order.
        sectionCountContainer.removeAllViews();
        if (oralCalcCount > 0) {
            View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
            ((TextView) view.findViewById(R.id.tv_type)).setText("口算练习");
            ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + oralCalcCount + " 道");
            sectionCountContainer.addView(view);
        }

        if (basicTrainCount > 0) {
            View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
            ((TextView) view.findViewById(R.id.tv_type)).setText("基础训练");
            ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + basicTrainCount + " 道");
            sectionCountContainer.addView(view);
        }

        if (stepSolveCount > 0) {
            View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
            ((TextView) view.findViewById(R.id.tv_type)).setText("分步解题");
            ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + stepSolveCount + " 道");
            sectionCountContainer.addView(view);
        }

        if (videoPracticeCount > 0) {
            View view = View.inflate(getContext(), R.layout.preview_selected_question_count_item, null);
            ((TextView) view.findViewById(R.id.tv_type)).setText("视频精练");
            ((TextView) view.findViewById(R.id.tv_count)).setText("共 " + videoPracticeCount + " 道");
            sectionCountContainer.addView(view);
        }

        int viewHeight = getResources().getDimensionPixelSize(R.dimen.selected_question_count_item_height);
        float dialogHead = getResources().getDimension(R.dimen.selected_section_dialog_head);
        int titleHeight = getUIFragmentHelper().getBoxTitleBar().getTitleBarHeight();
        // The hidden position is the content bottom minus the bottom bar. The shown position rises
        // by the rows, the dialog head and the title bar. Example: content 1800, bar 150 gives
        // hidden 1650; two rows of 100, head 120 and title 140 give shown 1650 - 200 - 120 - 140 =
        // 1190.
        hiddenPanelTranslationY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height);
        shownPanelTranslationY = hiddenPanelTranslationY - sectionCountContainer.getChildCount() * viewHeight - dialogHead - titleHeight;
        // Puts the panel at its hidden position with a transparent shadow, and makes both visible
        // so showSectionPanel can animate them in.
        ViewHelper.setY(sectionsPanel, hiddenPanelTranslationY);
        ViewHelper.setAlpha(shadowView, 0.0f);
        sectionsPanel.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    private CommonDialog exitDialog;

    @Override
    public void finish() {
        // The confirmation dialog is built on every call. Result 0 closes through the base finish
        // first and then clears the service's preview; the dialog is dismissed for any result.
        exitDialog = DialogUtils.showMessageDialog(getActivity(), "退出后将清空已选习题<br/>确定退出吗？",
                "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog baseSubDialog, int resultCode) {
                        if (resultCode == 0) {
                            BoxLogUtils.logEvent("RCZY-04");
                            MoreTypesAutonomousSelectFragment.super.finish();

                            if (homeworkService != null) {
                                homeworkService.resetPreview();
                            }
                        }
                        baseSubDialog.dismiss();
                    }
                });
        // With nothing selected, no dialog, or the dialog already showing, the fragment closes at
        // once; otherwise the close waits for the dialog.
        if (!(oralCalcCount + basicTrainCount + stepSolveCount + videoPracticeCount > 0) || null == exitDialog || exitDialog.isShown()) {
            super.finish();
        }else {
            exitDialog.show(this);
            BoxLogUtils.logEvent("RCZY-03");
        }
    }
    /**
     * 排序图标点击事件
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // 弹窗刚收起时忽略 500ms 内的点击，避免按钮状态与弹窗不一致
            if (!clickEnabled) {
                // Example: dismissed at 1000 ms, a click at 1300 ms is dropped, while a click at
                // 1600 ms clears the guard and goes on.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastDismissTime <= 500) {
                    return;
                } else {
                    clickEnabled = true;
                }
            }
            // All buttons go back to normal before the tapped one is highlighted with the down
            // arrow; showSortPopup closes the popup instead if it is already open.
            resetSortButtons();
            switch (v.getId()) {
                case R.id.txt_question_type: {
                    typeText.setSelected(true);
                    typeText.setCompoundDrawables(null, null, pressedDownArrow, null);
                    showSortPopup(0);
                }
                break;
                case R.id.txt_question_difficult_grade: {
                    difficultyText.setSelected(true);
                    difficultyText.setCompoundDrawables(null, null, pressedDownArrow, null);
                    showSortPopup(1);
                }
                break;
                case R.id.txt_question_assigned: {
                    assignedText.setSelected(true);
                    assignedText.setCompoundDrawables(null, null, pressedDownArrow, null);
                    showSortPopup(2);
                }
                break;
                case R.id.txt_classification: {
                    classificationText.setSelected(true);
                    classificationText.setCompoundDrawables(null, null, pressedDownArrow, null);
                    showSortPopup(4);
                }
                break;
                case R.id.img_question_sort: {
                    sortButton.setSelected(true);
                    showSortPopup(3);
                }
                break;
            }
        }
    };

    /**
     * 重置排序按钮的样式
     */
    private void resetSortButtons() {
        classificationText.setSelected(false);
        assignedText.setSelected(false);
        typeText.setSelected(false);
        difficultyText.setSelected(false);
        sortButton.setSelected(false);
        classificationText.setCompoundDrawables(null, null, normalDownArrow, null);
        assignedText.setCompoundDrawables(null, null, normalDownArrow, null);
        typeText.setCompoundDrawables(null, null, normalDownArrow, null);
        difficultyText.setCompoundDrawables(null, null, normalDownArrow, null);
    }

    private void showSortPopup(int sortType) {
        // Works as a toggle. When hidden, the popup opens below the filter bar with the mask
        // shown; otherwise it is dismissed, which runs the dismiss listener.
        if (sortAdapter != null && !sortPopup.isShowing()) {
            sortPopup.showAsDropDown(sortContainer);
            maskLayout.setVisibility(View.VISIBLE);
            sortAdapter.setSortType(sortType);
            sortAdapter.notifyDataSetChanged();
        } else {
            sortPopup.dismiss();
        }
    }

    /**
     * Maps an adapter sort type to its list: 0 section, 1 difficulty, 2 assigned, 3 order, and any
     * other value, 4 included, classification.
     */
    private synchronized List<AutonomousSortInfo> getSortList(int type) {
        if (type == 1) {
            return difficultySortInfos;
        } else if (type == 2) {
            return assignedSortInfos;
        } else if (type == 3) {
            return orderSortInfos;
        } else if (type == 0){
            return sectionSortInfos;
        } else {
            return classificationSortInfos;
        }
    }

    /**
     * One popup entry: the label shown, the value sent as a filter (the classification type for
     * type 4), and whether it is current.
     */
    public class AutonomousSortInfo {
        private String name;
        private int value;
        boolean selected = false;

        public AutonomousSortInfo(String name, int value, boolean selected) {
            this.name = name;
            this.value = value;
            this.selected = selected;
        }
    }

     /**
      * For classification 2, the section list becomes "全部" plus one entry per strategyMap key, and
      * difficulty is restored from the template. Any other value reduces both lists to a single
      * "全部" entry with value 0. Either way the first entry is selected, and callers copy it into
      * sortValues[0] and [1].
      */
     void loadSortOptions(int selectedTab){
         this.selectedTab = selectedTab;
        if (selectedTab == 2){
            sectionSortInfos.clear();
            AutonomousSortInfo sortInfoAll = new AutonomousSortInfo("全部", 0, true);
            sectionSortInfos.add(sortInfoAll);
            if (strategyMap != null){
                for (String key: strategyMap.keySet()){
                    AutonomousSortInfo sortInfo = new AutonomousSortInfo(key, strategyMap.get(key), false);
                    sectionSortInfos.add(sortInfo);
                }
            }

            difficultySortInfos.clear();
            for (int i = 0; i < difficultySortOptions.length; i++) {
                AutonomousSortInfo sortInfo = new AutonomousSortInfo(difficultySortOptions[i].name,
                        difficultySortOptions[i].value, difficultySortOptions[i].selected);
                difficultySortInfos.add(sortInfo);
            }
        }else {
            AutonomousSortInfo sortInfo = new AutonomousSortInfo("全部", 0, true);
            difficultySortInfos.clear();
            difficultySortInfos.add(sortInfo);
            AutonomousSortInfo sortInfoAll = new AutonomousSortInfo("全部", 0, true);
            sectionSortInfos.clear();
            sectionSortInfos.add(sortInfoAll);
        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any open popup is closed before the key event goes to the base handling.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearListTags() {
        // The tag may be absent; only an existing map is emptied.
        HashMap<String, Object> tags = (HashMap<String, Object>) questionList.getTag(R.id.id_attached);
        if (tags != null)
            tags.clear();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (homeworkService != null) {
            // Pairs with the addListener in onViewCreatedImpl, so basket changes no longer reach
            // this fragment after it is destroyed.
            homeworkService.getPreviewObserver().removeListener(basketListener);
        }
    }


    private class AutonomousSortAdapter extends BaseAdapter {
        private Context context;
        private int sortType = 0;

        public AutonomousSortAdapter(Context context) {
            this.context = context;
            // Starts on type 4, the classification list, matching the setSortType(sortIndexMax)
            // call in onViewCreatedImpl.
            sortType = 4;
        }

        @Override
        public int getCount() {
            // Count and items are read from the list for the current sortType on each call, so
            // changing the type and calling notifyDataSetChanged swaps the popup's contents.
            return getSortList(sortType).size();
        }

        @Override
        public Object getItem(int position) {
            return getSortList(sortType).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortViewHolder viewHolder;
            View view;
            // Inflates a row and its holder only when no recycled view is offered; otherwise it
            // reuses the holder stored as the view's tag.
            if (convertView == null) {
                viewHolder = new SortViewHolder();
                view = View.inflate(context, R.layout.layout_select_sections_sort_item, null);
                viewHolder.nameText = (TextView) view.findViewById(R.id.txt_sort_name);
                viewHolder.divider = view.findViewById(R.id.view_divider);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SortViewHolder) convertView.getTag();
                view = convertView;
            }
            AutonomousSortInfo sortInfo = getSortList(sortType).get(position);
            // The current entry is shown through the pressed state of its text.
            if (sortInfo.selected) {
                viewHolder.nameText.setPressed(true);
            } else {
                viewHolder.nameText.setPressed(false);
            }
            viewHolder.nameText.setText(sortInfo.name);
            // Tags carry the entry and the sort type at bind time, so the shared click listener
            // knows which list to update.
            viewHolder.nameText.setTag(R.id.tag_sections_sort_info, sortInfo);
            viewHolder.nameText.setTag(R.id.tag_sections_sort_type, sortType);
            viewHolder.nameText.setOnClickListener(itemClickListener);
            return view;
        }

        /**
         * 子Item点击事件
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Object typeObject = v.getTag(R.id.tag_sections_sort_type);
                Object infoObject = v.getTag(R.id.tag_sections_sort_info);
                if (infoObject != null && infoObject instanceof AutonomousSortInfo && typeObject != null && typeObject instanceof Integer) {
                    int type = (int) typeObject;
                    final AutonomousSortInfo info = (AutonomousSortInfo) infoObject;
                    // Entries are matched by value, so every entry in that list sharing the tapped
                    // value becomes selected and all others are cleared.
                    for (int i = 0; i < getSortList(type).size(); i++) {
                        if (info.value == getSortList(type).get(i).value) {
                            getSortList(type).get(i).selected = true;
                        } else {
                            getSortList(type).get(i).selected = false;
                        }
                    }

                    // Reloads only when sortMode is 1. Classification always resets paging; other
                    // types reset it only when the value changes, otherwise loadMode and
                    // pageNumber keep what the last load left.
                    if (sortMode == 1) {
                        if (type == 4) {
                            loadMode = 1;
                            pageNumber = 1;
                        } else {
                            if (sortValues[type] != info.value) {
                                sortValues[type] = info.value;
                                loadMode = 1;
                                pageNumber = 1;
                            }
                        }
                        switch (type) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                loadData(selectedTab, loadMode, sortValues, pageNumber);
                                break;
                            case 4:
                                // Rebuilds the lists for the new classification, resets the
                                // section and difficulty filters to their first entries (value 0),
                                // then loads with the new selectedTab.
                                loadSortOptions(info.value);
                                sortValues[0] = sectionSortInfos.get(0).value;
                                sortValues[1] = difficultySortInfos.get(0).value;
                                loadData(selectedTab, loadMode, sortValues, pageNumber);
                                break;
                        }

                    }

                    // Types 0–2 show the chosen name, and type 3 changes no label. A
                    // classification shows its own name and puts the type and difficulty labels
                    // back to their defaults.
                    if (type != 4) {
                        switch (type) {
                            case 0:
                                typeText.setText(info.name);
                                break;
                            case 1:
                                difficultyText.setText(info.name);
                                break;
                            case 2:
                                assignedText.setText(info.name);
                                break;
                        }
                    } else {
                        classificationText.setText(info.name);
                        typeText.setText("题型");
                        difficultyText.setText("难度");
                    }

                    notifyDataSetChanged();

                }
                // Closes the popup after every item tap, including when the tags were missing.
                sortPopup.dismiss();
            }
        };


        void setSortType(int type) {
            sortType = type;
        }

        int getSortType() {
            return sortType;
        }
    }

    /**
     * Holder for one popup row, stored as the row view's tag.
     */
    private class SortViewHolder {
        TextView nameText;
        View divider;
    }

}
