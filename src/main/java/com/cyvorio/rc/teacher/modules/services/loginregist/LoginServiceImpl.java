/*
 * Handles teacher sign-in, sign-out and the cached current user. Each login path runs its network
 * request on a new thread. On success it sets currentUser, writes it to UserTable, calls the
 * LoginListener, caches classes and books, and notifies LoginServiceObserver listeners; on failure
 * it passes an ErrorManager hint to onLoginFailed. getCurrentUser falls back to the first row of
 * UserTable when nothing is held in memory, so login state survives a restart. logout runs its
 * cleanup on a thread and clears currentUser only after the LogoutListener and observers are told.
 */
package com.cyvorio.rc.teacher.modules.services.loginregist;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.GrowingIO;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.helpdesk.callback.Callback;
import com.cyvorio.base.service.push.PushServiceImpl;
import com.cyvorio.im.IMService;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.services.callcenter.EMCallCenterService;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigServiceImpl;
import com.cyvorio.rc.teacher.modules.utils.AlarmManagerUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginServiceImpl implements LoginService {

    /**
     * Single observer for the life of this service; RegisterRunnable also notifies through it, so
     * listeners hear about both logins and registrations.
     */
    private LoginServiceObserver userStateObserver = new LoginServiceObserver();

    /**
     * One shared builder, so values set by one caller stay in place for the next until they are
     * overwritten.
     */
    private RegistUserInfoBuilder registUserInfoBuilder = new RegistUserInfoBuilder();

    /**
     * 唯一的当前用户实例就说这货了。
     */
    UserItem currentUser = null;

    /**
     * Collects registration fields through chained setters and sends them in register(); any field
     * left unset goes to registerParams as null.
     */
    public static class RegistUserInfoBuilder {
        private String mobile;
        private String password;
        private String verifyCode;
        private String userName;

        public String getUserName() {
            return userName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPassword() {
            return password;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public RegistUserInfoBuilder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public RegistUserInfoBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public RegistUserInfoBuilder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public RegistUserInfoBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * Runs the POST on the calling thread and returns the result object as is, error fields
         * included, so callers must check isAvailable themselves.
         */
        public OnlineLoginInfo register() {
            DataAcquirer<OnlineLoginInfo> dataAcquirer = new DataAcquirer<OnlineLoginInfo>();
            String requestUrl = OnlineServices.getRegisterUrl();
            OnlineLoginInfo result = null;
            result = dataAcquirer.post(requestUrl, OnlineServices.registerParams(mobile, password, verifyCode, userName), new OnlineLoginInfo());
            return result;
        }
    }

    /**
     * Calls getCurrentUser for its side effect: it may load the user from UserTable, so this
     * returns true after a restart as long as a user row is stored.
     */
    @Override
    public boolean isLoggedIn() {
        getCurrentUser();
        return currentUser != null;
    }

    /**
     * Returns the held user, or else loads row 0 of UserTable and keeps it. Returns null when the
     * table is unavailable or empty, and in that case the next call queries the table again.
     */
    @Override
    public UserItem getCurrentUser() {
        // 如果当前登录实例没有被清空， 则返回当前实例。
        if (null != currentUser) {
            return currentUser;
        }
        // 否则直接从数据库捞，$(^^凸)$
        UserTable userTable = DataBaseManager.getInstance().getTable(UserTable.class);
        if (userTable != null) {
            List<UserItem> list = userTable.queryAll();
            if (list != null && list.size() > 0) {
                currentUser = list.get(0);
                return currentUser;
            }
        }
        return null;
    }

    /**
     * 登录后的几个操作:<br/>
     * 1. 变更当前用户实例 <br/>
     * 2. 持久化当前用户信息到数据库 <br/>
     * 3. 通知用户状态观察者 <br/>
     * 4. 回调
     */
    private void completeLogin(OnlineLoginInfo loginInfo, LoginListener listener) {
        // Any exception while storing the user or the cert URL is dropped, so the listener is
        // still told of success even if nothing was saved.
        try {
            currentUser = loginInfo.userItem;
            UserTable table = DataBaseManager.getInstance().getTable(UserTable.class);
            if (table != null) {
                table.insertOrUpdate(currentUser);
            }
            if (!TextUtils.isEmpty(loginInfo.userItem.npssCertUrl)) {
                AppPreferences.setValue("npssCertUrl" + Utils.getCurrentUserId(), loginInfo.userItem.npssCertUrl);
            }
        } catch (Exception e) {
        }

        // The listener hears of success before classes and books are fetched, so those tables may
        // still hold old rows at that point. Observers are notified only after both fetches
        // finish.
        if (null != listener) {
            listener.onLoginSuccess(loginInfo);
        }
        // Both fetches block this login thread, one after the other.
        cacheMyClasses();
        cacheBooks();
        getUserStateObserver().notifyUserLogin(currentUser);
        
        // GrowingIO 接入
        GrowingIO.getInstance().setUserId(loginInfo.userItem.userId);
    }

    /**
     * 登录后像启动页一样缓存班级列表 (各页从班级表读班级); 请求失败时保留原表
     */
    private void cacheMyClasses() {
        // Replaces ClassTable only when the response is available; a failed request leaves the
        // stored classes in place.
        OnlineClassInfo classInfo = new DataAcquirer<OnlineClassInfo>(10).get(
                OnlineServices.getMyClassUrl(), new OnlineClassInfo());
        if (classInfo.isAvailable()) {
            DataBaseManager.getInstance().getTable(ClassTable.class).replaceAll(classInfo.classItems);
        }
    }

    /**
     * 登录后缓存教材列表 (退出登录时清空了教材表, 各页从教材表取所选教材); 请求失败时保留原表
     */
    private void cacheBooks() {
        OnlineBookInfo bookInfo = new DataAcquirer<OnlineBookInfo>(10).get(
                OnlineServices.getBookListUrl(), new OnlineBookInfo());
        if (bookInfo.isAvailable()) {
            BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
            // Old rows are deleted only inside the success branch, so a failed fetch keeps the
            // previous book list.
            bookTable.delete(null, null);
            bookTable.insertAll(bookInfo.bookItems);
        }
    }

    /**
     * Runs the same steps as completeLogin inline, with two additions: the entered password is
     * kept on the user before it is stored, and an analytics event records the result and the
     * request time.
     */
    @Override
    public void loginByPassword(final String phone, final String pwd, final String articleCode, final LoginListener listener) {
        Thread loginThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> umengMap = new HashMap<String, String>();
                long startTime = System.currentTimeMillis();
                // All listener callbacks run on loginThread, not on the caller's thread.
                if (null != listener) {
                    listener.onLoginStart();
                }

                String url = OnlineServices.getLoginUrl();
                DataAcquirer<OnlineLoginInfo> dataAcquirer = new DataAcquirer<OnlineLoginInfo>();
                OnlineLoginInfo result = dataAcquirer.post(url, OnlineServices.loginParams(phone, pwd, articleCode), new OnlineLoginInfo());
                if (result.isAvailable()) {
                    umengMap.put(UmengUtils.result, UmengUtils.success);
                    try {
                        currentUser = result.userItem;
                        // Set before insertOrUpdate so the password is written along with the user
                        // row.
                        currentUser.password = pwd;
                        UserTable table = DataBaseManager.getInstance().getTable(UserTable.class);
                        if (table != null) {
                            table.insertOrUpdate(currentUser);
                        }
                        if (!TextUtils.isEmpty(result.userItem.npssCertUrl)) {
                            AppPreferences.setValue("npssCertUrl" + Utils.getCurrentUserId(), result.userItem.npssCertUrl);
                        }
                    } catch (Exception e) {
                    }
                    if (null != listener) {
                        listener.onLoginSuccess(result);
                    }
                    cacheMyClasses();
                    cacheBooks();
                    getUserStateObserver().notifyUserLogin(currentUser);
                    GrowingIO.getInstance().setUserId(result.userItem.userId);
                } else {
                    // The default text is used when the response has no raw result; otherwise
                    // ErrorManager maps the raw result and description to a hint.
                    String errorDesc = "网络连接异常，请稍候再试!";
                    if (!TextUtils.isEmpty(result.getRawResult())) {
                        errorDesc = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                    }
                    if (null != listener) {
                        listener.onLoginFailed(result.getRawResult(), errorDesc, result.code);
                    }

                    // Builds the failure detail. For example, status 500 with raw result E1 gives
                    // "(statusCode = 500 , rawCode = E1)", and an empty raw result gives just
                    // "(statusCode = 500)".
                    StringBuilder sb = new StringBuilder();
                    sb.append("(statusCode = ").append(result.getStatusCode());
                    if (!TextUtils.isEmpty(result.getRawResult())) {
                        sb.append(" , rawCode = ").append(result.getRawResult()).append(")");
                    } else {
                        sb.append(")");
                    }

                    umengMap.put(UmengUtils.result, UmengUtils.fail + sb.toString());
                }

                long endTime = System.currentTimeMillis();
                long totalTime = endTime - startTime;

                // Elapsed time in seconds: for example, 1534 ms becomes 1.534 and is logged as the
                // string "1.534".
                double sec = totalTime / 1000.0;
                umengMap.put(UmengUtils.reqTime, "" + sec);

                UmengUtils.logEvent(UmengUtils.login, umengMap);
            }
        });
        loginThread.start();
    }

    /**
     * Fire and forget: updates the stored user row on success but leaves currentUser unchanged,
     * and reports nothing back to the caller.
     */
    @Override
    public void refreshUserInfo() {
        final String url = OnlineServices.userInfoUrl();
        new Thread() {
            @Override
            public void run() {
                DataAcquirer<OnlineLoginInfo> dataAcquirer = new DataAcquirer<OnlineLoginInfo>();
                OnlineLoginInfo loginInfo = dataAcquirer.get(url, new OnlineLoginInfo());
                if (loginInfo.isAvailable()) {
                    DataBaseManager.getInstance().getTable(UserTable.class).updateUser(loginInfo.userItem);
                }
            }
        }.start();
    }

    /**
     * Uses a GET whose URL is built from the mobile number, code and article code, then hands
     * success to completeLogin. No analytics event is logged on this path.
     */
    @Override
    public void loginByMobile(final String mobile, final String code, final String articleCode, final LoginListener listener) {
        Thread loginThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (null != listener) {
                    listener.onLoginStart();
                }

                String url = OnlineServices.getCodeLoginUrl(mobile, code, articleCode);
                DataAcquirer<OnlineLoginInfo> dataAcquirer = new DataAcquirer<OnlineLoginInfo>();
                OnlineLoginInfo result = dataAcquirer.get(url, new OnlineLoginInfo());
                if (result.isAvailable()) {
                    completeLogin(result, listener);
                } else {
                    String errorDesc = "网络连接异常，请稍候再试!";
                    if (!TextUtils.isEmpty(result.getRawResult())) {
                        errorDesc = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                    }
                    if (null != listener) {
                        listener.onLoginFailed(result.getRawResult(), errorDesc, result.code);
                    }
                }
            }
        });
        loginThread.start();
    }

    /**
     * A response here can be available yet carry no usable session, which is handled below.
     */
    @Override
    public void loginByToken(final String ticket, final LoginListener listener) {
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onLoginStart();
                }
                String url = OnlineServices.buildTicketLoginUrl(ticket);
                DataAcquirer<OnlineLoginInfo> dataAcquirer = new DataAcquirer<OnlineLoginInfo>();
                OnlineLoginInfo result = dataAcquirer.get(url, new OnlineLoginInfo());
                if (result.isAvailable()) {
                    // If userId or token is missing, the listener still gets onLoginSuccess, but
                    // nothing is stored, currentUser is unchanged and observers are not notified.
                    // A listener can tell this case apart only by checking those fields.
                    if (TextUtils.isEmpty(result.userItem.userId) || TextUtils.isEmpty(result.userItem.token)) {
                        if (null != listener) {
                            listener.onLoginSuccess(result);
                        }
                    } else {
                        completeLogin(result, listener);
                    }
                } else {
                    String errorDesc = "网络连接异常，请稍候再试!";
                    if (!TextUtils.isEmpty(result.getRawResult())) {
                        errorDesc = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                    }
                    if (null != listener) {
                        listener.onLoginFailed(result.getRawResult(), errorDesc, result.code);
                    }
                }
            }
        });
        loginThread.start();
    }

    /**
     * Cleanup order: push is turned off, scheduled alarms are cancelled, local tables and
     * preferences are cleared, the homework count, call center and IM are updated, then
     * onLogoutEnd runs, and only after that are observers told and currentUser cleared.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void logout(final LogoutListener listener) {
        Thread logoutThread = new Thread(new Runnable() {

            @Override
            public void run() {
                UmengUtils.onEvent(UmengUtils.logout);
                if (null != listener) {
                    listener.onLogoutStart();
                }

                // 关闭消息推送
                PushServiceImpl pushService = (PushServiceImpl) BaseApp.getAppContext().getSystemService("com.jens.base.push");
                pushService.unregister();
                pushService.stopPush(BaseApp.getAppContext());

                OnlineConfigService configService = (OnlineConfigService) BaseApp.getAppContext().getSystemService("service_config");
                //本地推送 课程 排课
                try {
                    // Reads the private noticeInfo field of OnlineConfigServiceImpl by reflection
                    // to reach the exam time list.
                    Field aField = OnlineConfigServiceImpl.class.getDeclaredField("noticeInfo");
                    aField.setAccessible(true);
                    OnlineNoticeInfo configInfo = (OnlineNoticeInfo) aField.get(configService);
                    if (configInfo != null && configInfo.settings != null && !configInfo.settings.examTimesList1.isEmpty()) {
                        for (int i = 0; i < configInfo.settings.examTimesList1.size(); i++) {
                            // Cancels two alarm ids per entry: startTime cast to int, plus 30 and
                            // plus 10. For example, startTime 1000 cancels ids 1030 and 1010.
                            AlarmManagerUtils.cancelAlarm(BaseApp.getAppContext(), (int) configInfo.settings.examTimesList1.get(i).startTime + 30);
                            AlarmManagerUtils.cancelAlarm(BaseApp.getAppContext(), (int) configInfo.settings.examTimesList1.get(i).startTime + 10);
                        }
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // 清空本地数据库
                DataBaseManager.getInstance().clearTables();

                // GrowingIO 接入
                GrowingIO.getInstance().clearUserId();

                // 清空用户偏好选择的教材
                PreferencesController.putString("key_selected_book_id0" + Utils.getCurrentUserId(),
                        "");
                // All three book-selection keys end in the current user id, so only that user's
                // selections are blanked.
                PreferencesController.putString("key_selected_book_id1" + Utils.getCurrentUserId(),
                        "");
                PreferencesController.putString("key_selected_book_id2" + Utils.getCurrentUserId(),
                        "");

                // These keys carry no user id, so they are reset for whoever signs in next.
                PreferencesController.putString("transfer_class_ids", "");
                PreferencesController.putBoolean("isActivityReaded",false);
                PreferencesController.putBoolean("is_assign_first_meet",true);

                HomeworkService homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
                homeworkService.notifyCountChanged();

                EMCallCenterService callCenterService = (EMCallCenterService) BaseApp.getAppContext().getSystemService("service_call_center");
                // The call-center outcome is only logged through this callback; it does not change
                // the rest of the logout.
                callCenterService.logout2(true, new Callback() {

                    @Override
                    public void onSuccess() {
                        LogUtil.d("zwl", "客服退出成功");
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("zwl", "客服退出失败：" + "errorCode:" + i + ", message:" + s);
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
                
                IMService mImService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
                mImService.setOnline(false);

                // currentUser is still set at this point, so isLoggedIn() returns true inside
                // onLogoutEnd.
                if (null != listener) {
                    listener.onLogoutEnd();
                }

                // Observers get the old user before the field is cleared; if no user was held, no
                // logout is announced.
                if (null != currentUser) {
                    getUserStateObserver().notifyUserLogout(currentUser);
                    currentUser = null;
                }
            }
        });

        logoutThread.start();
    }

    @Override
    public LoginServiceObserver getUserStateObserver() {
        return userStateObserver;
    }

    @Override
    public RegistUserInfoBuilder getRegistUserInfoBuilder() {
        return registUserInfoBuilder;
    }

    /**
     * Drops only the in-memory user; a later getCurrentUser reloads it from UserTable if the row
     * is still there.
     */
    @Override
    public void releaseAll() {
        currentUser =  null;
    }
}
