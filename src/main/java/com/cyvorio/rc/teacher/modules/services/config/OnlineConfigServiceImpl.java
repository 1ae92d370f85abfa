/*
 * Loads the online configuration from OnlineServices.configUrl on an AsyncTask and applies it on
 * the main thread. A usable result is written to per-user and global preference keys and copied
 * into the shared noticeInfo. It is then announced through the observer, first as settings and
 * then as open screens. An unusable result produces only notifyConfigError. Per-user flags can
 * then end the run; otherwise a dialogState of "0" hands the settings and the same observer to
 * DialogManager. postStatistics reports a dialog event on its own background task.
 */
package com.cyvorio.rc.teacher.modules.services.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeInfo;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.List;

public class OnlineConfigServiceImpl implements OnlineConfigService {

    /**
     * Created once in the constructor and never replaced. handleConfig overwrites its settings,
     * ads and notices fields, so a caller holding the object from getNoticeInfo sees later loads.
     */
    private OnlineNoticeInfo noticeInfo;
    /**
     * The one observer for this service: handleConfig notifies it and also passes it to
     * DialogManager.start.
     */
    private OnlineConfigServiceObserver observer;
    /**
     * Set to the DialogManager singleton only when dialogs are started, and null until then.
     */
    private DialogManager dialogManager;

    public OnlineConfigServiceImpl() {
        noticeInfo = new OnlineNoticeInfo();
        observer = new OnlineConfigServiceObserver();
    }

    @Override
    public OnlineConfigServiceObserver getObserver() {
        return observer;
    }

