/*
 * Works through a queue of popup ids one at a time. start or startWithDialogFlag loads the ids.
 * showNextDialog then looks at the head, checks local preference flags, and either skips it or
 * fetches its details through DialogService. dispatchDialog hands each fetched payload to the
 * OnlineConfigServiceObserver. The head id is removed only when it is skipped, when its details
 * arrive, or when it is the -100 marker; dispatchDialog's result decides whether the next id
 * follows at once or the chain waits for another showNextDialog call. The same singleton also
 * builds a share sheet from an invite URL, runs two background requests whose results go to
 * registered listeners, and forwards dismiss events.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignHomeworkCoinInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineInvitePopInfo;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigServiceObserver;
import com.cyvorio.rc.teacher.modules.services.dialog.DialogDetailsCallback;
import com.cyvorio.rc.teacher.modules.services.dialog.DialogService;
import com.cyvorio.rc.teacher.modules.share.OnShareListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;
import com.mob.tools.utils.Strings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Reached through getInstance, so every caller shares one queue, one observer and one set of
 * listeners.
 */
public class DialogManager {
    private OnlineConfigServiceObserver configObserver;
    /**
     * Holds the list object from a type 1 payload itself, not a copy made here. scheduleNextNotice
     * removes one entry per call, so that list shrinks as notices are shown.
     */
    private ArrayList<OnlineDialogInfo.TransferClassInfo> transferClassQueue;
    /**
     * Same as transferClassQueue, but filled from type 2 payloads and drained by
     * scheduleNextResultNotice.
     */
    private ArrayList<OnlineDialogInfo.TransferClassInfo> transferResultQueue;
    /**
     * Ids still to process, in order. Index 0 is the id currently being checked or fetched.
     * Duplicates are kept, so an id added twice is handled twice.
     */
    private List<Integer> pendingDialogIds = new ArrayList();
    /**
     * Set only by startWithDialogFlag; start leaves it unchanged. When true, id 20 is fetched
     * without local checks, and the value is passed to notifyCreateClassInviteShown.
     */
    private boolean startWithDialogFlag = false;

    private static DialogManager instance;
    private DialogService dialogService;
    private ShareService shareService;
    private OnInvitePopListener invitePopListener;
    private OnNoDialogListener noDialogListener;
    private OnAssignHomeworkCoinListener assignHomeworkCoinListener;
    /**
     * Code for the next invite fetch. fetchInvitePop does nothing while it is null or empty, and
     * clears it after each completed request.
     */
    private String invitePopCode;
    /**
     * Payload from the last type 23 dispatch. When it is null, showClassUpgradeDialog notifies
     * nothing.
     */
    private OnlineDialogInfo.ClassUpgradeDialogInfo classUpgradeInfo;
    private OnlineDialogInfo.NationalMatchSchoolDialogInfo nationalMatchInfo;

