/*
 * Shows a paged list of courseware items filtered by subject, by grade/volume/edition and by unit,
 * with three drop-down selectors above the list. Every request goes through loadData with an
 * action code. 1001 fetches one courseware page using filter ids passed as extra arguments. 1002
 * fetches the grade/edition choices for the second selector, and 1003 fetches the unit list for
 * the third. A first-page response (what 1) adopts the filter ids the server reports, saves them
 * per user in AppPreferences and clears the list before appending, while later pages only append.
 * The filter fields and page are shared by the selector listeners, the refresh triggers and the
 * response handler.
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
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.SavingCoursewareAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.CoursewareBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineCourseware;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineSelectLession;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineVideoCourseSecondInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectKeXueBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.FakeBasePopwindow;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.SelectCoursewareDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.SelectSubjectCoursewareDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.VideoCourseSecondDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog.VideoCourseThirdDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.HWBaseUIFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.OnCourseItemClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.FixLoadMoreListView;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.sunyy.qrcode.mylibrary.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles taps on the three selector headers itself and receives row clicks from the list adapter.
 */
public class CourseTestFragment extends HWBaseUIFragment implements View.OnClickListener, OnCourseItemClickListener {
    private final static String LOG_TAG = "CourseTestFragment";

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private FixLoadMoreListView listView;
    private SavingCoursewareAdapter adapter;
    private LinearLayout popwindowContainer;

    private View selectLayout;
    private TextView subjectText;
    private TextView gradeText;
    private TextView lessionText;
    private ImageView subjectArrow;
    private ImageView gradeArrow;
    private ImageView lessionArrow;
    private SelectSubjectCoursewareDialog subjectDialog;
    private VideoCourseSecondDialog secondDialog;
    private VideoCourseThirdDialog thirdDialog;

    /**
     * Handed to the adapter at setup and afterwards only cleared and appended to, never
     * reassigned, so notifyDataSetChanged after each change is enough to redraw.
     */
    private List<CoursewareBean> coursewares = new ArrayList<>(0);
    /**
     * Replaced by the server's subject filter list on every first-page response;
     * subjectItemListener indexes it by the position the subject dialog reports.
     */
    private List<TextSelectBean> subjects = new ArrayList<>(0);
    /**
     * Filled by each 1003 response; thirdItemListener looks up the chosen unit id here by dialog
     * position.
     */
    public List<TextSelectKeXueBean> lessions = new ArrayList<>(0);

