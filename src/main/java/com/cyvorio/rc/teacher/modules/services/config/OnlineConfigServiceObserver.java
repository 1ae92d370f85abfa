/*
 * Holds the listeners for online-config events and fans each notification out to them. The list is
 * created on the first addListener, so every notify method does nothing until then. Listeners are
 * called in the order they were added, on whatever thread calls the notify method.
 * OnlineConfigServiceImpl owns one instance and calls its settings, open-screen and error methods
 * from the config load. It also passes the instance to DialogManager.start.
 */
package com.cyvorio.rc.teacher.modules.services.config;

import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlineConfigServiceObserver {

    /**
     * Null until the first addListener. It is wrapped with Collections.synchronizedList, so each
     * single add, remove or contains call is synchronized.
     */
    private List<OnlineConfigChangeListener> listeners;

    /**
     * A listener already present (checked with equals) is ignored, so adding it twice still gives
     * one call per event.
     */
    public void addListener(OnlineConfigChangeListener listener) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<OnlineConfigChangeListener>());
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Does nothing if no listener was ever added or if this one is not registered.
     */
    public void removeListener(OnlineConfigChangeListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Only this method catches errors. The try wraps the whole loop, so a listener that throws
     * stops delivery to the listeners after it. The error is printed and swallowed, so
     * handleConfig still goes on to the open screens. In the other notify methods an exception
     * propagates to the caller.
     */
    public void notifySettingsChanged(OnlineConfigSettingsInfo settingsInfo) {
        if (listeners == null) {
            return;
        }
        try {
            for (OnlineConfigChangeListener listener : listeners) {
                listener.onSettingsChanged(settingsInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the argument unchanged, null included; the methods below follow the same pattern
     * unless noted.
     */
    public void notifyTransferClass(OnlineDialogInfo.TransferClassInfo transferClassInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onTransferClassDialog(transferClassInfo);
        }
    }

    public void notifyClassUpgradeDialog(OnlineDialogInfo.ClassUpgradeDialogInfo classUpgradeDialogInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onClassUpgradeDialog(classUpgradeDialogInfo);
        }
    }

    public void notifyNationalMatchDialog(OnlineDialogInfo.NationalMatchSchoolDialogInfo nationalMatchSchoolDialogInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onNationalMatchDialog(nationalMatchSchoolDialogInfo);
        }
    }


    /**
     * The count goes into onCountChanged's type parameter unchanged.
     */
    public void notifyCountChanged(int unreadCount) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onCountChanged(unreadCount);
        }
    }

    /**
     * OnlineConfigServiceImpl calls this only with a non-null list.
     */
    public void notifyOpenScreenListChanged(List<OpenScreenItem> items) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onOpenScreenListChanged(items);
        }
    }

    /**
     * Single-item variant, separate from notifyOpenScreenListChanged.
     */
    public void notifyOpenScreenChanged(OpenScreenItem openData) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onOpenScreenChanged(openData);
        }
    }

    public void notifyMissionDialog(OnlineDialogInfo.MissionInfo missionInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onMissionDialog(missionInfo);
        }
    }

    /**
     * Sends the given MissionInfo to onMissionDismissed, not to onMissionDialog.
     */
    public void notifyMissionDismissed(OnlineDialogInfo.MissionInfo missionInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onMissionDismissed(missionInfo);
        }
    }

    public void notifyNewUserTaskDialog(OnlineDialogInfo.NewUserTaskRewardInfo newUserTaskRewardInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onNewUserTaskDialog(newUserTaskRewardInfo);
        }
    }

    public void notifyCreateClassRewardDialog(OnlineDialogInfo.CreateClassTeacherRewardInfo createClassTeacherRewardInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onCreateClassRewardDialog(createClassTeacherRewardInfo);
        }
    }

    /**
     * Unlike the other dialog methods, this one drops a null info, so onLiveCourseRemindDialog
     * never sees null.
     */
    public void notifyLiveCourseRemindDialog(OnlineDialogInfo.LiveCourseStartRemindInfo liveCourseStartRemindInfo) {
        if (listeners == null || liveCourseStartRemindInfo == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onLiveCourseRemindDialog(liveCourseStartRemindInfo);
        }
    }

    /**
     * The boolean is passed through as given, together with the info.
     */
    public void notifyCreateClassInviteShown(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo teacherCreateClassInviteActivityInfo,boolean isCreateClassFirst) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onCreateClassInviteShown(teacherCreateClassInviteActivityInfo,isCreateClassFirst);
        }
    }


    public void notifyCreateClassInviteDialog(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo teacherCreateClassInviteActivityInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onCreateClassInviteDialog(teacherCreateClassInviteActivityInfo);
        }
    }

    public void notifyMathReportShareDialog(OnlineDialogInfo.MathReportShareDialogInfo mathReportShareDialogInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onMathReportShareDialog(mathReportShareDialogInfo);
        }
    }

    public void notifyMathReportPrizeDialog(OnlineDialogInfo.MathReportPrizeRewardInfo mathReportPrizeRewardInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onMathReportPrizeDialog(mathReportPrizeRewardInfo);
        }
    }

    public void notifyPublicBenefitDialog(OnlineDialogInfo.PublicBenefitInfo publicBenefitInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onPublicBenefitDialog(publicBenefitInfo);
        }
    }

    public void notifyConfigReset() {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onConfigReset();
        }
    }

    public void notifyModifySubjectDialog(OnlineDialogInfo.ModifySubjectInfo modifySubjectInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onModifySubjectDialog(modifySubjectInfo);
        }
    }

    /**
     * Each listener receives onConfigReset, the same callback that notifyConfigReset sends.
     */
    public void notifyConfigUpdated() {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onConfigReset();
        }
    }

    public void notifySummerHolidayDialog(OnlineDialogInfo.SummerHolidayDialogInfo summerInfo) {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onSummerHolidayDialog(summerInfo);
        }
    }

    /**
     * Sent by handleConfig when the fetch gave no usable config; no settings or open-screen
     * callbacks follow in that case.
     */
    public void notifyConfigError() {
        if (listeners == null) {
            return;
        }
        for (OnlineConfigChangeListener listener : listeners) {
            listener.onConfigError();
        }
    }

    /**
     * 布置作业提醒（类型3、11）和密码安全提醒（类型49）没有载荷，作为只带类型的任务弹窗交给监听者
     */
    public void showAssignDialog(int type) {
        // Only type is set; every other MissionInfo field keeps its default. For example,
        // showAssignDialog(49) sends a MissionInfo with type 49 to each listener's
        // onMissionDialog, and nothing happens if no listener was ever added.
        OnlineDialogInfo.MissionInfo missionInfo = new OnlineDialogInfo.MissionInfo();
        missionInfo.type = type;
        notifyMissionDialog(missionInfo);
    }
}