    @SuppressLint("WrongConstant")
    protected DialogManager() {
        // Both services are looked up by name on the application object. If dialogService comes
        // back null, requestDialogDetails and dismissDialog do nothing.
        dialogService = (DialogService) App.getApp().getSystemService("service_dialog");
        shareService = (ShareService) App.getApp().getSystemService("service_share");
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends the configured ids behind any ids still queued, then processes the head.
     * startWithDialogFlag's stored value stays as it was.
     */
    public void start(OnlineConfigSettingsInfo configSettingsInfo, OnlineConfigServiceObserver observer) {
        configObserver = observer;
        if (pendingDialogIds != null) {
            pendingDialogIds.addAll(configSettingsInfo.newTaskWindowIds);
        }
        showNextDialog();
    }

    /**
     * 开始拉取dialog对象
     *
     * @param configSettingsInfo
     * @param observer
     */
    public void startWithDialogFlag(OnlineConfigSettingsInfo configSettingsInfo, OnlineConfigServiceObserver observer, boolean startWithDialogFlag) {
        // Same as start, but first records the flag that changes how id 20 is handled in
        // showNextDialog and dispatchDialog.
        this.startWithDialogFlag = startWithDialogFlag;
        configObserver = observer;
        pendingDialogIds.addAll(configSettingsInfo.newTaskWindowIds);
        showNextDialog();
    }

    /**
     * 显示弹框
     *
     * @param dialogInfo
     */
    private boolean dispatchDialog(OnlineDialogInfo dialogInfo) {
        // True means a dialog went to the observer and the chain waits. False makes the fetch
        // callback move straight to the next queued id. Example: a type 18 payload is shown but
        // returns false, so the next id is fetched while it is on screen.
        boolean ret = true;
        // Switches on the type inside the payload, not on the requested id. For queue ids 3 and 11
        // the request goes out as id 0, so whatever type comes back picks the branch.
        switch (dialogInfo.type) {
            case 1:
                // Types 1 and 2 keep true even when their list is empty, so the chain then waits
                // although no notice appeared.
                this.transferClassQueue = dialogInfo.transferList;
                scheduleNextNotice();
                break;
            case 2:
                this.transferResultQueue = dialogInfo.transferResultList;
                scheduleNextResultNotice();
                break;
            case 3:
            case 11:
                configObserver.showAssignDialog(dialogInfo.type);
                break;
            case 4:
            case 5:
            case 9:
            case 10:
            case 12:
            case 14:
            case 16:
            case 33:
            case 50:
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
                // The closed flag key joins type, mission id and user id with no separators.
                // Example: type 4, mission 12, user 7 reads new_task_mission_closed4127. A set
                // flag suppresses the dialog and returns false, so the chain continues.
                ret = !PreferencesController.getBoolean("new_task_mission_closed" + dialogInfo.type + dialogInfo.mission.missionId + Utils.getCurrentUserId(), false);
                if (ret) {
                    configObserver.notifyMissionDialog(dialogInfo.mission);
                }
                break;
            case 6:
            case 15:
                configObserver.notifyNewUserTaskDialog(dialogInfo.newUserTaskReward);
                break;
            case 7:
            case 21:
            case 22:
                // These types show the mission dialog but return false, so the next queued id is
                // processed at once.
                configObserver.notifyMissionDialog(dialogInfo.mission);
                ret = false;
                break;
            case 8:
                // Returns true only when an ad item was actually handed to the observer.
                ret = showOpenScreenDialog(dialogInfo);
                break;
            case 13:
                configObserver.notifyMissionDialog(dialogInfo.mission);
                break;
            case 17:
                configObserver.notifyCreateClassRewardDialog(dialogInfo.createClassTeacherReward);
                break;
            case 18:
                configObserver.notifyLiveCourseRemindDialog(dialogInfo.liveCourseStartRemind);
                ret = false;
                break;
            case 20:
                configObserver.notifyCreateClassInviteShown(dialogInfo.inviteActivityInfo, startWithDialogFlag);
                ret = false;
                break;
            case 23:
                // The closed-mission flag decides only the return value. The upgrade dialog is
                // still shown whenever classUpgradeInfo is non-null. Type 23 has no mission; its
                // own id is the activityId of its payload.
                ret = !PreferencesController.getBoolean("new_task_mission_closed" + dialogInfo.type + dialogInfo.activityId + Utils.getCurrentUserId(), false);
                classUpgradeInfo = dialogInfo.classUpgradeDialog;
                showClassUpgradeDialog();
                break;
            case 24:
                configObserver.notifyCreateClassInviteDialog(dialogInfo.classInviteActivityInfo);
                ret = false;
                break;
            case 25:
                nationalMatchInfo = dialogInfo.nationalMatchSchoolDialog;
                showNationalMatchDialog();
                break;
            case 40:
                configObserver.notifyMathReportShareDialog(dialogInfo.mathReportShareDialog);
                break;
            case 41:
                configObserver.notifyMathReportPrizeDialog(dialogInfo.mathReportPrizeReward);
                break;
            case 45:
            case 46:
            case 47:
            case 48:
                configObserver.notifyPublicBenefitDialog(dialogInfo.publicBenefit);
                break;
            case 49:
                configObserver.showAssignDialog(49);
                break;
            case 52:
                configObserver.notifyModifySubjectDialog(dialogInfo.modifySubject);
                break;
            case 60:
            case 61:
                configObserver.notifySummerHolidayDialog(dialogInfo.summerHolidayDialog);
                break;
            default:
                // Unknown types show nothing and return false, so the queue keeps moving.
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Returns whether the observer was notified; dispatchDialog does not use the result.
     */
    private boolean showClassUpgradeDialog() {
        boolean hasShow = false;
        if (classUpgradeInfo != null) {
            configObserver.notifyClassUpgradeDialog(classUpgradeInfo);
            hasShow = true;
        }
        return hasShow;
    }

    private boolean showNationalMatchDialog() {
        boolean hasShow = false;
        if (nationalMatchInfo != null) {
            configObserver.notifyNationalMatchDialog(nationalMatchInfo);
            hasShow = true;
        }
        return hasShow;
    }

    /**
     * Shows at most one ad item per call. It picks the first item whose time window contains the
     * current time and whose id is not yet in the user's list of shown ids. Example: with item A
     * already shown and item B in its window, B is recorded and shown; a later call skips both.
     */
    private boolean showOpenScreenDialog(OnlineDialogInfo dialogInfo) {
        if (dialogInfo.adList == null || dialogInfo.adList.isEmpty()) {
            return false;
        }
        UserItem userInfo = Utils.getCurrentUser();
        // A current user whose identity is not 1 gets no open screen. When there is no current
        // user, this check passes.
        if (userInfo != null && userInfo.identity != 1) {
            return false;
        }
        // Seconds are used to match the item start and end times. Both bounds are exclusive, so an
        // item is not shown at exactly its startTime.
        long curTime = System.currentTimeMillis() / 1000;
        boolean show = false;
        List<Integer> popIds = PreferencesController.getIntList("popWindowItemId" + Utils.getCurrentUserId());
        if (popIds == null) {
            popIds = new ArrayList<>();
        }

        for (OpenScreenItem screenItem : dialogInfo.adList) {
            if (screenItem.startTime < curTime && curTime < screenItem.endTime) {
                //符合时间投放范围
                if (popIds.contains(screenItem.itemId)) {
                    //本地已经弹过
                    continue;
                }
                //弹开屏页
                popIds.add(screenItem.itemId);
                // The id is saved before the observer is notified, so the item counts as shown
                // whatever the observer does with it.
                PreferencesController.putIntList("popWindowItemId" + Utils.getCurrentUserId(), popIds);
                configObserver.notifyOpenScreenChanged(screenItem);
                show = true;
                break;
            }
        }
        return show;
    }

    /**
     * 显示下一条通知
     */
    public boolean scheduleNextNotice() {
        // Shows the oldest remaining transfer notice. Returns false when the list was never set or
        // is exhausted, and true when one was handed to the observer.
        LogUtil.d("DialogManager", "scheduleNextNotice");
        if (transferClassQueue == null || transferClassQueue.isEmpty())
            return false;
        OnlineDialogInfo.TransferClassInfo infoItem = transferClassQueue.remove(0);
        configObserver.notifyTransferClass(infoItem);
        return true;
    }

    /**
     * 显示下一条转班结果通知
     */
    public boolean scheduleNextResultNotice() {
        // Drains the transfer-result list the same way. Both lists feed the same observer
        // callback.
        LogUtil.d("DialogManager", "scheduleNextResultNotice");
        if (transferResultQueue == null || transferResultQueue.isEmpty())
            return false;
        OnlineDialogInfo.TransferClassInfo infoItem = transferResultQueue.remove(0);
        configObserver.notifyTransferClass(infoItem);
        return true;
    }

    /**
     * 显示弹框
     */
    public void showNextDialog() {
        // Only the head is examined. An empty queue ends here without calling OnNoDialogListener;
        // only the fetch callback does that.
        if (pendingDialogIds == null || pendingDialogIds.isEmpty())
            return;
        Integer dialogId = pendingDialogIds.get(0);
        switch (dialogId) {
            // -100 acts as a marker. It is dropped and the observer is told the config was
            // updated, without moving on to the next id.
            case -100:
                finishCurrentDialog();
                break;
            // These ids are fetched with no local check.
            case 1:
            case 2:
            case 6:
            case 8:
            case 14:
            case 15:
            case 18:
            case 23:
            case 41:
                requestDialogDetails(dialogId);
                break;
            case 3:
            case 11:
                // Ids 3 and 11 use the non-daily stamp. If that stamp is not from today, details
                // are fetched for id 0 rather than the queued id.
                showNewTaskDialogPerSession(0);
                break;
            case 4:
            case 5:
            case 9:
            case 10:
            case 12:
            case 16:
            case 50:
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
                showNewTaskDialogPerDay(dialogId);
                break;
            case 7:
            case 21:
            case 22:
                showInviteDialogIfNeeded(dialogId);
                break;
            case 13:
                showCertifyDialogIfNeeded();
                break;
            case 17:
                showTeacherRewardDialogIfNeeded();
                break;
            case 20:
                // With the flag set, id 20 bypasses both the daily stamp and its own once-per-user
                // flag.
                if (startWithDialogFlag) {
                    requestDialogDetails(dialogId);
                } else {
                    showCreateClassDialogIfNeeded(dialogId);
                }
                break;
            case 24:
                showMultiSubjectDialogIfNeeded(dialogId);
                break;
            case 25:
                showNationalMatchDialogIfNeeded(dialogId);
                break;
            case 40:
                showMathReportDialogIfNeeded(dialogId);
                break;
            case 45:
                showBenefitIntroduceDialogIfNeeded(dialogId);
                break;
            case 46:
                showDialogImmediately(dialogId);
                break;
            case 47:
                showDonateClassDialogIfNeeded(dialogId);
                break;
            case 48:
                showBenefitEndDialogIfNeeded(dialogId);
                break;
            case 49:
                showPasswordSafeLowDialogIfNeeded(dialogId);
                break;
            case 52:
                showModifySubjectDialogIfNeeded(dialogId);
                break;
            case 60:
            case 61:
                showSummerHolidayDialogIfNeeded(dialogId);
                break;
            // Any other id is neither fetched nor removed. The head stays, and later calls stop on
            // it again.
            default:
        }
    }

    private void showNationalMatchDialogIfNeeded(int dialogId) {
        // The key ends with the date string of the current time, so the flag covers one date only;
        // on a new date the read falls back to 0. This class reads the flag but does not write it.
        int hasShow = PreferencesController.getIntWithDefault("HAS_SHOW_NATIONAL_SCHOOL_MATCH_DIALOG" + Utils.getCurrentUserId()
                + DateUtils.getDateString(System.currentTimeMillis() / 1000), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    private void showMathReportDialogIfNeeded(int dialogId) {
        // Same per-date flag pattern as the national match check, under its own key.
        int hasShow = PreferencesController.getIntWithDefault("HAS_SHOW_MATH_REPORT_DIALOG" + Utils.getCurrentUserId()
                + DateUtils.getDateString(System.currentTimeMillis() / 1000), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    /**
     * Reads the non-daily stamp, which any successful fetch of an id outside shouldCheckDailyLimit
     * writes. Example: after id 8's details arrive today, ids 3 and 11 are skipped until the date
     * changes. The argument is passed on as the id to fetch.
     */
    private void showNewTaskDialogPerSession(int dialogId) {
        boolean hasShow = wasNewTaskDialogShownToday(false);
        if (hasShow) {
            //今天已经弹出过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    /**
     * Reads the daily stamp, so one daily-limited dialog fetched today suppresses the others.
     * Example: id 5 fetched this morning writes the true key, and id 9 later today is skipped.
     */
    private void showNewTaskDialogPerDay(int dialogId) {
        boolean hasShow = wasNewTaskDialogShownToday(true);
        if (hasShow) {
            //今天已经弹出过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    private void showCertifyDialogIfNeeded() {
        // This flag has no date in its key. Once it reads 1 for a user, id 13 is skipped for that
        // user on every later pass.
        int hasShow = PreferencesController.getIntWithDefault("hasShowCertifyDialog" + Utils.getCurrentUserId(), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            // Reached only when the head is 13, so the literal matches the queued id.
            requestDialogDetails(13);
        }
    }

    private void showBenefitIntroduceDialogIfNeeded(int dialogId) {
        // Once-per-user flag for id 45, with no date in the key.
        int hasShow = PreferencesController.getIntWithDefault("hasShowBenefit_introduce" + Utils.getCurrentUserId(), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    /**
     * 立即弹框不用检测
     *
     * @param dialogId
     */
    private void showDialogImmediately(int dialogId) {
        // Id 46 is fetched without any local check.
        requestDialogDetails(dialogId);
    }

    private void showDonateClassDialogIfNeeded(int dialogId) {
        // Per-date flag: the key includes today's date string, so the skip lasts only for the
        // current date.
        int hasShow = PreferencesController.getIntWithDefault("hasShowBenefit_donate_class" + Utils.getCurrentUserId() + DateUtils.getDateString(System.currentTimeMillis() / 1000), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    private void showBenefitEndDialogIfNeeded(int dialogId) {
        // Once-per-user flag for id 48, with no date in the key.
        int hasShow = PreferencesController.getIntWithDefault("hasShowBenefit_end" + Utils.getCurrentUserId(), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    /**
     * Handles the -100 marker. It removes the marker and notifies the observer instead of
     * continuing the chain.
     */
    private void finishCurrentDialog() {
        if (pendingDialogIds.size() > 0) {
            pendingDialogIds.remove(0);
            configObserver.notifyConfigUpdated();
        }
    }

    private void showMultiSubjectDialogIfNeeded(int dialogId) {
        // Skipped if any daily-limited dialog was fetched today, or if the once-per-user flag is
        // set.
        boolean hasShow = wasNewTaskDialogShownToday(true);
        int hasShowFlag = PreferencesController.getIntWithDefault("hasShowMultiSubjectDialog" + Utils.getCurrentUserId(), 0);
        if (hasShow || hasShowFlag == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    private void showInviteDialogIfNeeded(int dialogId) {
        // Ids 7, 21 and 22 share the daily stamp, but each has its own once-per-user flag. Both
        // must be clear for a fetch. Any other id matches no case and nothing happens.
        switch (dialogId) {
            case 7:
                boolean hasShow = wasNewTaskDialogShownToday(true);
                int hasShowFlag = PreferencesController.getIntWithDefault("hasShowInviteDialog" + Utils.getCurrentUserId(), 0);
                if (hasShow || hasShowFlag == 1) {
                    //已经弹过
                    pendingDialogIds.remove(0);
                    showNextDialog();
                } else {
                    requestDialogDetails(dialogId);
                }
                break;
            case 22:
                boolean shouldCheckStairInvite = wasNewTaskDialogShownToday(true);
                int hasShowStairInvite = PreferencesController.getIntWithDefault("hasShowInviteStairDialog" + Utils.getCurrentUserId(), 0);
                if (shouldCheckStairInvite || hasShowStairInvite == 1) {
                    //已经弹过
                    pendingDialogIds.remove(0);
                    showNextDialog();
                } else {
                    requestDialogDetails(dialogId);
                }
                break;
            case 21:
                boolean shouldCheckChainInvite = wasNewTaskDialogShownToday(true);
                int hasShowChainInvite = PreferencesController.getIntWithDefault("hasShowInviteChainDialog" + Utils.getCurrentUserId(), 0);
                if (shouldCheckChainInvite || hasShowChainInvite == 1) {
                    //已经弹过
                    pendingDialogIds.remove(0);
                    showNextDialog();
                } else {
                    requestDialogDetails(dialogId);
                }
                break;
        }

    }

    private void showCreateClassDialogIfNeeded(int dialogId) {
        // Same rule as the invite checks: a daily stamp from today or the once-per-user flag
        // suppresses id 20.
        boolean hasShow = wasNewTaskDialogShownToday(true);
        int hasShowFlag = PreferencesController.getIntWithDefault("hasShowCreateClassDialog" + Utils.getCurrentUserId(), 0);
        if (hasShow || hasShowFlag == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    private void showModifySubjectDialogIfNeeded(int dialogId) {
        // Once-per-user flag for id 52, with no date in the key.
        int hasShow = PreferencesController.getIntWithDefault("hasModify_subject_dialog" + Utils.getCurrentUserId(), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    private void showSummerHolidayDialogIfNeeded(int dialogId) {
        // Ids 60 and 61 read the same per-date key, so one flag covers both.
        int hasShow = PreferencesController.getIntWithDefault("has_show_summer_holiday_dialog"
                + Utils.getCurrentUserId() + DateUtils.getDateString(System.currentTimeMillis() / 1000), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(dialogId);
        }
    }

    private void showTeacherRewardDialogIfNeeded() {
        // Once-per-user flag, then a fetch of 17, the only id routed here.
        int hasShow = PreferencesController.getIntWithDefault("hasShowTeacherRewardDialog" + Utils.getCurrentUserId(), 0);
        if (hasShow == 1) {
            //已经弹过
            pendingDialogIds.remove(0);
            showNextDialog();
        } else {
            requestDialogDetails(17);
        }
    }

    private void showPasswordSafeLowDialogIfNeeded(int dialogId) {
        // Keeps its own millisecond timestamp, separate from the daily stamps. It is written
        // before the fetch, so the interval counts from the request even if no details arrive.
        Long timeStamp = PreferencesController.getLong("hasShowPasswordSafeLowDialog" + Utils.getCurrentUserId());
        // A stored value of 0 or less means never shown: record the current time and fetch.
        if (timeStamp <= 0) {
            PreferencesController.putLong("hasShowPasswordSafeLowDialog" + Utils.getCurrentUserId(), System.currentTimeMillis());
            requestDialogDetails(dialogId);
        } else {
            long diff = System.currentTimeMillis() - PreferencesController.getLong("hasShowPasswordSafeLowDialog" + Utils.getCurrentUserId());
            //15天
            if (diff < 15 * 24 * 60 * 60 * 1000L) {
                pendingDialogIds.remove(0);
                showNextDialog();
            } else {
                PreferencesController.putLong("hasShowPasswordSafeLowDialog" + Utils.getCurrentUserId(), System.currentTimeMillis());
                requestDialogDetails(dialogId);
            }
        }
    }

    /**
     * 检查今天是否已经显示过新任务弹框
     *
     * @param isCheckPerDay 是否每天只能弹一次
     * @return
     */
    private boolean wasNewTaskDialogShownToday(boolean isCheckPerDay) {
        // Each user has two stamps, one per flag value, keyed by appending "true" or "false".
        // requestDialogDetails writes them when details arrive.
        Long timeStamp = PreferencesController.getLong("new_task_dialog_pop_time" + String.valueOf(isCheckPerDay) + Utils.getCurrentUserId());
        Calendar now = Calendar.getInstance();
        Calendar calendarPre = Calendar.getInstance();
        calendarPre.setTimeInMillis(timeStamp);
        // Compares year, month and day in the default time zone, so a stamp from 23:59 yesterday
        // is a different day. A stamp of 0 or less never counts as today.
        if (timeStamp > 0
                && now.get(Calendar.YEAR) == calendarPre.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == calendarPre.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) == calendarPre.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * 拉取弹框详情
     *
     * @param dialogId
     */
    private void requestDialogDetails(final Integer dialogId) {
        // With no service nothing is fetched, and the head stays queued.
        if (dialogService == null) {
            return;
        }
        // The id is sent as its decimal string; the payload's type, not this id, later picks the
        // dispatch branch.
        dialogService.fetchDialog(dialogId + "", new DialogDetailsCallback() {
            @Override
            public void onDialogDetails(OnlineDialogInfo dialogInfo) {
                // Results that arrive with no current user are dropped, and the queue is left as
                // it is.
                if (Utils.getCurrentUser() == null) {
                    return;
                }
                // A null payload leaves the head in place, so the next showNextDialog call
                // requests the same id again.
                if (dialogInfo != null) {
                    // Stamps the current time under the daily or non-daily key chosen by the
                    // requested id. These are the stamps that wasNewTaskDialogShownToday reads.
                    PreferencesController.putLong("new_task_dialog_pop_time" + String.valueOf(shouldCheckDailyLimit(dialogId)) + Utils.getCurrentUserId(),
                            System.currentTimeMillis());
                    // The finished id is dropped before dispatch, so a following showNextDialog
                    // sees the next one.
                    if (pendingDialogIds.size() > 0) {
                        pendingDialogIds.remove(0);
                    }
                    // When nothing was shown, move on at once. onNoDialog fires only if the queue
                    // is empty after that step, for example when the remaining ids were all
                    // skipped.
                    if (!dispatchDialog(dialogInfo)) {
                        showNextDialog();
                        if (pendingDialogIds.isEmpty() && noDialogListener != null) {
                            noDialogListener.onNoDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when the URL has no '?' or when any step throws, for example on a null URL or a
     * malformed percent escape that URLDecoder rejects. showSharePopDialog treats null as nothing
     * to share.
     */
    public Hashtable<String, String> parseUrlParams(String url) {
        try {
            // The query is everything after the first '?'. replace removes every occurrence of
            // that prefix, not only the leading one. A pair without '=' is kept with an empty
            // value.
            // Example: "a?x=1&y=2" gives {x=1, y=2}.
            if (url.indexOf("?") != -1) {
                final String contents = url.replace(url.substring(0, url.indexOf("?") + 1), "");
                String[] keyValues = contents.split("&");
                Hashtable<String, String> hashtable = new Hashtable<>();
                for (int i = 0; i < keyValues.length; i++) {
                    // Splitting on every '=' keeps only the text between the first and second '=',
                    // so x=a=b yields the value a.
                    String[] pair = keyValues[i].split("=");
                    String key = pair[0];
                    String value = pair.length > 1 ? pair[1] : "";
                    hashtable.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }

                return hashtable;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Builds a share payload from an invite pop and shows the bottom share sheet. Both link fields
     * take the shareUrlStr query parameter of shareUrl, so a URL without a query shows nothing.
     */
    public void showSharePopDialog(final BaseUIFragment fragment, OnlineInvitePopInfo onlineInvitePopInfo) {
        final ShareContent imgeShare = new ShareContent();
        Hashtable<String, String> hashtable = parseUrlParams(onlineInvitePopInfo.shareUrl);
        if (hashtable == null)
            return;
        imgeShare.titleUrl = imgeShare.url = hashtable.get("shareUrlStr");
        imgeShare.imageUrl = Strings.a(R.string.logo_url);
        imgeShare.siteUrl = "http://share.example";
        imgeShare.site = "小盒老师";
        // Title and description both start from the same string resource. They are replaced only
        // for the listed codes or a non-zero day count.
        final String shareTitle = fragment.getResources().getString(R.string.share_desc);
        final String shareDesc = fragment.getResources().getString(R.string.share_desc);

        // Null becomes an empty string because a string switch on null throws
        // NullPointerException. This writes to the caller's object, and the empty code takes the
        // default branch.
        if (onlineInvitePopInfo.code == null) {
            onlineInvitePopInfo.code = "";
        }
        String shareDescNew = shareDesc;
        String shareTitleNew = shareTitle;
        switch (onlineInvitePopInfo.code) {
            case "mathNoPaperHomework":
                //纸质
                shareTitleNew = "我在用「小盒老师」布置纸质口算练习，不用亲自批改啦!";
                shareDescNew = "学生拍照提交，系统自动批改，还有深度学情分析和错题统计";
                break;
            case "mathError":
                shareTitleNew = "错题重做，学习效率更高。推荐你使用小盒老师布置错题";
                shareDescNew = "汇总全班错题，教学更有针对性，查漏补缺更及时";
                break;
            case "mathOnlineMatch":
                shareTitleNew = "比赛练习，班级小测最适合，推荐你试试小盒老师";
                shareDescNew = "限时比赛，好玩又有趣，学生最喜欢";
                break;
            case "chineseReading":
                shareTitleNew = "读背题自动评分，推荐你试试小盒老师";
                shareDescNew = "紧贴教材，即学即练，课后也能监督学生读背情况";
                break;
            case "chineseShare":
            case "englishShare":
            case "mathShare":
                shareTitleNew = "你还在手动统计学生的练习情况？推荐你试试小盒老师";
                shareDescNew = "练习报告，学情一目了然，让你摆脱统计烦恼";
                break;
            case "mathHomeworkCount":
            case "chineseHomeworkCount":
            case "englishHomeworkCount":
                shareTitleNew = "我的学生都爱用小盒学生App提交练习，又快又准，推荐你试试";
                shareDescNew = "加入小盒老师，和学生成为好朋友";
                break;
            default:
                break;
        }
        // A non-zero day count overrides any code-specific text. Example: code mathError with 30
        // days gets the day-count title and its fixed description.
        if (onlineInvitePopInfo.companionDays != 0) {
            shareTitleNew = "小盒老师与我相伴了" + onlineInvitePopInfo.companionDays + "天，推荐你试试";
            shareDescNew = "一键布置，自动批改，省心省时，还有话费可领哟";
        }
        imgeShare.title = shareTitleNew;
        imgeShare.description = shareDescNew;
        // The plain share text repeats the title.
        imgeShare.text = shareTitleNew;
        final NewShareDialog dialog = FrameDialog.createBottomDialog(fragment.getActivity(), NewShareDialog.class, 0, null);
        // Each target logs the same event with its own shareType, 0 to 4 in listener order, and
        // then passes the same payload to the matching ShareService method.
        dialog.setOnShareListener(new OnShareListener() {
            @Override
            public void onShareWechat() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("shareType", "0");
                BoxLogUtils.logEventWithParams("ocr037", map, false);
                shareService.shareToWechat(fragment.getActivity(), imgeShare, null);
            }

            @Override
            public void onShareWechatMoments() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("shareType", "1");
                BoxLogUtils.logEventWithParams("ocr037", map, false);
                shareService.shareToWechatMoments(fragment.getActivity(), imgeShare, null);
            }

            @Override
            public void onShareQQ() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("shareType", "2");
                BoxLogUtils.logEventWithParams("ocr037", map, false);
                shareService.shareToQQ(fragment.getActivity(), imgeShare, null);
            }

            @Override
            public void onShareQZone() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("shareType", "3");
                BoxLogUtils.logEventWithParams("ocr037", map, false);
                shareService.shareToQZone(fragment.getActivity(), imgeShare, null);
            }

            @Override
            public void onShareWeibo() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("shareType", "4");
                BoxLogUtils.logEventWithParams("ocr037", map, false);
                shareService.shareToWeibo(fragment.getActivity(), imgeShare, null);
            }
        });
        if (dialog != null) {
            if (!dialog.isShown()) {
                dialog.show(fragment);
            }
        }
    }

    /**
     * 弹框消失动作
     *
     * @param code
     */
    public void dismissDialog(String code) {
        // Passes the dialog's code to the service; with no service, the event is dropped.
        if (dialogService != null) {
            dialogService.postDialogEvent(code);
        }
    }

    /**
     * 设置下一次邀请弹框的类型
     *
     * @param invitePopCode
     */
    public void setInvitePopCode(String invitePopCode) {
        this.invitePopCode = invitePopCode;
    }

    /**
     * Runs the request on an AsyncTask background thread and delivers the reply on the main
     * thread. The listener hears only about available results, with the pending code copied into
     * the result.
     */
    public void fetchInvitePop() {
        if (TextUtils.isEmpty(invitePopCode)) {
            return;
        }
        new AsyncTask<Void, Void, OnlineInvitePopInfo>() {

            @Override
            protected OnlineInvitePopInfo doInBackground(Void... voids) {
                OnlineInvitePopInfo onlineInvitePopInfo = this.requestInfo(voids);
                return onlineInvitePopInfo;
            }

            @Override
            protected void onPostExecute(OnlineInvitePopInfo result) {
                deliverResult(result);
            }

            protected OnlineInvitePopInfo requestInfo(Void... params) {
                String url = OnlineServices.buildInvitePopUrl();
                // The pending code is sent as the request's type parameter.
                OnlineInvitePopInfo ret = new DataAcquirer<OnlineInvitePopInfo>().post(url, OnlineServices.createTypeParams(invitePopCode), new OnlineInvitePopInfo());
                return ret;
            }

            protected void deliverResult(OnlineInvitePopInfo result) {
                super.onPostExecute(result);
                if (result != null && result.isAvailable()) {
                    if (invitePopListener != null) {
                        result.code = invitePopCode;
                        invitePopListener.onInvitePop(result);
                    }
                }
                // The code is cleared whatever the outcome, so another fetch needs a new
                // setInvitePopCode call.
                invitePopCode = null;
            }
        }.execute();
    }

    /**
     * True only for the listed codes. Example: mathScanHomework gives true, mathError gives false.
     * A null code throws NullPointerException from the string switch.
     */
    public boolean isPreviewableHomework(String classCode) {
        boolean ret = false;
        switch (classCode) {
            case "chinesePreviewHomework":
            case "chineseReadingHomework":
            case "chineseSpeechingHomework":
            case "mathCheckGroupHomework":
            case "mathResolveHomework":
            case "mathScanHomework":
            case "mathSectionReviewHomework":
            case "englishPreviewHomework":
            case "englishResolveHomework":
                ret = true;
                break;
        }
        return ret;
    }

    public void setInvitePopListener(OnInvitePopListener listener) {
        this.invitePopListener = listener;
    }

    public void setNoDialogListener(OnNoDialogListener listener) {
        this.noDialogListener = listener;
    }

    public void setAssignHomeworkCoinListener(OnAssignHomeworkCoinListener listener) {
        this.assignHomeworkCoinListener = listener;
    }

    /**
     * Unlike fetchInvitePop, this has no precondition. The subject list goes into the URL, and the
     * listener is told only about available results whose coinStatus is 1.
     */
    public void fetchAssignHomeworkCoin(List<String> subjectList) {
        new AsyncTask<Void, Void, OnlineAssignHomeworkCoinInfo>() {

            @Override
            protected OnlineAssignHomeworkCoinInfo doInBackground(Void... voids) {
                OnlineAssignHomeworkCoinInfo assignHomeworkCoinInfo = this.requestInfo(voids);
                return assignHomeworkCoinInfo;
            }

            @Override
            protected void onPostExecute(OnlineAssignHomeworkCoinInfo result) {
                deliverResult(result);
            }

            protected OnlineAssignHomeworkCoinInfo requestInfo(Void... params) {
                String url = OnlineServices.getAssignHomeworkCoinInfoUrl(subjectList);
                OnlineAssignHomeworkCoinInfo ret = new DataAcquirer<OnlineAssignHomeworkCoinInfo>().get(url, new OnlineAssignHomeworkCoinInfo());
                return ret;
            }

            protected void deliverResult(OnlineAssignHomeworkCoinInfo result) {
                super.onPostExecute(result);
                if (result != null && result.isAvailable() && result.coinStatus == 1) {
                    if (assignHomeworkCoinListener != null) {
                        assignHomeworkCoinListener.onCoinAssigned(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Receives a fetched invite pop with its code filled in from invitePopCode.
     */
    public interface OnInvitePopListener {
        void onInvitePop(OnlineInvitePopInfo invitePopInfo);
    }

    /**
     * Called from the fetch callback when a dialog that returned false leaves the queue empty.
     */
    public interface OnNoDialogListener {
        void onNoDialog();
    }

    /**
     * Called on the main thread, and only for results with coinStatus 1.
     */
    public interface OnAssignHomeworkCoinListener {
        void onCoinAssigned(OnlineAssignHomeworkCoinInfo coinInfo);
    }

    /**
     * Chooses which pop-time stamp a fetch writes. The set holds the ids routed to
     * showNewTaskDialogPerDay plus 7, 20, 21, 22 and 24, which also read the daily stamp. Example:
     * fetching id 20 writes the true key and suppresses id 9 for the rest of that day.
     */
    private boolean shouldCheckDailyLimit(int dialogType) {
        boolean should = dialogType == 5
                || dialogType == 7
                || dialogType == 22
                || dialogType == 21
                || dialogType == 4
                || dialogType == 9
                || dialogType == 10
                || dialogType == 16
                || dialogType == 12
                || dialogType == 24
                || dialogType == 50
                || dialogType == 51
                || dialogType == 20
                || dialogType == 53
                || dialogType == 54
                || dialogType == 56
                || dialogType == 55;
        return should;
    }
}