    /**
     * Last page index the server returned; onProcess asks for page + 1, so 0 means the next
     * request fetches page 1. Every first-page load resets it to 0 first.
     */
    private int page = 0;
    /**
     * The filter ids use -1 for "not set"; loadParameters puts all four back to -1 before reading
     * saved values.
     */
    private int classId = -1;
    private int volumeId = -1;
    private int subjectId = -1;
    private int editionId = -1;
    private int unitId = -1;

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // A textbook-version change in settings triggers a full refresh from saved parameters and
        // closes whichever selector panel is open.
        if ("setting_text_book_version".equals(intent.getStringExtra("friend_action"))) {
            refreshData();
            if (popwindowContainer != null) {
                if (popwindowContainer.getVisibility() == View.VISIBLE) {
                    popwindowContainer.setVisibility(View.GONE);
                    if (subjectDialog != null) {
                        subjectDialog.dismiss();
                    }
                    if (secondDialog != null) {
                        secondDialog.dismiss();
                    }
                    if (thirdDialog != null) {
                        thirdDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = View.inflate(getActivity(), R.layout.fragment_courseware_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // initViews must run before setSelectorStates, which recolours the text and arrow views it
        // assigns; all headers start in the collapsed style.
        getUIFragmentHelper().getTitleBar().setVisibility(View.GONE);
        initViews(view);
        refreshData();
        setSelectorStates(false, false, false);
    }

    @Override
    public void onDestroyView() {
        // Balances the registerLocalReceiver call in initViews so the receiver does not outlive
        // this view.
        MsgCenter.unregisterLocalReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public BaseObject onProcess(int action, int what, Object... objects) {
        // For 1001 the ids come from the varargs in the order every loadData call passes them:
        // subject, class, volume, edition, unit. These locals shadow the fields, so the request
        // uses the values captured when loadData was called.
        if (action == 1001) {
            int subjectId = (int) objects[0];
            int classId = (int) objects[1];
            int volumeId = (int) objects[2];
            int editionId = (int) objects[3];
            int unitId = (int) objects[4];
            LogUtils.d(LOG_TAG, "onProcess  subjectId: " + subjectId + " gradeId: " + classId + " volumeId:" + volumeId + " unitId: " + unitId);
            String url = OnlineServices.coursewareListUrl(subjectId, classId, volumeId, editionId, unitId, page + 1);
            DataAcquirer<OnLineCourseware> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnLineCourseware());
        } else if (action == 1002) {
            // Actions 1002 and 1003 are started with no extra arguments, so they read the current
            // filter fields directly.
            String url = OnlineServices.getVideoCourseSecondUrl(subjectId);
            DataAcquirer<OnLineVideoCourseSecondInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnLineVideoCourseSecondInfo());
        } else if (action == 1003) {
            String url = OnlineServices.getLessionListUrl(editionId, classId, subjectId, volumeId);
            DataAcquirer<OnLineSelectLession> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnLineSelectLession());
        }
        return null;
    }

    @Override
    public void onGet(int action, int what, BaseObject baseObject, Object... objects) {
        super.onGet(action, what, baseObject, objects);
        // Content is shown for every action, whether or not the result is usable.
        showContent();
        switch (action) {
            case 1001:
                // The refresh spinner stops even when the result is null.
                refreshLayout.setRefreshing(false);
                OnLineCourseware courseware = (OnLineCourseware) baseObject;
                if (courseware != null) {
                    // On a first page the server's ids replace the requested ones; for example, a
                    // request sent with all ids at -1 leaves the fields holding whatever ids the
                    // response reports, and those are then shown and saved.
                    if (what == 1) {
                        subjectId = courseware.subjectId;
                        classId = courseware.gradeId;
                        unitId = courseware.unitId;
                        volumeId = courseware.volumeId;
                        editionId = courseware.textbookVersionId;
                        LogUtils.d(LOG_TAG, "onGet  subjectId: " + subjectId + " gradeId: " + classId + " volumeId:" + volumeId + " unitId: " + unitId);
                        // Both saves use the ids just adopted, so the next full refresh restores
                        // this exact selection; parameters are keyed by subject, so each subject
                        // keeps its own grade, edition and unit.
                        saveSubject(subjectId);//缓存科目
                        saveParameters(subjectId, classId, volumeId, editionId, unitId);//缓存搜索参数
                        coursewares.clear();
                        subjects = new ArrayList<>(0);
                        subjects.addAll(courseware.subjectFilters);
                        subjectText.setText(courseware.subject);
                        gradeText.setText(courseware.grade + courseware.volume + " · " + courseware.version);
                        lessionText.setText(courseware.unit);
                    }
                    // Taking the server's pageIndex means the next load-more asks for pageIndex +
                    // 1.
                    page = courseware.pageIndex;
                    coursewares.addAll(courseware.coursewares);
                    // The empty view depends on the whole accumulated list, so an empty later page
                    // does not hide rows already loaded.
                    if (coursewares.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    // The load status set here is what onLastItemVisible checks, so after the last
                    // page scrolling to the bottom sends no more requests.
                    if (courseware.lastPage) {
                        listView.setLoadStatus(false);
                        listView.setLoadingFootVisible(false);
                    } else {
                        listView.setLoadStatus(true);
                        listView.setLoadingFootVisible(true);
                    }
                }
                break;
            case 1002:
                OnLineVideoCourseSecondInfo result2 = (OnLineVideoCourseSecondInfo) baseObject;
                // The grade dialog was shown empty in onClick and gets its choices here, together
                // with the current class, volume and edition so it can mark the current one.
                secondDialog.setData(classId, volumeId, editionId, result2.grades);
                break;
            case 1003:
                OnLineSelectLession result3 = (OnLineSelectLession) baseObject;
                if (result3 != null) {
                    lessions.clear();
                    lessions.addAll(result3.lessons);
                    // Entry 0 is always flagged first and starts selected; a later entry whose
                    // selectId equals unitId takes the selection from it. With selectIds [0, 11,
                    // 12] and unitId 12: entry 0 is set true, entry 1 false, then at i=2 entry 0
                    // turns false and entry 2 true. With no match entry 0 stays selected.
                    for (int i = 0; i < lessions.size(); i++) {
                        if (i == 0) {
                            lessions.get(0).selected = true;
                            lessions.get(0).first = true;
                        } else {
                            if (lessions.get(i).selectId == unitId) {
                                lessions.get(0).selected = false;
                                lessions.get(i).selected = true;
                            } else {
                                lessions.get(i).selected = false;
                            }
                        }
                    }
                    // lessions holds the same element objects as result3.lessons, so the dialog
                    // sees the selection flags just set.
                    thirdDialog.setLessons(result3.lessons);
                }
                break;
        }
    }

    @Override
    public void onFail(int action, int what, BaseObject baseObject) {
        super.onFail(action, what, baseObject);
        // A failed first-page load empties the list rather than leaving stale rows; a failed
        // next page keeps the rows already loaded.
        if (action == 1001) {
            refreshLayout.setRefreshing(false);
            if (what == 1) {
                coursewares.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each header toggles: tapping it while its own dialog is showing only closes it.
        // Otherwise a new dialog is built, its header highlighted, and dismissListener restores
        // all headers when it closes.
        switch (v.getId()) {
            case R.id.layout_select_subject:
                if (subjectDialog != null && subjectDialog.isShowing()) {
                    subjectDialog.dismiss();
                    return;
                }
                setSelectorStates(true, false, false);
                // The subject dialog gets its choices up front from the subjects of the last
                // first-page response, plus the current subjectId.
                subjectDialog = new SelectSubjectCoursewareDialog(getContext(), popwindowContainer, subjectId, subjects);
                subjectDialog.setOnItemClickListener(subjectItemListener);
                subjectDialog.show(selectLayout);
                subjectDialog.setOnDismissListener(dismissListener);
                break;
            case R.id.layout_select_grade:
                if (secondDialog != null && secondDialog.isShowing()) {
                    secondDialog.dismiss();
                    return;
                }
                setSelectorStates(false, true, false);
                secondDialog = new VideoCourseSecondDialog(getContext(), popwindowContainer);
                secondDialog.setItemClickListener(secondItemListener);
                secondDialog.show(selectLayout);
                secondDialog.setOnDismissListener(dismissListener);
                // The grade dialog opens empty; the 1002 response fills it in onGet.
                loadData(1002, 2);
                break;
            case R.id.layout_select_lession:
                if (thirdDialog != null && thirdDialog.isShowing()) {
                    thirdDialog.dismiss();
                    return;
                }
                setSelectorStates(false, false, true);
                thirdDialog = new VideoCourseThirdDialog(getContext(), popwindowContainer);
                thirdDialog.setItemClickListener(thirdItemListener);
                thirdDialog.show(selectLayout);
                thirdDialog.setOnDismissListener(dismissListener);
                // Likewise, the unit dialog is filled when the 1003 response reaches onGet.
                loadData(1003, 2);
                break;
        }
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Spinner travels from 0 to 20 dp when pulled.
        refreshLayout.setProgressViewOffset(false, UIUtils.dip2px(0), UIUtils.dip2px(20));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with the current filter fields, not the saved
                // ones.
                requestCourseware(1);
            }
        });
        emptyView = view.findViewById(R.id.layout_empty_data);
        ((TextView) view.findViewById(R.id.text_empty_reason)).setText("暂时没有随堂测内容呦");

        listView = (FixLoadMoreListView) view.findViewById(R.id.moreListView);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Load status is true only while the last response was not the last page.
                if (listView.getLoadStatus()) {
                    requestCourseware(2);
                }
            }
        });

