/*
 * Picks which pending task card to show from a JSON array of tasks, and records analytics events
 * for task cards. parseTaskList stores the array in the shared missionArray field.
 * getFirstUnfinishedTask then walks it in order, asking isTaskClosed whether each entry was
 * dismissed by the current user; that check reads a per-user preference flag that
 * markMissionClosed sets. The static report methods map a task's type to show, close, detail,
 * operation and dialog events, with types 9 and 10 refined by getMissionType. parseTaskList must
 * run before getFirstUnfinishedTask can return anything but an empty string.
 */
package com.cyvorio.rc.teacher.modules.homework;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: 待处理任务
 */
public class TaskProcessManager {
    /**
     * Single shared instance, so every caller sees the array last parsed by any caller.
     */
    private static TaskProcessManager instance;
    private JSONArray missionArray = null;

    private TaskProcessManager() {}

    /**
     * Creates the instance lazily and rechecks under the class lock, so two threads racing on
     * first use create only one.
     */
    public static TaskProcessManager getInstance() {
        if (instance == null) {
            synchronized (TaskProcessManager.class) {
                if (instance == null) {
                    instance = new TaskProcessManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析任务列表JSON字符串
     * @param missionListStr JSON格式的任务列表
     * @return 第一个未关闭的任务JSON字符串，无则返回空字符串
     */
    public String parseTaskList(String missionListStr) {
        try {
            if (!TextUtils.isEmpty(missionListStr)) {
                // Invalid JSON makes the constructor throw before this assignment, so missionArray
                // keeps the previously parsed array and the method returns "". An empty or null
                // string also leaves the array unchanged.
                missionArray = new JSONArray(missionListStr);
                return getFirstUnfinishedTask();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取第一个未关闭的任务
     * @return 第一个未关闭的任务JSON字符串，无则返回空字符串
     */
    public String getFirstUnfinishedTask() {
        if (missionArray == null)
            return "";

        String firstUnfinishedTask = "";
        // Entries are checked in array order and the loop stops at the first open one, so later
        // entries are never parsed and their show events are never logged. Example: for [closed
        // type 5, open type 7, type 4] the type 7 entry's text is returned and only its show event
        // fires. Every call fires that show event again.
        for (int i = 0; i < missionArray.length(); i++) {
            // optString yields each element's JSON text, which isTaskClosed parses as an object.
            if (isTaskClosed(missionArray.optString(i)))
                continue;

            firstUnfinishedTask = missionArray.optString(i);
            break;
        }

        return firstUnfinishedTask;
    }

    /**
     * Returns true only when the task's type is one of the closable types and its per-user flag is
     * set. As a side effect it logs a show event whenever the task is treated as open.
     */
    private boolean isTaskClosed(String missionStr) {
        boolean isMissionClosed = false; //这个任务框是否关闭过，如果关闭了不再显示
        OnlineDialogInfo.MissionInfo missionInfo = new OnlineDialogInfo.MissionInfo();

        try {
            // A parse error is only printed; the switches below then run on whatever fields the
            // unparsed MissionInfo holds.
            missionInfo.parse(new JSONObject(missionStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (missionInfo.type) {
            case 5:
            case 7:
            case 9:
            case 10:
            case 4:
            case 33:
            case 16:
            case 19:
            case 39:
            case 40:
                // The key joins type, title and current user id with no separator, e.g. type 5,
                // title "T", user id "42" gives "new_task_mission_closed5T42". It must match the
                // key written by markMissionClosed. Types not listed here are never treated as
                // closed.
                isMissionClosed = PreferencesController.getBoolean("new_task_mission_closed" + missionInfo.type + missionInfo.title + Utils.getCurrentUserId(), false);
                break;
        }

        //显示才打点
        if (!isMissionClosed) {
            // Types 9 and 10 go through reportMissionShown, which splits them into sub-types via
            // getMissionType.
            switch (missionInfo.type) {
                case 4:
                    UmengUtils.onEvent(UmengUtils.recommendClasstransferShow);
                    break;
                case 5:
                    BoxLogUtils.logEvent("xsrw07");
                    UmengUtils.onEvent(UmengUtils.recommendClasssetupShow);
                    break;
                case 7:
                    UmengUtils.onEvent(UmengUtils.recommendInvitationShow);
                    break;
                case 9:
                case 10:
                    reportMissionShown(missionInfo);
                    break;
            }
        }

        return isMissionClosed;
    }

    //返回每个任务框以什么key区分是否关闭过的
    public String buildClosedKey(int missionType, String missionTitle) {
        return "new_task_mission_closed" + missionType + missionTitle + Utils.getCurrentUserId();
    }

    /**
     * Stores the dismissal for the same set of types that isTaskClosed reads, so later scans skip
     * this type, title and user. Type 12 is not stored but still gets a close event from
     * reportMissionExposure.
     */
    public void markMissionClosed(final OnlineDialogInfo.MissionInfo missionInfo) {
        switch (missionInfo.type) {
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 16:
            case 19:
            case 33:
            case 39:
            case 40:
                PreferencesController.putBoolean("new_task_mission_closed" + missionInfo.type + missionInfo.title + Utils.getCurrentUserId(), true);
                break;
        }

        reportMissionExposure(missionInfo);
    }

    // 类型 9、10 按内容细分为 0、1、2，其余直接返回任务类型
    public static int getMissionType(OnlineDialogInfo.MissionInfo missionInfo){
        if (missionInfo.type != 9 && missionInfo.type != 10) {
            return missionInfo.type;
        } else {
            if (!TextUtils.isEmpty(missionInfo.extra.id)) {
                return 0;
            } else {
                return missionInfo.content.contains("练习提交率") ? 2 : 1;
            }
        }
    }

    public static void reportMissionShown(OnlineDialogInfo.MissionInfo missionInfo) {
        switch (getMissionType(missionInfo)) {
            case 1:
                UmengUtils.onEvent(UmengUtils.recommendHomeworkSetShow);
                break;
            case 2:
                UmengUtils.onEvent(UmengUtils.recommendHomeworkHandinShow);
                break;
            case 5:
                UmengUtils.onEvent(UmengUtils.recommendNewuserShow);
                break;
            case 7:
            case 12:
                UmengUtils.onEvent(UmengUtils.recommendInvitationShow);
                break;
            case 9:
                UmengUtils.onEvent(UmengUtils.recommendType9Show);
                break;
            case 10:
                UmengUtils.onEvent(UmengUtils.recommendType10Show);
                break;
            default:
                break;
        }
    }

    public static void reportMissionExposure(OnlineDialogInfo.MissionInfo missionInfo) {
        switch (missionInfo.type) {
            case 5:
                UmengUtils.onEvent(UmengUtils.recommendNewuserClose);
                break;
            case 7:
            case 12:
                UmengUtils.onEvent(UmengUtils.recommendInvitationClose);
                break;
            case 9:
                UmengUtils.onEvent(UmengUtils.recommendType9Close);
                break;
            case 10:
                UmengUtils.onEvent(UmengUtils.recommendType10Close);
                break;
            default:
                break;
        }
    }

    public static void reportMissionDisplay(OnlineDialogInfo.MissionInfo missionInfo) {
        switch (getMissionType(missionInfo)) {
            case 1:
                UmengUtils.onEvent(UmengUtils.recommendHomeworkSetDetail);
                break;
            case 2:
                UmengUtils.onEvent(UmengUtils.recommendHomeworkHandinDetail);
                break;
            case 5:
                UmengUtils.onEvent(UmengUtils.recommendNewuserDetail);
                break;
            case 9:
                UmengUtils.onEvent(UmengUtils.recommendType9Detail);
                break;
            case 10:
                UmengUtils.onEvent(UmengUtils.recommendType10Detail);
                break;
            default:
                break;
        }
    }

    /**
     * Mutates the caller's params map: sub-types 7 and 12 overwrite task_click, so the map still
     * holds that value after the call. Sub-types 1, 9 and 10 log without params.
     */
    public static void reportMissionStep(OnlineDialogInfo.MissionInfo missionInfo, HashMap<String, String> params) {
        switch (getMissionType(missionInfo)) {
            case 0:
                UmengUtils.logEvent(UmengUtils.recommendSuperHomeworkOperation, params);
                break;
            case 1:
                UmengUtils.onEvent(UmengUtils.recommendHomeworkSetOperation);
                break;
            case 2:
                UmengUtils.logEvent(UmengUtils.recommendHomeworkHandinOperation, params);
                break;
            case 7:
                params.put("task_click", "START_INVITE");
                UmengUtils.logEvent(UmengUtils.recommendInvitationOperation, params);
                break;
            case 12:
                params.put("task_click", "INVITE_AGAIN");
                UmengUtils.logEvent(UmengUtils.recommendInvitationOperation, params);
                break;
            case 9:
                UmengUtils.onEvent(UmengUtils.recommendType9Operation);
                break;
            case 10:
                UmengUtils.onEvent(UmengUtils.recommendType10Operation);
                break;
            default:
                break;
        }
    }

    /**
     * 任务的某一步开始，step 如 "invite_stu"
     */
    public static void reportStepStart(OnlineDialogInfo.MissionInfo missionInfo, String step) {
        HashMap<String, String> params = new HashMap<>();
        params.put("task_step", step);
        params.put("task_state", "start");
        reportMissionStep(missionInfo, params);
    }

    /**
     * 任务的某一步完成，step 如 "set_work"、"create_class"
     */
    public static void reportStepFinish(OnlineDialogInfo.MissionInfo missionInfo, String step) {
        HashMap<String, String> params = new HashMap<>();
        params.put("task_step", step);
        params.put("task_state", "finish");
        reportMissionStep(missionInfo, params);
    }

    /**
     * A null mission logs nothing. For types 7 and 12 a fixed task_click value replaces
     * buttonIndicator.
     */
    public static void reportMissionClick(OnlineDialogInfo.MissionInfo missionInfo, String buttonIndicator) {
        if (missionInfo == null)
            return;

        HashMap<String, String> params = new HashMap<>();
        params.put("task_click", buttonIndicator);
        switch (missionInfo.type) {
            case 4:
                UmengUtils.logEvent(UmengUtils.recommendClasstransferOperation, params);
                break;
            case 5:
                if (TextUtils.equals("create_class", buttonIndicator))
                    BoxLogUtils.logEvent("xsrw09");

                UmengUtils.logEvent(UmengUtils.recommendNewuserOperation, params);
                break;
            case 9:
            case 10:
                // Types 9 and 10 are routed through reportMissionStep, which dispatches again on
                // the getMissionType sub-type. The event name therefore depends on extra.id and
                // content, not on the raw type.
                params.put("task_step_click", missionInfo.stepClick);
                reportMissionStep(missionInfo, params);
                break;
            case 7:
                params.put("task_click", "START_INVITE");
                UmengUtils.logEvent(UmengUtils.recommendInvitationOperation, params);
                break;
            case 12:
                params.put("task_click", "INVITE_AGAIN");
                UmengUtils.logEvent(UmengUtils.recommendInvitationOperation, params);
                break;
            default:
                //其他任务不需要打点
                break;
        }
    }

    /**
     * Same dispatch as reportMissionClick, but under the dialog_click key with dialog event names.
     * Type 5 also logs a separate event for the set_work and create_class buttons.
     */
    public static void reportDialogClick(OnlineDialogInfo.MissionInfo missionInfo, String buttonIndicator) {
        if (missionInfo == null)
            return;

        HashMap<String, String> params = new HashMap<>();
        params.put("dialog_click", buttonIndicator);
        switch (missionInfo.type) {
            case 4:
                UmengUtils.logEvent(UmengUtils.bAlertClasstransferOperation, params);
                break;
            case 5:
                UmengUtils.logEvent(UmengUtils.bAlertNewuserOperation, params);
                if (TextUtils.equals("set_work", buttonIndicator)) {
                    BoxLogUtils.logEvent("xsrw05");
                } else if (TextUtils.equals("create_class", buttonIndicator)) {
                    BoxLogUtils.logEvent("xsrw04");
                }
                break;
            case 7:
            case 12:
                UmengUtils.onEvent(UmengUtils.bAlertInvitationOperation);
                break;
            case 9:
                UmengUtils.onEvent(UmengUtils.bAlertType9Operation);
                break;
            case 10:
                UmengUtils.onEvent(UmengUtils.bAlertType10Operation);
                break;
            default:
                //其他任务不需要打点
                break;
        }
    }
}
