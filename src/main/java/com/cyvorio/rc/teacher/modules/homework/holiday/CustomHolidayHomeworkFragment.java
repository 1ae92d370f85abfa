/*
 * Lets a teacher set up a custom holiday practice: pick a class, a grade book, a start and end
 * date and a question count, then request a generated homework overview. Holiday limits come from
 * a HolidayConfigInfo in the arguments. initData seeds the dates and book, and the pickers and
 * plus/minus buttons keep questionCount within the allowed range. generateHomework checks the
 * inputs and starts a load; onProcess builds the request from the shared fields, and onGet opens
 * HolidayHomeworkDetailFragment with the result. Dates are held in epoch seconds, and the
 * placeholder text "请选择" on the two date labels marks a date the user has not yet chosen.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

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
 * Fields are filled in onCreateImpl and onViewCreatedImpl, then changed by the pickers and
 * buttons; onProcess and openHomeworkDetail read them when a homework is built.
 */
public class CustomHolidayHomeworkFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    protected RelativeLayout titleBar;
    protected TextView titleBarText;
    protected TextView nextButton;

    /**
     * Created afresh by each showGradeBookPopup call; the book-select listener dismisses it.
     */
    protected PopupWindow gradeBookPopup;
    protected FrameLayout gradeBookLayout;
    protected TextView gradeBookText;

    protected View startTimeLayout;
    protected TextView startDayTimeText;

    protected View endTimeLayout;
    protected TextView endDayTimeText;

    protected  ImageView removeQuestionIcon;
    protected View addQuestionIcon;

    protected TextView questionCountText;
    /**
     * Upper bound for the plus button; it is reset to 1 whenever one of the two dates is still
     * unset.
     */
    protected int maxAllowedCount = 1;

    /**
     * Taken from the service's onlineHomeworkTypes in initData; isClassAssigned checks picked book
     * ids against it.
     */
    public ArrayList<String> assignedClassIds;
    protected HomeworkService homeworkService;
    protected HolidayConfigInfo holidayConfig;
    protected ArrayList<ClassItem> classItems;

    /**
     * maxCount and minCount are the configured limits; questionCount is the current choice, seeded
     * from the config default.
     */
    protected int maxCount;
    protected int minCount;
    protected int questionCount;

    protected ClassItem selectedClass;
    protected OnlineHolidayHomeworkDetailInfo homeworkDetail;

    protected String subjectType;
    protected String homeworkType;

    /**
     * Both are epoch seconds and are multiplied by 1000 wherever a Calendar or millisecond value
     * is needed.
     */
    protected long startDate;
    protected long endDate;

    /**
     * Runs when a book is picked in the popup. It compares the pick with the book now assigned for
     * the subject, resolved as resolveBook does.
     */
    protected SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem bookItem) {
            BookItem assignedBook;

            if (TextUtils.equals(subjectType, "1")) {
                assignedBook = homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));
            } else if (TextUtils.equals(subjectType, "10")) {
                assignedBook = homeworkService.getBookById(subjectType);
            } else {
                assignedBook = homeworkService.getDefaultBook(subjectType);
            }

            // The popup closes first, so each outcome below runs with it gone.
            gradeBookPopup.dismiss();
            // A book whose id is in assignedClassIds only gets a message that its holiday content
            // is still being filled in; nothing is switched.
            if (isClassAssigned(bookItem.bookId)) {
                CommonDialog dialog = DialogUtils.showAlignedMessageDialog(getActivity(), "", "确定",
                        "", "本教材假期练习内容正在补充中，过几天再来看看吧",
                        new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog baseDialog, int button) {
                                baseDialog.dismiss();
                            }
                        }, true);
                if (dialog != null && !dialog.isShown()) {
                    dialog.show(CustomHolidayHomeworkFragment.this);
                }

                return;
            }

            // A switch is offered when there is no current book or when the id or the version
            // differs. Picking the current book again does nothing.
            if (assignedBook == null || (!TextUtils.equals(assignedBook.bookId, bookItem.bookId)
                    || !TextUtils.equals(assignedBook.versionId, bookItem.versionId))) {
                BoxLogUtils.logEvent("600106");
                showSwitchBookDialog(bookItem);
            }
        }
    };

    /**
     * Reads the config, subject and homework type from the arguments and copies the config's max,
     * min and default counts into the count fields.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
        Bundle args = getArguments();
        if (args != null) {
            holidayConfig = (HolidayConfigInfo) args.getParcelable("holiday_config_info");
            if (holidayConfig != null) {
                maxCount = holidayConfig.maxHomeworkCount;
                minCount = holidayConfig.minHomeworkCount;
                questionCount = holidayConfig.defaultHomeworkCount;
            }
            subjectType = args.getString("subject_type");
            homeworkType = args.getString("homework_type");
        } else {
            // With no arguments the fragment finishes, but the service lookup below still runs.
            finish();
        }

        // The service is looked up by name through the activity; initData later casts it to
        // GradeBookServiceImpl.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_custom_holiday_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);


        titleBar = (RelativeLayout)view.findViewById(R.id.layout_title_bar);
        titleBarText = (TextView)view.findViewById(R.id.tv_title_bar_title);
        nextButton = (TextView) view.findViewById(R.id.tv_btn);

        // Reads holidayConfig.hasLiveLesson directly, so this setup relies on a config in the
        // arguments. A live-lesson config for subject "0" or "1" shows the step-one title and a
        // Next button; other cases show a single-step title and a generate button.
        if (holidayConfig.hasLiveLesson == 1
                && (TextUtils.equals("0", subjectType)
                || TextUtils.equals("1", subjectType))) {
            titleBarText.setText(R.string.holiday_title_step_1);
            nextButton.setText(R.string.btn_next);
        } else {
            titleBarText.setText("定制练习");
            nextButton.setText("生成练习");
        }


        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Only rows with transfer_state "0" are listed. The first editable one is preselected; if
        // none is editable, selectedClass stays null and generateHomework does nothing.
        classItems = (ArrayList) DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[] {"0"}, null);
        for (ClassItem classItem : classItems) {
            if (isClassEditable(classItem)) {
                selectedClass = classItem;
                break;
            }
        }

        RecyclerView classListView = (RecyclerView)view.findViewById(R.id.rv_select_class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classListView.setLayoutManager(layoutManager);
        // The horizontal list shares selectedClass with the adapter, which highlights it and
        // changes it on tap.
        setupClassList(classListView, classItems);

        gradeBookLayout = (FrameLayout)view.findViewById(R.id.layout_select_grade_book);
        gradeBookText = (TextView)view.findViewById(R.id.tv_select_grade_book);
        gradeBookLayout.setOnClickListener(this);

        startTimeLayout = view.findViewById(R.id.rl_holiday_start_time);
        startTimeLayout.setOnClickListener(this);
        startDayTimeText = (TextView)view.findViewById(R.id.start_day_time);

        endTimeLayout = view.findViewById(R.id.rl_holiday_end_time);
        endTimeLayout.setOnClickListener(this);
        endDayTimeText = (TextView)view.findViewById(R.id.end_day_time);

        removeQuestionIcon = (ImageView) view.findViewById(R.id.remove_question_icon);
        addQuestionIcon = view.findViewById(R.id.add_question_icon);
        questionCountText = (TextView) view.findViewById(R.id.question_count_text);
        addQuestionIcon.setOnClickListener(this);
        removeQuestionIcon.setOnClickListener(this);

        initData();
    }

    /**
     * The subject's book: the default one, subject "1" by its study-mode code, "10" by its id.
     */
    private BookItem resolveBook() {
        BookItem book = homeworkService.getDefaultBook(subjectType);
        if (TextUtils.equals(subjectType, "1")) {
            book = homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));
        } else if (TextUtils.equals(subjectType, "10")) {
            book = homeworkService.getBookById(subjectType);
        }
        return book;
    }

    /**
     * Enables sync on the service, loads the assigned ids, shows the current book if one resolves,
     * and seeds both dates. The date labels still show the placeholder, so the user must still
     * pick both dates.
     */
    protected void initData() {
        showLoading();
        GradeBookServiceImpl impl = (GradeBookServiceImpl)homeworkService;
        assignedClassIds = impl.onlineHomeworkTypes;
        BookItem defaultBook = resolveBook();

        if (defaultBook != null) {
            showSelectedBook(defaultBook);
        }

        // Start defaults to now, but never earlier than the holiday start: if the holiday begins
        // after now, startDate becomes the holiday start.
        startDate = System.currentTimeMillis() / 1000;
        if (holidayConfig != null
                && startDate < holidayConfig.startHolidayTime) {
            startDate = holidayConfig.startHolidayTime;
        }

        // With a config the end defaults to one day (86400 s) after the start; without one it
        // stays at now.
        endDate = System.currentTimeMillis() / 1000;
        if (holidayConfig != null) {
            endDate = startDate + 24 * 60 * 60;
        }
    }

    protected void setupClassList(RecyclerView list, List<ClassItem> classItems) {
        ClassAdapter classAdapter = new ClassAdapter();
        list.setAdapter(classAdapter);
        classAdapter.setData(classItems);
    }

    /**
     * Recounts how many practice days fit between startDate and an end time, then resets
     * questionCount to that many, capped by the config max and by 30.
     */
    protected void updateQuestionCount() {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startDate * 1000);

        Calendar end = Calendar.getInstance();

        // The end is endDate when it lies in the future; otherwise it falls back to the holiday
        // end from the config, or to now without a config.
        long endTime = System.currentTimeMillis() / 1000;
        if (endDate > endTime) {
            endTime = endDate;
        } else if (holidayConfig != null){
            endTime = holidayConfig.endHolidayTime;
        }
        end.setTimeInMillis(endTime * 1000);

        // Count the days in range, skipping Tuesdays, Thursdays and configured holidays
        int maxCount = 0;
        // Both bounds are inclusive and the start steps one day at a time. Example: from a Monday
        // to the next Monday is 8 days; dropping Tuesday and Thursday leaves 6, fewer if any are
        // listed holidays.
        while (start.getTimeInMillis() <= end.getTimeInMillis()) {
            if (start.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY
                    && start.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY
                    && !isHoliday(start.getTimeInMillis())) {
                maxCount ++;
            }
            start.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Continuing the example with a config max of 10, maxAllowedCount becomes min(6, 10) = 6
        // and questionCount is set to 6; a count over 30 would be cut to 30.
        maxAllowedCount = Math.min(maxCount, this.maxCount);
        questionCount = maxAllowedCount <= 30 ? maxAllowedCount : 30;
        questionCountText.setText("" + questionCount);
    }

    /**
     * A day counts as a holiday when its date string from DateUtils.getDateString appears in the
     * config's undoHomeworkDates; no config or an empty list gives false.
     */
    protected boolean isHoliday(long time) {
        if (holidayConfig != null
                && holidayConfig.undoHomeworkDates.size() > 0
                && holidayConfig.undoHomeworkDates.contains(DateUtils.getDateString(time))) {
            return true;
        }

        return false;
    }

    /**
     * Label format is the book name followed by its version name in parentheses.
     */
    protected void showSelectedBook(BookItem defaultBook) {
        gradeBookText.setText(defaultBook.bookName + "(" + defaultBook.versionName + ")");
    }

    protected void showLoading() {
        homeworkService.setSyncEnabled(true);
    }

    /**
     * The popup gets the subject, the data provider and bookSelectListener, and drops down under
     * the title bar only if it is not already showing.
     */
    protected void showGradeBookPopup() {
        gradeBookPopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(),
                subjectType, getGradeBookDataProvider(), null, bookSelectListener, null);
        if (!gradeBookPopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), gradeBookPopup, titleBar);
        }
    }

    /**
     * Returns null here, so the popup gets no data provider from this class.
     */
    protected SelectGradeBookLayout.DataProvider getGradeBookDataProvider() {
        return null;
    }

    /**
     * Asks for confirmation before changing the book.
     */
    private void showSwitchBookDialog(final BookItem bookItem) {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "切换教材后，定制的题目会有变化，确定切换吗？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog baseDialog, int button) {
                        // Button 0 is the confirm button. Subject "1" updates the book title with
                        // the study-mode name, other subjects call deleteBook; the label then
                        // shows the new pick. Any button closes the dialog.
                        if (button == 0) {
                            if (TextUtils.equals("1", subjectType)) {
                                homeworkService.updateBookTitle(bookItem, GradeBookUtils.getStudyModeName(33));
                            } else {
                                homeworkService.deleteBook(bookItem);
                            }
                            showSelectedBook(bookItem);
                        }

                        baseDialog.dismiss();
                    }
                });
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * A null or empty id list gives false without a lookup.
     */
    private boolean isClassAssigned(String classId) {
        if (assignedClassIds != null && assignedClassIds.size() > 0) {
            return assignedClassIds.contains(classId);
        }

        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to the instrumentation agent before the switch on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn:
                generateHomework();
                break;

            case R.id.layout_select_grade_book: {
                showGradeBookPopup();
                break;
            }

            case R.id.iv_title_bar_back:
                finish();
                break;

            /** 减少一题 */
            case R.id.remove_question_icon:
                decreaseQuestionCount();
                break;

            /** 增加一题 */
            case R.id.add_question_icon:
                increaseQuestionCount();
                break;

            case R.id.rl_holiday_start_time:
                showStartTimePicker();
                break;

            case R.id.rl_holiday_end_time:
                // The end-date picker opens only after a start date is chosen, because its bounds
                // depend on startDate.
                if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请选择开始时间");
                    return;
                } else {
                    showEndTimePicker();
                }
                break;
        }
    }

    /**
     * Checks the inputs in order: start date set, end date set, a count above zero. It starts load
     * 2 only when a class is selected.
     */
    protected void generateHomework() {
        /** 判断是否选择了开始时间 */
        if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
            return;
        }

        /** 判断是否选择了结束时间 */
        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
            return;
        }

        // A zero count means the chosen range held no usable days.
        if (questionCount == 0) {
            ToastUtil.showToast(getActivity(), "假期时间太短啦，重新选择下吧");
            return;
        }

        if (selectedClass != null) {
            loadDefaultData(2);
        }
    }

    /**
     * Builds the overview request from the resolved book, the selected class, questionCount, both
     * dates and fixed arguments, and parses the reply into an OnlineHolidayHomeworkDetailInfo.
     */
    @Override
    public BaseObject onProcess(int id, int state, Object... objects) {
        // onProcess resolves the book as initData does. The book and selectedClass must both be
        // non-null here.
        BookItem book = resolveBook();

        String url = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(book.bookId, selectedClass.classId,
                questionCount, 1, startDate, "0", endDate);

        return new DataAcquirer<BaseObject>().get(url, new OnlineHolidayHomeworkDetailInfo());
    }

    @Override
    public void onGet(int id, int state, BaseObject baseObject, Object... objects) {
        super.onGet(id, state, baseObject, objects);

        // Only a result with id 0 is stored and opens the detail screen.
        if (id == 0) {
            homeworkDetail = (OnlineHolidayHomeworkDetailInfo) baseObject;
            openHomeworkDetail();
        }
    }

    /**
     * Writes the generated lists, count, dates, class and live-lesson flag into this fragment's
     * own arguments bundle and hands that same bundle to the detail fragment, which therefore also
     * gets the original config and subject entries. It needs non-null arguments, homeworkDetail
     * and holidayConfig.
     */
    protected void openHomeworkDetail() {
        BoxLogUtils.logEvent("sjzy4");
        BoxLogUtils.logEvent("hzxx887");

        getArguments().putSerializable("class_item", selectedClass);
        getArguments().putSerializable("holiday_homework_list", homeworkDetail.homeworkList);
        getArguments().putSerializable("holiday_real_homework_list", homeworkDetail.realHomeworkList);
        getArguments().putString("holiday_rebuild_homework_list", homeworkDetail.rebuildHomeworkList.toString());
        getArguments().putInt("holiday_num", homeworkDetail.homeworkNum);
        getArguments().putInt("holiday_personal", 1);
        getArguments().putLong("holiday_start_date", startDate);
        getArguments().putLong("holiday_end_date", endDate);
        getArguments().putString("homework_type", homeworkType);
        getArguments().putInt("holiday_has_live_lesson", holidayConfig.hasLiveLesson);

        HolidayHomeworkDetailFragment detailFragment = newFragment(getActivity(), HolidayHomeworkDetailFragment.class);
        detailFragment.setArguments(getArguments());
        showFragment(detailFragment);
    }

    /**
     * 显示假期开始时间选择弹窗
     */
    private void showStartTimePicker() {
        // Without a config both bounds stay at now, so only today can be chosen; with one, the
        // range is the whole holiday.
        long minDate = System.currentTimeMillis() / 1000;
        long maxDate = System.currentTimeMillis() / 1000;
        if (holidayConfig != null) {
            minDate = holidayConfig.startHolidayTime;
            maxDate = holidayConfig.endHolidayTime;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("holiday_start_time", minDate);
        bundle.putLong("holiday_end_time", maxDate);
        /** 当前选中的日期 */
        bundle.putLong("holiday_start_date", startDate);

        HolidayTimePickerDialog dialog = FrameDialog.createCenterDialog(getActivity(), HolidayTimePickerDialog.class,
                0, bundle);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        // Passed as true here and false for the end picker, so the two pickers treat the last day
        // of their range differently.
        dialog.setExcludeLastDay(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDatePickerListener(new HolidayTimePickerDialog.DatePickerListener() {
            @Override
            public void onDateSelected(long startTime) {
                startDate = startTime;
                /** 选择的时间 */
                startDayTimeText.setText(DateUtils.formatDisplayDate(startDate));

                /** 开始时间不早于结束时间时，清空结束时间 */
                if (startDate >= endDate) {
                    endDayTimeText.setText("请选择");
                }

                // The count is recomputed only when an end date is still shown; otherwise it
                // resets to 1 with an upper bound of 1.
                if (!TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
                    updateQuestionCount();
                } else {
                    maxAllowedCount = 1;
                    questionCount = maxAllowedCount;
                    questionCountText.setText("" + questionCount);
                }
            }
        });
        dialog.show(this);
    }

    /**
     * 显示假期结束时间选择弹窗
     */
    private void showEndTimePicker() {
        long minDate = System.currentTimeMillis() / 1000;
        long maxDate = System.currentTimeMillis() / 1000;

        // A fixed cut-off time is parsed from the literal below; if parsing failed, date would
        // keep the current time.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        try {
            date = format.parse("2018年12月29日 23:59:59");
        } catch (ParseException e) {

        }
        // When no end date is shown yet, the picker's initial value is one day after the start if
        // the start is at or after the cut-off, otherwise the cut-off itself.
        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            if (startDate >= date.getTime() / 1000) {
                endDate = startDate + 24 * 60 * 60;
            } else {
                endDate = date.getTime() / 1000;
            }
        }

        if (holidayConfig != null) {
            /** 最早可选开始时间的后一天，且不早于固定日期 */
            if (startDate >= date.getTime() / 1000) {
                minDate = startDate + 24 * 60 * 60;
            } else {
                minDate = date.getTime() / 1000;
            }

            // The latest end is the holiday end. Without a config, min and max both stay at now.
            maxDate = holidayConfig.endHolidayTime;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("holiday_start_time", minDate);
        bundle.putLong("holiday_end_time", maxDate);
        /** 当前选中的日期 */
        bundle.putLong("holiday_start_date", endDate);

        HolidayTimePickerDialog dialog = FrameDialog.createCenterDialog(getActivity(), HolidayTimePickerDialog.class,
                0, bundle);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setExcludeLastDay(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDatePickerListener(new HolidayTimePickerDialog.DatePickerListener() {
            @Override
            public void onDateSelected(long startTime) {
                endDate = startTime;
                /** 选择的时间 */
                endDayTimeText.setText(DateUtils.formatDisplayDate(endDate));

                // Mirrors the start picker: a count is computed only when both dates are set.
                if (!TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
                    updateQuestionCount();
                } else {
                    maxAllowedCount = 1;
                    questionCount = maxAllowedCount;
                    questionCountText.setText("" + questionCount);
                }
            }
        });
        dialog.show(this);
    }

    /**
     * 减少一题
     */
    private void decreaseQuestionCount() {
        // Each guard returns after a toast, so the count changes only with a class list, both
        // dates set and the count above minCount.
        if (classItems.size() == 0) {
            ToastUtil.showToast(getContext(), "需要先选一个班级哦~");
            return;
        }
        /** 判断是否选择了开始时间 */
        if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
            return;
        }

        /** 判断是否选择了结束时间 */
        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
            return;
        }

        // Example: with minCount 1 and questionCount 1, the toast appears and the count stays 1.
        if (questionCount <= minCount) {
            ToastUtil.showToast(getActivity(), "再减就没有练习啦~");
            return;
        }
        questionCount--;
        questionCountText.setText("" + questionCount);
    }

    /**
     * 增加一题
     */
    private void increaseQuestionCount() {
        if (classItems.size() == 0) {
            ToastUtil.showToast(getContext(), "需要先选一个班级哦~");
            return;
        }

        /** 判断是否选择了开始时间 */
        if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
            return;
        }

        /** 判断是否选择了结束时间 */
        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
            return;
        }

        // The ceiling is maxAllowedCount from the last recount, not the config max, so after a
        // recount of 6 the count cannot pass 6.
        if (questionCount >= maxAllowedCount) {
            ToastUtil.showToast(getActivity(), "练习太多了~");
            return;
        }
        questionCount++;
        questionCountText.setText("" + questionCount);
    }

    /**
     * Decides both whether a class can be picked and which background its item gets.
     */
    protected boolean isClassEditable(ClassItem classItem) {
        return classItem.editable;
    }

    /**
     * Binds classList to tappable name items; the highlight follows the outer selectedClass,
     * compared by classId.
     */
    public class ClassAdapter extends RecyclerView.Adapter {
        private List<ClassItem> classList;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createClassHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindClassHolder((ClassHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A list not yet set counts as empty.
            return classList == null ? 0 : classList.size();
        }

        public void setData(List<ClassItem> classList) {
            this.classList = classList;
            notifyDataSetChanged();
        }

        public ClassHolder createClassHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_clsss_list_item, parent, false);
            ClassHolder classHolder = new ClassHolder(view);
            return classHolder;
        }

        public void bindClassHolder(ClassHolder holder, int position) {
            // A missing list or a null item leaves the holder as it was bound before.
            if (classList == null || classList.get(position) == null) {
                return;
            }

            final ClassItem classItem = classList.get(position);
            holder.nameText.setText(classItem.className);

            // Selection and background are both set on each bind, since RecyclerView reuses
            // holders across positions.
            updateSelection(holder, classItem);
            if (isClassEditable(classItem)) {
                holder.nameText.setBackgroundResource(R.drawable.horizontal_class_list_item_bg_selector);
            } else {
                holder.nameText.setBackgroundResource(R.drawable.bg_holiday_class_item_assigned);
            }

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    selectClass(classItem);
                }
            });
        }

        protected void updateSelection(ClassHolder holder, ClassItem item) {
            // With no selected class, the empty-string id leaves every item unselected.
            String selectedClassId = selectedClass == null ? "" : selectedClass.classId;
            holder.nameText.setSelected(TextUtils.equals(selectedClassId, item.classId));
        }

        protected void selectClass(ClassItem classItem) {

            if (!isClassEditable(classItem)) {
                ToastUtil.showToast(getContext(), "每个班只能布置一次哦~");
                return;
            }

            // Reselecting the current class does nothing. A change rebinds every item, so the old
            // highlight clears and the new one shows.
            if (!TextUtils.equals(selectedClass.classId, classItem.classId)) {
                selectedClass = classItem;
                notifyDataSetChanged();
            }
        }

        public class ClassHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public ClassHolder(View itemView) {
                super(itemView);

                nameText = (TextView)itemView.findViewById(R.id.tv_class_name);
                // The holder is stored as the item view's tag, so code holding only the view can
                // get it back.
                itemView.setTag(this);
            }
        }
    }
}
