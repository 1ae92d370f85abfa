/*
 * Screen for assigning review or test homework to one or more classes. onCreateImpl reads the
 * launch arguments, onViewCreatedImpl wires the title bar, the name field and the start and end
 * time panels, and initContentView fills the multi-choice class list. The picker listeners update
 * startCalendar, endCalendar and immediate. submitAssign checks the name and questions, then opens
 * an immediate or a scheduled confirm dialog whose OK button calls loadData(2, 2). The overrides
 * createAssignRequest and handleAssignResult build one of three POST requests from that shared
 * state and handle the OnlineAssignWork reply.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultPaperTestQuestion;
import com.cyvorio.rc.teacher.modules.classgroup.layeringTeaching.ClassLayeringFragment;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.DateEndPickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.DatePickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.BaseAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.guide.AssignEndTimeGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.NotifyUtils;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置单元复习作业
 */

public class AssignReviewHomeworkFragment extends BaseAssignHomeworkFragment {
    /**
     * Class preselected by the caller; initContentView adds it to selectedClassIds so its row
     * starts checked.
     */
    private String classId;
    /**
     * Rebuilt from the list view's checked positions by collectSelectedClassIds, leaving out rows
     * whose classKind is "1" and disabled rows. If it is empty, both confirm dialogs stop with a
     * toast.
     */
    private List<String> selectedClassIds = new ArrayList<>();
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * A new picker is created on each tap of the start panel.
     */
    private DatePickerDialog startDatePicker;
    /**
     * Stays null until the end panel is first tapped. adjustEndTime treats null like a picker
     * whose time was never chosen.
     */
    private DateEndPickerDialog endDatePicker;
    /**
     * 开始时间-结束时间布局
     */
    private View startPanel, endPanel;
    /**
     * 开始时间-结束时间布局值
     */
    private TextView startTimeText, endTimeText;
    /**
     * 开始时间日历对象
     */
    private Calendar startCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * 结束时间日历对象
     */
    private Calendar endCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * 结束时间描述
     */
    private String endTimeLabel;
    /**
     * 练习名称
     */
    private String homeworkName;
    /**
     * Practice type codes from the arguments. showMathErrorDialog scans them for 2 or 4, and the
     * new-review request sends them as a JSON array.
     */
    private ArrayList<Integer> practiceTypes;
    /**
     * Holds the homework name. Its text, trimmed, replaces homeworkName at submit time.
     */
    private EditText nameEdit;
    /**
     * 作业类型
     */
    private String homeworkType4;

    /**
     * Id of the homework to copy, used only by the HOMEWORK_COPY request when reuse is true.
     */
    private String homeworkId;
    /**
     * When true, loadEntries loads nothing, submitAssign skips the empty-question check,
     * showMathErrorDialog does nothing, and the non-book branch of createAssignRequest posts a
     * copy request.
     */
    private boolean reuse;

    /**
     * Compared with 32 by isMidTermReview and forwarded to the notification screen.
     */
    private int assignType;
    /**
     * Looked up by a string key through the activity's getSystemService. It is kept apart from the
     * inherited homeworkService and supplies the class ids whose items get the inPreview flag.
     */
    private HomeworkService homeworkService2;
    /**
     * Class whose ClassItem is flagged as assigned in initContentView.
     */
    private String assignedClassId;

    /**
     * Empty by default and filled only by loadEntries outside the paper-test types.
     * handleAssignResult calls reportAssignLog only when it is not empty.
     */
    private String questionDetail = "";


    /**
     * 是否立即布置
     */
    private boolean immediate = true;
    /**
     * 布置来源
     */
    private String source;

