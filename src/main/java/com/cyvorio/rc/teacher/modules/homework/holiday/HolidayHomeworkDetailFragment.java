/*
 * Shows a teacher's holiday practice plan as a list of stage headers and daily items, lets the
 * teacher delete items, then either assigns the plan or passes it to a live-lesson setup screen.
 * initArguments fills the list fields, and setupList gives homeworkList to the adapter. The select
 * and bottom-button listeners then change homeworkList, realHomeworkList, holidayNum and
 * selectedCount in place. Assigning starts from the confirm dialog's loadData(2, 2): action 2 is
 * the one onProcess and onGet handle, posting the JSON from buildHomeworkJson and passing the
 * reply to onAssignResult. The same JSON builder fills the live-lesson screen's arguments, so both
 * paths send only the rows still listed.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo.HomeWork;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.notification.HolidayNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 假期作业详情
 */
public class HolidayHomeworkDetailFragment extends BaseUIFragment<UIFragmentHelper>{
    /**
     * Obtained in onCreateImpl; it supplies the book for the submit button and is refreshed again
     * after an assignment.
     */
    protected HomeworkService homeworkService;
    protected RecyclerView recyclerView;
    /**
     * setEditMode indexes this adapter with homeworkList positions, so the adapter's list must be
     * at least as long as homeworkList.
     */
    protected HolidayHomeworkDetailAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected TextView submitButton;
    protected RelativeLayout bottomLayout;
    protected LinearLayout deleteLayout;
    protected TextView cancelButton;
    protected TextView rightTextView;
    protected TextView deleteButton;
    /**
     * This single class's id is what the assignment request and the "holiday_class_id" argument
     * carry, while classItemList feeds the joined names and ids.
     */
    protected ClassItem classItem;
    protected ArrayList<ClassItem> classItemList;
    /**
     * Rows on screen: entries with a stageName act as stage headers and the rest as daily items. A
     * delete rewrites this list, and buildHomeworkJson reads it.
     */
    protected ArrayList<HomeWork> homeworkList;
    /**
     * Handed to the preview screen. After a delete it keeps only the entries that the pruned
     * homeworkList still contains, in its own order.
     */
    protected ArrayList<HomeWork> realHomeworkList;
    /**
     * Practice count shown by the adapter and the confirm dialog and passed on to later screens; a
     * delete subtracts the number of checked rows.
     */
    protected int holidayNum;
    protected int holidayPersonal;
    /**
     * Number of checked rows. It is recounted on each select tap and set back to 0 by setEditMode
     * and after a delete; delete does nothing while it is 0.
     */
    protected int selectedCount;
    protected String subjectType;
    protected long startDate;
    protected long endDate;
    /**
     * With subjectType "0" or "1", a value of 1 switches the title and button to the next-step
     * flow that opens the live-lesson settings screen.
     */
    protected int hasLiveLesson = 0;
    /**
     * submitHomework sends this unchanged in the assignment request; no method in this class
     * assigns it after its initial 0.
     */
    protected int liveLessonFlag = 0;
    protected int assignType;
    protected String homeworkType;//作业类型
    /**
     * Last JSON from buildHomeworkJson. It is overwritten when the live-lesson screen is opened
     * and again before each submit, so an argument value lasts only until then.
     */
    protected String rebuildHomeworkJson;//重构的作业json
    /**
     * Arguments are read before the subject check. For subjectType "0" the argument class list is
     * then replaced by a one-element list holding classItem, so getClassIds and getClassNames
     * yield only that class.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is looked up by this string name through the activity. refreshMathBasket runs before
        // the arguments are read, and again after a successful assignment.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.refreshMathBasket();
        initArguments();
        if (TextUtils.equals(subjectType, "0")) {
            classItemList = new ArrayList<>();
            classItemList.add(classItem);
        }
    }

    /**
     * Missing keys leave defaults: 0 for the int and long values and null for strings and lists.
     * With no arguments at all every field keeps its initial value, and setupList then receives a
     * null homeworkList.
     */
    protected void initArguments() {
        if (getArguments() != null) {
            holidayNum = getArguments().getInt("holiday_num", 0);
            holidayPersonal = getArguments().getInt("holiday_personal", 0);
            subjectType = getArguments().getString("subject_type");
            startDate = getArguments().getLong("holiday_start_date");
            endDate = getArguments().getLong("holiday_end_date");
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            classItemList = (ArrayList) getArguments().getSerializable("class_item_list");
            assignType = getArguments().getInt("homework_assign_type");
            homeworkList = (ArrayList<HomeWork>) getArguments().getSerializable("holiday_homework_list");
            realHomeworkList = (ArrayList<HomeWork>) getArguments().getSerializable("holiday_real_homework_list");
            rebuildHomeworkJson = getArguments().getString("holiday_rebuild_homework_list");
            homeworkType = getArguments().getString("homework_type");
            hasLiveLesson = getArguments().getInt("holiday_has_live_lesson");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_holiday_homework_detail, null);
    }

