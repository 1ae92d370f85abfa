/*
 * Shows a preview of summer holiday homework rows and lets the teacher delete rows or publish the
 * whole plan. The fragment arguments supply the rows, the classes, the dates and the subject, and
 * the same bundle is later written back and handed to the preview and notification pages. Deleting
 * uses a select-then-delete flow: edit mode, `selectClickListener` counting checked rows, then
 * `deleteSelected` rebuilding both lists. Publishing goes from the confirm dialog through
 * `loadData(2, 2)`, which `onProcess` handles by calling `requestPublish` to build and post the
 * JSON, and `onGet` handles by passing the reply to `handlePublishResult`.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo.HomeWork;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.holiday.PreviewHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.PreviewChHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.en.PreviewEnHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.SummerHolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.notification.HolidayNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can reach most state through protected fields and methods, but the title-bar views
 * and the edit-mode toggling stay private.
 */
public class SummerHolidayInnerCoursePreviewFragment extends BaseUIFragment<UIFragmentHelper>{

    /**
     * Scroll distance in pixels, converted from 42 dp, at which the title bar switches between its
     * see-through and filled looks.
     */
    private static final float SCROLL_THRESHOLD = UIUtils.dip2px(42);

    /**
     * Looked up by a fixed service name from the host activity in `onCreateImpl`, so the activity
     * must provide that service before this fragment is created.
     */
    protected HomeworkService homeworkService;
    protected RecyclerView recyclerView;

    protected SummerHolidayHomeworkDetailAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected TextView publishView, deleteView;

    private View operateLayout;



    private TextView cancelView;

    protected int holidayNum, holidayPersonal;
    protected String subjectType;
    protected long holidayStartDate, holidayEndDate;
    protected ClassItem classItem;
    protected ArrayList<ClassItem> classItemList;
    protected int homeworkAssignType;

    /**
     * Display rows for the adapter: index 0 is kept by every deletion, and rows with a stage name
     * act as stage titles for the day rows after them.
     */
    protected ArrayList<HomeWork> homeworkList;
    /**
     * Homework passed to the preview page; after a delete it is narrowed to the entries still
     * found in `homeworkList`.
     */
    protected ArrayList<HomeWork> realHomeworkList;

