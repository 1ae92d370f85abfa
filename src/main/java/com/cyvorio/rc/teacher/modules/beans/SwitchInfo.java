/*
 * Holds the teacher-side feature switches as one shared, lazily created instance. Every switch is
 * true until parse reads a config object. Two master switches then gate groups of dependent
 * switches: the diversion switch gates six of them and the coin switch gates two.
 */
package com.cyvorio.rc.teacher.modules.beans;

import org.json.JSONObject;

public class SwitchInfo {
    public boolean shareToTeacherEnabled;
    public boolean showMyTask;
    public boolean showNotice;
    public boolean showInviteParent;


    private static SwitchInfo instance;

    private SwitchInfo() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so values
     * set by parse are seen by every caller.
     */
    public static SwitchInfo getInstance() {
        if (instance == null) {
            instance = new SwitchInfo();
        }
        return instance;
    }

    public boolean noticeTabEnabled = true;
    public boolean taskEnabled = true;
    public boolean noticeCategoryEnabled = true;
    public boolean holidayAwardEnabled = true;
    public boolean ocrCategoryEnabled = true;
    public boolean classInviteEnabled = true;
    public boolean totalCoinEnabled = true;
    //4级任务
    public boolean forthTaskEnabled = true;
    //等级
    public boolean myLevelEnabled = true;
    public boolean totalDiversionEnabled = true;


    /**
     * 金币是否可用 - 金币总开关和四级任务开关任一打开，功能均可显示
     */
    public boolean isCoinFeatureEnabled() {
        // After parse, forthTaskEnabled can only be true when totalCoinEnabled is, so the result
        // then equals totalCoinEnabled. The two can differ only before parse or after direct
        // assignment.
        return totalCoinEnabled || forthTaskEnabled;
    }

    /**
     * A null object leaves all switches unchanged. Each integer switch is on only when its value
     * is 0, and a missing key also reads as 0, i.e. on. For example,
     * SWITCH_GRAY_TEACHER_TOTAL_DIVERSION = 1 turns off the notice tab, task, notice category,
     * holiday award, OCR category and class invite switches whatever their own values.
     * SWITCH_GRAY_TEACHER_TOTAL_COIN = 1 turns off myLevel and forthTask. The master switches are
     * assigned first so the dependent ones can read them.
     */
    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        //totalDiversionEnabled 0打开 其他关闭,其他开关同理
        totalDiversionEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_TOTAL_DIVERSION") == 0;
        //通知Tab
        noticeTabEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_NOTICE_TAB") == 0 && totalDiversionEnabled;
        //有奖任务
        taskEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_TASK") == 0 && totalDiversionEnabled;
        //重要通知
        noticeCategoryEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_NOTICE_CATEGORY") == 0 && totalDiversionEnabled;
        //寒暑假奖励
        holidayAwardEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_HOLIDAY_AWARD") == 0 && totalDiversionEnabled;
        //作业批改
        ocrCategoryEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_OCR_CATEGORY") == 0 && totalDiversionEnabled;
        //班级邀请
        classInviteEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_CLASS_INVITE") == 0 && totalDiversionEnabled;
        //金币
        totalCoinEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_TOTAL_COIN") == 0;
        //我的等级
        myLevelEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_MY_LEVEL") == 0 && totalCoinEnabled;
        //四级任务
        forthTaskEnabled = jsonObject.optInt("SWITCH_GRAY_TEACHER_FORTH_TASK") == 0 && totalCoinEnabled;
        // Unlike the integer switches above, these four use optBoolean, so a missing key means
        // false.
        shareToTeacherEnabled = jsonObject.optBoolean("shareToTeacherEnabled");
        showMyTask = jsonObject.optBoolean("showMyTask");
        showNotice = jsonObject.optBoolean("showNotice");
        showInviteParent = jsonObject.optBoolean("showInviteParent");
    }
}