    /**
     * Wires the title-bar delete toggle and the three bottom buttons to their listeners. It then
     * picks the title and submit label with the same live-lesson test the submit button uses, so
     * the label matches where the tap leads.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setRightText("");
        rightTextView = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
        getUIFragmentHelper().getBoxTitleBar().setRightText("删除", rightTextClickListener);
        getUIFragmentHelper().getBoxTitleBar().setRightTextColor(getContext().getResources().getColor(R.color.color_01affe));
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sh_list);
        submitButton = (TextView) view.findViewById(R.id.tv_btn);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_bottom_delete);
        cancelButton = (TextView) view.findViewById(R.id.tv_cencel);
        deleteButton = (TextView) view.findViewById(R.id.tv_delete);
        submitButton.setOnClickListener(bottomClickListener);
        cancelButton.setOnClickListener(bottomClickListener);
        deleteButton.setOnClickListener(bottomClickListener);
        if (hasLiveLesson == 1 && (TextUtils.equals("0", subjectType) || TextUtils.equals("1", subjectType))) {  //hasLiveLesson 0没直播 1有直播
            getTitleBar().setTitle(getString(R.string.holiday_title_step_2));
            submitButton.setText(R.string.btn_next);
        } else {
            getTitleBar().setTitle("定制练习");
            submitButton.setText("立即布置");
        }
        setupList();
    }

    /**
     * Toggles edit mode by reading the title-bar text: "删除" enters it, hiding the submit bar and
     * showing the delete bar, and "完成" leaves it. Any other text makes the click do nothing.
     */
    private View.OnClickListener rightTextClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (rightTextView.getText().toString().equals("删除")) {
                getUIFragmentHelper().getBoxTitleBar().setRightText("完成");
                bottomLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) bottomLayout, View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) deleteLayout, View.VISIBLE);
                setEditMode(true);
            } else if (rightTextView.getText().toString().equals("完成")) {
                getUIFragmentHelper().getBoxTitleBar().setRightText("删除");
                bottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) bottomLayout, View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) deleteLayout, View.GONE);
                setEditMode(false);
            }
        }
    };

    private OnBaseClickListener bottomClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                // Picks the book: the subject's default, except subject "1", which is looked up by
                // code, and subject "10", which is looked up by id using the subject string
                // itself.
                case R.id.tv_btn: {
                    BoxLogUtils.logEvent("hzxx888");
                    BookItem bookItem = homeworkService.getDefaultBook(subjectType);
                    if (TextUtils.equals(subjectType, "1")) {
                        bookItem = homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));
                    } else if (TextUtils.equals(subjectType, "10")) {
                        bookItem = homeworkService.getBookById(subjectType);
                    }
                    // In the live-lesson case the plan is not assigned here; it is passed on as
                    // JSON, which is also kept in rebuildHomeworkJson. Otherwise a dialog asks for
                    // confirmation and shows the book, classes, date range and holidayNum.
                    if (hasLiveLesson == 1 && (TextUtils.equals("0", subjectType) || TextUtils.equals("1", subjectType))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("subject_type", subjectType);
                        bundle.putString("holiday_grade", bookItem.grade);
                        bundle.putString("holiday_grade_name", bookItem.gradeName);
                        bundle.putString("holiday_book_name", bookItem.bookName);
                        bundle.putString("holiday_class_name", getClassNames());
                        bundle.putLong("holiday_start_date", startDate);
                        bundle.putLong("holiday_end_date", endDate);
                        bundle.putInt("holiday_num", holidayNum);
                        bundle.putString("holiday_class_id", classItem.classId);
                        bundle.putString("holiday_class_ids", getClassIds());
                        bundle.putString("holiday_rebuild_homework_list", rebuildHomeworkJson = buildHomeworkJson());
                        bundle.putInt("holiday_personal", holidayPersonal);
                        bundle.putInt("holiday_has_live_lesson", hasLiveLesson);
                        bundle.putInt("homework_assign_type", assignType);
                        bundle.putString("homework_type", homeworkType);
                        HolidayLiveLessonSetFragment fragment = BaseUIFragment.newFragment(getActivity(), HolidayLiveLessonSetFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    } else {
                        showConfirmDialog(bookItem.bookName+"("+bookItem.versionName+")", getClassNames(), startDate, endDate, holidayNum);
                    }
                }
                break;
                case R.id.tv_cencel: {
                    getUIFragmentHelper().getBoxTitleBar().setRightText("删除");
                    bottomLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) bottomLayout, View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) deleteLayout, View.GONE);
                    // Cancel clears every selection; setEditMode resets the counter and button
                    // label, so a later delete tap sees selectedCount 0 and does nothing.
                    setEditMode(false);
                    for(int i = 0; i < homeworkList.size(); i++) {
                        homeworkList.get(i).checked = false;
                    }
                    adapter.setHomeworkList(homeworkList);
                    adapter.notifyDataSetChanged();
                }break;
                case R.id.tv_delete: {
                    if(selectedCount > 0) {
                        ArrayList<HomeWork> goodHomeworks = new ArrayList<>();
                        for(int i = 0; i < homeworkList.size(); i++) {
                            if(!homeworkList.get(i).checked) {
                                goodHomeworks.add(homeworkList.get(i));
                            }
                        }
                        // hasQuestion ends up true when no remaining row has a nonzero
                        // questionCount, including when every row was checked. The fragment then
                        // closes instead of keeping an empty plan.
                        boolean hasQuestion = true;
                        for(int i = 0; i < goodHomeworks.size(); i++) {
                            if(goodHomeworks.get(i).questionCount != 0) {
                                hasQuestion = false;
                                break;
                            }
                        }
                        if(hasQuestion) { //所有题目均被删除
                            finish();
                            return;
                        }
                        // Pruning always keeps the first row. A middle row is dropped when it and
                        // the next row both carry stage names that differ, so a header whose items
                        // were all deleted goes away. The last row is kept only if it is not a
                        // header. Example: [A, q1, B, C, q2] becomes [A, q1, C, q2]; B is dropped
                        // because header C follows it. get(0) is safe because a surviving row with
                        // questions exists.
                        homeworkList = goodHomeworks;
                        ArrayList<HomeWork> handledHomeWorks = new ArrayList<>();
                        handledHomeWorks.add(homeworkList.get(0));//先把首位加进去
                        for(int i = 1; i < homeworkList.size(); i++) {
                            if (i == homeworkList.size() - 1) {
                                if (homeworkList.get(i).stageName == null) {//集合最后一条数据是小节名，舍弃
                                    handledHomeWorks.add(homeworkList.get(i));
                                }
                            } else if (homeworkList.get(i).stageName != null && homeworkList.get(i+1).stageName != null &&
                                    !TextUtils.equals(homeworkList.get(i).stageName, homeworkList.get(i+1).stageName)) {
                                //相邻两条数据都是小节名且小节名不同，舍弃当前小节名
                            } else {
                                handledHomeWorks.add(homeworkList.get(i));
                            }
                        }
                        homeworkList = handledHomeWorks;
                        // Keeps realHomeworkList in its own order, limited to the entries that the
                        // pruned list still contains, as judged by HomeWork's equals.
                        ArrayList<HomeWork> realGoodHomeworks = new ArrayList<>();
                        for(int i = 0; i < realHomeworkList.size(); i++) {
                            if(homeworkList.contains(realHomeworkList.get(i))) {
                                realGoodHomeworks.add(realHomeworkList.get(i));
                            }
                        }
                        realHomeworkList = realGoodHomeworks;
                        adapter.setHomeworkList(homeworkList);
                        adapter.notifyDataSetChanged();
                        // Example: holidayNum 10 with 3 rows checked becomes 7. The counter and
                        // the label are then reset to match the now unchecked list.
                        holidayNum -= selectedCount;
                        selectedCount = 0;
                        deleteButton.setText("删除");
                    }
                }break;
            }
        }
    };

    /**
     * Registers both item listeners before attaching the adapter, then loads homeworkList together
     * with holidayNum.
     */
    protected void setupList() {
        adapter = new HolidayHomeworkDetailAdapter();
        adapter.setOnHomeworkItemClickListener(homeworkItemClickListener);
        adapter.setOnSelectClickListener(selectClickListener);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setHomeworkListWithCount(holidayNum, homeworkList);
    }

    /**
     * Writes the tapped item, realHomeworkList and classItem into this fragment's own arguments
     * and hands that same bundle to the preview. The preview therefore sees every original
     * argument plus these overrides, and the changes stay in this fragment's arguments afterwards.
     */
    protected HolidayHomeworkDetailAdapter.OnHomeworkItemClickListener homeworkItemClickListener = new HolidayHomeworkDetailAdapter.OnHomeworkItemClickListener() {
        @Override
        public void onHomeworkItemClick(HomeWork homeWork) {
            getArguments().putString("homework_type", "homework_type_vacation");
            getArguments().putSerializable("holiday_single_homework", homeWork);
            getArguments().putSerializable("holiday_homework_list", realHomeworkList);
            getArguments().putSerializable("class_item", classItem);
            previewHomework();
        }
    };

    /**
     * Flips the tapped row, then recounts every checked row in homeworkList instead of adding or
     * subtracting one. selectedCount and the label (for example "删除(2)" for two rows) therefore
     * always match the list.
     */
    protected HolidayHomeworkDetailAdapter.OnSelectClickListener selectClickListener = new HolidayHomeworkDetailAdapter.OnSelectClickListener() {
        @Override
        public void onSelectClick(HomeWork homeWork) {
            homeWork.checked = !homeWork.checked;
            adapter.notifyDataSetChanged();
            int count = 0;
            for(HomeWork work : homeworkList) {
                if(work.checked) {
                    count++;
                }
            }
            selectedCount = count;
            if (count > 0) {
                deleteButton.setText("删除(" + count + ")");
            } else {
                deleteButton.setText("删除");
            }
        }
    };

    /**
     * Action 2 is the only one with work here: it runs the assignment post. Every other action
     * yields null.
     */
    @Override
    public BaseObject onProcess(int action, int type, Object... values) {
        switch (action) {
            case 2:
                return submitHomework();
        }
        return null;
    }

    /**
     * Lets the base class see the result first, then routes action 2 to onAssignResult.
     */
    @Override
    public void onGet(int action, int type, BaseObject result, Object... values) {
        super.onGet(action, type, result, values);
        switch (action) {
            case 2:
                this.onAssignResult(result);
                break;
        }
    }

    /**
     * 布置作业
     * @return BaseObject
     */
    protected BaseObject submitHomework() {
        // Rebuilds the JSON from the current list so that deletions made on this screen are
        // included. It then posts it with classItem's id, the dates, holidayPersonal and
        // liveLessonFlag.
        rebuildHomeworkJson = buildHomeworkJson();
        ArrayList<KeyValuePair> keyValues = OnlineServices.buildHolidayAssignParams(
                subjectType, classItem.classId, rebuildHomeworkJson, holidayPersonal, startDate, endDate, liveLessonFlag);
        DataAcquirer<OnlineAssignWork> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.post(OnlineServices.holidayAssignUrl(),
                keyValues, new OnlineAssignWork());
    }

    /**
     * 布置用的作业json: 列着的 (删剩的) 每天的题, 布置和直播课页都用它
     */
    protected String buildHomeworkJson() {
        // A row with a non-empty stageName starts a new stage object with an empty questionTypes
        // array and a fresh question array. Each other row is appended to the current question
        // array, which is put again as that stage's "list". The loop starts at index 1, so row 0
        // is never written. Example: rows [x, A, q1, q2, B, q3] give [{A, list [q1, q2]}, {B, list
        // [q3]}]. A daily row before any stage row goes into an object that is not in stageArray.
        JSONArray stageArray = new JSONArray();
        JSONObject stageObject = new JSONObject();
        JSONArray questionArray = new JSONArray();
        for(int i = 1; i < homeworkList.size(); i++) {
            if(!TextUtils.isEmpty(homeworkList.get(i).stageName)) {//小节名
                stageObject = new JSONObject();
                try {
                    stageObject.put("stageName", homeworkList.get(i).stageName);
                    stageObject.put("stageDesc", homeworkList.get(i).stageDesc);
                    stageObject.put("questionTypes", new JSONArray());
                    stageArray.put(stageObject);
                    questionArray = new JSONArray();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject questionObject = new JSONObject();
                    questionObject.put("publishDate", homeworkList.get(i).publishDate);
                    // publishTime is filled with the same publishDate value.
                    questionObject.put("publishTime", homeworkList.get(i).publishDate);
                    questionObject.put("sectionName", homeworkList.get(i).sectionName);
                    questionObject.put("personalNum", homeworkList.get(i).personalNum);
                    questionObject.put("videoCover", homeworkList.get(i).videoCover);
                    questionObject.put("hasVideo", homeworkList.get(i).hasVideo);

                    // Each question list is stored on the row as a JSON string and parsed here. If
                    // parsing fails, the exception is printed and the row is left out of its
                    // stage.
                    questionObject.put("spQuestionList", new JSONArray(homeworkList.get(i).spQuestionListJson));
                    questionObject.put("ksQuestionList", new JSONArray(homeworkList.get(i).ksQuestionListJson));
                    questionObject.put("jcQuestionList", new JSONArray(homeworkList.get(i).jcQuestionListJson));
                    questionObject.put("fbQuestionList", new JSONArray(homeworkList.get(i).fbQuestionListJson));
                    questionArray.put(questionObject);
                    stageObject.put("list", questionArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return stageArray.toString();
    }

    /**
     * 作业布置返回
     */
    protected void onAssignResult(BaseObject result) {
        // The notifications, the basket refresh and the removal of all fragments run before the
        // result is checked, so they happen for any reply, including one that is not an
        // OnlineAssignWork.
        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendHomeworkChange();
        homeworkService.refreshMathBasket();
        removeAllFragment();
        if (result instanceof OnlineAssignWork) {
            OnlineAssignWork onlineResult = (OnlineAssignWork) result;
            // A resultCode of 1 stops here, after the screens are cleared, without showing the
            // notification screen. Any other code opens it with the returned homework list, the
            // notice info and the current holidayNum.
            if (onlineResult.resultCode == 1) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("subject_type", subjectType);
            bundle.putSerializable("assignWorkInfoList", (Serializable) onlineResult.homeworkList);
            bundle.putInt("homework_assign_type", assignType);
            bundle.putInt("holiday_num", holidayNum);
            bundle.putSerializable("homework_assign_success_notice", onlineResult.notificationInfo);
            bundle.putString("homework_type", homeworkType);
            bundle.putBoolean("from_share_homework_notification", true);
            HolidayNotificationFragment fragment = BaseUIFragment.newFragment(getActivity(), HolidayNotificationFragment.class);
            fragment.setArguments(bundle);
            fragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
            showFragment(fragment);
        }
    }

    /**
     * 显示作业确认
     */
    private void showConfirmDialog(String textbookName, String classNames, long startTime, long endTime, int count) {
        // Dates come from formatYearMonthDay with 年 and 月 turned into dots and 日 removed, and the
        // two are joined by a hyphen into a range. Button 0 is the confirm choice and starts
        // action 2; every button closes the dialog. The dialog is shown only if one was returned
        // and it is not already showing.
        CommonDialog dialog = DialogUtils.showAlignedMessageDialog(getActivity(),
                "假期练习",
                "确认布置",
                "再看看",
                "教材：" + textbookName +
                        "<br/>" + "布置班级：" + classNames +
                        "<br/>" + "练习时间：" + com.cyvorio.rc.teacher.modules.utils.DateUtils.formatYearMonthDay(startTime).replace("年", ".").replace("月",".").replace("日", "")+"-"+com.cyvorio.rc.teacher.modules.utils.DateUtils.formatYearMonthDay(endTime).replace("年", ".").replace("月",".").replace("日", "") +
                        "<br/>" + "练习总数：" + count + "份",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int button) {
                        if (button == 0) {
                            BoxLogUtils.logEvent("sjzy5");
                            loadData(2, 2);
                        }
                        dialog.dismiss();
                    }
                }, true);
        if(dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * Passes this fragment's arguments bundle itself, so whatever homeworkItemClickListener stored
     * there reaches the preview.
     */
    protected void previewHomework() {
        Fragment fragment = Fragment.instantiate(getActivity(),
                PreviewHolidayHomeworkFragment.class.getName(), getArguments());
        showFragment((PreviewHolidayHomeworkFragment) fragment);
    }

    /**
     * Clears every row's check mark, sets its edit flag and resets the counter, so entering or
     * leaving edit mode always starts from no selection.
     */
    protected void setEditMode(boolean editMode) {
        for (int i = 0; i < homeworkList.size(); i++) {
            adapter.getHomeWork(i).editMode = editMode;
            adapter.getHomeWork(i).checked = false;
        }
        selectedCount = 0;
        deleteButton.setText("删除");
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins classItemList ids with commas; for example, ids "11" and "12" give "11,12". A null
     * list gives an empty string. Used for the live-lesson arguments.
     */
    public String getClassIds() {
        String classIds = "";
        if (classItemList != null) {
            for (ClassItem item : classItemList) {
                if (TextUtils.isEmpty(classIds)) {
                    classIds = item.classId;
                } else {
                    classIds += "," + item.classId;
                }
            }
        }
        return classIds;
    }

    /**
     * Joins class names with "、" and no trailing separator; three classes give "n1、n2、n3". A null
     * list gives "". The result is shown in the confirm dialog and passed to the live-lesson
     * screen.
     */
    public String getClassNames() {
        String classNames = "";
        if (classItemList != null) {
            for (int i = 0; i < classItemList.size(); i++) {
                classNames += classItemList.get(i).className;
                if (i < classItemList.size() - 1) {
                    classNames += "、";
                }
            }
        }
        return classNames;
    }
}