    @Override
    public void loadConfig2() {
        LogUtil.d("jwd", "loadConfig()");
        AsyncTask<Void, Void, OnlineConfigSettingsInfo> task = new AsyncTask<Void, Void, OnlineConfigSettingsInfo>() {
            @Override
            protected OnlineConfigSettingsInfo doInBackground(Void... params) {
                // Runs off the main thread, where the blocking network request is allowed.
                return fetchConfig();
            }

            @Override
            protected void onPostExecute(OnlineConfigSettingsInfo onlineConfigSettingsInfo) {
                // Runs on the main thread, so the preference writes, the listener callbacks and
                // DialogManager.start all happen there.
                handleConfig(onlineConfigSettingsInfo);
            }

            protected OnlineConfigSettingsInfo fetchConfig() {
                String url = OnlineServices.configUrl();
                DataAcquirer<OnlineConfigSettingsInfo> dataAcquirer = new DataAcquirer<OnlineConfigSettingsInfo>();
                OnlineConfigSettingsInfo entity = dataAcquirer.get(url, new OnlineConfigSettingsInfo());

                LogUtil.d("jwd", "loadConfig() url=" + url);

                // An unavailable result becomes null, which handleConfig turns into
                // notifyConfigError.
                if (entity.isAvailable()) {
                    return entity;
                }
                return null;
            }

            protected void handleConfig(OnlineConfigSettingsInfo onlineConfigSettingsInfo) {
                LogUtil.d("jwd", "loadConfig()");
                // On failure nothing is written, noticeInfo keeps its earlier contents and no
                // dialogs start.
                if (onlineConfigSettingsInfo == null) {
                    getObserver().notifyConfigError();
                    return;
                }

                // Stored per user; for example, user id 42 writes the key isSetTextbookVersion42.
                // Skipped when no user is signed in.
                if (Utils.getCurrentUser() != null) {
                    AppPreferences.setValue("isSetTextbookVersion" + Utils.getCurrentUser().userId, onlineConfigSettingsInfo.textbookVersionSet);
                }


                // 拍照检查的开关、张数和超时按下发的配置存下，作业页和拍照页从这些键读
                OnlineConfigSettingsInfo.PhotoCheck photoCheck = onlineConfigSettingsInfo.photoCheck;
                // When photoCheck is absent, all four values keep whatever was stored before.
                if (photoCheck != null) {
                    // The two switches use per-user keys. The image count and timeout below use
                    // global keys shared by all accounts.
                    PreferencesController.putBoolean("orc_hidden" + Utils.getCurrentUserId(), photoCheck.hidden);
                    PreferencesController.putBoolean("orc_expose" + Utils.getCurrentUserId(), photoCheck.expose);
                    PreferencesController.putInt("orc_max_img", photoCheck.maxImg);
                    PreferencesController.putInt("orc_over_time", photoCheck.overtime);
                }
                // 课堂讲题的开关存下，作业概览从这个键读
                PreferencesController.putBoolean("pc_qr_code", onlineConfigSettingsInfo.pcQrCode);
                // 邀请学生、家长、老师的页面地址按下发的配置存下，邀请链接从这些键读
                PreferencesController.putString("InviteStudentH5Url", onlineConfigSettingsInfo.inviteStudentUrl);
                PreferencesController.putString("InviteParentH5Url", onlineConfigSettingsInfo.parentInviteUrl);
                PreferencesController.putString("InviteTeacherH5Url", onlineConfigSettingsInfo.inviteTeacherUrl);
                // The student invite URL also goes into AppPreferences, so code reading either
                // store gets it.
                AppPreferences.setValue("InviteStudentH5Url", onlineConfigSettingsInfo.inviteStudentUrl);
                // 比赛每天的场次上限按下发的配置存下，发起比赛的页面从这些键读
                PreferencesController.putString("matchTimesPerClass", onlineConfigSettingsInfo.matchTimesPerClass);
                PreferencesController.putString("matchTimesPerTeacher", onlineConfigSettingsInfo.matchTimesPerTeacher);
                // The fields are set on the existing object, so getNoticeInfo keeps returning the
                // same instance.
                noticeInfo.settings = onlineConfigSettingsInfo;
                noticeInfo.advItems = onlineConfigSettingsInfo.ads;
                noticeInfo.noticeItems = onlineConfigSettingsInfo.notices;
                // Settings are announced before the open-screen list, and listeners get both only
                // after every preference write above.
                notifySettingsChanged(onlineConfigSettingsInfo);
                notifyOpenScreenChanged(onlineConfigSettingsInfo.openScreens);

                //防止已经填写过
                UserItem userItem = Utils.getCurrentUser();
                // For a user whose infoInit is 1 the flag is cleared first, so the check below
                // never suppresses dialogs for them.
                if (userItem != null && userItem.infoInit == 1) {
                    PreferencesController.putBoolean("on_fill_personal_info_page" + Utils.getCurrentUserId(), false);
                }
                //如果填写老师的个人信息，不弹对话框了
                if (PreferencesController.getBoolean("on_fill_personal_info_page" + Utils.getCurrentUserId(), false)) {
                    PreferencesController.putBoolean("on_fill_personal_info_page" + Utils.getCurrentUserId(), false);
                    return;
                }
                // This flag is not cleared here, so every load returns early while it stays true.
                if(PreferencesController.getBoolean("create_or_join_class_on_register"+Utils.getCurrentUserId(),false)){
                    return;
                }

                // Dialogs start only when dialogState is exactly "0". A null or any other value
                // skips them, because TextUtils.equals returns false.
                if(TextUtils.equals("0",onlineConfigSettingsInfo.dialogState)){
                    dialogManager = DialogManager.getInstance();
                    dialogManager.start(onlineConfigSettingsInfo, observer);
                }
            }
        };
        task.execute();
    }

    @Override
    public OnlineNoticeInfo getNoticeInfo() {
        // Returns the shared holder, which carries the last successful load's data, or its initial
        // state before any load.
        synchronized (noticeInfo) {
            if (noticeInfo != null) {
                return noticeInfo;
            }
            return null;
        }
    }

    /**
     * Guards against null, although handleConfig has already rejected a null config before this
     * call.
     */
    private void notifySettingsChanged(OnlineConfigSettingsInfo settingsInfo) {
        if (settingsInfo != null) {
            getObserver().notifySettingsChanged(settingsInfo);
        }
    }

    @Override
    public void postStatistics(final String sid) {
        // Fire-and-forget: the response is discarded and no caller learns of success or failure.
        // It posts to the same endpoint as DialogServiceImpl.postDialogEvent.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
                String url = OnlineServices.getDialogEventUrl();
                dataAcquirer.post(url, OnlineServices.makePostDialogEvent(sid), new BaseObject());
                return null;
            }
        };
        task.execute();
    }


    /**
     * Skipped for a null list; an empty list is still forwarded.
     */
    private void notifyOpenScreenChanged(List<OpenScreenItem> openScreenDatas) {
        if (openScreenDatas != null) {
            getObserver().notifyOpenScreenListChanged(openScreenDatas);
        }
    }
}
