/*
 * Shows a screen where a teacher picks a class, a textbook, a holiday start and end date and a
 * question count, then requests a holiday homework overview and opens a preview fragment with it.
 * onCreateImpl reads the question limits, subject type and homework type from the arguments.
 * onViewCreatedImpl loads the classes from the local table, preselects the first assignable one
 * and calls initDefaults to seed the book label and the two timestamps. The date pickers and the
 * add and remove buttons keep holidayStartDate, holidayEndDate, availableDayCount and
 * questionCount in step. previewHomework checks the inputs and calls loadDefaultData(2); onProcess
 * builds the request, and onGet stores the result and opens the preview. The chosen book lives in
 * the shared HomeworkService, not in this fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HolidayConfigInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayTimePickerDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.GradeBookServiceImpl;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Most helpers are protected, so a subclass can replace the class list setup, the book data
 * provider, the assignability rule and the book lock.
 */
public class SummerHolidayInnerCourseSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    protected RelativeLayout titleBar;
    protected TextView titleBarTitle;
    protected TextView previewButton;

    protected ArrayList<ClassItem> classItems;
    protected ClassItem selectedClass;

    protected FrameLayout gradeBookLayout;
    protected TextView gradeBookText;
    protected PopupWindow gradeBookPopup;

    /**
     * These bounds come from HolidayConfigInfo in onCreateImpl and stay 0 when no config is
     * passed. questionCount is the value shown and sent; removeQuestion keeps it above
     * minQuestionCount and addQuestion keeps it at or below availableDayCount.
     */
    protected int maxQuestionCount;
    protected int minQuestionCount;
    protected int questionCount;
    protected int availableDayCount = 1;

    protected View holidayStartTimeLayout;
    protected TextView startDayTimeText;
    /**
     * Unix time in seconds, not milliseconds; updateQuestionCount multiplies it by 1000 before
     * handing it to Calendar.
     */
    protected long holidayStartDate;

    protected View holidayEndTimeLayout;
    protected TextView endDayTimeText;
    protected long holidayEndDate;

    protected ImageView removeQuestionIcon;
    protected View addQuestionIcon;
    protected TextView questionCountText;

    protected HomeworkService homeworkService;
    protected HolidayConfigInfo holidayConfigInfo;

    protected String subjectType;
    protected String homeworkType;

    protected OnlineHolidayHomeworkDetailInfo homeworkDetailInfo;
    /**
     * isBookUsed matches bookId values against this list, which initDefaults takes from the
     * service's onlineHomeworkTypes.
     */
    public ArrayList<String> usedBookNames;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The config may be absent; in that case the limits stay 0 and the date code below
            // falls back to the current time.
            holidayConfigInfo = (HolidayConfigInfo) bundle.getParcelable("holiday_config_info");
            if (holidayConfigInfo != null) {
                maxQuestionCount = holidayConfigInfo.maxHomeworkCount;
                minQuestionCount = holidayConfigInfo.minHomeworkCount;
                questionCount = holidayConfigInfo.defaultHomeworkCount;
            }

            subjectType = bundle.getString("subject_type");
            homeworkType = bundle.getString("homework_type");
        } else {
            // With no arguments at all, the fragment closes itself instead of running with unset
            // subject and homework types.
            this.finish();
        }

        // The service is looked up by name from the activity's system services and cast.
        // initDefaults later casts the same object to GradeBookServiceImpl to read its list of
        // ids.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.layout_custom_summer_holiday_homework, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleBar = view.findViewById(R.id.layout_title_bar);
        titleBarTitle = view.findViewById(R.id.tv_title_bar_title);
        previewButton = view.findViewById(R.id.tv_btn);
        titleBarTitle.setText("定制练习");
        previewButton.setText("预览题目");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
        previewButton.setOnClickListener(this);

        // Only rows whose transfer_state column equals "0" are listed. The cast relies on the
        // table's query returning an ArrayList.
        classItems = (ArrayList<ClassItem>) DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);
        // The first assignable class becomes the selection. If none is assignable, selectedClass
        // stays null, and previewHomework then stops silently after its checks.
        for (ClassItem classItem : classItems) {
            if (isClassAssignable(classItem)) {
                selectedClass = classItem;
                break;
            }
        }
        RecyclerView classRecycleView = view.findViewById(R.id.rv_select_class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The class chips scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classRecycleView.setLayoutManager(layoutManager);
        setupClassList(classRecycleView, classItems);

        gradeBookLayout = view.findViewById(R.id.layout_select_grade_book);
        gradeBookText = view.findViewById(R.id.tv_select_grade_book);
        gradeBookLayout.setOnClickListener(this);

        holidayStartTimeLayout = view.findViewById(R.id.rl_holiday_start_time);
        holidayStartTimeLayout.setOnClickListener(this);
        startDayTimeText = view.findViewById(R.id.start_day_time);

        holidayEndTimeLayout = view.findViewById(R.id.rl_holiday_end_time);
        holidayEndTimeLayout.setOnClickListener(this);
        endDayTimeText = view.findViewById(R.id.end_day_time);

        removeQuestionIcon = view.findViewById(R.id.remove_question_icon);
        addQuestionIcon = view.findViewById(R.id.add_question_icon);
        questionCountText = view.findViewById(R.id.question_count_text);

        addQuestionIcon.setOnClickListener(this);
        removeQuestionIcon.setOnClickListener(this);

        // This has to run after the views are bound, because it writes to gradeBookText.
        initDefaults();
    }

    protected void setupClassList(RecyclerView classRecycleView, List<ClassItem> classItems) {
        ClassAdapter classAdapter = new ClassAdapter();
        classRecycleView.setAdapter(classAdapter);
        classAdapter.setClasses(classItems);
    }

    protected void initDefaults() {
        lockBookSelection();
        usedBookNames = ((GradeBookServiceImpl) homeworkService).onlineHomeworkTypes;
        // Subject "1" looks its book up under the study-mode name, not the subject key. Every
        // other subject, including "10", ends up using subjectType, so the "10" branch gives the
        // same result as the first lookup.
        BookItem bookItem = homeworkService.getSelectedBook(subjectType);
        if (TextUtils.equals(subjectType, "1")) {
            bookItem = homeworkService.getSelectedBook(GradeBookUtils.getStudyModeName(33));
        } else if (TextUtils.equals(subjectType, "10")) {
            bookItem = homeworkService.getSelectedBook(subjectType);
        }
        // With no saved book, the label keeps its layout text, and previewHomework will later ask
        // for a book.
        if (bookItem != null) {
            setGradeBookText(bookItem);
        }

        // The start defaults to now, in seconds, and moves forward to the configured holiday start
        // if the holiday has not begun. For example, now = 1000 and startHolidayTime = 5000 gives
        // 5000.
        holidayStartDate = System.currentTimeMillis() / 1000;
        if (holidayConfigInfo != null && holidayStartDate < holidayConfigInfo.startHolidayTime) {
            holidayStartDate = holidayConfigInfo.startHolidayTime;
        }

        // With a config, the end defaults to exactly one day (86400 s) after the start; without
        // one it is now. These only seed the fields; the date labels are written by the picker
        // callbacks.
        holidayEndDate = System.currentTimeMillis() / 1000;
        if (holidayConfigInfo != null) {
            holidayEndDate = holidayStartDate + 60 * 60 * 24;
        }

    }

    /**
     * Counts the calendar days from start to end, skipping Tuesdays, Thursdays and any date in
     * undoHomeworkDates. It then caps the count at maxQuestionCount for availableDayCount, and
     * again at 30 for questionCount. Any manual add or remove is overwritten.
     */
    protected void updateQuestionCount() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(holidayStartDate * 1000);
        Calendar endCalendar = Calendar.getInstance();

        // The end used is holidayEndDate if it is later than now. Otherwise it is the configured
        // holiday end, or now when there is no config.
        long endDate = System.currentTimeMillis() / 1000;
        if (holidayEndDate > endDate) {
            endDate = holidayEndDate;
        } else if (holidayConfigInfo != null) {
            endDate = holidayConfigInfo.endHolidayTime;
        }
        endCalendar.setTimeInMillis(endDate * 1000);
        int count = 0;
        // The start keeps its time of day as it steps, so the last day is counted only if that
        // stepped instant has not passed the end instant. For example, Monday 08:00 to the next
        // Sunday 20:00 walks 7 days; dropping Tuesday and Thursday leaves 5, or 4 if one of the
        // others is in undoHomeworkDates.
        while (startCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {
            if (startCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY && startCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY
                    && !isHolidayDate(startCalendar.getTimeInMillis())) {
                count += 1;
            }
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Example: count 40 with max 35 gives availableDayCount 35 and questionCount 30; count 5
        // gives 5 for both. With no config, maxQuestionCount is 0, so both become 0 and
        // previewHomework refuses to continue.
        availableDayCount = Math.min(count, maxQuestionCount);
        questionCount = availableDayCount <= 30 ? availableDayCount : 30;
        questionCountText.setText("" + questionCount);
    }

    /**
     * The millisecond value is turned into a string by DateUtils.getDateString and matched against
     * the configured list. The result is false with no config or an empty list.
     */
    protected boolean isHolidayDate(long date) {
        return holidayConfigInfo != null && holidayConfigInfo.undoHomeworkDates.size() > 0
                && holidayConfigInfo.undoHomeworkDates.contains(DateUtils.getDateString(date));
    }

    protected void setGradeBookText(BookItem bookItem) {
        // Rendered as bookName followed by the edition name in parentheses.
        gradeBookText.setText(bookItem.bookName + "(" + bookItem.editionName + ")");
    }

    protected void lockBookSelection() {
        homeworkService.setBookLocked(true);
    }

    /**
     * Builds the popup with the shared book listener, then drops it down under the title bar
     * unless the helper already showed it.
     */
    protected void showBookPopup() {
        gradeBookPopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType,
                createBookDataProvider(), null, bookSelectListener, null);
        if (!gradeBookPopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), gradeBookPopup, titleBar);
        }
    }

    /**
     * The base version supplies no data provider; a subclass can override this to feed the popup.
     */
    protected SelectGradeBookLayout.DataProvider createBookDataProvider() {
        return null;
    }

    /**
     * Reads the currently saved book with the same subject rules as initDefaults and closes the
     * popup. A book in usedBookNames is refused with a notice. Picking the same book and edition
     * again does nothing. Anything else logs an event and asks for confirmation.
     */
    protected SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem bookItem) {//和当前点击的进行比较
            BookItem currentBookItem;
            if (TextUtils.equals(subjectType, "1")) {
                currentBookItem = homeworkService.getSelectedBook(GradeBookUtils.getStudyModeName(33));
            } else if (TextUtils.equals(subjectType, "10")) {
                currentBookItem = homeworkService.getSelectedBook(subjectType);
            } else {
                currentBookItem = homeworkService.getSelectedBook(subjectType);
            }
            // The popup is dismissed before any dialog appears, so the two never overlap.
            gradeBookPopup.dismiss();

            // This check comes before the same-book check, so a listed book shows the notice even
            // if it is already the current one.
            if (isBookUsed(bookItem.bookId)) {
                CommonDialog dialog = DialogUtils.showAlignedMessageDialog(getActivity(),
                        "", "确定", "",
                        "本教材假期练习内容正在补充中，过几天再来看看吧", new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog baseDialog, int i) {
                                baseDialog.dismiss();
                            }
                        }, true);
                if (dialog != null && !dialog.isShown()) {
                    dialog.show(SummerHolidayInnerCourseSelectFragment.this);
                }
                return;
            }

            // A book counts as unchanged only when both bookId and editionId match. The same book
            // with a different edition still goes on to confirmation.
            if (currentBookItem != null && TextUtils.equals(currentBookItem.bookId, bookItem.bookId)
                    && TextUtils.equals(currentBookItem.editionId, bookItem.editionId)) {
                return;
            }
            BoxLogUtils.logEvent("600106");
            confirmBookSwitch(bookItem);
        }
    };

    /**
     * Only dialog result 0 saves the choice into the service and updates the label. For subject
     * "1" the choice is saved under the study-mode name, otherwise as the current book. Every
     * result closes the dialog.
     */
    private void confirmBookSwitch(BookItem bookItem) {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "切换教材后，定制的题目会有变化，确定切换吗？", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog baseDialog, int i) {
                        if (i == 0) {
                            if (TextUtils.equals("1", subjectType)) {
                                homeworkService.saveModeBookItem(bookItem, GradeBookUtils.getStudyModeName(33));
                            } else {
                                homeworkService.setCurrentBook(bookItem);
                            }
                            setGradeBookText(bookItem);
                        }
                        baseDialog.dismiss();
                    }
                });
        if (dialog != null && !dialog.isShown()) {
            dialog.show(SummerHolidayInnerCourseSelectFragment.this);
        }
    }

    /**
     * Returns false for a null or empty list; otherwise it does a plain contains on the ids.
     */
    private boolean isBookUsed(String bookId) {
        if (usedBookNames != null && usedBookNames.size() > 0) {
            return usedBookNames.contains(bookId);
        }
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_btn:
                previewHomework();
                break;
            case R.id.layout_select_grade_book:
                showBookPopup();
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.remove_question_icon:
                removeQuestion();
                break;
            case R.id.add_question_icon:
                addQuestion();
                break;
            case R.id.rl_holiday_start_time:
                showStartDatePicker();
                break;
            case R.id.rl_holiday_end_time:
                // The end needs a start first, because the end picker's bounds and default are
                // derived from holidayStartDate.
                if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请选择开始时间");
                    return;
                }
                showEndDatePicker();
                break;
        }
    }

    /**
     * Each check returns with its own toast, so the user sees only the first problem. The dates
     * are judged by their labels, because the long fields always hold a value after initDefaults.
     */
    protected void previewHomework() {
        if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
            return;
        }

        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
            return;
        }

        if (questionCount == 0) {
            ToastUtil.showToast(getActivity(), "假期时间太短啦，重新选择下吧");
            return;
        }
        // The book is looked up under the same key as in initDefaults, so a book shown in the
        // label passes this check.
        BookItem bookItem = TextUtils.equals(subjectType, "1")
                ? homeworkService.getSelectedBook(GradeBookUtils.getStudyModeName(33))
                : homeworkService.getSelectedBook(subjectType);
        if (bookItem == null) {
            ToastUtil.showToast(getActivity(), "请先选择教材");
            return;
        }
        // With no selected class, nothing happens and no toast is shown.
        if (selectedClass != null) {
            loadDefaultData(2);
        }
    }

    protected void openPreviewFragment() {
        BoxLogUtils.logEvent("sjzy4");
        BoxLogUtils.logEvent("hzxx887");
        // Writes into this fragment's own arguments bundle and passes that same bundle on. The
        // preview therefore also receives the config, subject and homework type stored there
        // earlier. rebuildHomeworkList goes over as its toString form, and the dates stay in
        // seconds.
        getArguments().putSerializable("class_item", selectedClass);
        getArguments().putSerializable("holiday_homework_list", homeworkDetailInfo.homeworkList);
        getArguments().putSerializable("holiday_real_homework_list", homeworkDetailInfo.realHomeworkList);
        getArguments().putString("holiday_rebuild_homework_list", homeworkDetailInfo.rebuildHomeworkList.toString());
        getArguments().putInt("holiday_num", homeworkDetailInfo.homeworkNum);
        getArguments().putInt("holiday_personal", 1);
        getArguments().putLong("holiday_start_date", holidayStartDate);
        getArguments().putLong("holiday_end_date", holidayEndDate);
        getArguments().putString("homework_type", homeworkType);
        getArguments().putInt("holiday_has_live_lesson", holidayConfigInfo.hasLiveLesson);
        SummerHolidayInnerCoursePreviewFragment fragment = newFragment(getActivity(), SummerHolidayInnerCoursePreviewFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }

    /**
     * The picker gets the configured holiday window as its bounds, or now for both without a
     * config. The current start is its initial value.
     */
    private void showStartDatePicker() {
        long startDate = System.currentTimeMillis() / 1000;
        long endDate = System.currentTimeMillis() / 1000;
        if (holidayConfigInfo != null) {
            startDate = holidayConfigInfo.startHolidayTime;
            endDate = holidayConfigInfo.endHolidayTime;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("holiday_start_time", startDate);
        bundle.putLong("holiday_end_time", endDate);
        bundle.putLong("holiday_start_date", holidayStartDate);
        HolidayTimePickerDialog dialog = FrameDialog.createCenterDialog(getActivity(), HolidayTimePickerDialog.class,
                0, bundle);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setStartTimePicker(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDatePickerListener(new HolidayTimePickerDialog.DatePickerListener() {
            @Override
            public void onDateSelected(long time) {
                holidayStartDate = time;
                startDayTimeText.setText(DateUtils.formatDisplayDate(holidayStartDate));
                // A start on or after the current end clears the end label, so the user must pick
                // the end again.
                if (holidayStartDate >= holidayEndDate) {
                    endDayTimeText.setText("请选择");
                }

                // The count is recomputed only when both dates are set; otherwise it resets to one
                // question.
                if (!TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
                    updateQuestionCount();
                } else {
                    availableDayCount = 1;
                    questionCount = availableDayCount;
                    questionCountText.setText("" + questionCount);
                }
            }
        });
        dialog.show(this);
    }

    private void showEndDatePicker() {
        long startDate = System.currentTimeMillis() / 1000;
        long endDate = System.currentTimeMillis() / 1000;
        Date maxDate = new Date();
        // The fixed cutoff parsed here acts as the earliest allowed end. If parsing fails, maxDate
        // stays at the current time. The pattern is read in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        try {
            maxDate = sdf.parse("2018年12月29日 23:59:59");
        } catch (ParseException e) {
        }
        // This seeds a default only while no end has been chosen, so an end the user already
        // picked is kept. A start at or after the cutoff gets an end one day later.
        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            if (holidayStartDate >= maxDate.getTime() / 1000) {
                holidayEndDate = holidayStartDate + 60 * 60 * 24;
            } else {//开始时间 小于2018.12.29 默认holidayEndDate赋值2018.12.29
                holidayEndDate = maxDate.getTime() / 1000;
            }
        }

        // The lower bound is the day after the start, or the cutoff if that is later; the upper
        // bound is the configured holiday end. For example, a start at cutoff + 3600 s gives a
        // lower bound of cutoff + 90000 s. Without a config, both bounds are now.
        if (holidayConfigInfo != null) {
            if (holidayStartDate >= maxDate.getTime() / 1000) {
                startDate = holidayStartDate + 60 * 60 * 24;
            } else {
                startDate = maxDate.getTime() / 1000;
            }
            endDate = holidayConfigInfo.endHolidayTime;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("holiday_start_time", startDate);
        bundle.putLong("holiday_end_time", endDate);
        // The key named for the start date carries holidayEndDate here, as the end picker's
        // initial value.
        bundle.putLong("holiday_start_date", holidayEndDate);
        HolidayTimePickerDialog dialog = FrameDialog.createCenterDialog(getActivity(), HolidayTimePickerDialog.class,
                0, bundle);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setStartTimePicker(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDatePickerListener(new HolidayTimePickerDialog.DatePickerListener() {
            @Override
            public void onDateSelected(long time) {
                holidayEndDate = time;
                endDayTimeText.setText(DateUtils.formatDisplayDate(holidayEndDate));
                // The count is recomputed only when both dates are set; otherwise it falls back to
                // one question.
                if (!TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
                    updateQuestionCount();
                } else {
                    availableDayCount = 1;
                    questionCount = availableDayCount;
                    questionCountText.setText("" + questionCount);
                }
            }
        });
        dialog.show(this);
    }

    /**
     * This runs the same checks in the same order as addQuestion. It tests whether any class
     * exists, not whether one is selected.
     */
    private void removeQuestion() {
        if (classItems.size() == 0) {
            ToastUtil.showToast(getContext(), "需要先选一个班级哦~");
            return;
        }

        if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
            return;
        }

        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
            return;
        }

        // The lower bound is inclusive: with min 1 and count 1, the decrement is refused.
        if (questionCount <= minQuestionCount) {
            ToastUtil.showToast(getActivity(), "再减就没有练习啦~");
            return;
        }
        questionCount -= 1;
        questionCountText.setText("" + questionCount);
    }

    private void addQuestion() {
        if (classItems.size() == 0) {
            ToastUtil.showToast(getContext(), "需要先选一个班级哦~");
            return;
        }

        if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
            return;
        }

        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
            return;
        }

        // The upper bound is availableDayCount, which can be above the 30 cap used by
        // updateQuestionCount. For example, 35 available days start at 30 and can be raised to 35.
        if (questionCount >= availableDayCount) {
            ToastUtil.showToast(getActivity(), "练习太多了~");
            return;
        }

        questionCount += 1;
        questionCountText.setText("" + questionCount);
    }

    protected boolean isClassAssignable(ClassItem classItem) {
        return classItem.canAssign;
    }

    @Override
    public BaseObject onProcess(int type, int page, Object... params) {
        // The book is looked up under the subject key, or under the study-mode name for subject
        // "1", matching previewHomework.
        BookItem currentBookItem = homeworkService.getSelectedBook(subjectType);
        if (TextUtils.equals(subjectType, "1")) {
            currentBookItem = homeworkService.getSelectedBook(GradeBookUtils.getStudyModeName(33));
        }
        // This assumes both a current book and a selected class exist. previewHomework checks
        // both first.
        String url = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(currentBookItem.bookId,
                selectedClass.classId, questionCount, 1, holidayStartDate, "0", holidayEndDate);
        // Subjects "1" and "2" send their own subject type as the sixth argument; every other
        // subject sends "0". Both timestamps are in seconds.
        if (TextUtils.equals("1", subjectType) || TextUtils.equals("2", subjectType)) {
            url = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(currentBookItem.bookId,
                    selectedClass.classId, questionCount, 1, holidayStartDate, subjectType, holidayEndDate);
        }

        DataAcquirer<OnlineHolidayHomeworkDetailInfo> acquirer = new DataAcquirer<>();
        // The request goes through DataAcquirer, which fills a new OnlineHolidayHomeworkDetailInfo
        // as the result object.
        return acquirer.get(url, new OnlineHolidayHomeworkDetailInfo());
    }

    @Override
    public void onGet(int type, int page, BaseObject result, Object... howTo) {
        super.onGet(type, page, result, howTo);
        // Only a result delivered with type 0 is kept and opens the preview; openPreviewFragment
        // reads the stored homeworkDetailInfo.
        if (type == 0) {
            homeworkDetailInfo = (OnlineHolidayHomeworkDetailInfo) result;
            openPreviewFragment();
        }
    }

    /**
     * Shares selectedClass with the fragment: each row's highlight is read from that field, and a
     * tap replaces it and rebinds every row.
     */
    public class ClassAdapter extends RecyclerView.Adapter {
        private List<ClassItem> classes;

        public void setClasses(List<ClassItem> classItems) {
            this.classes = classItems;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createClassHolder(viewGroup, i);
        }

        public ClassHolder createClassHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_outer_class_select, parent, false);
            return new ClassHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindClassHolder((ClassHolder) viewHolder, i);
        }

        public void bindClassHolder(ClassHolder viewHolder, int position) {
            final int poi = position;
            // A null list or a null entry binds nothing, so the recycled view keeps whatever it
            // showed before.
            if (classes == null || classes.get(poi) == null) {
                return;
            }
            final ClassItem item = classes.get(poi);
            viewHolder.classNameText.setText(item.className);
            updateClassSelection(viewHolder, item);

            // The enabled state follows isClassAssignable, so a subclass rule changes both the
            // look and the tap check in selectClass.
            if (isClassAssignable(item)) {
                viewHolder.classNameText.setEnabled(true);
            } else {
                viewHolder.classNameText.setEnabled(false);
            }

            viewHolder.classNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    selectClass(item);
                }
            });
        }

        protected void updateClassSelection(ClassHolder viewHolder, ClassItem item) {
            // A row is highlighted when its classId equals the selected class's id.
            String selectedId = selectedClass == null ? "" : selectedClass.classId;
            viewHolder.classNameText.setSelected(TextUtils.equals(selectedId, item.classId));
        }

        /**
         * Tapping the class already selected does nothing. Any other assignable class becomes the
         * selection, and every row is rebound so the old highlight clears.
         */
        protected void selectClass(ClassItem item) {
            if (!isClassAssignable(item)) {
                ToastUtil.showToast(getContext(), "每个班只能布置一次哦~");
                return;
            }
            if (!TextUtils.equals(selectedClass.classId, item.classId)) {
                selectedClass = item;
                notifyDataSetChanged();
            }

        }

        @Override
        public int getItemCount() {
            return classes == null ? 0 : classes.size();
        }

        public class ClassHolder extends RecyclerView.ViewHolder {
            public TextView classNameText;

            public ClassHolder(View v) {
                super(v);
                classNameText = v.findViewById(R.id.tv_class_name);
                // The holder is stored as the view's tag, so code holding only the view can get
                // its holder back.
                v.setTag(this);
            }
        }
    }

}