    protected int hasLiveLesson = 0;
    /**
     * Always sent as 0 to `buildHolidayAssignParams`, since nothing in this class assigns it.
     */
    protected int publishType = 0;
    protected String rebuildHomeworkJson;
    protected String homeworkType;
    /**
     * Number of checked rows in `homeworkList`; `selectClickListener` sets it, and
     * `showNormalMode` and `deleteSelected` reset it to 0.
     */
    protected int selectedCount;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // The math basket is refreshed on entry and again after a publish result arrives.
        homeworkService.refreshMathBasket();
        loadArguments();
        // For subject type "0", any list passed in is replaced by a one-entry list holding
        // `classItem`, so `getClassLabels` shows just that class.
        if (TextUtils.equals(subjectType, "0")) {
            classItemList = new ArrayList<>();
            classItemList.add(classItem);
        }
    }

    /**
     * Each value falls back to the Bundle default (0 or null) when its key is missing, and nothing
     * is read at all when there are no arguments.
     */
    protected void loadArguments() {
        if (getArguments() != null) {
            holidayNum = getArguments().getInt("holiday_num", 0);
            holidayPersonal = getArguments().getInt("holiday_personal", 0);
            subjectType = getArguments().getString("subject_type");
            holidayStartDate = getArguments().getLong("holiday_start_date");
            holidayEndDate = getArguments().getLong("holiday_end_date");
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            classItemList = (ArrayList<ClassItem>) getArguments().getSerializable("class_item_list");
            homeworkAssignType = getArguments().getInt("homework_assign_type");
            // `onHomeworkClick` writes `realHomeworkList` back under this same key, so any later
            // read of the arguments gets that list here.
            homeworkList = (ArrayList<HomeWork>) getArguments().getSerializable("holiday_homework_list");
            realHomeworkList = (ArrayList<HomeWork>) getArguments().getSerializable("holiday_real_homework_list");
            rebuildHomeworkJson = getArguments().getString("holiday_rebuild_homework_list");
            homeworkType = getArguments().getString("homework_type");
            hasLiveLesson = getArguments().getInt("holiday_has_live_lesson");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_summer_holiday_homework_detail, null);
        return view;
    }

    /**
     * Binds the title bar, the edit bar and the bottom buttons; all five clickable views share
     * `clickListener`, which tells them apart by identity.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bgView = view.findViewById(R.id.view_bg);
        titleView = (TextView) view.findViewById(R.id.text_title);
        // The filled title background starts hidden, which matches the look at scroll offset 0.
        bgView.setVisibility(View.GONE);
        normalTitleLayout = view.findViewById(R.id.layout_course_title_preview_normal);
        backView = view.findViewById(R.id.image_back);
        editView = (TextView) view.findViewById(R.id.text_edit);
        operateLayout = view.findViewById(R.id.layout_course_title_preview_operate);
        cancelView = (TextView) view.findViewById(R.id.text_cancel);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sh_list);
        recyclerView.addOnScrollListener(scrollListener);
        publishView = (TextView) view.findViewById(R.id.text_pub);
        deleteView = (TextView) view.findViewById(R.id.tv_delete);
        backView.setOnClickListener(clickListener);
        editView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        publishView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        initRecyclerView();
    }

    /**
     * Must run after `loadArguments`, because the adapter is filled at once from `holidayNum` and
     * `homeworkList`.
     */
    protected void initRecyclerView() {
        adapter = new SummerHolidayHomeworkDetailAdapter();
        adapter.setOnHomeworkItemClickListener(itemClickListener);
        adapter.setOnSelectClickListener(selectClickListener);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setHomeworks(holidayNum, homeworkList);
    }

    /**
     * Removes the listener added in `onViewCreatedImpl`, so no scroll callbacks reach views from a
     * destroyed layout.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private int scrollOffset = 0;
    private TextView titleView;
    private View bgView, normalTitleLayout, backView;
    private TextView editView;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        // The colour change depends only on the estimated offset and not on the scroll direction,
        // so scrolling back past the threshold reverses it.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset = getScrollOffset();
            if (scrollOffset <= SCROLL_THRESHOLD) {
                titleView.setTextColor(0x242733);
                bgView.setVisibility(View.GONE);
                titleView.setTextColor(0xFFFFFFFF);
                editView.setTextColor(0xFFFFFFFF);
            } else {
                // Past the threshold the background appears, and the title and edit texts turn
                // dark to stay readable on it.
                bgView.setVisibility(View.VISIBLE);
                titleView.setTextColor(0xFF242733);
                editView.setTextColor(0xFF242733);
            }
        }
    };

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Buttons are matched by reference to the fields set in `onViewCreatedImpl`; a click
            // on any other view does nothing.
            if (v == backView) {
                finish();
            } else if (v == publishView) {
                BoxLogUtils.logEvent("hzxx888");
                // Subject "1" swaps the default book for a lookup by study-mode code, and subject
                // "10" for a lookup by id using the subject string; every other subject keeps the
                // default book.
                BookItem bookItem = homeworkService.getDefaultBook(subjectType);

                if (TextUtils.equals(subjectType, "1")) {
                    bookItem = homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));
                } else if (TextUtils.equals(subjectType, "10")) {
                    bookItem = homeworkService.getBookById(subjectType);
                }
                // Publishing only opens the confirm dialog; the request is sent only when the
                // dialog confirms.
                showConfirmDialog(bookItem.bookName + "(" + bookItem.editionName + ")", getClassLabels(), holidayStartDate, holidayEndDate, holidayNum);
                
            } else if (v == deleteView) {
                deleteSelected();
            } else if (v == cancelView) {
                showNormalMode();
            }  else if (v == editView) {
                showEditMode();
            }
        }
    };

    /**
     * Only action 2 builds a result here; for every other action this returns null.
     */
    @Override
    public BaseObject onProcess(int action, int flag, Object... objs) {
        if (action == 2) {
            return requestPublish();
        }
        return null;
    }

    @Override
    public void onGet(int action, int flag, BaseObject result, Object... objs) {
        super.onGet(action, flag, result, objs);
        if (action == 2) {
            handlePublishResult(result);
        }
    }

    /**
     * Rebuilds the plan as nested JSON from `homeworkList`, stores it in `rebuildHomeworkJson`,
     * and posts it with the classes, dates and personal count.
     */
    protected BaseObject requestPublish() {
        JSONArray weekArray = new JSONArray();
        JSONObject weekItem = new JSONObject();
        JSONArray dayArray = new JSONArray();
        // Starts at 1, so row 0 is never sent; it is the same row that `deleteSelected` always
        // keeps.
        for (int i = 1; i < homeworkList.size(); i++) {
            // A non-empty stage name opens a new stage. For example, rows [0, StageA, d1, d2,
            // StageB, d3] give [{StageA, list:[d1,d2]}, {StageB, list:[d3]}].
            if (!TextUtils.isEmpty(homeworkList.get(i).stageName)) {
                weekItem = new JSONObject();
                try {
                    weekItem.put("stageName", homeworkList.get(i).stageName);
                    weekItem.put("stageDesc", homeworkList.get(i).stageDesc);
                    weekItem.put("questionTypes", new JSONArray());
                    weekArray.put(weekItem);
                    // A fresh day array per stage keeps the days of one stage out of the next
                    // stage's `list`.
                    dayArray = new JSONArray();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Day rows seen before any stage row go into the initial `weekItem`, which is
                // never added to `weekArray`, so they are not part of the posted JSON.
                try {
                    JSONObject dayItem = new JSONObject();

                    dayItem.put("publishDate", homeworkList.get(i).publishDate);
                    dayItem.put("publishTime", homeworkList.get(i).publishDate);
                    dayItem.put("sectionName", homeworkList.get(i).sectionName);
                    dayItem.put("personalNum", homeworkList.get(i).personalNum);
                    dayItem.put("videoCover", homeworkList.get(i).videoCover);
                    dayItem.put("hasVideo", homeworkList.get(i).hasVideo);
                    // Each question-list field is stored as JSON text and parsed back into an
                    // array. If parsing throws, the catch skips `dayArray.put`, so that day is
                    // left out.
                    if (homeworkList.get(i).spQuestionListJson != null) {
                        JSONArray array = new JSONArray(homeworkList.get(i).spQuestionListJson);
                        dayItem.put("spQuestionList", array);
                    }
                    if (homeworkList.get(i).ksQuestionListJson != null) {
                        JSONArray array = new JSONArray(homeworkList.get(i).ksQuestionListJson);
                        dayItem.put("ksQuestionList", array);
                    }
                    if (homeworkList.get(i).jcQuestionListJson != null) {
                        JSONArray array = new JSONArray(homeworkList.get(i).jcQuestionListJson);
                        dayItem.put("jcQuestionList", array);
                    }
                    if (homeworkList.get(i).fbQuestionListJson != null) {
                        JSONArray array = new JSONArray(homeworkList.get(i).fbQuestionListJson);
                        dayItem.put("fbQuestionList", array);
                    }
                    dayArray.put(dayItem);
                    // `dayArray` is put again after each day; it is the same array object each
                    // time, so the stage ends up with all of its days.
                    weekItem.put("list", dayArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        rebuildHomeworkJson = weekArray.toString();

        ArrayList<KeyValuePair> data = OnlineServices.buildHolidayAssignParams(subjectType, classItem.classId,
                rebuildHomeworkJson, holidayPersonal, holidayStartDate, holidayEndDate, publishType);
        // Subject "0" posts to the single-class assign URL, and every other subject posts to the
        // general holiday assign URL.
        String url = TextUtils.equals(subjectType, "0") ? OnlineServices.getSingleClassHolidayAssignUrl() : OnlineServices.holidayAssignUrl();
        return new DataAcquirer<OnlineAssignWork>().post(url, data, new OnlineAssignWork());
    }

    /**
     * The publish notifications, refreshMathBasket and removeAllFragment run before the status is checked.
     * The notification page opens only when the result is an OnlineAssignWork whose status is not
     * 1.
     */
    protected void handlePublishResult(BaseObject result) {
        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendAssignHomeworkSucceed();
        homeworkService.refreshMathBasket();
        removeAllFragment();
        if (result instanceof OnlineAssignWork) {
            OnlineAssignWork assignResult = (OnlineAssignWork) result;
            if (assignResult.status != 1) {
                // The fragment's own argument bundle is extended and handed to the notification
                // page, so that page also gets every key this fragment was started with.
                Bundle argument = getArguments();
                argument.putSerializable("assignWorkInfoList", (Serializable) assignResult.homeworkList);
                argument.putInt("holiday_num", holidayNum);
                argument.putSerializable("homework_assign_success_notice", assignResult.notificationInfo);
                argument.putBoolean("from_share_homework_notification", true);
                argument.putBoolean("SUMMER_HOLIDAY_FROM_INNER_HOMEWORK", true);
                HolidayNotificationFragment fragment = BaseUIFragment.newFragment(getActivity(), HolidayNotificationFragment.class);
                fragment.setArguments(argument);
                fragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
                showFragment(fragment);
            }
        }
    }

    /**
     * Estimates the pixels scrolled by assuming that every row above has the height of the first
     * visible row. For example, at position 3 with height 200 and top -50, the offset is 3*200+50
     * = 650.
     */
    public int getScrollOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        View item = layoutManager.findViewByPosition(firstVisibleItemPosition);
        int itemHeight = item.getHeight();
        int scrollOffset = firstVisibleItemPosition * itemHeight - item.getTop();
        return scrollOffset;
    }

    /**
     * Hides publish and the normal title bar, and shows delete and the cancel bar;
     * `setItemsEditable(true)` also clears all checks.
     */
    private void showEditMode() {
        publishView.setVisibility(View.GONE);
        deleteView.setVisibility(View.VISIBLE);
        operateLayout.setVisibility(View.VISIBLE);
        normalTitleLayout.setVisibility(View.GONE);
        setItemsEditable(true);
    }

    /**
     * Restores the normal bars, clears the checks and the count, and resets the delete label to
     * its text without a count.
     */
    private void showNormalMode() {
        publishView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.GONE);
        operateLayout.setVisibility(View.GONE);
        normalTitleLayout.setVisibility(View.VISIBLE);
        setItemsEditable(false);
        selectedCount = 0;
        deleteView.setText("删除");
        adapter.notifyDataSetChanged();
    }


    protected void exitEditMode() {
        showNormalMode();
    }

    /**
     * Does nothing while no row is checked. Otherwise it drops the checked rows, closes the page
     * when only type-0 rows are left, removes stage titles left empty, narrows `realHomeworkList`,
     * and lowers `holidayNum` by the checked count.
     */
    protected void deleteSelected() {
        if (selectedCount > 0) {
            boolean allTitle = true;
            ArrayList<HomeWork> newList = new ArrayList<>();
            for (int i = 0; i < homeworkList.size(); i++) {
                if (!homeworkList.get(i).checked) {
                    newList.add(homeworkList.get(i));
                }
            }

            // When every remaining row has `itemType` 0, nothing but titles is left to show, so
            // the page is finished instead of being rebuilt.
            for (int i = 0; i < newList.size(); i++) {
                if (newList.get(i).itemType != 0) {
                    allTitle = false;
                    break;
                }
            }
            if (allTitle) {
                finish();
                return;
            }

            homeworkList = newList;
            newList = new ArrayList<>();
            // Row 0 is kept with no checks; the non-title rows found above make sure the list is
            // not empty here.
            newList.add(homeworkList.get(0));
            // 去掉下面已没有作业的阶段标题
            for (int i = 1; i < homeworkList.size(); i++) {
                // The last row is kept only when it is not a stage title. Any earlier stage title
                // is kept only when the next row is a day row or shares its stage name; so in [0,
                // A, B, d1], A is dropped and B is kept.
                if (i == homeworkList.size() - 1) {
                    if (homeworkList.get(i).stageName == null) {
                        newList.add(homeworkList.get(i));
                    }
                } else {
                    if (homeworkList.get(i).stageName == null || homeworkList.get(i + 1).stageName == null || TextUtils.equals(homeworkList.get(i).stageName, homeworkList.get(i + 1).stageName)) {
                        newList.add(homeworkList.get(i));
                    }
                }
            }

            homeworkList = newList;
            newList = new ArrayList<>();
            // Keeps the original order of `realHomeworkList`, and it relies on `HomeWork` equality
            // through `contains`.
            for (int i = 0; i < realHomeworkList.size(); i++) {
                if (homeworkList.contains(realHomeworkList.get(i))) {
                    newList.add(realHomeworkList.get(i));
                }
            }
            realHomeworkList = newList;
            // `selectedCount` counts every checked row, not only homework rows, so checking a
            // stage title also lowers this count.
            holidayNum -= selectedCount;
            adapter.setHomeworks(holidayNum, homeworkList);
            adapter.notifyDataSetChanged();
            selectedCount = 0;
            exitEditMode();
        }
    }

    /**
     * Steps through the indexes of `homeworkList` but changes the adapter's items, so both must
     * hold the same number of rows.
     */
    protected void setItemsEditable(boolean editable) {
        for (int i = 0; i < homeworkList.size(); i++) {
            adapter.getItem(i).expanded = editable;
            adapter.getItem(i).checked = false;
        }
        adapter.notifyDataSetChanged();
    }

    //点击事件
    protected SummerHolidayHomeworkDetailAdapter.OnHomeworkItemClickListener itemClickListener = new SummerHolidayHomeworkDetailAdapter.OnHomeworkItemClickListener() {
        @Override
        public void onHomeworkClick(HomeWork homeWork) {
            // These values are written into this fragment's own arguments, which
            // `openPreviewFragment` then passes on as they are.
            getArguments().putString("homework_type", "homework_type_vacation");
            getArguments().putSerializable("holiday_single_homework", homeWork);
            getArguments().putSerializable("holiday_homework_list", realHomeworkList);
            getArguments().putSerializable("class_item", classItem);
            openPreviewFragment();
        }
    };

    protected SummerHolidayHomeworkDetailAdapter.OnSelectClickListener selectClickListener = new SummerHolidayHomeworkDetailAdapter.OnSelectClickListener() {
        @Override
        public void onSelect(HomeWork homeWork) {
            // The count is rebuilt from all rows after each toggle instead of being changed by
            // one, so it always matches the `checked` flags.
            int count = 0;
            // XOR with true flips the flag: checked becomes unchecked and unchecked becomes
            // checked.
            homeWork.checked ^= true;
            adapter.notifyDataSetChanged();
            for (HomeWork item : homeworkList) {
                if (item.checked) {
                    count++;
                }
            }
            selectedCount = count;
            if (count > 0) {
                deleteView.setText("删除(" + count + ")");
            } else {
                deleteView.setText("删除");
            }


        }
    };

    /**
     * Builds a multi-line summary of book, classes, date range and number of exercises, and shows
     * it in a dialog that cannot be closed by touching outside it.
     */
    private void showConfirmDialog(String bookName, String clsName, long startTime, long endTime, int exNum) {

        // In each formatted date the year and month markers become dots and the day marker is
        // removed, so both ends of the range read as dot-separated numbers.
        String content = "教材：" + bookName + "\n" +
                "布置班级：" + clsName + "\n" +
                "练习时间：" + DateUtils.formatYearMonthDay(startTime).replace("年", ".").replace("月", ".").replace("日", "") + "-" +
                DateUtils.formatYearMonthDay(endTime).replace("年", ".").replace("月", ".").replace("日", "") + "\n" +
                "练习份数：" + exNum + "份";

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        ConfirmInnerCourseSelectDialog dialog = FrameDialog.createCenterDialog(this.getActivity(), ConfirmInnerCourseSelectDialog.class, 20, bundle);
        dialog.setArguments(bundle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setSelectClassListener(new ConfirmInnerCourseSelectDialog.OnDialogSelectClassListener() {
            @Override
            public void onConfirm() {
                BoxLogUtils.logEvent("sjzy5");
                // Starts action 2, which `onProcess` handles by calling `requestPublish` and
                // `onGet` handles by calling `handlePublishResult`.
                loadData(2, 2);
            }
        });
        dialog.show(this);
    }

    /**
     * Subject "1" opens the Chinese preview page with the class list added, and subject "2" opens
     * the English preview page. Any other subject keeps the base preview page, which was created
     * first with the same arguments.
     */
    protected void openPreviewFragment() {
        PreviewHolidayHomeworkFragment fragment = null;
        fragment = (PreviewHolidayHomeworkFragment) Fragment.instantiate(getActivity(), PreviewHolidayHomeworkFragment.class.getName(), getArguments());
        if (TextUtils.equals("1", subjectType)) {
            getArguments().putSerializable("class_item_list", classItemList);
            fragment = (PreviewHolidayHomeworkFragment) PreviewChHolidayHomeworkFragment.newFragment(getActivity(), PreviewChHolidayHomeworkFragment.class);
            fragment.setArguments(getArguments());
        } else if (TextUtils.equals("2", subjectType)) {
            fragment = (PreviewHolidayHomeworkFragment) PreviewEnHolidayHomeworkFragment.newFragment(getActivity(), PreviewEnHolidayHomeworkFragment.class);
            fragment.setArguments(getArguments());
        }

        showFragment(fragment);
    }

    /**
     * Joins class ids with commas: ids "11" and "12" give "11,12". A null list gives an empty
     * string.
     */
    public String getClassNames() {
        String classNames = "";
        if (classItemList != null) {
            for (ClassItem item : classItemList) {
                // The separator is chosen by checking whether the text built so far is empty, so
                // an empty first id means the next id gets no leading comma.
                if (TextUtils.isEmpty(classNames)) {
                    classNames = item.classId;
                } else {
                    classNames = classNames + "," + item.classId;
                }
            }
        }
        return classNames;
    }

    /**
     * Joins class display names with "、", used in the confirm dialog: ["A","B","C"] gives "A、B、C".
     * A null list gives an empty string.
     */
    public String getClassLabels() {
        String classLabels = "";
        if (classItemList != null) {
            for (int i = 0; i < classItemList.size(); i++) {
                classLabels += classItemList.get(i).className;
                if (i < classItemList.size() - 1) {
                    classLabels += "、";
                }
            }
        }
        return classLabels;
    }


}
