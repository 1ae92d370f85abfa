/*
 * Lets a teacher pick reading articles for one class and send them on to homework assignment. A
 * header shows the class's reading level and test state, and a three-column grid lists articles
 * fetched page by page through loadData, onProcess and onGet. A first load or a course change
 * replaces the list and rebuilds the adapters in refreshArticleList, while load-more appends to
 * it. Selections live in the grid adapter and are mirrored into selectedArticles, which drives the
 * bottom bar, the slide-up panel of chosen articles and the bundle built for the class-selection
 * page. The preview page reports selection changes back through onFriendsDataChange.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.adapter.StratifyReadArticleAdapter;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.GradeInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadArticleList;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.dialog.StratifyReadChangeLevelDialog;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.headerrecycleview.HeaderAndFooterWrapper;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.LoadMoreRecyclerView;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.OnRecyclerLoadMoreListener;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分级阅读 选择文章
 */
public class StratifyReadSelectArticleFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Marker on the header's detail button; it stays visible while classInfo.showDetailTip is true
     * and is hidden for good after the first tap on that button.
     */
    private ImageView detailTipImage;

    /**
     * Caches the child views of one row in the selected-articles panel so that a recycled row
     * skips findViewById.
     */
    class ViewHolder {
        public TextView titleText;
        public View dividerView;
        public ImageView checkImage;
    }


    private View sectionsPanel;
    private TextView classDescText;
    private TextView selectedSectionText;
    private RelativeLayout bottomLayout;
    private TextView nextButton;
    private ImageView leftIcon;
    private View bgShadowView;
    private ImageView sectionArrow;
    private ListView sectionListView;
    private ArticleAdapter articleAdapter;

    /**
     * Panel Y positions set in showSectionPanel: hidden puts the panel's top at the bottom bar,
     * and shown lifts it by the list height plus the panel header.
     */
    private float hiddenTranslationY;
    private float shownTranslationY;
    private boolean panelExpanded;
    /**
     * Starts empty and is replaced by the grid adapter's selected list in updateSelectionState
     * once that adapter exists, so the panel and the bottom bar read the same selection.
     */
    private List<StratifyReadArticleList.ArticleInfo> selectedArticles = new ArrayList<>();
    /**
     * Height of the content view, read after the first layout pass; it stays 0 until then, and
     * showSectionPanel uses it for the hidden Y.
     */
    private int contentHeight;
    private StratifyReadClassInfo classInfo;

    private GradeInfo gradeInfo;
    private StratifyReadChangeLevelDialog levelDialog;

    private LoadMoreRecyclerView gridRecyclerView;

    private View headerView;

    private StratifyReadArticleList.ReadCourse selectedCourse;
    private View detailView;
    private TextView levelText;
    private TextView classText;
    private StratifyReadArticleAdapter articleListAdapter;
    private TextView changeText;
    private StratifyReadArticleList articleList;
    private View testView;
    private TextView testingText;
    private View emptyView;
    private TextView emptyHintText;
    /**
     * Running scroll distance of the grid, decreased by each dy, so it becomes more negative as
     * the list scrolls down; reset to 0 when the list is rebuilt.
     */
    private int scrollOffset = 0;
    private RecyclerView.OnScrollListener scrollListener;
    private View topView;
    private TextView topLevelText;
    private TextView topGradeText;
    private TextView topArrangeText;
    private HeaderAndFooterWrapper headerFooterWrapper;
    private View arrangeView;
    private View guideLayout;
    /**
     * Adds gaps so the three columns get 20dp at the outer edges and 10dp between them, for a
     * total of 30dp around each cell.
     */
    RecyclerView.ItemDecoration gridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // position 0 is the header, so the grid columns start at 1
            int pp = parent.getChildAdapterPosition(view) - 1;
            // Example: adapter position 4 gives pp 3 and column 0, so it gets 20dp on the left.
            // The header gives pp -1, and -1 % 3 is -1 in Java, so it matches no branch and keeps
            // zero offsets.
            int pos = pp % 3;
            if (pos == 1) {
                outRect.left = UIUtils.dip2px(10.0F);
                outRect.right = UIUtils.dip2px(10.0F);
            } else if (pos == 0) {
                outRect.left = UIUtils.dip2px(20.0F);
                outRect.right = UIUtils.dip2px(10.0F);
            } else if (pos == 2) {
                outRect.left = UIUtils.dip2px(10.0F);
                outRect.right = UIUtils.dip2px(20.0F);
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.stratify_read_assign_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("班级阅读");
        // Falls back to an empty bundle for reading the class info; the grade info is read from
        // getArguments() directly.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        classInfo = (StratifyReadClassInfo) arguments.getSerializable("StratifyReadClassInfo");
        gradeInfo = (GradeInfo) getArguments().getSerializable("grade_info");
        headerView = View.inflate(getActivity(), R.layout.stratify_read_assign_fragment_header, null);
        levelText = (TextView) headerView.findViewById(R.id.stratify_read_assign_fragment_level);
        classText = (TextView) headerView.findViewById(R.id.stratify_read_assign_fragment_class);
        classDescText = (TextView) headerView.findViewById(R.id.stratify_read_assign_fragment_class_desc);
        testView = headerView.findViewById(R.id.stratify_read_assign_fragment_test);
        testingText = (TextView) headerView.findViewById(R.id.stratify_read_assign_fragment_testing);
        detailView = headerView.findViewById(R.id.stratify_read_assign_fragment_detail);
        detailTipImage = (ImageView) headerView.findViewById(R.id.stratify_read_assign_fragment_detail_tip);
        emptyView = view.findViewById(R.id.empty);
        emptyHintText = (TextView) view.findViewById(R.id.empty_hint);
        emptyHintText.setText("暂无内容");

        changeText = (TextView) headerView.findViewById(R.id.stratify_read_assign_fragment_change);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLevelDialog(arrangeView);
            }
        });

        // scoreLType picks the caption beside the level: 2 shows the grade-average caption, 1 the
        // current-value caption, and any other value leaves the caption as laid out.
        if (classInfo.scoreLType == 2) {
            classDescText.setText("(该年级平均值)");
        }else if(classInfo.scoreLType == 1){
            classDescText.setText("(当前值)");
        }

        // Status 2 shows the in-progress label with no click action. Status 0 or 3 shows the
        // take-test label, which opens the exam intro unless gradeInfo says the grade is not
        // available. Any other status shows the class-analysis entry instead.
        int examStatus = classInfo.status;
        if (examStatus == 2) {
            testingText.setVisibility(View.VISIBLE);
            testingText.setText("评测中");
            detailView.setVisibility(View.GONE);
        } else if (examStatus == 0 || examStatus == 3) {
            testingText.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
            testingText.setText("立即评测");
            testingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExamIntroducePage();
                }
            });
            if (gradeInfo != null) {
                if (!gradeInfo.available) {
                    testingText.setVisibility(View.GONE);
                }
            }
        } else {
            testingText.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
            if (classInfo.showDetailTip) {
                detailTipImage.setVisibility(View.VISIBLE);
            } else {
                detailTipImage.setVisibility(View.GONE);
            }
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //学生班级分析
                    HashMap<String, String> event = new HashMap<>();
                    event.put("type", "0");
                    BoxLogUtils.logEventWithParams("10013", event, false);

                    detailTipImage.setVisibility(View.GONE);
                    // Clearing the flag on the shared classInfo keeps the tip hidden if this
                    // header is set up again from the same object.
                    classInfo.showDetailTip = false;
                    showClassReadAbilityPage();
                }
            });
        }
        gridRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.stratify_read_assign_fragment_grid);
        // Three columns; the layout manager can lock vertical scrolling, which refreshArticleList
        // does when the list comes back empty.
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(getActivity(), 3);
        gridRecyclerView.setLayoutManager(layoutManager);

        // 设置加载更多监听器
        gridRecyclerView.setOnRecyclerLoadMoreListener(new OnRecyclerLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Task 1 in mode 2 is a next page; onProcess uses the last loaded article's
                // questionId as the start id.
                loadData(1, 2);
            }
        });

        classText.setText(classInfo.className);
        // First load in mode 1; onGet then builds the grid through refreshArticleList.
        loadData(1, 1);

        getUIFragmentHelper().getTitleBar().setRightText("阅读介绍", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "0");
                BoxLogUtils.logEventWithParams("10012", event, false);
                WebFragment fragment = newFragment(getActivity(),
                        WebFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, OnlineServices.getGradedReadingUrl());
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });

        getUIFragmentHelper().getTitleBar().setRightTextColor(getResources().getColor(R.color.color_2488ff));

        topView = view.findViewById(R.id.stratify_read_assign_top);
        arrangeView = headerView.findViewById(R.id.stratify_read_assign_arrange);
        topArrangeText = (TextView) view.findViewById(R.id.top_read_arrange);
        topGradeText = (TextView) view.findViewById(R.id.top_read_grade);
        topLevelText = (TextView) view.findViewById(R.id.top_read_L);

        guideLayout = view.findViewById(R.id.guide_layout);

        topGradeText.setText("(" + classInfo.className + ")");

        // The guide is keyed per user and shown once: the flag is written straight away, so it
        // will not show again even if it is never dismissed.
        if (!AppPreferences.getBoolean("pref_read_guide" + Utils.getCurrentUserId(), false)) {
            guideLayout.setVisibility(View.VISIBLE);
            // The tap-to-dismiss listener is attached only after 1500 ms, so taps in the first 1.5
            // seconds leave the guide in place.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guideLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1500);
            AppPreferences.setValue("pref_read_guide" + Utils.getCurrentUserId(), true);
        } else {
            guideLayout.setVisibility(View.GONE);
        }

        // An empty listener makes the sticky top bar consume taps so they do not reach the grid
        // underneath it.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        topArrangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same dialog as the header's change link, anchored under the sticky top bar
                // instead.
                showLevelDialog(topView);
            }
        });

        selectedSectionText = (TextView) view.findViewById(R.id.tv_selected_section);
        view.findViewById(R.id.rl_selected).setOnClickListener(this);

        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);

        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);

        leftIcon = (ImageView) view.findViewById(R.id.iv_icon_left);

        bgShadowView = view.findViewById(R.id.bg_shadow);
        bgShadowView.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        sectionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);

        sectionsPanel = view.findViewById(R.id.ll_selected_sections_panel);
        sectionListView = (ListView) view.findViewById(R.id.lv_selected_sections);
        articleAdapter = new ArticleAdapter(getContext());
        sectionListView.setAdapter(articleAdapter);

        // The height is only known after layout, so it is read in a posted runnable rather than
        // right here.
        final View contentView = getContentView();
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });
        // 180 degrees is the collapsed arrow pose; expandSectionPanel rotates it to 0 and
        // collapseSectionPanel back to 180.
        ViewHelper.setRotation(sectionArrow, 180);
        // Sets the bottom bar for an empty selection before any data arrives, since
        // articleListAdapter is still null here.
        updateSelectionState();
    }

    private void showClassReadAbilityPage() {
        Bundle arg = new Bundle();
        arg.putSerializable("StratifyReadClassInfo", classInfo);
        ClassReadAbilityFragment fragment =
                newFragment(getContext(), ClassReadAbilityFragment.class);
        fragment.setArguments(arg);
        showFragment(fragment);
    }

    private void showExamIntroducePage() {
        Bundle arg = new Bundle();
        arg.putSerializable("StratifyReadClassInfo", classInfo);
        // Passes the homework type and grade info on from this page's own arguments so the exam
        // intro can carry them forward.
        arg.putInt("homework_type", getArguments().getInt("homework_type"));
        arg.putSerializable("grade_info", getArguments().getSerializable("grade_info"));
        StratifyReadExamIntroduceFragment fragment =
                newFragment(getContext(), StratifyReadExamIntroduceFragment.class);
        fragment.setArguments(arg);
        showFragment(fragment);
    }

    /**
     * Runs on every mode-1 result, that is the first load and each course change, and replaces the
     * adapters instead of updating them.
     */
    private void refreshArticleList() {
        levelText.setText(articleList.scoreL + " L");
        topLevelText.setText(articleList.scoreL + "L");
        if (articleList.courseList.size() > 0) {
            // The course is chosen only when none is set: the server's currentCourse, or failing
            // that the first course. A course picked in the dialog is kept across reloads.
            if (selectedCourse == null) {
                if (articleList.currentCourse == null) {
                    selectedCourse = articleList.courseList.get(0);
                } else {
                    selectedCourse = articleList.currentCourse;
                }
            }

            // With one course there is nothing to switch to, so the change link is disabled.
            if (articleList.courseList.size() == 1) {
                changeText.setEnabled(false);
            } else {
                changeText.setEnabled(true);
            }
            changeText.setText(selectedCourse.itemName);
            topArrangeText.setText(selectedCourse.itemName);
        }

        // Hides the take-test label when the server reports no exam, even though status 0 or 3
        // showed it in onViewCreatedImpl.
        if (!articleList.hasExam && (classInfo.status == 0 || classInfo.status == 3)) {
            testingText.setVisibility(View.GONE);
        }

        // The adapter gets selectedArticles, so choices made before a course change are handed to
        // the new adapter.
        articleListAdapter = new StratifyReadArticleAdapter(getActivity(), articleList.articleList, selectedArticles);
        headerFooterWrapper = new HeaderAndFooterWrapper(articleListAdapter);
        gridRecyclerView.setAdapter(headerFooterWrapper);
        articleListAdapter.setOnQuestionClickListener(new StratifyReadArticleAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(StratifyReadArticleList.ArticleInfo info) {
                BoxLogUtils.logEventWithParams("10011", null, false);
                // Puts the preview keys into this fragment's own argument bundle and passes that
                // same bundle to the preview page.
                Bundle argument = getArguments();
                argument.putString("question_Id", info.questionId);
                argument.putBoolean("bundle.key.selected", articleListAdapter.getSelectedArticles().contains(info));
                argument.putInt("bundle.key.selected.count", articleListAdapter.getSelectedArticles().size());
                BaseUIFragment fragment = newFragment(getActivity(), StratifyReadPreviewFragment.class);
                fragment.setArguments(argument);
                showFragment(fragment);
            }
        });
        articleListAdapter.setOnSelectedChangedListener(new StratifyReadArticleAdapter.OnSelecteChangedListener() {
            @Override
            public void onSelectedChanged() {
                updateSelectionState();
            }
        });
        headerFooterWrapper.addHeaderView(headerView);
        // Called on every rebuild; addScrollListener drops the previous listener, so scroll deltas
        // are not counted twice.
        addScrollListener();

        // Added on each rebuild, and showLevelDialog removes it before reloading, so the grid
        // holds a single copy of the offsets.
        gridRecyclerView.addItemDecoration(gridItemDecoration);
        gridRecyclerView.setItemAnimator(null);
        ScrollLinearLayoutManager layoutManager = (ScrollLinearLayoutManager) gridRecyclerView.getLayoutManager();
        // An empty result shows the empty view and locks scrolling, so the header cannot be
        // scrolled away over nothing.
        if (articleList.articleList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            layoutManager.setScrollEnabled(false);
        } else {
            emptyView.setVisibility(View.GONE);
            layoutManager.setScrollEnabled(true);
        }
        // Hides the sticky bar and zeroes scrollOffset together, so the offset the listener tracks
        // matches the list jumping back to the top.
        topView.setVisibility(View.GONE);
        scrollOffset = 0;
        gridRecyclerView.scrollToPosition(0);
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    private void addScrollListener() {
        if (scrollListener != null) {
            gridRecyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset -= dy;
                updateTopBarVisibility(scrollOffset);
            }
        };
        gridRecyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * The bar appears once the grid has scrolled at least as far as the change row sits from the
     * header's top. The quotient is integer division: with top 300, 450 gives 1 and shows the bar,
     * while 299 gives 0 and hides it.
     */
    private void updateTopBarVisibility(int scrollOffset) {
        int top = arrangeView.getTop();
        double alpha = Math.abs(scrollOffset) / top;
        if ((float) alpha >= 1.0f) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * Called at startup and on every selection change in the grid adapter; refreshes
     * selectedArticles from the adapter first so the count matches the grid.
     */
    private void updateSelectionState() {
        if (articleListAdapter != null) {
            selectedArticles = articleListAdapter.getSelectedArticles();
        }
        int selectedSize = selectedArticles.size();
        bottomLayout.setEnabled(selectedSize > 0);
        nextButton.setEnabled(selectedSize > 0);
        selectedSectionText.setEnabled(selectedSize > 0);
        // Example: two articles give "已选 2 文章" and enable the bar and the next button; zero shows
        // "未选文章", disables them and hides the arrow.
        selectedSectionText.setText(selectedSize > 0 ? "已选 " + selectedSize + " 文章" : "未选文章");
        leftIcon.setEnabled(selectedSize > 0);
        sectionArrow.setVisibility(selectedSize > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showLevelDialog(View view) {
        Bundle bundle = new Bundle();
        // The dialog gets the full course list and the current course so it can mark the current
        // one.
        bundle.putSerializable("bundle.key.mLevel.list", articleList.courseList);
        bundle.putSerializable("bundle.key.mLevel.default", selectedCourse);
        levelDialog = new StratifyReadChangeLevelDialog(getActivity(), bundle);
        levelDialog.setItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                levelDialog.dismiss();
                // The position indexes articleList.courseList, the same list handed to the dialog.
                selectedCourse = articleList.courseList.get(position);
                loadData(1, 1);
                // Removed here because refreshArticleList adds it again when the reload arrives;
                // RecyclerView keeps each added decoration, so skipping this would stack the
                // offsets.
                gridRecyclerView.removeItemDecoration(gridItemDecoration);
            }
        });
        levelDialog.setupView();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int y = location[1];
        int windowHeight = UIUtils.getScreenHeight(getActivity());
        // Sizes the drop-down to fill from 1dp below the anchor to the bottom of the screen:
        // screen height minus the anchor's window Y minus its height.
        levelDialog.setHeight(windowHeight - y - view.getHeight() - UIUtils.dip2px(1.0F));
        levelDialog.showAsDropDown(view);
    }

    @Override
    public BaseObject onProcess(int taskType, int loadMode, Object... args) {
        switch (taskType) {
            case 1:
                String startId = "0";
                // Paging cursor: mode 2 with articles already loaded sends the last article's
                // questionId; every other case starts from "0".
                if (loadMode == 2 && articleList != null && articleList.articleList.size() > 0) {
                    startId = articleList.articleList.get(articleList.articleList.size() - 1).questionId;
                }
                String url;
                // With a non-null first argument, selectedCourse is read directly. Otherwise the
                // item id is null until a course is set, which covers the first load before
                // refreshArticleList picks one.
                if (args.length != 0 && args[0] != null) {
                    url = OnlineServices.getReadingArticleListByItemUrl(classInfo.classId, classInfo.examId,
                            startId, String.valueOf(classInfo.gradeId), String.valueOf(classInfo.scoreL), selectedCourse.itemId);
                } else {
                    url = OnlineServices.getReadingArticleListByItemUrl(classInfo.classId, classInfo.examId,
                            startId, String.valueOf(classInfo.gradeId), String.valueOf(classInfo.scoreL),
                            selectedCourse != null ? selectedCourse.itemId : null);
                }
                return new DataAcquirer<StratifyReadArticleList>().get(url, new StratifyReadArticleList());
        }
        return super.onProcess(taskType, loadMode, args);
    }

    @Override
    public void onGet(int taskType, int loadMode, BaseObject baseObject, Object... results) {
        // Mode 1 replaces articleList and rebuilds the grid. Any other mode appends the new page
        // to the current list and notifies both the inner adapter and the header wrapper.
        if (loadMode == 1) {
            // 布置作业文章列表
            HashMap<String, String> eventInfo = new HashMap<>();
            eventInfo.put("type", "0");
            BoxLogUtils.logEventWithParams("10010", eventInfo, false);

            articleList = (StratifyReadArticleList) baseObject;
            refreshArticleList();
        } else {
            StratifyReadArticleList moreArticleList = (StratifyReadArticleList) baseObject;
            articleList.articleList.addAll(moreArticleList.articleList);
            articleListAdapter.notifyDataSetChanged();
            headerFooterWrapper.notifyDataSetChanged();
        }
        super.onGet(taskType, loadMode, baseObject, results);
    }

    @Override
    public void onFriendsDataChange(Intent extra) {
        super.onFriendsDataChange(extra);
        if ("action_read_exam_ignore".equals(extra.getStringExtra("friend_action"))) {

            finish();
        } else {
            String questionId = extra.getStringExtra("question_Id");
            // Events without a question id carry no selection change and are ignored.
            if (TextUtils.isEmpty(questionId)) {
                return;
            }
            // The preview sends true when the article should end up selected, so it is added.
            // Otherwise it is explicitly unselected.
            if (extra.getBooleanExtra("bundle.key.selected", false)) {
                articleListAdapter.addSelectedArticle(questionId);
            } else {
                articleListAdapter.removeSelectedArticle(questionId);
            }
            headerFooterWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.bg_shadow:
                collapseSectionPanel();
                break;
            case R.id.tv_btn_next:

                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("type", "0");
                BoxLogUtils.logEventWithParams("10014", eventMap, false);

                BoxLogUtils.logEventWithParams("hzxx075", BoxLogUtils.ChineseSubjectLog.buildParams("班级阅读"), false);

                // The assignment keys are added to this fragment's own argument bundle, which is
                // then handed to SelectClassFragment.
                Bundle arguments = getArguments();
                // 去布置作业
                List<StratifyReadArticleList.ArticleInfo> infos = articleListAdapter.getSelectedArticles();

                // Nothing is selected, so no page opens; the button is also disabled in that state
                // by updateSelectionState.
                if (infos == null || infos.size() == 0) {
                    return;
                }

                JSONArray array = new JSONArray();
                StringBuilder nameBuilder = new StringBuilder();
                // Each article gives one "courseSectionId|questionId" entry, and the names are
                // joined with "、".
                for (StratifyReadArticleList.ArticleInfo info : infos) {
                    nameBuilder.append(info.articleName);
                    nameBuilder.append("、");
                    array.put(info.courseSectionId + "|" + info.questionId);
                }

                // Cuts the trailing separator: articles A and B give "A、B、", which becomes "A、B".
                String homeworkName = nameBuilder.toString().substring(0, nameBuilder.length() - 1);
                arguments.putSerializable("class_info", classInfo);
                arguments.putString("homework_name", homeworkName);
                arguments.putString("subject_type", "1");
                arguments.putString("question_ids", array.toString());
                arguments.putString("bundle_args_class_id", classInfo.classId);
                // The assign setting is a JSON object holding only the exam id, for example
                // {"examId": "…"}.
                JSONObject settings = new JSONObject();
                try {
                    settings.put("examId", classInfo.examId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arguments.putString("assign_dictation_setting", settings.toString());
                // The assignment page reads the assign type under a different key, so the homework
                // type is copied across.
                arguments.putInt("homework_assign_type", arguments.getInt("homework_type"));

                BaseUIFragment fragment = newFragment(getActivity(), SelectClassFragment.class);
                fragment.setArguments(arguments);
                showFragment(fragment);
                break;
            case R.id.rl_selected:
                if (panelExpanded) {
                    collapseSectionPanel();
                } else {
                    expandSectionPanel();
                }
                break;
        }
    }

    /**
     * Does nothing when nothing is selected. Otherwise showSectionPanel lays out the panel at its
     * hidden Y, and the animations then slide it up to shownTranslationY and fade the shadow in.
     */
    public void expandSectionPanel() {
        if (selectedArticles != null && selectedArticles.size() == 0) {
            return;
        }
        ViewCompat.animate(sectionArrow).rotation(0f);
        showSectionPanel();
        ViewCompat.animate(bgShadowView).alpha(1f);
        ViewCompat.animate(sectionsPanel).translationY(shownTranslationY);
        panelExpanded = true;
    }

    public void collapseSectionPanel() {
        // Reverses expandSectionPanel's animations; the shadow is set GONE at once so it no longer
        // catches taps.
        ViewCompat.animate(sectionArrow).rotation(180f);
        ViewCompat.animate(bgShadowView).alpha(0f);
        ViewCompat.animate(sectionsPanel).translationY(hiddenTranslationY);
        panelExpanded = false;
        bgShadowView.setVisibility(View.GONE);
    }

    /**
     * Sizes the list, fills it with the current selection and computes both Y positions before the
     * panel is shown. Example: 3 selected gives 4 rows of 49dp; 8 selected is capped at 6 rows.
     */
    protected void showSectionPanel() {
        int maxHeight = 0;
        int selectedSize = selectedArticles.size();
        // at most 5 rows plus one extra row height
        maxHeight = selectedSize <= 5
                ? (selectedArticles.size() + 1) * UIUtils.dip2px(49.0F)
                : (5 + 1) * UIUtils.dip2px(49.0F);
        ViewGroup.LayoutParams layoutParams = sectionListView.getLayoutParams();
        layoutParams.height = maxHeight;
        sectionListView.setLayoutParams(layoutParams);
        articleAdapter.setItems(selectedArticles);
        // The hidden position lines the panel's top up with the bottom bar, which is contentHeight
        // minus the bar height.
        hiddenTranslationY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + 0;
        shownTranslationY = hiddenTranslationY - maxHeight - getResources().getDimension(R.dimen.selected_section_dialog_head);
        ViewHelper.setY(sectionsPanel, hiddenTranslationY);
        ViewHelper.setAlpha(bgShadowView, 0);
        sectionsPanel.setVisibility(View.VISIBLE);
        bgShadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the selected articles in the slide-up panel; tapping a row unselects it in the grid
     * adapter and resizes the panel.
     */
    private class ArticleAdapter extends SingleTypeAdapter<StratifyReadArticleList.ArticleInfo> {

        public ArticleAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_section_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_section_name);
                viewHolder.dividerView = convertView.findViewById(R.id.divider);
                viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final StratifyReadArticleList.ArticleInfo article = (StratifyReadArticleList.ArticleInfo) getItem(position);
            viewHolder.titleText.setText(article.articleName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows still in the selection respond; the unselect goes through the grid
                    // adapter by mainQuestionId.
                    if (selectedArticles.contains(article)) {
                        articleListAdapter.removeSelectedArticle(article.mainQuestionId);
                        int count = articleAdapter.getCount();
                        // Below 5 rows the list is resized to count + 1 rows, and the panel moves
                        // down by one 49dp row so its bottom stays on the bar.
                        if (count < 5) {
                            ViewGroup.LayoutParams layoutParams = sectionListView.getLayoutParams();
                            layoutParams.height = (count + 1) * UIUtils.dip2px(49.0F);
                            sectionListView.setLayoutParams(layoutParams);
                            shownTranslationY = shownTranslationY + UIUtils.dip2px(49.0F);
                            ViewHelper.setY(sectionsPanel, shownTranslationY);
                        }
                        // Collapses the panel once the adapter reports no rows left.
                        if (count == 0) {
                            collapseSectionPanel();
                        }

                        notifyDataSetChanged();
                        // Both adapters are refreshed so the panel rows and the grid checkmarks
                        // agree.
                        headerFooterWrapper.notifyDataSetChanged();
                    }
                }
            });
            viewHolder.checkImage.setSelected(selectedArticles.contains(article));
            viewHolder.titleText.setSelected(selectedArticles.contains(article));
            return convertView;
        }
    }

    /**
     * A three-column grid layout manager whose vertical scrolling can be turned off; despite its
     * name it extends GridLayoutManager.
     */
    public class ScrollLinearLayoutManager extends GridLayoutManager {
        private boolean isScrollEnabled = true;

        public ScrollLinearLayoutManager(Context context, int i) {
            super(context, i);
        }

        @Override
        public boolean canScrollVertically() {
            //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return isScrollEnabled && super.canScrollVertically();
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }
    }
}
