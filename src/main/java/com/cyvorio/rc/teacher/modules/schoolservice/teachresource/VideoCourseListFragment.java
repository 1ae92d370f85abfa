/*
 * Shows a paged list of video courses, filtered by subject, by a class, grade and edition choice,
 * and by a lesson choice, with pull-to-refresh and load-more. Every list fetch reaches loadData
 * with action 1001, either through loadByMode or through a filter listener. onProcess builds that
 * request from the six filter ids and the field pageIndex. onGet then replaces or appends
 * coursewareList, copies the server's resolved filter ids into the fields and caches them per user
 * and per subject. Actions 1002 and 1003 fill the grade and lesson popups opened from onClick, and
 * all these paths share the filter fields, so a filter change must set them before calling
 * loadData.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.SavingCoursewareAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.CoursewareBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineCourseware;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineSelectLession;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineVideoCourseSecondInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectKeXueBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.FakeBasePopwindow;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.SelectSubjectCoursewareDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.VideoCourseSecondDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.VideoCourseThirdDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.HWBaseUIFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.OnCourseItemClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.FixLoadMoreListView;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 教学微课列表
 */
public class VideoCourseListFragment extends HWBaseUIFragment implements View.OnClickListener, OnCourseItemClickListener {

    private static final String logTag = "VideoCourseListFragment";

    private SwipeRefreshLayout refreshLayout;
    private FixLoadMoreListView listView;
    private View emptyView;
    private SavingCoursewareAdapter coursewareAdapter;
    /**
     * Handed to the adapter in initViews and afterwards only changed in place with clear and
     * addAll followed by notifyDataSetChanged; assigning a new list here would leave the adapter
     * holding the old object.
     */
    private List<CoursewareBean> coursewareList = new ArrayList<>(0);

    // 筛选相关部分
    private LinearLayout popwindowContainer;
    /**
     * Used as the anchor passed to show() for each of the three filter popups.
     */
    private View selectBarView;// 筛选条
    private TextView subjectText, gradeText, lessionText;
    private ImageView subjectArrow, gradeArrow, lessionArrow;

    // 学科列表，年级列表，课程列表
    private SelectSubjectCoursewareDialog subjectDialog;
    /**
     * Both popups are rebuilt on every open in onClick; a 1002 or 1003 result in onGet is written
     * into whichever instance the field holds when the result arrives.
     */
    private VideoCourseSecondDialog gradeDialog;
    private VideoCourseThirdDialog lessionDialog;
    // 学科筛选新
    private List<TextSelectBean> subjectList = new ArrayList<>(0);
    // 课程筛选
    public List<TextSelectKeXueBean> lessionList = new ArrayList<>(0);

    // 列表所需要的与筛选有关的几个参数
    // 当前页
    private int pageIndex = 0;
    // 班课
    private int classId = -1;
    // 年级
    private int gradeId = -1;
    // 学科
    private int subjectId = -1;
    // 版本
    private int editionId = -1;
    // 单元
    private int unitId = -1;
    // 微课班单独使用的微课id
    private int microClassId = -1;

