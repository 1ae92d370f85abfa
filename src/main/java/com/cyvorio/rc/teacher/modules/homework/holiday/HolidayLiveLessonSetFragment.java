/*
 * Final step of the holiday-practice flow: it lets the teacher opt into live lessons, confirms the
 * assignment in a dialog and posts it. Setup values arrive in the arguments bundle in
 * onCreateImpl. The confirm button shows a summary dialog, and its confirm choice calls
 * loadDefaultData, which runs onProcess and so postAssignWork. The result reaches onGet and
 * handleAssignResult, which clears the fragment stack and, unless status is 1, opens the
 * notification screen. liveLessonChosen is shared state read by the dialog, the request
 * parameters, the analytics events and the notification arguments.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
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
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.notification.HolidayNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HolidayLiveLessonSetFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * All of these come from the arguments; a missing string key leaves null, which then flows
     * into the request parameters and the dialog text.
     */
    private String subjectType, grade, gradeName, bookName, className, classId, classIds, rebuildHomeworkList;
    private long endDate, startDate;
    /**
     * Missing int keys default to 0, so an absent holidayNum shows as 0 in the confirmation
     * dialog.
     */
    private int holidayNum, personal, assignType;
    private String homeworkType;

    private CheckedTextView liveLessonCheckBox;

    /**
     * 0 means no live lesson and 1 means live lessons chosen. It starts at 0 and changes only
     * through the toggle in onClick.
     */
    private int liveLessonChosen;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {

        super.onCreateImpl(savedInstanceState);

        setSlideable(true);

        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            grade = getArguments().getString("holiday_grade");
            gradeName = getArguments().getString("holiday_grade_name");
            bookName = getArguments().getString("holiday_book_name");
            className = getArguments().getString("holiday_class_name");
            classId = getArguments().getString("holiday_class_id");
            classIds = getArguments().getString("holiday_class_ids");
            rebuildHomeworkList = getArguments().getString("holiday_rebuild_homework_list");
            endDate = getArguments().getLong("holiday_end_date");
            startDate = getArguments().getLong("holiday_start_date");
            holidayNum = getArguments().getInt("holiday_num", 0);
            personal = getArguments().getInt("holiday_personal", 0);
            assignType = getArguments().getInt("homework_assign_type", 0);
            homeworkType = getArguments().getString("homework_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_holiday_live_lesson_set, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setRightText("");
        getTitleBar().setTitle(getString(R.string.holiday_title_step_3));
        View layoutSetLiveLesson = view.findViewById(R.id.layout_live_lesson_set);
        liveLessonCheckBox = (CheckedTextView) view.findViewById(R.id.tv_live_lesson_set);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_btn);

        tvConfirm.setText(R.string.tv_confirm_place);
        tvConfirm.setOnClickListener(this);
        // The row and its checkbox share one toggle, so tapping either flips the choice once.
        layoutSetLiveLesson.setOnClickListener(this);
        liveLessonCheckBox.setOnClickListener(this);

    }

    @Override
    public BaseObject onProcess(int actionId, int type, Object... objects) {
        // Every action id posts the assignment; in this class the only trigger is loadDefaultData
        // from the confirm dialog.
        return postAssignWork();
    }

    protected BaseObject postAssignWork() {

        String url;
        ArrayList<KeyValuePair> params;

        // Subject code "1" posts to the summer-holiday path with classIds. Every other subject
        // posts to the general holiday URL with the single classId plus personal. Both pass the
        // dates and the live-lesson choice.
        if ("1".equals(subjectType)) {
            //语文寒暑假提交
            url = OnlineServices.summerHolidayAssignPath();
            params = OnlineServices.buildSummerHolidayAssignParams(subjectType, classIds, startDate, rebuildHomeworkList, endDate, liveLessonChosen);
        } else {
            url = OnlineServices.holidayAssignUrl();
            params = OnlineServices.buildHolidayAssignParams(subjectType, classId, rebuildHomeworkList, personal,
                    startDate, endDate, liveLessonChosen);
        }
        return new DataAcquirer<OnlineAssignWork>().post(url, params, new OnlineAssignWork());
    }

    @Override
    public void onGet(int actionId, int type, BaseObject result, Object... objects) {
        super.onGet(actionId, type, result, objects);
        handleAssignResult(result);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn: {
                //提交
                HashMap<String, String> param = new HashMap<>();
                param.put("live", String.valueOf(liveLessonChosen));
                BoxLogUtils.logEventWithParams("zbxyb", param, false);
                // The first argument fills the textbook line as grade name followed by the book
                // name in parentheses, and the class name fills the class line.
                showConfirmDialog(gradeName + "(" + bookName + ")", className, startDate, endDate, holidayNum, liveLessonChosen);
                break;
            }
            case R.id.layout_live_lesson_set:
            case R.id.tv_live_lesson_set: {
                //要直播课
                if (liveLessonChosen == 0) {
                    //没有选, 设置为选中
                    liveLessonChosen = 1;
                    liveLessonCheckBox.setChecked(true);
                } else {
                    //已经选中了, 设置为未选中
                    liveLessonChosen = 0;
                    liveLessonCheckBox.setChecked(false);
                }
                break;
            }
        }
    }


    protected void handleAssignResult(BaseObject result) {
        // The change notices and removeAllFragment run before the result is checked, so they
        // happen even when the result is not an OnlineAssignWork.
        ActionUtils.sendHomeworkChange();
        ActionUtils.sendHomeworkChange();
        removeAllFragment();
        if (result instanceof OnlineAssignWork) {
            OnlineAssignWork assignWork = (OnlineAssignWork) result;
            // A status of 1 ends here with nothing further shown, since the fragment stack was
            // already cleared.
            if (assignWork.status == 1) {
                return;
            } else {// 作业布置成功
                Bundle args = new Bundle();
                args.putString("subject_type", subjectType);
                args.putSerializable("assignWorkInfoList", (Serializable) assignWork.homeworkList);
                args.putInt("homework_assign_type", assignType);

                args.putSerializable("homework_assign_success_notice", assignWork.notificationInfo);
                args.putString("homework_type", homeworkType);
                args.putInt("holiday_num", holidayNum);
                // The has-live-lesson flag is always 1 from this screen. The teacher's actual
                // choice goes separately as liveLessonChosen, and the count is read from
                // notificationInfo.status, so notificationInfo must be non-null here.
                args.putInt("holiday_has_live_lesson", 1);
                args.putInt("holiday_has_choose_live_lesson", liveLessonChosen);
                args.putInt("holiday_has_live_lesson_num", assignWork.notificationInfo.status);
                args.putBoolean("from_share_homework_notification", true);
                HolidayNotificationFragment mHolidayNotificationFragment = newFragment(getActivity(), HolidayNotificationFragment.class);
                mHolidayNotificationFragment.setArguments(args);
                // The notification screen slides in from the bottom.
                mHolidayNotificationFragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
                showFragment(mHolidayNotificationFragment);
            }
        }
    }

    private void showConfirmDialog(String title, String message, long startDate, long endDate, int homeworkNum, final int hasLiveLesson) {
        // The dates in the message become dotted form by replacing the year, month and day
        // characters, e.g. "2020年1月5日" becomes "2020.1.5"; the line fixes the live-lesson count at
        // 3 and uses en-spaces (&#8194;) to align the label.
        CommonDialog dialog = DialogUtils.showAlignedMessageDialog(getActivity(), "假期练习", "确认布置",
                "再看看",
                "教材：" + title + "<br/>" + "布置班级：" + message + "<br/>" + "练习时间："
                        + DateUtils.formatYearMonthDay(startDate).replace("年", ".").replace("月", ".").replace("日", "") + "-"
                        + DateUtils.formatYearMonthDay(endDate).replace("年", ".").replace("月", ".").replace("日", "") + "<br/>" + "练习总数：" + homeworkNum + "份" +
                        (hasLiveLesson == 1 ? "<br/>直&#8194;播&#8194;课：3节" : ""),
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // which == 0 is the confirm button; any other choice only dismisses the
                        // dialog.
                        if (which == 0) {
                            //确定布置, 布置作业
                            HashMap<String, String> param = new HashMap<>();
                            param.put("live", String.valueOf(liveLessonChosen));
                            param.put("grade", grade);
                            param.put("subject", subjectType);
                            BoxLogUtils.logEventWithParams("hjqrbz", param, false);
                            // Starts the load with type 2, which reaches onProcess and posts the
                            // assignment.
                            loadDefaultData(2);
                        }
                        dialog.dismiss();
                    }

                }
                , true);
        // Shows the dialog only if the helper returned one and it is not already on screen, which
        // avoids showing the same dialog twice.
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }
}