    /**
     * Copies the launch arguments into fields. Without arguments every field keeps its default, so
     * practiceTypes stays null and source stays null.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The service is fetched before the arguments are read, whatever the arguments contain.
        homeworkService2 = (HomeworkService) getActivity().getSystemService(
                "com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            classId = getArguments().getString("class_id");
            practiceTypes = getArguments().getIntegerArrayList(
                    "practice_types");
            assignType = getArguments().getInt("homework_assign_type");
            reuse = getArguments().getBoolean("reuse");
            homeworkId = getArguments().getString("homework_id");
            assignedClassId = getArguments().getString("assigned_class_id");
            homeworkType4 = getArguments().getString("homework_type");
            // The "" default keeps later TextUtils.equals source checks from matching anything
            // when no source was given.
            source = getArguments().getString("source", "");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Back logs an assign-screen event and closes the fragment without asking for
        // confirmation.
        getUIFragmentHelper().getTitleBar().setTitleBarListener(new TitleBackListenAdapter() {

            @Override
            public void onBackClick(View v) {
                BoxLogUtils.AssignHomeworkLog.log("1091", "danyuanfuxi", "0");
                finish();
            }
        });
        // The start panel opens the start-date picker through panelClickListener.
        startPanel = view.findViewById(R.id.rl_sec_panal);
        startTimeText = (TextView) view.findViewById(R.id.tv_sec_panal_content);
        startPanel.setOnClickListener(panelClickListener);
        nameEdit = (EditText) view.findViewById(R.id.et_first_panal_content);

        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        // The default name depends on questionType. "31" and "32" use bookName and volume, while
        // "1281", "1283" and "1284" use title and term, and each adds its own suffix. For example,
        // "31" with bookName "Maths" and volume "上" gives "Maths(上) 期末复习". Every other type,
        // "1282" included, takes the range-name branch below.
        if ("31".equals(questionType)) {
            BookItem bookItem = homeworkService.getSelectedBook(subjectType);
            homeworkName = bookItem.bookName + "(" + bookItem.volume + ")" + " 期末复习";
        } else if ("1281".equals(questionType)) {
            BookItem bookItem = homeworkService.getSelectedBook(subjectType);
            homeworkName = bookItem.title + "(" + bookItem.term + ")" + " 期初检测";
        } else if ("1283".equals(questionType)) {
            BookItem bookItem = homeworkService.getSelectedBook(subjectType);
            homeworkName = bookItem.title + "(" + bookItem.term + ")" + " 期中检测";
        } else if ("1284".equals(questionType)) {
            BookItem bookItem = homeworkService.getSelectedBook(subjectType);
            homeworkName = bookItem.title + "(" + bookItem.term + ")" + " 期末检测";
        } else if ("32".equals(questionType)) {
            BookItem bookItem = homeworkService.getSelectedBook(subjectType);
            homeworkName = bookItem.bookName + "(" + bookItem.volume + ")" + " 期中复习";
        } else {
            // Unit reviews without a range name reuse the last name saved in preferences. If
            // nothing was saved, the name is left empty.
            if (getArguments().getString("range_name") != null) {
                // A range name of "3" gives "3单元复习". The whole name is saved, so a later entry
                // without a range name shows the same text.
                homeworkName = getArguments().getString("range_name") + "单元复习";
                AppPreferences.setValue("range_name", homeworkName);
            } else {
                homeworkName = AppPreferences.getString("range_name", "") + "";
            }
        }
        nameEdit.setText(homeworkName);
        // Each edit is passed through stripInvalidChars. When that removes something, the filtered
        // text is written back and the cursor moves to the end. The write-back fires onTextChanged
        // again, but the filtered text no longer changes, so the loop stops after one extra pass.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = s.toString();
                String stripped = stripInvalidChars(editable);
                if (!editable.equals(stripped)) {
                    nameEdit.setText(stripped);
                    //设置新的光标所在位置
                    nameEdit.setSelection(stripped.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The end panel is forced visible and opens the end-time picker through the same click
        // listener as the start panel.
        endPanel = view.findViewById(R.id.rl_sec_panal_end);
        endPanel.setOnClickListener(panelClickListener);
        endPanel.setVisibility(View.VISIBLE);
        endTimeText = (TextView) view.findViewById(R.id.tv_sec_panal_content_end);
        // This placeholder is overwritten straight away by initEndTime, which has to run after
        // endTimeText is bound because it writes that view.
        endTimeText.setText("明天");
        endTimeText.setVisibility(View.VISIBLE);
        initEndTime();
    }

    /**
     * Fills the class list and restores its state in a fixed order. It sets the preselection,
     * loads classes from the database if the inherited list is empty, sets the assigned and
     * inPreview flags, binds the adapter, checks rows, collects ids, and finally hooks up
     * per-class group selection.
     */
    @Override
    public void initContentView() {
        if (!TextUtils.isEmpty(classId)) {
            selectedClassIds.add(classId);
        }

        // When the inherited classItems list was not supplied, every row of the local ClassTable
        // is used.
        if (classItems == null) {
            classTable = (ClassTable) DataBaseManager.getInstance().getTable(
                    ClassTable.class);
            classItems = classTable.queryAll();
        }

        if (!TextUtils.isEmpty(assignedClassId)) {
            for (ClassItem classItem : classItems) {
                if (TextUtils.equals(assignedClassId, classItem.classId)) {
                    classItem.assigned = true;
                }
            }
        }

        // inPreview is set or cleared on every item, so items that leave the preview list lose the
        // flag. setVisibleToUser repeats this step.
        List<String> previewIdList = homeworkService2.getSelectedClassIds();
        for (ClassItem classItem : classItems) {
            if (previewIdList.contains(classItem.classId)) {
                classItem.inPreview = true;
            } else {
                classItem.inPreview = false;
            }
        }

        classListAdapter.setItems(classItems);
        // Multiple choice mode is what makes getCheckedItemPositions return a SparseBooleanArray
        // for collectSelectedClassIds and buildClassGroupJson.
        selectClassListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        selectClassListView.setOnItemClickListener(classItemClickListener);

        // The list position is taken from classItems.indexOf, which relies on the adapter holding
        // the same list in the same order.
        if (selectedClassIds.size() > 0) {
            for (ClassItem classItem : classItems) {
                if (selectedClassIds.contains(classItem.classId)) {
                    int position = classItems.indexOf(classItem);
                    selectClassListView.setItemChecked(position,
                            true);
                }
            }
        }
        // This runs after the rows are checked. Because it clears and rebuilds selectedClassIds, a
        // preselected class with classKind "1" or a disabled flag drops out again.
        collectSelectedClassIds();
        classListAdapter.setRangeMode(1);
        // Opens ClassLayeringFragment with the class's current groups and temporary students. The
        // callback replaces the four lists in place on the same ClassItem, and buildClassGroupJson
        // later reads them from there.
        classListAdapter.setOnAssignRangeClickListener(new ClassListAdapter.OnAssignRangeClickListener() {
            @Override
            public void onAssignRangeClick(final ClassItem classItem) {
                BoxLogUtils.logEvent("906");
                Bundle bundle = new Bundle();
                bundle.putString("class_id", classItem.classId);
                bundle.putString("class_name", classItem.className);
                bundle.putStringArrayList("selectedGroupIds",
                        classItem.selectedGroupIds);
                bundle.putStringArrayList("selectedGroupNames",
                        classItem.selectedGroupNames);
                bundle.putStringArrayList("tempgroupStudentIds",
                        classItem.tempStudentIds);
                bundle.putStringArrayList("tempgroupStudentNames",
                        classItem.tempStudentNames);
                ClassLayeringFragment fragment = BaseUIFragment.newFragment(getActivity(), ClassLayeringFragment.class);
                fragment.setArguments(bundle);
                fragment.setRangeListener(new ClassLayeringFragment.OnSelectedRangeListener() {
                    @Override
                    public void onRangeSelected(List<String> groups, List<String> groupNames, List<String> studentIds, List<String> studentNames) {
                        classItem.selectedGroupIds.clear();
                        classItem.selectedGroupIds.addAll(groups);
                        classItem.selectedGroupNames.clear();
                        classItem.selectedGroupNames.addAll(groupNames);
                        classItem.tempStudentIds.clear();
                        classItem.tempStudentIds.addAll(studentIds);
                        classItem.tempStudentNames.clear();
                        classItem.tempStudentNames.addAll(studentNames);
                        // The name list holds the "临时指定学生" label only while temporary student ids
                        // exist, and holds it at most once.
                        if (classItem.tempStudentIds.isEmpty()) {
                            classItem.selectedGroupNames.remove("临时指定学生");
                        } else {
                            if (!classItem.selectedGroupNames.contains("临时指定学生")) {
                                classItem.selectedGroupNames.add("临时指定学生");
                            }
                        }
                        // Refreshes the rows so the new group and student selection shows in the
                        // list.
                        classListAdapter.notifyDataSetChanged();
                    }
                });
                showFragment(fragment);
            }
        });
    }

