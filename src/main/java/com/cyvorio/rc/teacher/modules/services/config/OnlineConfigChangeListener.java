/*
 * Callbacks that OnlineConfigServiceObserver fans out to each registered component, in the order
 * the components were added, one callback per notify method. Implementations are registered
 * through OnlineConfigServiceObserver.addListener. Calls that come from OnlineConfigServiceImpl's
 * config load arrive on the main thread after the background fetch.
 */
package com.cyvorio.rc.teacher.modules.services.config;

import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;

import java.util.List;

/**
 * 获取在线配置变化
 */
public interface OnlineConfigChangeListener {

    /**
     * Fired after a successful load, once the values are in preferences and noticeInfo. The
     * argument is never null.
     */
    void onSettingsChanged(OnlineConfigSettingsInfo configSettings);

    void onTransferClassDialog(OnlineDialogInfo.TransferClassInfo transferClassInfo);

    void onClassUpgradeDialog(OnlineDialogInfo.ClassUpgradeDialogInfo classUpgradeDialogInfo);

    void onNationalMatchDialog(OnlineDialogInfo.NationalMatchSchoolDialogInfo nationalMatchSchoolDialogInfo);

    /**
     * Receives the int given to notifyCountChanged, unchanged.
     */
    void onCountChanged(int type);

    /**
     * Follows onSettingsChanged in the same load. It is skipped for a null list, but an empty list
     * is still delivered.
     */
    void onOpenScreenListChanged(List<OpenScreenItem> openScreenItems);

    void onOpenScreenChanged(OpenScreenItem openData);

    /**
     * Also fired by showAssignDialog with a MissionInfo that carries only its type.
     */
    void onMissionDialog(OnlineDialogInfo.MissionInfo missionInfo);

    void onNewUserTaskDialog(OnlineDialogInfo.NewUserTaskRewardInfo newUserTaskRewardInfo);

    void onCreateClassRewardDialog(OnlineDialogInfo.CreateClassTeacherRewardInfo createClassTeacherRewardInfo);

    /**
     * Never receives null, because the observer drops null info.
     */
    void onLiveCourseRemindDialog(OnlineDialogInfo.LiveCourseStartRemindInfo liveCourseStartRemindInfo);

    void onCreateClassInviteShown(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo teacherCreateClassInviteActivityInfo,boolean isCreateClassFirst);

    void onCreateClassInviteDialog(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo teacherCreateClassInviteActivityInfo);

    void onMathReportShareDialog(OnlineDialogInfo.MathReportShareDialogInfo mathReportShareInfo);

    void onMathReportPrizeDialog(OnlineDialogInfo.MathReportPrizeRewardInfo mathReportPrizeRewardInfo);

    void onPublicBenefitDialog(OnlineDialogInfo.PublicBenefitInfo publicBenefitInfo);

    void onConfigUpdated();

    /**
     * Fired in place of onSettingsChanged when the fetch gave nothing usable.
     */
    void onConfigError();

    /**
     * Fired by both notifyConfigReset and notifyConfigUpdated.
     */
    void onConfigReset();

    void onMissionDismissed(OnlineDialogInfo.MissionInfo missionInfo);

    void onModifySubjectDialog(OnlineDialogInfo.ModifySubjectInfo modifySubjectInfo);

    void onSummerHolidayDialog(OnlineDialogInfo.SummerHolidayDialogInfo summerInfo);
}