    // 课件列表变化时刷新
    private BroadcastReceiver courseListReceiver = new BroadcastReceiver() {
        // Reloads the first page with the current filters (mode 1) when a local broadcast with the
        // registered action arrives and its "type" extra is "2"; registered in initViews and
        // unregistered in onDestroyViewImpl.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.cyvorio.rc.action_check_courseware_list".equals(intent.getAction())) {
                    String moduleName = intent.getStringExtra("type");
                    // type为2的是微课
                    if ("2".equals(moduleName)) {
                        loadByMode(1);
                    }
                }
            }
        }
    };

    /**
     * On a textbook-version setting change, reloads from the cached filters (mode 0); if the popup
     * area is visible, it is hidden and every popup that has been created is dismissed, since its
     * contents may no longer match.
     */
    @Override
    public void onFriendsDataChange(Intent paramIntent) {
        super.onFriendsDataChange(paramIntent);
        String action = paramIntent.getStringExtra("friend_action");
        if ("setting_text_book_version".equals(action)) {
            refreshData();
            if (popwindowContainer != null && popwindowContainer.getVisibility() == View.VISIBLE) {
                popwindowContainer.setVisibility(View.GONE);
                if (subjectDialog != null) {
                    subjectDialog.dismiss();
                }
                if (gradeDialog != null) {
                    gradeDialog.dismiss();
                }
                if (lessionDialog != null) {
                    lessionDialog.dismiss();
                }
            }
        }
    }

    /**
     * Logs the "zbk" event with the base parameters each time the fragment becomes visible;
     * becoming hidden logs nothing.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            HashMap hashMap = BoxLogUtils.getBaseParams();
            BoxLogUtils.logEventWithParams("zbk", hashMap, false);
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_video_course_list, null);
        return rootView;
    }

    /**
     * The shared title bar is hidden here. initViews must run before refreshData and
     * updateSelectorStates, because both end up using the list, labels and arrows that it looks
     * up.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        BoxTitleBar boxTitleBar = getUIFragmentHelper().getBoxTitleBar();
        boxTitleBar.setVisibility(View.GONE);

        initViews(view);
        refreshData();
        // 重置筛选按钮的状态
        updateSelectorStates(false, false, false);
    }

    /**
     * Undoes the registration made in initViews, so each created view registers and unregisters
     * the receiver once.
     */
    @Override
    public void onDestroyViewImpl() {
        MsgCenter.unregisterLocalReceiver(courseListReceiver);
        super.onDestroyViewImpl();
    }

    /**
     * Runs one request per action: 1001 fetches a list page, 1002 the grade and edition options
     * for the current subject, and 1003 the lesson options for the current edition, class, subject
     * and grade; any other action returns null. For 1001 the ids come from the values passed to
     * loadData, while 1002 and 1003 read the fields directly.
     */
    @Override
    public BaseObject onProcess(int actionType, int pageNo, Object... types) {
        if (actionType == 1001) {
            // 调用方的顺序: subjectId, classId, gradeId, editionId, unitId, microClassId
            int subjectId = (int) types[0];
            int classId = (int) types[1];
            int gradeId = (int) types[2];
            int editionId = (int) types[3];
            int unitId = (int) types[4];
            int microClassId = (int) types[5];
            // The page number sent is this.pageIndex + 1. For example, after page 2 has loaded,
            // pageIndex is 2 and the next request asks for page 3.
            String url = OnlineServices.getVideoCourseListUrl(classId, subjectId, unitId, microClassId, gradeId, editionId, this.pageIndex + 1);
            DataAcquirer<OnLineCourseware> dataAcquirer = new DataAcquirer<OnLineCourseware>();
            return dataAcquirer.get(url, new OnLineCourseware());
        } else if (actionType == 1002) {
            String url = OnlineServices.getVideoCourseSecondInfoUrl(subjectId);
            DataAcquirer<OnLineVideoCourseSecondInfo> dataAcquirer = new DataAcquirer<OnLineVideoCourseSecondInfo>();
            return dataAcquirer.get(url, new OnLineVideoCourseSecondInfo());
        } else if (actionType == 1003) {
            String url = OnlineServices.getSelectLessionUrl(editionId, classId, subjectId, gradeId);
            DataAcquirer<OnLineSelectLession> dataAcquirer = new DataAcquirer<OnLineSelectLession>();
            return dataAcquirer.get(url, new OnLineSelectLession());
        }
        return null;
    }

    /**
     * showContent runs for every action before the switch, so any successful result replaces a
     * loading or error state.
     */
    @Override
    public void onGet(int actionType, int pageNo, BaseObject firstPage, Object... types) {
        super.onGet(actionType, pageNo, firstPage, types);
        showContent();

        switch (actionType) {
            // 获取列表数据
            case 1001: {
                // Stops the pull-to-refresh spinner for first-page and next-page results alike.
                refreshLayout.setRefreshing(false);
                OnLineCourseware onLineCourseware = (OnLineCourseware) firstPage;
                if (onLineCourseware != null) {
                    // On a first page the response, not the request, decides the active filters:
                    // classId takes the response's gradeId, gradeId takes volumeId and
                    // microClassId takes unitCourseId. The values are cached under the new
                    // subject, the old items are dropped, and the labels show the subject, grade
                    // plus volume plus " · " plus version, and the unit.
                    if (pageNo == 1) {
                        // 暂时存一下最新的id
                        this.subjectId = onLineCourseware.subjectId;
                        this.classId = onLineCourseware.gradeId;
                        this.unitId = onLineCourseware.unitId;
                        this.microClassId = onLineCourseware.unitCourseId;

                        this.gradeId = onLineCourseware.volumeId;
                        this.editionId = onLineCourseware.textbookVersionId;
                        // 筛选参数保存到缓存
                        saveCachedSubject(subjectId);
                        saveCachedParameters(subjectId, classId, gradeId, editionId, unitId, microClassId);

                        coursewareList.clear();
                        // 学科列表数据
                        this.subjectList = new ArrayList<>(0);
                        this.subjectList.addAll(onLineCourseware.subjectFilters);

                        subjectText.setText(onLineCourseware.subject);
                        this.gradeText.setText(onLineCourseware.grade + onLineCourseware.volume + " · " + onLineCourseware.version);
                        this.lessionText.setText(onLineCourseware.unit);
                    }

                    // The page index is taken from the response rather than counted locally, so
                    // the next mode 2 request asks for the page after the one the server reports.
                    this.pageIndex = onLineCourseware.pageIndex;
                    coursewareList.addAll(onLineCourseware.microcourses);
                    // Marks every item in the list, including those kept from earlier pages, not
                    // only the ones just appended.
                    for (int i = 0; i < coursewareList.size(); i++) {
                        coursewareList.get(i).isVideoCourse = true;
                    }

                    // When the list is empty the refresh layout is hidden, so pull-to-refresh is
                    // out of reach until a reload brings items back.
                    if (coursewareList.size() == 0) {
                        this.refreshLayout.setVisibility(View.GONE);
                        this.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        this.refreshLayout.setVisibility(View.VISIBLE);
                        this.emptyView.setVisibility(View.GONE);
                    }

                    coursewareAdapter.notifyDataSetChanged();
                    // A last page turns off the load status, which makes onLastItemVisible stop
                    // calling loadByMode(2), and hides the loading footer; any other page turns
                    // both back on.
                    if (onLineCourseware.lastPage) {
                        listView.setLoadStatus(false);
                        listView.setLoadingFootVisible(false);
                    } else {
                        listView.setLoadStatus(true);
                        listView.setLoadingFootVisible(true);
                    }
                }
                break;
            }
            // 获取二级选择的参数，开始初始化二级选择
            case 1002: {
                // Passes the current class, grade and edition ids along with the returned grades
                // to the popup built in onClick.
                OnLineVideoCourseSecondInfo secondInfo = (OnLineVideoCourseSecondInfo) firstPage;
                gradeDialog.setData(this.classId, this.gradeId, this.editionId, secondInfo.grades);
                break;
            }
            case 1003: {
                OnLineSelectLession onLineSelectLession = (OnLineSelectLession) firstPage;
                if (onLineSelectLession != null) {
                    this.lessionList.clear();
                    this.lessionList.addAll(onLineSelectLession.lessons);
                    // 先清除逻辑
                    for (int i = 0; i < this.lessionList.size(); i++) {
                        if (i == 0) {
                            this.lessionList.get(0).selected = true;
                            this.lessionList.get(0).selected2 = true;
                        } else {
                            if (this.lessionList.get(i).selectId == unitId) {
                                this.lessionList.get(0).selected = false;
                                this.lessionList.get(i).selected = true;

                                if (this.lessionList.get(i).courseId == microClassId) {
                                    this.lessionList.get(0).selected2 = false;
                                    this.lessionList.get(i).selected2 = true;
                                } else {
                                    this.lessionList.get(i).selected2 = false;
                                }
                            } else {
                                this.lessionList.get(i).selected = false;
                            }
                        }
                    }
                    // lessionList holds the same objects as lessons, because addAll adds
                    // references, so the flags set above are visible in what the popup receives.
                    this.lessionDialog.setLessons(onLineSelectLession.lessons);
                }
                break;
            }
        }
    }

    @Override
    public void onFail(int actionType, int lastAction, BaseObject result) {
        super.onFail(actionType, lastAction, result);
        // When a first-page list load fails, the list is emptied so items from the previous filter
        // are not left on screen.
        if (actionType == 1001) {
            // The spinner is stopped whether a first page or a next page failed; failures of
            // actions 1002 and 1003 leave the popups unchanged.
            refreshLayout.setRefreshing(false);
            if (lastAction == 1) {
                coursewareList.clear();
                coursewareAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each selector works as a toggle: a tap while its popup is showing only dismisses it.
     * Otherwise that selector is highlighted, a new popup is built and shown under the filter bar,
     * and for grade and lesson the options are then fetched and delivered through onGet.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_select_subject) {
            if (subjectDialog != null && subjectDialog.isShowing()) {
                subjectDialog.dismiss();
                return;
            }
            updateSelectorStates(true, false, false);
            // Receives the current subjectId and subjectList; before the first list page has
            // loaded, subjectList is still empty.
            subjectDialog = new SelectSubjectCoursewareDialog(getContext(), popwindowContainer, subjectId, subjectList);
            subjectDialog.setOnItemClickListener(subjectClickListener);
            subjectDialog.show(selectBarView);
            subjectDialog.setOnDismissListener(dismissListener);
        } else if (id == R.id.layout_select_grade) {
            if (gradeDialog != null && gradeDialog.isShowing()) {
                gradeDialog.dismiss();
                return;
            }
            updateSelectorStates(false, true, false);
            gradeDialog = new VideoCourseSecondDialog(getContext(), popwindowContainer);
            gradeDialog.setItemClickListener(secondItemListener);
            gradeDialog.show(selectBarView);
            gradeDialog.setOnDismissListener(dismissListener);
            // Starts the fetch only after the popup is shown, so the popup is briefly empty until
            // the 1002 result arrives.
            loadData(1002, 2);
        } else if (id == R.id.layout_select_lession) {
            if (lessionDialog != null && lessionDialog.isShowing()) {
                lessionDialog.dismiss();
                return;
            }
            updateSelectorStates(false, false, true);
            lessionDialog = new VideoCourseThirdDialog(getContext(), popwindowContainer);
            lessionDialog.setItemClickListener(thirdItemListener);
            lessionDialog.show(selectBarView);
            lessionDialog.setOnDismissListener(dismissListener);
            loadData(1003, 2);
        }
    }

    private void initViews(View parent) {
        this.refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipeRefreshLayout);
        // Offsets are given in dp and converted to pixels, placing the spinner between 0 dp and 20
        // dp from the top.
        this.refreshLayout.setProgressViewOffset(false, UIUtils.dip2px(0.0F), UIUtils.dip2px(20.0F));
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadByMode(1);
            }
        });
        this.emptyView = parent.findViewById(R.id.layout_empty_data);
        listView = (FixLoadMoreListView) parent.findViewById(R.id.moreListView);

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Load status is switched off after a last page in onGet, so reaching the bottom
                // then triggers no request.
                if (listView.getLoadStatus()) {
                    loadByMode(2);
                }
            }
        });

        // 筛选按钮
        this.popwindowContainer = (LinearLayout) parent.findViewById(R.id.popwindow_view);
        this.selectBarView = parent.findViewById(R.id.layout_courseware_select);
        this.subjectText = (TextView) parent.findViewById(R.id.text_subject);
        this.gradeText = (TextView) parent.findViewById(R.id.text_grade);
        this.lessionText = (TextView) parent.findViewById(R.id.text_lession);
        parent.findViewById(R.id.layout_select_subject).setOnClickListener(this);
        parent.findViewById(R.id.layout_select_grade).setOnClickListener(this);
        parent.findViewById(R.id.layout_select_lession).setOnClickListener(this);
        this.subjectArrow = (ImageView) parent.findViewById(R.id.image_arrow_subject);
        this.gradeArrow = (ImageView) parent.findViewById(R.id.image_arrow_grade);
        this.lessionArrow = (ImageView) parent.findViewById(R.id.image_arrow_lession);


        coursewareAdapter = new SavingCoursewareAdapter(this, coursewareList, false);
        listView.setAdapter(coursewareAdapter);

        // 注册课件列表刷新广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_check_courseware_list");
        // Registered each time the view is created, matched by the unregister in
        // onDestroyViewImpl.
        MsgCenter.registerLocalReceiver(courseListReceiver, filter);
    }

    /**
     * Mode 0 discards the in-memory filters and starts again from the cached subject and that
     * subject's cached filters.
     */
    private void refreshData() {
        loadByMode(0);
    }

    /**
     * 加载页面
     *
     * @param mode 0：按缓存的筛选条件首次加载，1：刷新，2：加载下一页
     */
    private void loadByMode(final int mode, int... types) {
        // Posted to the UI thread, so the filter fields are read when the runnable runs, not when
        // loadByMode is called. Modes 0 and 1 reset pageIndex, so the request asks for page 1;
        // mode 2 keeps it, so the next page follows the last loaded one. Any other mode sends
        // nothing.
        UiThreadHandler.post(new Runnable() {
            public void run() {
                if (mode == 0) {
                    pageIndex = 0;
                    // With nothing cached, getCachedSubject returns 0 and restoreCachedParameters
                    // leaves the other ids at -1; the ids returned with the first page then become
                    // the active filters.
                    int subjectId = getCachedSubject();
                    restoreCachedParameters(subjectId);
                    loadData(1001, 1, VideoCourseListFragment.this.subjectId
                            , VideoCourseListFragment.this.classId, VideoCourseListFragment.this.gradeId, VideoCourseListFragment.this.editionId
                            , VideoCourseListFragment.this.unitId, VideoCourseListFragment.this.microClassId);
                } else if (mode == 1) {
                    pageIndex = 0;
                    loadData(1001, 1, VideoCourseListFragment.this.subjectId
                            , VideoCourseListFragment.this.classId, VideoCourseListFragment.this.gradeId, VideoCourseListFragment.this.editionId
                            , VideoCourseListFragment.this.unitId, VideoCourseListFragment.this.microClassId);
                } else if (mode == 2) {
                    loadData(1001, 2, VideoCourseListFragment.this.subjectId
                            , VideoCourseListFragment.this.classId, VideoCourseListFragment.this.gradeId, VideoCourseListFragment.this.editionId
                            , VideoCourseListFragment.this.unitId, VideoCourseListFragment.this.microClassId);
                }
            }
        });
    }

    /**
     * position must be a valid index in coursewareList; the item's url and title open in a web
     * page.
     */
    @Override
    public void onCourseItemClick(int position, View v) {
        CoursewareBean coursewareBean = coursewareList.get(position);
        getUIFragmentHelper().openWebPage(coursewareBean.url, coursewareBean.title);
    }

    @Override
    public void onCourseItemSelect(int position, View v) {

    }

            /*
             * 筛选部分相关逻辑
             */
    // 选'学科'
    private SelectSubjectCoursewareDialog.OnSelectSubjectItemClickListener subjectClickListener = new SelectSubjectCoursewareDialog.OnSelectSubjectItemClickListener() {
        // Re-selecting the current subject does nothing. A different subject replaces every other
        // filter with that subject's cached values, or -1 where none exist, and reloads from page
        // 1.
        @Override
        public void onSubjectSelected(int position) {
            // 只有学科不一样才去加载对应的数据
            int subjectId = subjectList.get(position).selectId;
            if (subjectId != VideoCourseListFragment.this.subjectId) {
                VideoCourseListFragment.this.subjectId = subjectId;
                // Overwrites subjectId again with the cached entry 0 when a list exists; that
                // entry was saved under the same subject key, so the id stays the same.
                restoreCachedParameters(VideoCourseListFragment.this.subjectId);
                VideoCourseListFragment.this.pageIndex = 0;
                loadData(1001, 1, subjectId
                        , VideoCourseListFragment.this.classId, VideoCourseListFragment.this.gradeId, VideoCourseListFragment.this.editionId
                        , VideoCourseListFragment.this.unitId, VideoCourseListFragment.this.microClassId);
            }
        }
    };

    /**
     * 筛选逻辑
     * 比较随机：
     * 1，开始时显示默认的版本值
     * 2，更换学科时，从缓存数据中拿对应学科的版本
     * 3，更改版本时，再存缓存
     */
    // 选'年级'
    private VideoCourseSecondDialog.OnVideoSecondItemClickListener secondItemListener = new VideoCourseSecondDialog.OnVideoSecondItemClickListener() {
        // Takes class, grade and edition together from the popup and reloads from page 1 with the
        // current subject.
        @Override
        public void onVersionSelected(int classId, int gradeId, int texteditionId) {
            VideoCourseListFragment.this.classId = classId;
            VideoCourseListFragment.this.gradeId = gradeId;
            VideoCourseListFragment.this.editionId = texteditionId;
            // 版本重置会重置掉单元和微课
            VideoCourseListFragment.this.unitId = 0;
            // Unit and course are sent as 0 here, while restoreCachedParameters uses -1 when
            // nothing is cached.
            VideoCourseListFragment.this.microClassId = 0;
            VideoCourseListFragment.this.pageIndex = 0;
            loadData(1001, 1, VideoCourseListFragment.this.subjectId, classId, gradeId, texteditionId,
                    VideoCourseListFragment.this.unitId, VideoCourseListFragment.this.microClassId);
        }
    };

    // 选'课程'
    private VideoCourseThirdDialog.OnSelectItemClickListener thirdItemListener = new VideoCourseThirdDialog.OnSelectItemClickListener() {
        // The event is logged before the fields change, so it carries the unit and micro-class ids
        // from before this selection.
        @Override
        public void onItemSelected(int position) {
            HashMap hashMap = BoxLogUtils.getBaseParams();
            hashMap.put("class_id", classId + "");
            hashMap.put("subject_id", subjectId + "");
            hashMap.put("edition_id", editionId + "");
            hashMap.put("unit_id", unitId + "");
            hashMap.put("micro_class_id", microClassId + "");
            BoxLogUtils.logEventWithParams("jxwk10", hashMap, false);

            VideoCourseListFragment.this.pageIndex = 0;
            // position indexes lessionList as filled by the most recent 1003 result.
            VideoCourseListFragment.this.unitId = lessionList.get(position).selectId;
            VideoCourseListFragment.this.microClassId = lessionList.get(position).courseId;
            loadData(1001, 1, VideoCourseListFragment.this.subjectId
                    , VideoCourseListFragment.this.classId, VideoCourseListFragment.this.gradeId, VideoCourseListFragment.this.editionId
                    , VideoCourseListFragment.this.unitId, VideoCourseListFragment.this.microClassId);

        }
    };

    /**
     * Any popup dismissal resets all three selectors to their unselected look, whichever popup
     * closed.
     */
    private FakeBasePopwindow.OnDialogDissListener dismissListener = new FakeBasePopwindow.OnDialogDissListener() {
        @Override
        public void onDismiss(FakeBasePopwindow paramTrueOrFalseCorFragment) {
            // 回复状态
            updateSelectorStates(false, false, false);
            if (paramTrueOrFalseCorFragment instanceof SelectSubjectCoursewareDialog) {

            } else if (paramTrueOrFalseCorFragment instanceof VideoCourseSecondDialog) {

            } else if (paramTrueOrFalseCorFragment instanceof VideoCourseThirdDialog) {

            }
        }
    };

    /**
     * 筛选按钮的选中状态
     */
    private void updateSelectorStates(boolean subjectSelect, boolean gradeSelect, boolean lessionSelect) {
        // Callers pass at most one true, so at most one selector looks open; all false resets
        // them.
        updateSubjectArrow(subjectSelect);
        updateGradeArrow(gradeSelect);
        updateLessionArrow(lessionSelect);
    }


    /**
     * Open state uses the highlight text color with the blue up arrow, closed state the grey color
     * with the down arrow; the grade and lesson versions below follow the same pattern.
     */
    private void updateSubjectArrow(boolean isEnable) {
        if (isEnable) {
            this.subjectText.setTextColor(0xff01affe);
            this.subjectArrow.setImageResource(R.drawable.icon_arrow_up_blue);
        } else {
            this.subjectText.setTextColor(0xff999999);
            this.subjectArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    private void updateGradeArrow(boolean isEnable) {
        if (isEnable) {
            this.gradeText.setTextColor(0xff01affe);
            this.gradeArrow.setImageResource(R.drawable.icon_arrow_up_blue);
        } else {
            this.gradeText.setTextColor(0xff999999);
            this.gradeArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    private void updateLessionArrow(boolean isEnable) {
        if (isEnable) {
            this.lessionText.setTextColor(0xff01affe);
            this.lessionArrow.setImageResource(R.drawable.icon_arrow_up_blue);
        } else {
            this.lessionText.setTextColor(0xff999999);
            this.lessionArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }


    /**
     * 保存上次打开的科目
     */
    public boolean saveCachedSubject(int subjectId) {
        // The key includes the current user's id, so each user keeps a separate last subject;
        // always returns true.
        AppPreferences.setValue("SPcacheVideoCourseSubject" + Utils.getCurrentUser().userId, subjectId);
        return true;
    }

    public int getCachedSubject() {
        // Returns 0 when nothing has been saved for this user.
        int selectedSubject = AppPreferences.getInt("SPcacheVideoCourseSubject" + Utils.getCurrentUser().userId, 0);
        return selectedSubject;
    }

    /**
     * 记住在当前科目的总的筛选条件
     */
    public boolean saveCachedParameters(int subjectId, int classId, int grade, int textBookEdition, int unitId, int microId) {
        // Saved in the order subject, class, grade, edition, unit, micro-class, which is the index
        // order restoreCachedParameters reads back.
        List<String> list = new ArrayList<>();
        list.add(subjectId + "");
        list.add(classId + "");
        list.add(grade + "");
        list.add(textBookEdition + "");
        list.add(unitId + "");
        list.add(microId + "");
        // The key is the prefix, the user id and the subject id joined as strings, so each subject
        // of each user has its own filter list.
        AppPreferences.setStringList("SPcacheVideoCourseParameters" + Utils.getCurrentUser().userId + subjectId, list);
        return true;
    }

    /**
     * 还原到切换到某科目时的上次选择的筛选条件
     *
     * @param subjectId
     * @return 如果有就返回对应的上次缓存的数据，没有则返回 null
     */
    public List<String> restoreCachedParameters(int subjectId) {
        // subjectId is set first, so it holds the argument even when nothing is cached.
        List<String> list = AppPreferences.getStringList("SPcacheVideoCourseParameters" + Utils.getCurrentUser().userId + subjectId);
        this.subjectId = subjectId;
        // Every other id is reset to -1 before the cached values are applied, so no value from the
        // previous subject carries over.
        this.classId = -1;
        this.gradeId = -1;
        this.editionId = -1;
        this.unitId = -1;
        this.microClassId = -1;
        if (list == null) {
            return null;
        } else {
            // A shorter cached list leaves the remaining ids at -1; a stored entry that is not a
            // number makes Integer.parseInt throw NumberFormatException.
            for (int i = 0; i < list.size(); i++) {
                switch (i) {
                    case 0:
                        this.subjectId = Integer.parseInt(list.get(0));
                        break;
                    case 1:
                        this.classId = Integer.parseInt(list.get(1));
                        break;
                    case 2:
                        this.gradeId = Integer.parseInt(list.get(2));
                        break;
                    case 3:
                        this.editionId = Integer.parseInt(list.get(3));
                        break;
                    case 4:
                        this.unitId = Integer.parseInt(list.get(4));
                        break;
                    case 5:
                        this.microClassId = Integer.parseInt(list.get(5));
                        break;
                }
            }
        }
        return list;
    }
}