    /**
     * Walks the sparse array of checked positions. Unchecked positions can stay in it with a false
     * value, so valueAt is tested. For example, {0:true, 2:false, 3:true} with row 3 disabled
     * yields only row 0's classId.
     */
    private void collectSelectedClassIds() {
        selectedClassIds.clear();
        SparseBooleanArray sparseArray = selectClassListView
                .getCheckedItemPositions();
        if (sparseArray != null) {
            for (int i = 0; i < sparseArray.size(); i++) {
                if (sparseArray.valueAt(i)) {
                    ClassItem classItem = (ClassItem) classListAdapter
                            .getItem(sparseArray.keyAt(i));
                    if (!"1".equals(classItem.classKind)) {
                        if (!classItem.disabled) {
                            selectedClassIds.add(classItem.classId);
                        }

                    }
                }
            }
        }
    }

    /**
     * 班级列表点击回调
     */
    private AdapterView.OnItemClickListener classItemClickListener = new AdapterView.OnItemClickListener() {

        // The ListView toggles the row's checked state before calling this listener, so the ids
        // collected here already include the tap.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            classListAdapter.notifyDataSetChanged();

            collectSelectedClassIds();
        }
    };
    /**
     * 日期选择时间
     */
    private DatePickerDialog.DatePickerListener startDateListener = new DatePickerDialog.DatePickerListener() {
        // A time equal to now down to the minute counts as immediate and shows "立即布置". Any other
        // time shows a relative label and sets immediate to false. For example, picking now plus 1
        // minute makes the assignment scheduled.
        @Override
        public void onDateSelected(Calendar calendar) {
            Calendar now = Calendar.getInstance(Locale.CHINESE);
            if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && now.get(Calendar.DATE) == calendar.get(Calendar.DATE)
                    && now.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)
                    && now.get(Calendar.MINUTE) == calendar
                    .get(Calendar.MINUTE)) {
                startTimeText.setText("立即布置");
                immediate = true;

            } else {
                String timeString = DateUtils
                        .formatRelativeTime(
                                calendar.getTimeInMillis() / 1000,
                                System.currentTimeMillis() / 1000);
                startTimeText.setText(timeString);
                immediate = false;
            }
            // startCalendar is updated even for an immediate start. createAssignRequest still
            // sends -1 as the begin time whenever immediate is true.
            startCalendar.setTime(calendar.getTime());

            // Runs after startCalendar has the new value, because adjustEndTime compares the end
            // time against it.
            adjustEndTime(startCalendar);
            refreshRewardSwitch(calendar);
        }
    };
    /**
     * The displayed text always follows the picker. A null calendar leaves endCalendar at its
     * previous time, and the no-limit case is recognised elsewhere from the text "不限时间".
     */
    private DateEndPickerDialog.DatePickerListener endDateListener = new DateEndPickerDialog.DatePickerListener() {
        @Override
        public void onDateTimeSelected(Calendar calendar, String timeString, String label) {
            endTimeText.setText(timeString);
            if (calendar != null) {
                endCalendar.setTime(calendar.getTime());
            }
            // The label is handed back to the picker as its selected option the next time it
            // opens.
            endTimeLabel = label;
        }
    };
    /**
     * 开始及截止时间面板点击回调
     */
    private View.OnClickListener panelClickListener = new View.OnClickListener() {

        // Each tap builds a new picker. The end picker is seeded with the last label and with
        // endCalendar as its base time.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_sec_panal:
                    startDatePicker = DatePickerDialog
                            .newInstance(getActivity());
                    startDatePicker.setDatePickerListener(startDateListener);
                    startDatePicker.show(AssignReviewHomeworkFragment.this);
                    break;
                case R.id.rl_sec_panal_end:
                    UmengUtils.onEvent(UmengUtils.bChooseclassDdlClick);
                    endDatePicker = DateEndPickerDialog
                            .newInstance(getActivity());
                    endDatePicker.setSelectedOption(endTimeLabel);
                    endDatePicker.setDatePickerListener(endDateListener);
                    endDatePicker.setBaseTime(endCalendar);
                    endDatePicker.show(AssignReviewHomeworkFragment.this);
                    break;
            }

        }

    };

    /**
     * Logs analytics events first, then validates in order. Questions must exist unless reuse is
     * true, and the trimmed name must be non-empty and at least 2 characters long. The class check
     * comes later, inside whichever confirm dialog is chosen.
     */
    @Override
    public void submitAssign() {
        if (isMidTermReview()) {
            BoxLogUtils.logEvent("hzxx480");
        }
        HashMap<String, String> map = new HashMap<>();
        if ("31".equals(questionType)) {
            map.put("type", "qimo");
            BoxLogUtils.logEventWithParams("mfx007", map, false);
        } else {
            map.put("type", "danyuan");
            BoxLogUtils.logEventWithParams("mfx007", map, false);
        }
        if (TextUtils.equals(source, "source_unit")) {
            BoxLogUtils.logEvent("hzxx266");
        } else if (TextUtils.equals(source, "source_final")) {
            BoxLogUtils.logEvent("hzxx272");
        } else if (TextUtils.equals(source, "source_week_report")) {
            BoxLogUtils.logEvent("hzxx158");
        }

        if ("1".equals(subjectType) && reuse && (TextUtils.equals("31", homeworkType4) || TextUtils.equals("307", homeworkType4)
                || TextUtils.equals("306", homeworkType4) || TextUtils.equals("305", homeworkType4))) {
            BoxLogUtils.logEventWithParams("hzxx076", BoxLogUtils.ChineseSubjectLog.buildParams(homeworkType4, 0, reuse), false);
        }
        BoxLogUtils.AssignHomeworkLog.log("1092", "danyuanfuxi", "0");
        // The name the user edited replaces the default that was built in onViewCreatedImpl.
        homeworkName = nameEdit.getText().toString().trim();
        if (!reuse && entryKeys.isEmpty()) {
            ToastUtil.showToast(getActivity(), "出题框中没有习题");
            return;
        }

        if (TextUtils.isEmpty(homeworkName)) {
            ToastUtil.showToast(getActivity(), "请输入练习名称");
            return;
        }

        if (homeworkName.length() < 2) {
            ToastUtil.showToast(getActivity(), "练习名称在2-10个字符");
            return;
        }

        // immediate comes from the start picker and is true unless a time other than the current
        // minute was picked.
        if (immediate) {
            showRewardHelpDialog();
        } else {
            showScheduledConfirm();
        }
    }

    /**
     * Broadcasts the assign and change actions, then for most types records a report and a popup
     * code. It removes all fragments, shows a success toast and, when the reply status is not 1,
     * opens the notification screen and sends group messages.
     */
    @Override
    protected void handleAssignResult(BaseObject baseObject) {
        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendHomeworkChange();
        // Only types outside this set, "32" included, get the assign report and the popup check.
        if (!"31".equals(questionType)
                && !"1284".equals(questionType)
                && !"1281".equals(questionType)
                && !"1283".equals(questionType)
                && !"1282".equals(questionType)) {
            // questionDetail is empty when loadEntries did not fill it, for example on reuse, so
            // no report is sent then.
            if (!TextUtils.isEmpty(questionDetail)) {
                reportAssignLog();
            }
            showMathErrorDialog();
        }

        removeAllFragment();
        DialogManager.getInstance().setInvitePopCode("mathSectionReviewHomework");
        if (baseObject instanceof OnlineAssignWork) {
            OnlineAssignWork info = (OnlineAssignWork) baseObject;
            if (info != null) {
                // For example, experience 20 appends the task tip string followed by "20经验值" to
                // the success toast.
                if (info.experience > 0) {
                    ToastUtil.showToast(getActivity(), "布置练习成功,"
                            + getResources().getString(R.string.achieve_task_tip)
                            + info.experience + "经验值");
                } else {
                    ToastUtil.showToast(getActivity(), "布置练习成功");
                }
            }
            // Any status other than 1 leads to the notification screen and the group message. With
            // status 1 only the toast is shown.
            if (info.status != 1) {
                if (isMidTermReview()) {
                    // Stores the current user id under a preference key, but only for the
                    // assignType 32 case.
                    AppPreferences.setValue("pop_enahnce_activity_dialog", com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId());
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("assignWorkInfoList",
                        (Serializable) info.homeworkList);
                bundle.putBoolean("isImmediately", immediate);
                bundle.putString("subject_type", subjectType);
                bundle.putInt("homework_assign_type", assignType);
                bundle.putBoolean("reuse", reuse);
                bundle.putBoolean("do_log_for_review", true);
                // Set from NotifyUtils.isAllowedType for the current assignType.
                bundle.putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(assignType));
                HomeworkNotificationFragment fragment = BaseUIFragment.newFragment(getActivity(), HomeworkNotificationFragment.class);
                // The source is passed on only when it is one of the three known values.
                if (TextUtils.equals(source, "source_unit")) {
                    bundle.putString("source", "source_unit");
                } else if (TextUtils.equals(source, "source_final")) {
                    bundle.putString("source", "source_final");
                } else if (TextUtils.equals(source, "source_week_report")) {
                    bundle.putString("source", "source_week_report");
                }
                fragment.setArguments(bundle);
                showFragment(fragment);

                // Sent after the notification fragment is shown, using the homework list from the
                // same reply.
                sendAssignNotice(info);
            }
        } else {
            // A reply of any other type only shows the success toast.
            ToastUtil.showToast(getActivity(), "布置练习成功");
        }
    }

    /**
     * Builds two parallel lists in which index i pairs the class id and the homework id of
     * homeworkList entry i. If info or its list is null, both lists go out empty.
     */
    private void sendAssignNotice(OnlineAssignWork info) {
        IMHomeworkService service = (IMHomeworkService) getSystemService("service_im_teacher");
        List<String> classIds = new ArrayList<>();
        List<String> homeworkIds = new ArrayList<>();
        if (info != null && info.homeworkList != null) {
            for (int i = 0; i < info.homeworkList.size(); i++) {
                classIds.add(info.homeworkList.get(i).classId);
                homeworkIds.add(info.homeworkList.get(i).homeworkId);
            }
        }
        service.sendHomeworkMessageToGroups(3, homeworkIds, classIds);
    }


    /**
     * Opens no dialog itself. It sets the "mathError" invite code when any practice type is 2 or
     * 4, stopping at the first match, and does nothing on reuse.
     */
    private void showMathErrorDialog() {
        if (reuse) {
            return;
        }
        for (Integer index : practiceTypes) {
            if (index == 2 || index == 4) {
                DialogManager.getInstance().setInvitePopCode("mathError");
                return;
            }
        }
    }

    /**
     * Keeps only characters in the range U+4E00 to U+9FA5, ASCII letters and digits, and removes
     * everything else, spaces and punctuation included. For example, "Unit 3-复习!" becomes
     * "Unit3复习". The pattern is compiled again on every call.
     */
    public static String stripInvalidChars(String epString)
            throws PatternSyntaxException {
        String regEx = "[^\\u4E00-\\u9FA5A-Za-z0-9]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(epString);
        // trim whitespace characters from head and tail
        epString = matcher.replaceAll("").trim();

        return epString;
    }

    /**
     * 请求立即布置
     */
    public void showRewardHelpDialog() {
        // Runs on the immediate path, after submitAssign has already validated the name.
        if (selectedClassIds.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请选择班级");
            return;
        }
        // The dialog text ends with buildEndTimeText, which shows either the end time label or the
        // no-limit wording.
        String content = "习题将立即布置给学生," + buildEndTimeText();
        DialogUtils.showMessageDialog(getActivity(), "立即布置", "确定", "取消", content,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        dialog.dismiss();
                        // Button 0 confirms: it logs, starts the request with loadData(2, 2) and
                        // then logs more analytics. Button 1 only logs the cancel.
                        if (which == 0) {
                            BoxLogUtils.AssignHomeworkLog.log("1093", "danyuanfuxi", "0");
                            loadData(2, 2);

                            HashMap<String, String> map = new HashMap<>();
                            if ("31".equals(questionType)) {
                                map.put("type", "qimo");
                                BoxLogUtils.logEventWithParams("mfx008", map, false);
                            } else {
                                map.put("type", "danyuan");
                                BoxLogUtils.logEventWithParams("mfx008", map, false);
                            }
                            if (isMidTermReview()) {
                                BoxLogUtils.logEvent("hzxx481");
                            }
                            if (TextUtils.equals(source, "source_unit")) {
                                BoxLogUtils.logEvent("hzxx267");
                            } else if (TextUtils.equals(source, "source_final")) {
                                BoxLogUtils.logEvent("hzxx273");
                            }
                            if ("1".equals(subjectType) && reuse && (TextUtils.equals("31", homeworkType4)
                                    || TextUtils.equals("307", homeworkType4) || TextUtils.equals("306", homeworkType4)
                                    || TextUtils.equals("305", homeworkType4))) {
                                BoxLogUtils.logEventWithParams("hzxx077", BoxLogUtils.ChineseSubjectLog.buildParams(homeworkType4, 0, reuse), false);
                            }
                        } else if (which == 1) {
                            BoxLogUtils.AssignHomeworkLog.log("1094", "danyuanfuxi", "0");
                        }
                    }
                }).show(this);
    }

    /**
     * 显示发布确认框
     */
    private void showScheduledConfirm() {
        // Same class guard as the immediate dialog, for a start time the user picked.
        if (selectedClassIds.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请选择班级");
            return;
        }
        // The message wraps the formatted startCalendar in an HTML font tag.
        String content = "习题将于<font color='#48c2ff'>" + dateFormat.format(startCalendar.getTime())
                + "</font>布置给学生," + buildEndTimeText();

        DialogUtils.showMessageDialog(getActivity(), "确认发布", "确认", "取消", content,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        dialog.dismiss();
                        // Confirming logs the same source and subject events as the immediate
                        // path, but without the mfx008 event, and it starts the request only after
                        // logging.
                        if (which == 0) {
                            if (TextUtils.equals(source, "source_unit")) {
                                BoxLogUtils.logEvent("hzxx267");
                            } else if (TextUtils.equals(source, "source_final")) {
                                BoxLogUtils.logEvent("hzxx273");
                            }
                            if ("1".equals(subjectType) && reuse && (TextUtils.equals("31", homeworkType4)
                                    || TextUtils.equals("307", homeworkType4) || TextUtils.equals("306", homeworkType4)
                                    || TextUtils.equals("305", homeworkType4))) {
                                BoxLogUtils.logEventWithParams("hzxx077", BoxLogUtils.ChineseSubjectLog.buildParams(homeworkType4, 0, reuse), false);
                            }
                            if (isMidTermReview()) {
                                BoxLogUtils.logEvent("hzxx481");
                            }
                            BoxLogUtils.AssignHomeworkLog.log("1093", "danyuanfuxi", "0");
                            loadData(2, 2);
                        } else if (which == 1) {
                            BoxLogUtils.AssignHomeworkLog.log("1094", "danyuanfuxi", "0");
                        }
                    }
                }).show(this);
    }

    /**
     * Converts both calendars to epoch seconds, so 90,500 ms becomes 90. The end time becomes -1
     * when the label reads "不限时间", and the begin time is sent as -1 when immediate. The branch is
     * chosen by questionType and reuse: book and paper types post ASSIGN_HOMEWORK, reuse posts
     * HOMEWORK_COPY, and everything else posts ASSIGN_HOMEWORK_REVIEW_NEW.
     */
    @Override
    protected BaseObject createAssignRequest() {
        UmengUtils.onEvent(UmengUtils.homeworkAssign);
        long beginTimeEpoch = startCalendar.getTimeInMillis() / 1000;
        long endTimeEpoch = endCalendar.getTimeInMillis() / 1000;
        if ("不限时间".equals(endTimeText.getText().toString())) {
            endTimeEpoch = -1;
        }
        // This set includes "32" and "1282", so those types go through the book request even
        // though "1282" gets no book-based default name.
        if ("31".equals(questionType) || "1281".equals(questionType)
                || "1283".equals(questionType)
                || "1284".equals(questionType)
                || "32".equals(questionType)
                || "1282".equals(questionType)) {
            BookItem bookItem = homeworkService.getSelectedBook(subjectType);
            // When no book is selected, an empty book id is sent.
            String bookId = bookItem != null ? bookItem.teachingId : "";
            // The preview flag is 1 only when the inherited pageType equals
            // "homework_type_preview".
            ArrayList<KeyValuePair> pairs = OnlineServices.buildAssignHomeworkParams(subjectType, entryKeys,
                    entryTitles, selectedClassIds, homeworkService.getSelectedSectionIdsJson(),
                    immediate ? -1 : beginTimeEpoch, endTimeEpoch, "", rewardSwitch.isSelected(), rewardCoins,
                    showRankSwitch.isSelected() ? "1" : "0", homeworkName, 0, "", buildClassGroupJson(),
                    "", TextUtils.equals("homework_type_preview", pageType) ? 1 : 0, bookId, "", "", "", "");
            // The raw questionType is appended after the shared parameters have been built.
            pairs.add(new KeyValuePair("sujiaoQuestionType", questionType));
            return new DataAcquirer<OnlineAssignWork>().post(
                    OnlineServices.ASSIGN_HOMEWORK(), pairs,
                    new OnlineAssignWork());
        } else {
            // A copy request sends homeworkId instead of question keys, which matches loadEntries
            // skipping its work on reuse.
            if (reuse) {

                return new DataAcquirer<OnlineAssignWork>().post(
                        OnlineServices.HOMEWORK_COPY(),
                        OnlineServices.buildEditHomeworkParams(homeworkId,
                                subjectType, "", selectedClassIds,
                                (immediate ? -1 : beginTimeEpoch), endTimeEpoch,
                                rewardSwitch.isSelected(),
                                rewardCoins,
                                showRankSwitch.isSelected() ? "1" : "0",
                                homeworkName, buildClassGroupJson()),
                        new OnlineAssignWork());
            } else {
                // For example, practice types [2, 4] are sent as the string "[2,4]".
                JSONArray jsonArray = new JSONArray();
                for (Integer value : practiceTypes) {
                    jsonArray.put(value);
                }
                ArrayList<KeyValuePair> pairs = OnlineServices
                        .buildAssignReviewParams(subjectType,
                                selectedClassIds, entryKeys, homeworkName,
                                immediate ? -1 : beginTimeEpoch,
                                endTimeEpoch, rewardCoins,
                                showRankSwitch.isSelected() ? "1" : "0",
                                rewardSwitch.isSelected(), jsonArray.toString(),
                                buildClassGroupJson());
                return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK_REVIEW_NEW(), pairs, new OnlineAssignWork());
            }
        }

    }

    /**
     * 加载题目
     */
    @Override
    protected void loadEntries() {
        // Reuse loads nothing. The paper types 1284, 1281 and 1283 take their questions from the
        // serialized paper in the arguments. Every other type, and a null questionType, takes the
        // keys and section JSON from homeworkService.
        if (reuse) {
            return;
        }
        if (questionType != null) {
            switch (questionType) {
                case "1284":
                case "1281":
                case "1283":
                    if (getArguments() != null) {
                        OnlineResultPaperTestQuestion paperTestQuestion = (OnlineResultPaperTestQuestion) getArguments().getSerializable("homework_paper_test_question");
                        for (MultiQuestionInfo info : paperTestQuestion.questions) {
                            if (!info.hidden) {
                                // Each visible question gives a key made of questionIdJson without
                                // its first two and last two characters, then "|" and
                                // questionCode. For example, ["q1"] with code 7 gives q1|7. Hidden
                                // questions are skipped, and keys are appended to the existing
                                // entryKeys.
                                entryKeys.add(info.questionIdJson.substring(2, info.questionIdJson.length() - 2) + "|" + info.questionCode);
                            }
                        }
                    }
                    break;
                default:
                    // This branch replaces entryKeys with the service's list instead of appending
                    // to it.
                    entryKeys = homeworkService.getSelectedKeys();
                    questionDetail = homeworkService.getSectionSubmitJson();
                    break;
            }
        } else {
            entryKeys = homeworkService.getSelectedKeys();
            questionDetail = homeworkService.getSectionSubmitJson();
        }

    }


    /**
     * 初始化结束时间日历对象
     */
    private void initEndTime() {
        //首次进入时显示截止时间引导
        if (!PreferencesController.getBoolean("has_end_time" + com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId(), false)) {
            // The guide shows only while the per-user "has_end_time" flag is false, and
            // showEndTimeGuide sets that flag.
            showEndTimeGuide();
        }
        // This is today at 21:00, with seconds and milliseconds left at their current values.
        // endCalendar still holds the fragment's creation time at this point, so the comparison is
        // against that moment.
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINESE);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 21);
        //当前时间在21点前则截止时间默认为当日22点，否则为次日22点
        if (endCalendar.getTimeInMillis() < currentCalendar.getTimeInMillis()) {
            endTimeLabel = "当日 22:00";
            // The same seconds and milliseconds are kept, so the end time is 22:00 plus the
            // leftover seconds. For example, a creation time of 20:30 gives 22:00 today, and 21:15
            // gives 22:00 tomorrow.
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            // The label shown is relative to the current time, and it replaces the "明天"
            // placeholder.
            endTimeText.setText(com.cyvorio.rc.teacher.modules.utils.DateUtils.formatRelativeTime(
                    endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        } else {
            endTimeLabel = "次日 22:00";
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            endTimeText.setText(com.cyvorio.rc.teacher.modules.utils.DateUtils.formatRelativeTime(
                    endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * 开始时间变化时调整结束时间
     */
    private void adjustEndTime(Calendar startCalendar) {
        //不限时间就直接返回
        if ("不限时间".equals(endTimeText.getText().toString())) {
            // With no end time limit, a new start time never moves the end time.
            return;
        }
        // The start hour decides whether the pushed end time lands on the same day or the next
        // day.
        int startTag = startCalendar.get(Calendar.HOUR_OF_DAY);
        //若开始时间晚于结束时间
        if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            // The end time is moved to 22:00 on the start's day, or on the following day when the
            // start hour is 21 or later. For example, a start at 14:00 gives 22:00 the same day,
            // and a start at 21:30 gives 22:00 the next day.
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endTimeLabel = "当日 22:00";
            if (startTag >= 21) {
                endTimeLabel = "次日 22:00";
                endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // The dialog has only a confirm button, so the user cannot undo the change from it.
            DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "", "您已将发布时间调整为既定的截止时间之后，故截止时间已被自动调整为 "
                    + com.cyvorio.rc.teacher.modules.utils.DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000), new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int which) {
                    dialog.dismiss();
                }
            }).show(this);
        } else {
            // Only the day of the month is compared, not the month or the year.
            int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
            int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            //若开始时间在21点之后且与结束时间是同一天
            if (startTag >= 21 && startDay == endDay) {
                //是否选择过截止时间
                if (endDatePicker == null || (endDatePicker != null && !endDatePicker.isTimeSelected())) {
                    endCalendar.set(Calendar.MINUTE, 0);
                    endCalendar.set(Calendar.HOUR_OF_DAY, 22);
                    endCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    endTimeLabel = "次日 22:00";

                    DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "",
                            "您将发布时间调整为21:00之后，故截止时间已被自动调整为第二天22:00", new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show(this);
                }
            }
        }

        //若为一周后
        if (endTimeText.getText().toString().contains("一周后")) {
            String text = endCalendar.get(Calendar.YEAR) + "年" + com.cyvorio.rc.teacher.modules.utils.DateUtils.formatMonthDay(endCalendar.getTimeInMillis() / 1000) + " "
                    + endCalendar.get(Calendar.HOUR_OF_DAY) + ":00";
            endTimeText.setText(text);
        } else {
            endTimeText.setText(com.cyvorio.rc.teacher.modules.utils.DateUtils.formatRelativeTime(
                    endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Prefixes the current end time label, or gives a fixed no-limit phrase when the label is
     * "不限时间".
     */
    private String buildEndTimeText() {
        String timeString = "截止时间为" + endTimeText.getText().toString();
        if ("不限时间".equals(endTimeText.getText().toString())) {
            timeString = "截止时间不限";
        }
        return timeString;
    }


    /**
     * Uses the same filters as collectSelectedClassIds and also skips classes with no selected
     * groups and no temporary students. For example, it returns
     * [{"classId":"c1","groupIds":["g1"],"studentIds":[]}], or "[]" when nothing qualifies.
     */
    private String buildClassGroupJson() {
        JSONArray jsonArray = new JSONArray();
        SparseBooleanArray sparseBooleanArray = selectClassListView
                .getCheckedItemPositions();
        if (sparseBooleanArray != null) {
            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                if (sparseBooleanArray.valueAt(i)) {
                    ClassItem classItem = this.classListAdapter
                            .getItem(sparseBooleanArray.keyAt(i));
                    // As in collectSelectedClassIds: classes read from the local ClassTable carry no classKind.
                    if (!"1".equals(classItem.classKind)) {
                        if (!classItem.disabled) {
                            if (!classItem.selectedGroupIds.isEmpty() || !classItem.tempStudentIds.isEmpty()) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("classId", classItem.classId);
                                    JSONArray groupArray = new JSONArray(classItem.selectedGroupIds);
                                    jsonObject.put("groupIds", groupArray);
                                    JSONArray studentArray = new JSONArray(classItem.tempStudentIds);
                                    jsonObject.put("studentIds", studentArray);
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {
                                    // A class whose entry fails to build is left out, and the rest
                                    // of the array is still returned.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * Each time the fragment becomes visible after initialization, it reads the preview class ids
     * again and redraws the list.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser && isInited()) {
            List<String> previewIdList = homeworkService2.getSelectedClassIds();
            for (ClassItem classItem : classItems) {
                if (previewIdList.contains(classItem.classId)) {
                    classItem.inPreview = true;
                } else {
                    classItem.inPreview = false;
                }
            }
            classListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one analytics event describing the assignment. The teacher id falls back to "" without
     * a current user. The book is looked up for subject "0" rather than subjectType, and term "下"
     * maps to "2" while any other term maps to "1".
     */
    private void reportAssignLog() {
        HashMap<String, String> map = new HashMap<String, String>();
        String teacherId = "";
        if (com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUser() != null) {
            teacherId = com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUser().userId;
        }
        BookItem book = homeworkService.getSelectedBook("0");
        if (book != null) {
            if (TextUtils.isEmpty(book.term)) {
                // An empty term is filled with "上" on the returned BookItem itself before it is
                // mapped.
                book.term = "上";
            }
            map.put("teaching", book.teachingId);
            map.put("grade", com.cyvorio.rc.teacher.modules.utils.ClassNameUtils.getGradeName(book.grade));
            map.put("term", TextUtils.equals(book.term, "下") ? "2" : "1");
        }

        map.put("teacherid", teacherId);
        map.put("action", "buzhi");
        map.put("source", "fuxi");
        // The section JSON is read from homeworkService again here rather than taken from
        // questionDetail.
        map.put("questiondetail", homeworkService.getSectionSubmitJson());
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = dfs.format(new Date(System.currentTimeMillis()));
        map.put("time", dateStr);
        JSONArray jsonArray = new JSONArray();
        // Uses the ids selected at submit time, encoded as a JSON array.
        for (String classId : selectedClassIds) {
            jsonArray.put(classId);
        }
        map.put("classid", jsonArray.toString());
        BoxLogUtils.logEventWithParams("md6c", map, false);
    }


    /**
     * The only place assignType is compared, used for the mid-term analytics events and the
     * preference write.
     */
    private boolean isMidTermReview() {
        return 32 == assignType;
    }


    /**
     * Posts the guide onto the UI thread with a 500 ms delay, highlighting endPanel at alpha 180.
     * The shown flag is written at once, before the guide runs, so the guide is not offered again
     * on a later entry even if it never appears.
     */
    private void showEndTimeGuide() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity()).setTargetView(endPanel)
                        .setAlpha(180)
                        .addComponent(new AssignEndTimeGuideComponent())
                        .show(AssignReviewHomeworkFragment.this);
            }
        }, 500);
        PreferencesController.putBoolean("has_end_time" + com.cyvorio.rc.teacher.modules.utils.
                Utils.getCurrentUserId(), true);
    }


}
