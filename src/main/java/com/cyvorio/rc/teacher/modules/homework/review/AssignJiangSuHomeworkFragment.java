/*
 * Builds the screen where a teacher names a review or test assignment, picks target classes with
 * optional group or student ranges, and sets a publish time and a deadline before sending it. The
 * inherited questionType chooses the mode: "31", "1281", "1283" and "1284" get a name built from
 * the default book, and those four plus "1282" post to the general assign endpoint. Other codes
 * post to the review endpoint, or to the copy endpoint when reusing. publishCalendar, endCalendar,
 * endDayLabel and endTimeText are shared: picking a publish time runs adjustEndTime, and
 * createAssignRequest reads all of them later. submitAssign validates the input, then opens an
 * immediate or a scheduled confirm dialog whose confirm button calls loadData.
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignJiangSuHomeworkFragment extends BaseAssignHomeworkFragment {
	private View rangeLayout;
	private TextView rangeText;
	private DatePickerDialog datePickerDialog;
	private DateEndPickerDialog dateEndPickerDialog;
	private String assignName;
	private EditText nameEdit;
	private String classId;
	private String endDayLabel; // 根据截止时间生成一个Label显示在UI上，比如 次日 22:00
	private View endTimeLayout;
	private TextView endTimeText;
	/**
	 * When true, loadEntries does nothing, the empty-entries check in submitAssign is skipped, the
	 * error-practice popup code is not set, and the non-test request posts a copy of homeworkId.
	 */
	private boolean reuse;
	private String homeworkId;
	private String assignedClassId;
	private HomeworkService taskService;

	/**
	 * Rebuilt by syncSelectedClasses from the list's checked positions, leaving out classes with
	 * status "1" and locked classes. If it is empty, both confirm dialogs stop with a toast.
	 */
	private List<String> selectedClassIds = new ArrayList<String>();

	/**
	 * Sent as a JSON array in the review request; a value of 2 or 4 makes
	 * showMathErrorDialogIfNeeded set the "mathError" invite code.
	 */
	private ArrayList<Integer> practiceTypes;
	/**
	 * Bundle.getInt returns 0 when the argument is missing. The value is sent as the
	 * notification's homework_type string and is checked by NotifyUtils.
	 */
	private int assignType;



	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// Looked up through the activity's service lookup by a string key. It supplies the class
		// ids that initContentView and setVisibleToUser mark as checked.
		taskService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
		// With no arguments, the fields keep their Java defaults: reuse is false, assignType is 0
		// and the strings are null.
		if (getArguments() != null) {
			classId = getArguments().getString("class_id");
			practiceTypes = getArguments().getIntegerArrayList("practice_types");
			assignType = getArguments().getInt("homework_assign_type");
			reuse = getArguments().getBoolean("reuse");
			homeworkId = getArguments().getString("homework_id");
			assignedClassId = getArguments().getString("assigned_class_id");
		}
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// The back button logs its event before closing this fragment.
		getUIFragmentHelper().getTitleBar().setTitleBarListener(new TitleBackListenAdapter() {
			@Override
			public void onBackClick(View view) {
				BoxLogUtils.AssignHomeworkLog.log("1091", "danyuanfuxi", "0");
				AssignJiangSuHomeworkFragment.this.finish();
			}
		});
		rangeLayout = view.findViewById(R.id.rl_sec_panal);
		rangeText = (TextView)view.findViewById(R.id.tv_sec_panal_content);
		rangeLayout.setOnClickListener(dateClickListener);
		nameEdit = (EditText) view.findViewById(R.id.et_first_panal_content);
		Calendar calendar = Calendar.getInstance(Locale.CHINESE);
		// Each test code builds "<bookName>(<volume>) " plus its own suffix. For example, book
		// "Math" with volume "Vol 1" and code "31" gives "Math(Vol 1) 期末复习".
		if ("31".equals(questionType)) {
			BookItem mBookItem = homeworkService.getDefaultBook(subjectType);
			assignName = mBookItem.bookName + "(" + mBookItem.volume + ") 期末复习";
		}else if ("1281".equals(questionType)) {
			BookItem mBookItem = homeworkService.getDefaultBook(subjectType);
			assignName = mBookItem.bookName + "(" + mBookItem.volume + ") 期初检测";
		} else if ("1283".equals(questionType)) {
			BookItem mBookItem = homeworkService.getDefaultBook(subjectType);
			assignName = mBookItem.bookName + "(" + mBookItem.volume + ") 期中检测";
		}else if ("1284".equals(questionType)) {
			BookItem mBookItem = homeworkService.getDefaultBook(subjectType);
			assignName = mBookItem.bookName + "(" + mBookItem.volume + ") 期末检测";
		} else {
			// For unit review, a given range name is saved to preferences so that a later open
			// without the argument can reuse it. If nothing has been stored, the name is left
			// empty.
			if (getArguments().getString("range_name") != null) {
				// For example, range_name "Unit 3" gives "Unit 3单元复习", and that full string is the
				// value stored.
				assignName = getArguments().getString("range_name") + "单元复习";
				AppPreferences.setValue("range_name", assignName);
			} else {
				assignName = "" + AppPreferences.getString("range_name", "");
			}
		}
		nameEdit.setText(assignName);
		// Strips disallowed characters as the user types. setText fires onTextChanged again, but
		// the second pass removes nothing, so the recursion stops after one level. The cursor then
		// moves to the end of the cleaned text.
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = sanitizeName(s.toString());
				if (!s.toString().equals(content)) {
					nameEdit.setText(content);
					nameEdit.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The deadline row is always shown. Its placeholder "明天" is replaced at once by
		// initDefaultEndTime with a relative 22:00 label.
		endTimeLayout = view.findViewById(R.id.rl_sec_panal_end);
		endTimeLayout.setOnClickListener(dateClickListener);
		endTimeLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(endTimeLayout, View.VISIBLE);
		endTimeText = (TextView)view.findViewById(R.id.tv_sec_panal_content_end);
		endTimeText.setText("明天");
		endTimeText.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(endTimeText, View.VISIBLE);
		initDefaultEndTime();
	}

	/**
	 * Keeps only CJK ideographs in the range U+4E00–U+9FA5, ASCII letters and digits, so spaces
	 * and punctuation disappear. For example, "Unit 3, Review!" becomes "Unit3Review". The pattern
	 * is compiled again on every call.
	 */
	public static String sanitizeName(String content) throws PatternSyntaxException {
		Pattern pattern = Pattern.compile("[^\\u4E00-\\u9FA5A-Za-z0-9]");
		Matcher matcher = pattern.matcher(content);
		return matcher.replaceAll("").trim();
	}

	@Override
	public void initContentView() {
		// The class table is queried only when the base class has not already filled classItems.
		if (classItems == null) {
			classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
			classItems = classTable.queryAll();
		}
		// item.checked mirrors the service's selection. The ids added to selectedClassIds here are
		// cleared and rebuilt by the syncSelectedClasses call below.
		List<String> ids = taskService.getSelectedClassIds();
		for (ClassItem item : classItems) {
			item.checked = ids.contains(item.classId);
			if (item.checked) {
				selectedClassIds.add(item.classId);
			}
		}
		classListAdapter.setItems(classItems);
		selectClassListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		selectClassListView.setOnItemClickListener(classItemClickListener);
		// List positions come from indexOf in classItems. This works because the adapter was given
		// that same list, so its indexes match adapter positions.
		if (selectedClassIds.size() > 0) {
			for (ClassItem item : classItems) {
				if (selectedClassIds.contains(item.classId)) {
					selectClassListView.setItemChecked(classItems.indexOf(item), true);
				}
			}
		}
		// Rebuilding from the list's check state drops locked classes and classes with status "1",
		// even if the service had selected them.
		syncSelectedClasses();
		// Range mode 1 makes each class row offer a range button, handled by rangeListener.
		classListAdapter.setRangeMode(1);
		classListAdapter.setOnAssignRangeClickListener(rangeListener);
	}

	/**
	 * Opens ClassLayeringFragment with the class's current groups and students. The callback
	 * replaces the four lists inside the same ClassItem, so buildClassRangeJson later sends the
	 * new range without any other bookkeeping.
	 */
	private ClassListAdapter.OnAssignRangeClickListener rangeListener = new ClassListAdapter.OnAssignRangeClickListener() {
		@Override
		public void onAssignRangeClick(final ClassItem item) {
			BoxLogUtils.logEvent("906");
			Bundle bundle = new Bundle();
			bundle.putString("class_id", item.classId);
			bundle.putString("class_name", item.className);
			bundle.putStringArrayList("selectedGroupIds", item.groupIds);
			bundle.putStringArrayList("selectedGroupNames", item.groupNames);
			bundle.putStringArrayList("tempgroupStudentIds", item.studentIds);
			bundle.putStringArrayList("tempgroupStudentNames", item.studentNames);
			ClassLayeringFragment fragment = newFragment(getActivity(), ClassLayeringFragment.class);
			fragment.setArguments(bundle);
		    fragment.setRangeListener(new ClassLayeringFragment.OnSelectedRangeListener() {
				@Override
				public void onRangeSelected(List<String> groupIds, List<String> groupNames, List<String> studentIds, List<String> studentNames) {
					item.groupIds.clear();
					item.groupIds.addAll(groupIds);
					item.groupNames.clear();
					item.groupNames.addAll(groupNames);
					item.studentIds.clear();
					item.studentIds.addAll(studentIds);
					item.studentNames.clear();
					item.studentNames.addAll(studentNames);
					// The pseudo-group label "临时指定学生" is kept in groupNames only while some
					// students are picked individually, and contains() prevents adding it twice.
					if (item.studentIds.isEmpty()) {
						item.groupNames.remove("临时指定学生");
					} else if (!item.groupNames.contains("临时指定学生")) {
						item.groupNames.add("临时指定学生");
					}
					classListAdapter.notifyDataSetChanged();
				}
			});
			showFragment(fragment);
		}
	};

	/**
	 * In multiple-choice mode the ListView toggles the row's check state itself; this listener
	 * only redraws the rows and resyncs the selected ids.
	 */
	private AdapterView.OnItemClickListener classItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			VdsAgent.onItemClick(this, adapterView, view, i, l);
			classListAdapter.notifyDataSetChanged();
			syncSelectedClasses();
		}
	};

	/**
	 * Checked positions can remain in the array with value false after a row is unchecked, so
	 * valueAt must be tested before an id is used.
	 */
	private void syncSelectedClasses() {
		selectedClassIds.clear();
		SparseBooleanArray array = selectClassListView.getCheckedItemPositions();
		if (array != null) {
			for (int i = 0; i < array.size(); ++i) {
				if (array.valueAt(i)) {
					ClassItem item = classListAdapter.getItem(array.keyAt(i));
					if (!"1".equals(item.status) && !item.locked) {
						selectedClassIds.add(item.classId);
					}
				}
			}
		}
	}

	/**
	 * One listener serves both rows and dispatches on the view id. A new picker is created on each
	 * click.
	 */
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.rl_sec_panal:
					datePickerDialog = DatePickerDialog.newInstance(getActivity());
					datePickerDialog.setDatePickerListener(datePickerListener);
					datePickerDialog.show(AssignJiangSuHomeworkFragment.this);
					break;
				case R.id.rl_sec_panal_end:
					UmengUtils.onEvent(UmengUtils.bChooseclassDdlClick);
					dateEndPickerDialog = DateEndPickerDialog.newInstance(getActivity());
					// The deadline picker is seeded with the current label and with the publish
					// time as its base, so it can offer options relative to publishing.
					dateEndPickerDialog.setSelectedOption(endDayLabel);
					dateEndPickerDialog.setDatePickerListener(dateEndPickerListener);
					dateEndPickerDialog.setBaseTime(publishCalendar);
					dateEndPickerDialog.show(AssignJiangSuHomeworkFragment.this);
					break;
			}
		}
	};

	/**
	 * Formats the scheduled publish time shown in the confirm text, as year, month, day, then hour
	 * and minute.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	/**
	 * Starts at "now". While publishImmediately is true, the request sends -1 in place of this
	 * time.
	 */
	private Calendar publishCalendar = Calendar.getInstance(Locale.CHINESE);
	private boolean publishImmediately = true;
	private DatePickerDialog.DatePickerListener datePickerListener = new DatePickerDialog.DatePickerListener() {
		@Override
		public void onDateSelected(Calendar calendar) {
			String dateStr = "";
			Calendar now = Calendar.getInstance(Locale.CHINESE);
			// The choice counts as immediate only if it equals the current time to the minute. For
			// example, choosing the current minute shows "立即布置", while one minute later is
			// scheduled and shows a relative label.
			if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
					&& now.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)
					&& now.get(Calendar.MINUTE) == calendar.get(Calendar.MINUTE)) {
				dateStr = "立即布置";
				rangeText.setText(dateStr);
				publishImmediately = true;
			} else {
				dateStr = DateUtils.formatRelativeTime(calendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000);
				rangeText.setText(dateStr);
				publishImmediately = false;
			}
			// Copied before adjustEndTime runs, because that method compares the deadline against
			// publishCalendar.
			publishCalendar.setTime(calendar.getTime());

			// 根据新的发布时间，调整截止时间
			adjustEndTime(publishCalendar);
			refreshRewardSwitch(calendar);
		}
	};

	/**
	 * Starts at the current time; initDefaultEndTime then moves it to 22:00 today or tomorrow.
	 */
	private Calendar endCalendar = Calendar.getInstance(Locale.CHINESE);
	private DateEndPickerDialog.DatePickerListener dateEndPickerListener = new DateEndPickerDialog.DatePickerListener() {
		@Override
		public void onDateTimeSelected(Calendar calendar, String dateStr, String dateLabel) {
			endTimeText.setText(dateStr);
			// A null calendar changes only the label. A no-limit deadline is later detected from
			// the text "不限时间", not from endCalendar.
			if (calendar != null) {
				endCalendar.setTime(calendar.getTime());
			}

			endDayLabel = dateLabel;
		}
	};

	@Override
	protected void handleAssignResult(BaseObject baseObject) {
		BoxLogUtils.logEvent("assign_homework_start");
		BoxLogUtils.logEvent("assign_homework_end");
		// 判断错题试练是否出现
		if (!"31".equals(questionType) && !"1284".equals(questionType)
				&& !"1281".equals(questionType) && !"1283".equals(questionType)
				&& !"1282".equals(questionType)) {
			showMathErrorDialogIfNeeded();
		}
		removeAllFragment();
		DialogManager.getInstance().setInvitePopCode("mathSectionReviewHomework");
        if (baseObject instanceof OnlineAssignWork) {
			OnlineAssignWork workResult = (OnlineAssignWork) baseObject;
			if (workResult != null) {
				// A positive experience reward is added to the success toast.
				if (workResult.experience > 0){
					ToastUtil.showToast(getActivity(),"布置练习成功," + getResources().getString(R.string.achieve_task_tip) + workResult.experience + "经验值");
				}else {
					ToastUtil.showToast(getActivity(),"布置练习成功");
				}
			}
			// Any resultType other than 1 opens the notification screen with the created homework
			// list and the publish mode.
			if (workResult.resultType != 1) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("assignWorkInfoList", (Serializable) workResult.homeworkList);
				bundle.putBoolean("isImmediately", publishImmediately);
				bundle.putString("subject_type", subjectType);
				bundle.putBoolean("reuse", reuse);
				bundle.putBoolean("do_log_for_review", true);
				bundle.putString("homework_type", "" + assignType);
				bundle.putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(assignType));
				HomeworkNotificationFragment fragment = newFragment(getActivity(), HomeworkNotificationFragment.class);
				fragment.setArguments(bundle);
				showFragment(fragment);
			}
			notifyImGroups(workResult);
		} else
			ToastUtil.showToast(getActivity(),"布置练习成功");
	}

	/**
	 * Builds index-aligned lists, so position i of homeworkIds belongs to the class at position i
	 * of gids.
	 */
	private void notifyImGroups(OnlineAssignWork workResult) {
		IMHomeworkService imService = (IMHomeworkService) getSystemService("service_im_teacher");
		List<String> gids = new ArrayList<>();
		List<String> homeworkIds = new ArrayList<>();
		if (workResult != null && workResult.homeworkList != null) {
			for (int i = 0; i < workResult.homeworkList.size(); i++) {
				gids.add(workResult.homeworkList.get(i).classId);
				homeworkIds.add(workResult.homeworkList.get(i).homeworkId);
			}
		}
		// Sends the message with type 3, using the homework ids and class ids from the result. When
		// there are no work infos, both lists are empty.
		imService.sendHomeworkMessageToGroups(3, homeworkIds, gids);
	}

	/**
	 * Sets the popup code at most once, on the first practice type equal to 2 or 4.
	 */
	private void showMathErrorDialogIfNeeded() {
		if (reuse) return;
		for (Integer mPracticeType : practiceTypes) {
			if (mPracticeType == 2 || mPracticeType == 4) {
				DialogManager.getInstance().setInvitePopCode("mathError");
				break;
			}
		}
	}

	/**
	 * In the dialog callback, action 0 is confirm and action 1 is cancel. Only confirm calls
	 * loadData, and its analytics type is "qimo" only for code "31".
	 */
	public void showImmediateConfirm() {
		if (selectedClassIds.isEmpty()) {
			ToastUtil.showToast(getActivity(), "请选择班级");
			return;
		}
		String content = "习题将立即布置给学生," + buildEndTimeText();
		DialogUtils.showMessageDialog(getActivity(), "立即布置", "确定", "取消", content, new DialogUtils.OnDialogListener() {
			@Override
			public void onDialogResult(FrameDialog dialog, int action) {
				dialog.dismiss();
				if (action == 0) {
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
				} else if (action == 1) {
					BoxLogUtils.AssignHomeworkLog.log("1094", "danyuanfuxi", "0");
				}
			}
		}).show(this);
	}

	/**
	 * Checks run in this order: the entries exist (unless reusing), the name is not empty, and the
	 * name has at least 2 characters. Only this lower bound is checked here. Passing all checks
	 * picks the confirm dialog that matches publishImmediately.
	 */
	@Override
	public void submitAssign() {
		HashMap<String, String> map = new HashMap<>();
		if ("31".equals(questionType)) {
			map.put("type", "qimo");
			BoxLogUtils.logEventWithParams("mfx007", map, false);
		} else {
			map.put("type", "danyuan");
			BoxLogUtils.logEventWithParams("mfx007", map, false);
		}
		BoxLogUtils.AssignHomeworkLog.log("1092", "danyuanfuxi", "0");
		assignName = nameEdit.getText().toString().trim();
		if (!reuse && entryKeys.isEmpty()) {
			ToastUtil.showToast(getActivity(), "出题框中没有习题");
			return;
		}
		if (TextUtils.isEmpty(assignName)) {
			ToastUtil.showToast(getActivity(), "请输入练习名称");
			return;
		}
		if(assignName.length()<2) {
			ToastUtil.showToast(getActivity(), "练习名称在2-10个字符");
			return;
		}
		if (publishImmediately) {
			showImmediateConfirm();
		} else {
			showScheduledConfirm();
		}
	}

	private void showScheduledConfirm() {
		if (selectedClassIds.isEmpty()) {
			ToastUtil.showToast(getActivity(), "请选择班级");
			return;
		}
		// The publish time is wrapped in a font tag so the dialog can show it in color, followed
		// by the deadline text.
		String content = "习题将于<font color='#48c2ff'>" + dateFormat.format(publishCalendar.getTime()) + "</font>布置给学生," + buildEndTimeText();
		DialogUtils.showMessageDialog(getActivity(), "确认发布", "确认", "取消", content, new DialogUtils.OnDialogListener() {
			@Override
			public void onDialogResult(FrameDialog dialog, int action) {
				dialog.dismiss();
				if (action == 0) {
					BoxLogUtils.AssignHomeworkLog.log("1093", "danyuanfuxi", "0");
					loadData(2, 2);
				} else if (action == 1) {
					BoxLogUtils.AssignHomeworkLog.log("1094", "danyuanfuxi", "0");
				}
			}
		}).show(this);
	}

	/**
	 * Times are sent in seconds. -1 means publish now, and endTime is also -1 when the label reads
	 * "不限时间". For example, a scheduled publish with a no-limit deadline sends publishTime in
	 * seconds and endTime -1.
	 */
	@Override
	protected BaseObject createAssignRequest() {
		UmengUtils.onEvent(UmengUtils.homeworkAssign);
		long publishTime = publishCalendar.getTimeInMillis() / 1000;
		long endTime = endCalendar.getTimeInMillis() / 1000;
		if ("不限时间".equals(endTimeText.getText().toString())) {
			endTime = -1;
		}

		// The test path sends the default book's id, or an empty id if there is no default book,
		// and adds the question code as an extra parameter.
		if ("31".equals(questionType)||"1281".equals(questionType)||"1283".equals(questionType)||"1284".equals(questionType)|| "1282".equals(questionType)) {
			BookItem mBookItem = homeworkService.getDefaultBook(subjectType);
			String bookId = "";
			if (mBookItem != null) {
				bookId = mBookItem.bookId;
			}
			ArrayList<KeyValuePair> params = OnlineServices.buildAssignHomeworkParams(subjectType,
					entryKeys, entryTitles, selectedClassIds, homeworkService.getSelectedSectionNames(true),
					publishImmediately ? -1 : publishTime, endTime, "",
					rewardSwitch.isSelected(), rewardCoins, showRankSwitch.isSelected() ? "1" : "0", assignName, 0, "",
					buildClassRangeJson(), "", TextUtils.equals("homework_type_preview", pageType) ? 1 : 0, bookId, "", "", "", "");
			params.add(new KeyValuePair("sujiaoQuestionType", questionType));
			return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK(), params, new OnlineAssignWork());
		} else {
			// When reusing, the existing homeworkId is copied to the selected classes with the new
			// times and name, and no entries are sent.
			if (reuse) {
				return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.HOMEWORK_COPY(),
						OnlineServices.buildEditHomeworkParams(homeworkId, subjectType, "", selectedClassIds,
								publishImmediately ? -1 : publishTime, endTime, rewardSwitch.isSelected(), rewardCoins, showRankSwitch.isSelected() ? "1" : "0",
								assignName, buildClassRangeJson()), new OnlineAssignWork());
			}
			// For example, practice types 2 and 4 are sent as the string "[2,4]".
			JSONArray types = new JSONArray();
			for (Integer mValue : practiceTypes)
				types.put(mValue);
			ArrayList<KeyValuePair> params = OnlineServices.buildAssignReviewParams(subjectType,
					selectedClassIds, entryKeys, assignName, publishImmediately ? -1 : publishTime, endTime,
					rewardCoins, showRankSwitch.isSelected() ? "1" : "0", rewardSwitch.isSelected(),
					types.toString(), buildClassRangeJson());
			return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK_REVIEW_NEW(),
					params, new OnlineAssignWork());
		}
	}

	@Override
	protected void loadEntries() {
		if (reuse) return;
		switch (questionType) {
			case "31":
				entryKeys = homeworkService.getMathEntryKeys();
				super.loadEntries();
				break;
			case "1281":
			case "1283":
			case "1284":
				if (getArguments() != null) {
					OnlineResultPaperTestQuestion mPaperTestQuestion = (OnlineResultPaperTestQuestion) getArguments().
							getSerializable("homework_paper_test_question");
					// Only questions not marked saved are added, appended to the existing
					// entryKeys. Each key drops the first two and last two characters of
					// questionCode and adds "|" plus questionNo. For example, "abXYZcd" with
					// question 5 gives "XYZ|5".
					for (MultiQuestionInfo mInfo : mPaperTestQuestion.questions) {
						if (!mInfo.isSaved) {
							entryKeys.add(mInfo.questionCode.substring(2, mInfo.questionCode.length() - 2) + "|" + mInfo.questionNo);
						}
					}
				}
				break;
			default:
				entryKeys = homeworkService.getSelectedKeys();
				break;
		}
	}

	private void showEndTimeGuide() {
		// The guide is posted to the UI thread 500 ms later. The flag is written at once, so each
		// user sees the guide only once.
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GuideBuilder builder = new GuideBuilder(getActivity()).setTargetView(endTimeLayout).setAlpha(180).addComponent(new AssignEndTimeGuideComponent());
				// 在当前页面启动
				builder.show(AssignJiangSuHomeworkFragment.this);
			}
		}, 500);
		PreferencesController.putBoolean("has_end_time" + Utils.getCurrentUserId(), true);
	}

	/**
	 * The default deadline is 22:00 today if the screen opens before 21:00, and 22:00 tomorrow
	 * otherwise. For example, opening at 20:30 gives today 22:00, while opening at 21:15 gives the
	 * next day 22:00.
	 */
	private void initDefaultEndTime() {
		if (!PreferencesController.getBoolean("has_end_time" + Utils.getCurrentUserId(), false)) {
			showEndTimeGuide();
		}

		Calendar endTime = Calendar.getInstance(Locale.CHINESE);
		endTime.set(Calendar.MINUTE, 0);
		// 默认显示当日 22:00
		endTime.set(Calendar.HOUR_OF_DAY, 21);
		if (endCalendar.getTimeInMillis() < endTime.getTimeInMillis()) {
			endDayLabel = "当日 22:00";
			endCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.HOUR_OF_DAY, 22);
			endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
		} else {
			endDayLabel = "次日 22:00";
			endCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.HOUR_OF_DAY, 22);
			endCalendar.add(Calendar.DAY_OF_MONTH,1 );
			endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
		}
	}

	/**
	 * A no-limit deadline is never changed. A deadline that falls before the new publish time
	 * moves to 22:00 on the publish day, or to the next day if publishing is at 21:00 or later,
	 * and a dialog tells the user.
	 */
	private void adjustEndTime(Calendar publishTime) {
		if ("不限时间".equals(endTimeText.getText().toString())) {
			return;
		}
		int oldHour = publishTime.get(Calendar.HOUR_OF_DAY);
		if (endCalendar.getTimeInMillis() < publishTime.getTimeInMillis()) {
			endCalendar.setTimeInMillis(publishTime.getTimeInMillis());
			endCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.HOUR_OF_DAY, 22);
			endDayLabel = "当日 22:00";
			if (oldHour >= 21) {
				endDayLabel = "次日 22:00";
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "",
					"您已将发布时间调整为既定的截止时间之后，故截止时间已被自动调整为 " + DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000), new DialogUtils.OnDialogListener() {
						@Override
						public void onDialogResult(FrameDialog dialog, int which) {
							dialog.dismiss();
						}
					}).show(this);
		} else {
			int oldEndDay = endCalendar.get(Calendar.DAY_OF_MONTH);
			// When the deadline is still after the publish time, it is pushed to the next day
			// 22:00 only if publishing is at 21:00 or later, the deadline has the same day of
			// month, and no specific time was picked in the deadline dialog. For example,
			// publishing at 21:10 with a deadline of 22:00 that day gives the next day 22:00.
			if (oldHour >= 21 && oldEndDay == publishTime.get(Calendar.DAY_OF_MONTH) && (null == dateEndPickerDialog || !(null != dateEndPickerDialog && dateEndPickerDialog.isTimeSelected()))) {
				endCalendar.set(Calendar.MINUTE, 0);
				endCalendar.set(Calendar.HOUR_OF_DAY, 22);
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				endDayLabel = "次日 22:00";
				DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "",
						"您将发布时间调整为21:00之后，故截止时间已被自动调整为第二天22:00", new DialogUtils.OnDialogListener() {
							@Override
							public void onDialogResult(FrameDialog dialog, int which) {
								dialog.dismiss();
							}
						}).show(this);
			}
		}

		// 如果原来显示是一周后，是需要保持
		if (endTimeText.getText().toString().contains("一周后")) {
			// Builds an absolute label from the year, month and day, and the hour followed by
			// ":00".
			String endTimeLabel = endCalendar.get(Calendar.YEAR) + "年" + DateUtils.formatMonthDay(endCalendar.getTimeInMillis() / 1000) + " "
					+ endCalendar.get(Calendar.HOUR_OF_DAY) + ":00";
			endTimeText.setText(endTimeLabel);
		} else {
			endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
		}
	}

	private String buildEndTimeText() {
		// Produces the deadline clause that both confirm dialogs append to their text.
		return "不限时间".equals(endTimeText.getText().toString()) ? "截止时间不限" : "截止时间为" + endTimeText.getText().toString();
	}

	/**
	 * Adds an entry only for checked classes that are open (not status 1 and not locked) and that
	 * have groups or individual students. Classes not restricted this way are left out, so "[]"
	 * means every selected class gets the whole assignment. One entry looks like
	 * {"classId":"c1","groupIds":["g1"],"studentIds":[]}.
	 */
	private String buildClassRangeJson() {
		JSONArray array = new JSONArray();
		SparseBooleanArray checkedClasses = selectClassListView.getCheckedItemPositions();
		if (checkedClasses != null) {
			for (int i = 0; i < checkedClasses.size(); i++) {
				if (checkedClasses.valueAt(i)) {
					ClassItem item = classListAdapter.getItem(checkedClasses.keyAt(i));
					if (item.status != 1 && !item.locked && (!item.groupIds.isEmpty() || !item.studentIds.isEmpty())) {
						JSONObject rangeJson = new JSONObject();
						try {
							rangeJson.put("classId", item.classId);
							JSONArray gIds = new JSONArray();
							for (String gid : item.groupIds) {
								gIds.put(gid);
							}
							rangeJson.put("groupIds", gIds);
							JSONArray sIds = new JSONArray();
							for (String sid : item.studentIds) {
								sIds.put(sid);
							}
							rangeJson.put("studentIds", sIds);
							array.put(rangeJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return array.toString();
	}

	@Override
	public void setVisibleToUser(boolean visible) {
		super.setVisibleToUser(visible);
		// On becoming visible again after setup, refreshes each item's checked flag from the
		// service and redraws the rows. The ListView check state and selectedClassIds are not
		// touched here.
		if (visible && isInited()) {
			List<String> ids = taskService.getSelectedClassIds();
			for (ClassItem item : classItems) {
				item.checked = ids.contains(item.classId);
			}
			classListAdapter.notifyDataSetChanged();
		}
	}
}
