/*
 * Shows a paged list of courseware filtered by subject, grade/volume/edition and unit, with three
 * selector popups above the list. Each request goes through loadData with an action code (1001
 * list, 1002 grade choices, 1003 lesson choices) and a mode (1 starts the list over, 2 appends a
 * page or fills a popup). onProcess builds and fetches the URL for each code, and onGet or onFail
 * handles the reply for the same code. The five filter id fields and pageIndex are shared by all
 * of these. A first-page reply overwrites the filters with the ids it carries and saves them per
 * user and subject, and RELOAD_DATA restores them from preferences before fetching.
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

public class CoursewareFragment extends HWBaseUIFragment implements View.OnClickListener, OnCourseItemClickListener {
    private final static String logTag = CoursewareFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private FixLoadMoreListView listView;
    private View selectLayout;
    private TextView subjectText;
    private TextView gradeText;
    private TextView lessonText;
    private ImageView subjectArrow;
    private ImageView gradeArrow;
    private ImageView lessonArrow;
    private LinearLayout popupContainer;
    private SavingCoursewareAdapter coursewareAdapter;
    /**
     * The adapter is built on this same list object, so it is cleared and appended in place and
     * never replaced.
     */
    private List<CoursewareBean> coursewareList = new ArrayList<CoursewareBean>(0);
    /**
     * Replaced on each first-page reply; a subject dialog built earlier keeps the list object it
     * was given.
     */
    private List<TextSelectBean> textSelectList = new ArrayList<TextSelectBean>(0);
    /**
     * Filled by each 1003 reply; the lesson listener's position indexes it.
     */
    public List<TextSelectKeXueBean> lessonList = new ArrayList<TextSelectKeXueBean>(0);
    /**
     * Page number of the last list reply; 0 before the first page, so the next request asks for
     * pageIndex + 1.
     */
    private int pageIndex = 0;
    private View emptyView;
    private SelectSubjectCoursewareDialog subjectDialog;
    private VideoCourseSecondDialog videoSecondDialog;
    private VideoCourseThirdDialog videoThirdDialog;
    /**
     * -1 until saved preferences or a reply supply a value; loadCourseParameters resets all four
     * of these to -1 first.
     */
    private int classId = -1;
    private int volumeId = -1;
    private int subjectId = -1;
    private int editionId = -1;
    private int unitId = -1;


    /**
     * When the textbook version setting changes, the list is reloaded from saved preferences, and
     * if the popup container is showing it is hidden and every dialog built so far is dismissed.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        if ("setting_text_book_version".equals(action)) {
            reloadData();
            if (popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
                popupContainer.setVisibility(View.GONE);
                if (subjectDialog != null) {
                    subjectDialog.dismiss();
                }
                if (videoSecondDialog != null) {
                    videoSecondDialog.dismiss();
                }
                if (videoThirdDialog != null) {
                    videoThirdDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle creator) {
        super.onCreateImpl(creator);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        return View.inflate(getActivity(), R.layout.fragment_courseware_list, null);
    }

    /**
     * initViews must run before the reload and the highlight reset, because both touch the views
     * it looks up; it also registers the receiver that onDestroyView removes.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setVisibility(View.GONE);
        initViews(view);
        reloadData();
        setSelectorsActive(false, false, false);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in initViews for this view.
        MsgCenter.unregisterLocalReceiver(courseReceiver);
        super.onDestroyView();
    }

    /**
     * Action 1001 takes its five ids from the call arguments in the order subject, grade, volume,
     * textbook version, unit, while 1002 and 1003 read the current fields instead. Any other
     * action code gives null.
     */
    @Override
    public BaseObject onProcess(int actionType, int mode, Object... objects) {
        if (actionType == 1001) {
            int subjectId = (int) objects[0];
            int gradeId = (int) objects[1];
            int volumeId = (int) objects[2];
            int teachingMaterialId = (int) objects[3];
            int chaptersId = (int) objects[4];

            LogUtils.d(logTag, "onProcess  subjectId: " + subjectId
                    + " gradeId: " + gradeId
                    + " volumeId:" + volumeId
                    + " unitId: " + chaptersId);

            // After a reset pageIndex is 0, so page 1 is fetched; if the last reply carried
            // pageIndex 3, a load-more asks for page 4.
            String url = OnlineServices.coursewareListUrl(subjectId, gradeId, volumeId, teachingMaterialId, chaptersId, pageIndex + 1);

            return new DataAcquirer<OnLineCourseware>().get(url, new OnLineCourseware());
        } else if (actionType == 1002) {//获取年级版本
            String url = OnlineServices.getCourseGradeInfoUrl(subjectId);
            return new DataAcquirer<OnLineVideoCourseSecondInfo>().get(url, new OnLineVideoCourseSecondInfo());
        } else if (actionType == 1003) {//获取课目
            String url = OnlineServices.getCourseLessonUrl(editionId, classId, subjectId, volumeId);
            return new DataAcquirer<OnLineSelectLession>().get(url, new OnLineSelectLession());
        }
        return null;
    }

    @Override
    public void onGet(int actionType, int mode, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, mode, baseObject, objects);
        // showContent runs for every action code before the reply is handled.
        showContent();
        switch (actionType) {
            case 1001:
                refreshLayout.setRefreshing(false);
                OnLineCourseware onLineCourseware = (OnLineCourseware) baseObject;
                if (onLineCourseware != null) {
                    // In mode 1 the reply's ids become the current filters and are saved for this
                    // user and subject, so a later RELOAD_DATA starts from them; the list and
                    // subject choices start over and the labels show the reply's names.
                    if (mode == 1) {
                        subjectId = onLineCourseware.subjectId;
                        classId = onLineCourseware.gradeId;
                        unitId = onLineCourseware.unitId;
                        volumeId = onLineCourseware.volumeId;
                        editionId = onLineCourseware.textbookVersionId;

                        LogUtils.d(logTag, "onGet  subjectId: " + subjectId
                                + " gradeId: " + classId
                                + " volumeId:" + volumeId
                                + " unitId: " + unitId);

                        saveSubjectId(subjectId);
                        saveCourseParameters(subjectId, classId, volumeId, editionId, unitId);

                        coursewareList.clear();

                        textSelectList = new ArrayList<TextSelectBean>(0);
                        textSelectList.addAll(onLineCourseware.subjectFilters);

                        subjectText.setText(onLineCourseware.subject);
                        // The grade label joins the grade and volume names directly, then the
                        // textbook version after a separator.
                        gradeText.setText(onLineCourseware.grade + onLineCourseware.volume + " · " + onLineCourseware.version);
                        lessonText.setText(onLineCourseware.unit);
                    }
                    // Taken from the reply so the next load-more requests the page after it.
                    pageIndex = onLineCourseware.pageIndex;
                    // Only mode 1 clears the list first, so a mode 2 reply extends it.
                    coursewareList.addAll(onLineCourseware.coursewares);

                    // A first page with no items hides the list area and shows the empty view.
                    if (coursewareList.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    coursewareAdapter.notifyDataSetChanged();

                    // The last page turns off load status and hides the footer, so
                    // onLastItemVisible requests nothing more until a reply that is not the last
                    // page turns it back on.
                    if (onLineCourseware.lastPage) {//最后一页
                        listView.setLoadStatus(false);
                        listView.setLoadingFootVisible(false);

                    } else {
                        listView.setLoadStatus(true);
                        listView.setLoadingFootVisible(true);
                    }

                }
                break;
            case 1002://视图变化
                OnLineVideoCourseSecondInfo info = (OnLineVideoCourseSecondInfo) baseObject;
                // Grade choices go to the most recently created grade dialog, with the current
                // grade, volume and edition ids.
                videoSecondDialog.setData(classId, volumeId, editionId, info.grades);
                break;
            case 1003://视图变化
                OnLineSelectLession onLineCourseware1 = (OnLineSelectLession) baseObject;
                if (onLineCourseware1 != null) {
                    lessonList.clear();
                    lessonList.addAll(onLineCourseware1.lessons);
                    // The first lesson is flagged first and selected by default; a later lesson
                    // whose selectId equals unitId takes the selection from it. Example: unitId 7
                    // and lesson ids 0, 5, 7 leave index 0 flagged first but unselected and index
                    // 2 selected; with no match index 0 stays selected.
                    for (int j = 0; j < lessonList.size(); j++) {
                        if (j == 0) {
                            lessonList.get(0).selected = true;
                            lessonList.get(0).first = true;
                        } else {
                            if (lessonList.get(j).selectId == unitId) {
                                lessonList.get(0).selected = false;
                                lessonList.get(j).selected = true;
                            } else {
                                lessonList.get(j).selected = false;
                            }
                        }
                    }
                    // The dialog gets the reply's own list; its elements are the same objects
                    // flagged above, because addAll copies references.
                    videoThirdDialog.setLessons(onLineCourseware1.lessons);
                }
                break;
        }
    }

    @Override
    public void onFail(int actionType, int mode, BaseObject baseObject) {
        super.onFail(actionType, mode, baseObject);
        // A failed first-page load empties the list rather than keeping stale items from a
        // previous filter; a failed next page keeps the rows already loaded.
        if (actionType == 1001) {
            refreshLayout.setRefreshing(false);
            if (mode == 1) {
                coursewareList.clear();
                coursewareAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each selector toggles: tapping it while its popup shows only dismisses that popup. Otherwise
     * its label is highlighted and a new popup is built on popupContainer, anchored to
     * selectLayout, with the shared dismiss listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_subject:
                if (subjectDialog != null && subjectDialog.isShowing()) {
                    subjectDialog.dismiss();
                    return;
                }
                setSelectorsActive(true, false, false);
                subjectDialog = new SelectSubjectCoursewareDialog(CoursewareFragment.this.getContext(),
                        popupContainer, subjectId, textSelectList);
                subjectDialog.setOnItemClickListener(subjectItemClickListener);
                subjectDialog.show(selectLayout);
                subjectDialog.setOnDismissListener(popwindowDismissListener);
                break;
            case R.id.layout_select_grade:
                if (videoSecondDialog != null && videoSecondDialog.isShowing()) {
                    videoSecondDialog.dismiss();
                    return;
                }
                setSelectorsActive(false, true, false);
                videoSecondDialog = new VideoCourseSecondDialog(CoursewareFragment.this.getContext(),
                        popupContainer);
                videoSecondDialog.setItemClickListener(videoSecondItemClickListener);
                videoSecondDialog.show(selectLayout);
                videoSecondDialog.setOnDismissListener(popwindowDismissListener);
                // Grade choices for the current subject are fetched in mode 2, and onGet passes
                // them to the dialog built just above.
                loadData(1002, 2);
                break;
            case R.id.layout_select_lession:
                if (videoThirdDialog != null && videoThirdDialog.isShowing()) {
                    videoThirdDialog.dismiss();
                    return;
                }
                setSelectorsActive(false, false, true);
                videoThirdDialog = new VideoCourseThirdDialog(CoursewareFragment.this.getContext(),
                        popupContainer);
                videoThirdDialog.setItemClickListener(videoThirdItemClickListener);
                videoThirdDialog.show(selectLayout);
                videoThirdDialog.setOnDismissListener(popwindowDismissListener);
                // Lesson choices for the current edition, grade, subject and volume are fetched in
                // mode 2, and onGet flags and passes them to this dialog.
                loadData(1003, 2);
                break;
        }
    }

    private void initViews(View view) {

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setProgressViewOffset(false, UIUtils.dip2px(0.0F), UIUtils.dip2px(20.0F));
        // Pull-to-refresh restarts at the first page with the filters in memory, not the saved
        // ones.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(NEXT_DATA);
            }
        });

        emptyView = view.findViewById(R.id.layout_empty_data);

        listView = (FixLoadMoreListView) view.findViewById(R.id.moreListView);
        // A next page is requested only while load status is on, which onGet sets from the reply's
        // lastPage flag.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (listView.getLoadStatus()) {
                    requestData(LOAD_MORE_DATA);
                }
            }
        });
        popupContainer = (LinearLayout) view.findViewById(R.id.popwindow_view);
        selectLayout = (View) view.findViewById(R.id.layout_courseware_select);
        subjectText = (TextView) view.findViewById(R.id.text_subject);
        gradeText = (TextView) view.findViewById(R.id.text_grade);
        lessonText = (TextView) view.findViewById(R.id.text_lession);
        view.findViewById(R.id.layout_select_subject).setOnClickListener(this);
        view.findViewById(R.id.layout_select_grade).setOnClickListener(this);
        view.findViewById(R.id.layout_select_lession).setOnClickListener(this);
        subjectArrow = (ImageView) view.findViewById(R.id.image_arrow_subject);
        gradeArrow = (ImageView) view.findViewById(R.id.image_arrow_grade);
        lessonArrow = (ImageView) view.findViewById(R.id.image_arrow_lession);
        coursewareAdapter = new SavingCoursewareAdapter(this, coursewareList, false);
        listView.setAdapter(coursewareAdapter);

        // Broadcasts of this action reach courseReceiver until onDestroyView unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvorio.rc.action_check_courseware_list");
        MsgCenter.registerLocalReceiver(courseReceiver, intentFilter);
    }

    private void reloadData() {
        requestData(RELOAD_DATA);
    }

    /**
     * Request kinds: RELOAD_DATA restores filters from preferences, NEXT_DATA restarts with the
     * filters in memory, LOAD_MORE_DATA fetches the page after pageIndex.
     */
    private static final int RELOAD_DATA = 0;
    private static final int NEXT_DATA = 1;
    private static final int LOAD_MORE_DATA = 2;

    private void requestData(final int action, final int... params) {
        // The work is posted to the UI thread handler, so the filter fields and pageIndex are read
        // when the runnable runs, not when requestData is called.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (action == RELOAD_DATA) {
                    pageIndex = 0;
                    // The saved subject (0 if none) picks which saved parameter set
                    // loadCourseParameters puts into the fields before the first page is
                    // requested.
                    int subjectID = loadSubjectId();
                    loadCourseParameters(subjectID);
                    loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
                } else if (action == NEXT_DATA) {
                    pageIndex = 0;
                    loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
                } else if (action == LOAD_MORE_DATA) {
                    // pageIndex is left unchanged so onProcess asks for the following page, and
                    // mode 2 makes onGet append.
                    loadData(1001, 2, subjectId, classId, volumeId, editionId, unitId);
                }
            }
        });
    }

    /**
     * Only this action with the extra type "1" triggers a refresh, from the first page with the
     * current filters.
     */
    private BroadcastReceiver courseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.cyvorio.rc.action_check_courseware_list".equals(intent.getAction())) {
                    String type = intent.getStringExtra("type");
                    if ("1".equals(type)) {
                        requestData(NEXT_DATA, new int[0]);
                    }
                }
            }
        }
    };

    @Override
    public void onCourseItemSelect(int position, View view) {

    }

    /**
     * position indexes coursewareList, the list the adapter shows; the courseware's url opens in a
     * web page under its title.
     */
    @Override
    public void onCourseItemClick(int position, View view) {
        CoursewareBean courseWareInfo = coursewareList.get(position);
        getUIFragmentHelper().openWebPage(courseWareInfo.url, courseWareInfo.title);
    }

    /**
     * Sets all three selector highlights at once; every call in this class passes true for at most
     * one of them.
     */
    private void setSelectorsActive(boolean isSubjectActive, boolean isGradeActive, boolean isLessonActive) {
        setSubjectSelected(isSubjectActive);
        setGradeSelected(isGradeActive);
        setLessonSelected(isLessonActive);
    }

    /**
     * Any popup dismissal clears all three highlights, whichever dialog closed.
     */
    private FakeBasePopwindow.OnDialogDissListener popwindowDismissListener = new FakeBasePopwindow.OnDialogDissListener() {
        @Override
        public void onDismiss(FakeBasePopwindow dialog) {
            setSelectorsActive(false, false, false);
            if (dialog instanceof SelectSubjectCoursewareDialog) {

            } else if (dialog instanceof VideoCourseSecondDialog) {

            } else if (dialog instanceof VideoCourseThirdDialog) {

            }
        }
    };
    /**
     * Picking the current subject again does nothing. A different subject loads that subject's
     * saved filters, or -1 for each one when none are saved, and requests its first page with
     * them.
     */
    private SelectSubjectCoursewareDialog.OnSelectSubjectItemClickListener subjectItemClickListener = new SelectSubjectCoursewareDialog.OnSelectSubjectItemClickListener() {
        @Override
        public void onSubjectSelected(int position) {
            int newSubjectId = textSelectList.get(position).selectId;
            if (newSubjectId != subjectId) {
                subjectId = newSubjectId;
                loadCourseParameters(newSubjectId);
                pageIndex = 0;
                loadData(1001, 1, newSubjectId, classId, volumeId, editionId, unitId);
            }
        }
    };
    /**
     * A new grade, volume and edition set unitId to 0 so the unit chosen under the previous book
     * is not sent; subjectId is kept and the first page is requested.
     */
    private VideoCourseSecondDialog.OnVideoSecondItemClickListener videoSecondItemClickListener = new VideoCourseSecondDialog.OnVideoSecondItemClickListener() {
        @Override
        public void onVersionSelected(int classid, int volumeid, int editionid) {

            classId = classid;
            volumeId = volumeid;
            editionId = editionid;
            unitId = 0;

            pageIndex = 0;
            loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
        }
    };

    private VideoCourseThirdDialog.OnSelectItemClickListener videoThirdItemClickListener = new VideoCourseThirdDialog.OnSelectItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            // The analytics event carries the unit from before this pick, because unitId is
            // updated only after it is logged.
            HashMap<String, String> mapStr = BoxLogUtils.createParams();
            mapStr.put("class_id", "" + classId);
            mapStr.put("subject_id", "" + subjectId);
            mapStr.put("edition_id", "" + editionId);
            mapStr.put("unit_id", "" + unitId);
            BoxLogUtils.logEventWithParams("jxkj09", mapStr, false);
            
            pageIndex = 0;
            // position indexes lessonList, filled by the last 1003 reply.
            unitId = lessonList.get(position).selectId;
            loadData(1001, 1, subjectId, classId, volumeId, editionId, unitId);
        }
    };

    /**
     * Clears only the dismissed dialog's own highlight: subject for a
     * SelectSubjectCoursewareDialog, grade for a SelectCoursewareDialog, nothing for any other.
     */
    private FakeBasePopwindow.OnDialogDissListener popwindowDismissListenerAlt = new FakeBasePopwindow.OnDialogDissListener() {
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
     * Active means the highlight text color and the up arrow; inactive means the other color and
     * the down arrow. The grade and lesson setters below follow the same pattern.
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

    private void setLessonSelected(boolean selected) {
        if (selected) {
            lessonText.setTextColor(0xff01affe);
            lessonArrow.setImageResource(R.drawable.icon_arrow_up_blue);
        } else {
            lessonText.setTextColor(0xff999999);
            lessonArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    /**
     * 将科目id保存
     * @param subjectId
     * @return
     */
    public boolean saveSubjectId(int subjectId) {
        // The key includes the current user's id, so each user keeps a separate last subject; the
        // result is always true.
        String key = "SPcacheCourseSubject" + Utils.getCurrentUser().userId;
        AppPreferences.setValue(key, subjectId);
        return true;
    }

    /**
     * 读取保存的科目id
     * @return 科目id
     */
    public int loadSubjectId() {
        String key = "SPcacheCourseSubject" + Utils.getCurrentUser().userId;
        // Gives 0 when nothing is saved for this user.
        return AppPreferences.getInt(key, 0);
    }

    /**
     * 将设置的参数存入sp
     * @param subjectId 科目id
     * @param gradeId   年级id
     * @param volumeId  册id
     * @param teachingMaterialId 教材版本id
     * @param chaptersId 单元id
     * @return
     */
    public boolean saveCourseParameters(int subjectId,int gradeId,int volumeId,int teachingMaterialId,int chaptersId) {
        // The key joins user id and subject id with no separator. The values are stored as strings
        // in the fixed order subject, grade, volume, edition, unit, and loadCourseParameters reads
        // them back by that index.
        String key = "SPcacheCourseParameters" + Utils.getCurrentUser().userId+subjectId;
        List<String> list = new ArrayList<String>();
        list.add(""+subjectId);
        list.add(""+gradeId);
        list.add(""+volumeId);
        list.add(""+teachingMaterialId);
        list.add(""+chaptersId);
        AppPreferences.setStringList(key, list);
        return true;
    }

    /**
     * 访问科目对应的各种维度的参数集合(list)
     * @param subjectId 科目id
     * @return list
     */
    public List<String> loadCourseParameters(int subjectId) {
        String key = "SPcacheCourseParameters" + Utils.getCurrentUser().userId+subjectId;
        List<String>  list = AppPreferences.getStringList(key);
        // All filters are reset first. With no saved set, subjectId keeps the passed value and the
        // other four are -1; a shorter list leaves its missing tail at -1.
        this.subjectId = subjectId;
        classId = -1;
        volumeId = -1;
        editionId = -1;
        unitId = -1;
        if(list == null){
            return null;
        }
        // The index picks the field: a saved list 3, 5, 1, 2, 9 gives subject 3, grade 5, volume
        // 1, edition 2, unit 9. Entries past the fifth are ignored, and a non-numeric entry makes
        // Integer.parseInt throw NumberFormatException.
        for(int i=0; i<list.size(); i++){
            switch (i){
                case 0:
                    this.subjectId = Integer.parseInt(list.get(0));
                    break;
                case 1:
                    this.classId = Integer.parseInt(list.get(1));
                    break;
                case 2:
                    this.volumeId = Integer.parseInt(list.get(2));
                    break;
                case 3:
                    this.editionId = Integer.parseInt(list.get(3));
                    break;
                case 4:
                    this.unitId = Integer.parseInt(list.get(4));
                    break;
            }
        }
        return list;
    }
}