        popwindowContainer = (LinearLayout) view.findViewById(R.id.popwindow_view);
        //选择信息布局
        selectLayout = view.findViewById(R.id.layout_courseware_select);
        subjectText = (TextView) view.findViewById(R.id.text_subject);
        gradeText = (TextView) view.findViewById(R.id.text_grade);
        lessionText = (TextView) view.findViewById(R.id.text_lession);
        view.findViewById(R.id.layout_select_subject).setOnClickListener(this);
        view.findViewById(R.id.layout_select_grade).setOnClickListener(this);
        view.findViewById(R.id.layout_select_lession).setOnClickListener(this);
        subjectArrow = (ImageView) view.findViewById(R.id.image_arrow_subject);
        gradeArrow = (ImageView) view.findViewById(R.id.image_arrow_grade);
        lessionArrow = (ImageView) view.findViewById(R.id.image_arrow_lession);

        // Passing this makes onCourseItemClick and onCourseItemSelect receive the adapter's row
        // events.
        adapter = new SavingCoursewareAdapter(this, coursewares, false);
        listView.setAdapter(adapter);
        // Lets other screens ask this list to reload via a local broadcast; the receiver is
        // unregistered in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvorio.rc.action_check_courseware_list");
        MsgCenter.registerLocalReceiver(receiver, intentFilter);
    }


    /**
     * Type 0 re-reads the saved subject and its saved parameters before loading page 1.
     */
    private void refreshData() {
        requestCourseware(0);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() == "com.cyvorio.rc.action_check_courseware_list") {
                // Only a "type" extra of "1" triggers a reload; it restarts from page 1 with the
                // current filters.
                if ("1".equals(intent.getStringExtra("type"))) {
                    requestCourseware(1);
                }
            }
        }
    };

    /**
     * Type 0 restores saved filters and loads page 1, 1 loads page 1 with current filters, 2 loads
     * the next page with what 2 so the response appends; any other type does nothing.
     */
    private void requestCourseware(final int type, int... ints) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {//刷新列表
                    page = 0;
                    // With nothing saved the subject is 0, and loadParameters(0) then leaves
                    // class, volume, edition and unit at -1 unless a list was saved under subject
                    // 0.
                    int savedSubject = loadSavedSubject();
                    loadParameters(savedSubject);//设置搜索参数
                    loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
                } else if (type == 1) {//从头加载
                    page = 0;
                    loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
                } else if (type == 2) {//列表加载更多
                    loadData(1001, 2, subjectId, classId, volumeId, editionId, unitId);
                }
            }
        });
    }

    @Override
    public void onCourseItemClick(int position, View view) {
        // position indexes coursewares, the list the adapter was given; the row's url opens in a
        // web page titled with the row title.
        CoursewareBean coursewareBean = coursewares.get(position);
        getUIFragmentHelper().openWebPage(coursewareBean.url, coursewareBean.title);
    }

    @Override
    public void onCourseItemSelect(int position, View view) {

    }

    /**
     * Whatever dialog closes, all three headers return to grey with down arrows.
     */
    private FakeBasePopwindow.OnDialogDissListener dismissListener = new FakeBasePopwindow.OnDialogDissListener() {
        @Override
        public void onDismiss(FakeBasePopwindow dialog) {
            setSelectorStates(false, false, false);
            if (dialog instanceof SelectSubjectCoursewareDialog) {

            } else if (dialog instanceof VideoCourseSecondDialog) {

            } else if (dialog instanceof VideoCourseThirdDialog) {

            }
        }
    };

    private SelectSubjectCoursewareDialog.OnSelectSubjectItemClickListener subjectItemListener = new SelectSubjectCoursewareDialog.OnSelectSubjectItemClickListener() {
        @Override
        public void onSubjectSelected(int position) {
            // Picking the subject already in use does nothing. Otherwise loadParameters restores
            // that subject's saved class, volume, edition and unit, or -1 for each if none were
            // saved, and page 1 is requested.
            int subjectId = subjects.get(position).selectId;
            if (subjectId != CourseTestFragment.this.subjectId) {
                CourseTestFragment.this.subjectId = subjectId;
                CourseTestFragment.this.loadParameters(subjectId);
                page = 0;
                CourseTestFragment.this.loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
            }
        }
    };

    private VideoCourseSecondDialog.OnVideoSecondItemClickListener secondItemListener = new VideoCourseSecondDialog.OnVideoSecondItemClickListener() {
        @Override
        public void onVersionSelected(int classId, int volumeId, int editionId) {
            // A new grade/edition sets unitId to 0, and that 0 is what the request sends, since
            // unitId in the loadData call resolves to the field, not a parameter.
            CourseTestFragment.this.classId = classId;
            CourseTestFragment.this.volumeId = volumeId;
            CourseTestFragment.this.editionId = editionId;
            CourseTestFragment.this.unitId = 0;
            page = 0;
            CourseTestFragment.this.loadData(1001, 1, CourseTestFragment.this.subjectId, classId, volumeId, editionId, unitId);
        }
    };

    private VideoCourseThirdDialog.OnSelectItemClickListener thirdItemListener = new VideoCourseThirdDialog.OnSelectItemClickListener() {

        @Override
        public void onItemSelected(int position) {
            // The event is logged with the filter values before the change, so unit_id is the unit
            // being left.
            HashMap<String, String> tdMap = BoxLogUtils.createParams();
            tdMap.put("class_id", classId + "");
            tdMap.put("subject_id", subjectId + "");
            tdMap.put("edition_id", editionId + "");
            tdMap.put("unit_id", unitId + "");
            BoxLogUtils.logEventWithParams("jxdy10", tdMap, false);
            page = 0;
            // The id comes from lessions, the list filled by the latest 1003 response, using the
            // dialog's position.
            unitId = lessions.get(position).selectId;
            loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
        }

    };

    private FakeBasePopwindow.OnDialogDissListener popDismissListener = new FakeBasePopwindow.OnDialogDissListener() {
        @Override
        public void onDismiss(FakeBasePopwindow dialog) {
            if (dialog instanceof SelectSubjectCoursewareDialog) {
                setSubjectSelected(false);
            } else if (dialog instanceof SelectCoursewareDialog) {
                setGradeSelected(false);
            }
        }
    };

    /**
     * Called with exactly one true when a selector opens and all false when any closes.
     */
    private void setSelectorStates(boolean subjectState, boolean gradeState, boolean lessionState) {
        setSubjectSelected(subjectState);
        setGradeSelected(gradeState);
        setLessionSelected(lessionState);
    }

    /**
     * Selected shows blue text and an up arrow; otherwise grey text and a down arrow. Colours are
     * ARGB with full alpha.
     */
    private void setSubjectSelected(boolean selected) {
        if (selected) {
            subjectText.setTextColor(0xff01affe);
            subjectArrow.setImageResource(R.drawable.icon_arrow_up_blue);
        } else {
            subjectText.setTextColor(0xff999999);
            subjectArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    private void setGradeSelected(boolean selected) {
        if (selected) {
            gradeText.setTextColor(0xff01affe);
            gradeArrow.setImageResource(R.drawable.icon_arrow_up_blue);
        } else {
            gradeText.setTextColor(0xff999999);
            gradeArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    private void setLessionSelected(boolean selected) {
        if (selected) {
            lessionText.setTextColor(0xff01affe);
            lessionArrow.setImageResource(R.drawable.icon_arrow_up_blue);
        } else {
            lessionText.setTextColor(0xff999999);
            lessionArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    //保存当前选择的科目
    public boolean saveSubject(int subjectId) {
        // The key appends the current user's id, so each user on the device keeps a separate saved
        // subject.
        String key = "SPcacheCourseTestSubject" + Utils.getCurrentUser().userId;
        AppPreferences.setValue(key, subjectId);
        return true;
    }

    //获取保存的当前选择的科目
    public int loadSavedSubject() {
        String key = "SPcacheCourseTestSubject" + Utils.getCurrentUser().userId;
        // Returns 0 when nothing has been saved for this user.
        return AppPreferences.getInt(key, 0);
    }

    //保存当前选择的搜索参数
    public boolean saveParameters(int subjectId, int classId, int volumeId, int editionId, int unitId) {
        // The order of entries is the contract with loadParameters, which reads index 0 as subject
        // through index 4 as unit.
        ArrayList<String> list = new ArrayList<>();
        list.add(subjectId + "");
        list.add(classId + "");
        list.add(volumeId + "");
        list.add(editionId + "");
        list.add(unitId + "");
        // The key joins prefix, user id and subject id, so each subject saves its own set of
        // parameters.
        String key = "SPcacheCourseTestParameters" + Utils.getCurrentUser().userId + subjectId;
        AppPreferences.setStringList(key, list);
        return true;
    }

    //获取保存当前选择的搜索参数
    public List<String> loadParameters(int subjectId) {
        String key = "SPcacheCourseTestParameters" + Utils.getCurrentUser().userId + subjectId;
        List<String> list = AppPreferences.getStringList(key);
        // All fields are reset first, so the subject is at least the one asked for and anything
        // not saved stays -1; with nothing saved the method returns null after this reset.
        this.subjectId = subjectId;
        classId = -1;
        volumeId = -1;
        editionId = -1;
        unitId = -1;
        if (list == null) {
            return null;
        }
        // Only indexes present in the list are applied, so a shorter list leaves the remaining ids
        // at -1 and entries past index 4 are ignored; each entry was written from an int by
        // saveParameters, which is what parseInt expects.
        for (int i = 0; i < list.size(); i++) {
            switch (i) {
                case 0:
                    this.subjectId = Integer.parseInt(list.get(0));
                    break;
                case 1:
                    classId = Integer.parseInt(list.get(1));
                    break;
                case 2:
                    volumeId = Integer.parseInt(list.get(2));
                    break;
                case 3:
                    editionId = Integer.parseInt(list.get(3));
                    break;
                case 4:
                    unitId = Integer.parseInt(list.get(4));
                    break;
            }
        }
        return list;
    }

}
