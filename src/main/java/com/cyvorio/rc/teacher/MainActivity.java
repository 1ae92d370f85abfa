/*
 * Runs the whole app inside one activity by stacking sub-fragments. It starts with the splash
 * page, then clears the stack and shows the main page or the login choice page, depending on login
 * state. A login-state listener swaps the root page on later logins and logouts, and a local
 * broadcast starts an update check. Listener and receiver are registered in onCreate and removed
 * in onDestroy, and a notification tapped at launch opens its target above the main page.
 */
package com.cyvorio.rc.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.beans.push.PushInfoItem;
import com.cyvorio.rc.teacher.modules.callcenter.ui.ChatFragment;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.login.SelectLoginRegistFragment;
import com.cyvorio.rc.teacher.modules.login.SplashFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.services.loginregist.UserStateChangeListener;
import com.cyvorio.rc.teacher.modules.services.update.UpdateService;

/**
 * 唯一的Activity: 先显示启动页, 之后按登录状态进入首页或登录页
 */
public class MainActivity extends NavigateActivity {

    /**
     * 登录页发起登录时置为true: 登录页自己关闭, 首页放在它们之上
     */
    public boolean keepFragments = false;

    /**
     * Fetched once in onCreate and used again in onDestroy, so onDestroy relies on onCreate having
     * run.
     */
    private LoginService loginService;

    /**
     * 启动页给出的第三方平台用户id, 登录选择页据此进入绑定模式
     */
    private String npssUserId;

    /**
     * 设置页等发出的"检查更新": 手动检查, 结果经更新服务的观察者回到发出的页面
     */
    private BroadcastReceiver checkUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((UpdateService) getSystemService("com.cyvorio.wb_update")).checkVersion(false, null);
        }
    };

    /**
     * 登录服务在登录完成后通知onUserLogin(新用户), 退出登录后通知onUserLogout(旧用户);
     * 通知来自后台线程, 页面切换回到UI线程
     */
    private UserStateChangeListener userStateListener = new UserStateChangeListener() {
        @Override
        public void onUserLogin(UserItem newUser) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is consumed once: it is reset before the push, so the next login
                    // clears the stack through showPage.
                    if (keepFragments) {
                        keepFragments = false;
                        addSubFragment(BaseSubFragment.newFragment(MainActivity.this, MainFragment.class));
                    } else {
                        showPage(MainFragment.class, null);
                    }
                }
            });
        }

        @Override
        public void onUserLogout(UserItem oldUser) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each logout clears every page, including the main page, and shows the login
                    // choice page with empty arguments.
                    showPage(SelectLoginRegistFragment.class, new Bundle());
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getUserStateObserver().addListener(userStateListener);
        // Only local broadcasts with this exact action reach the receiver; it is unregistered in
        // onDestroy.
        MsgCenter.registerLocalReceiver(checkUpdateReceiver, new IntentFilter("com.cyvorio.rc.action_check_update"));

        final SplashFragment splashFragment = BaseSubFragment.newFragment(this, SplashFragment.class);
        Bundle args = getIntent().getExtras();
        // Hands the launch intent's extras to the splash page, or an empty Bundle when there are
        // none, so the page never sees null arguments.
        splashFragment.setArguments(args != null ? args : new Bundle());
        splashFragment.setOnFinishListener(new SplashFragment.OnFinishListener() {
            @Override
            public void onLoginStateReady(String loginState) {
                // Any state other than the error marker, null included, is kept as the user id and
                // later passed to the login page.
                if (!"NPSS_LOGIN_ERROR".equals(loginState)) {
                    npssUserId = loginState;
                }
            }

            @Override
            public void onSplashFinished() {
                if (loginService.isLoggedIn()) {
                    showPage(MainFragment.class, null);
                    // The push item is opened only after the main page is shown, so its page is
                    // stacked above the main page. When the user is not logged in, it is ignored.
                    PushInfoItem pushItem = (PushInfoItem) getIntent().getSerializableExtra("pushItem");
                    if (pushItem != null) {
                        openPush(pushItem);
                    }
                } else {
                    Bundle args = new Bundle();
                    // npssUserId may still be null here when the splash page reported no usable
                    // state.
                    args.putString("NPSS_USER_ID", npssUserId);
                    showPage(SelectLoginRegistFragment.class, args);
                }
            }
        });
        addSubFragment(splashFragment);
    }

    /**
     * 关闭已有页面, 显示新的栈底页面
     */
    private void showPage(Class<? extends BaseSubFragment> clazz, Bundle args) {
        // The new page is created before the stack is cleared. The loop removes the top page until
        // none is left, so the new page becomes the only one.
        BaseSubFragment page = BaseSubFragment.newFragment(this, clazz);
        if (args != null) {
            page.setArguments(args);
        }
        while (getTopFragment() != null) {
            removeSubFragment(getTopFragment());
        }
        addSubFragment(page);
    }

    /**
     * 点通知进入: 带网页的推送(如家长会通知)打开网页, 客服小助手的回复(msgType -2)打开客服会话, 其余停在首页
     */
    private void openPush(PushInfoItem pushItem) {
        Bundle args = new Bundle();
        BaseSubFragment page;
        // A non-empty web address takes priority, so a push with both a URL and msgType -2 opens
        // the web page.
        if (!TextUtils.isEmpty(pushItem.webUrl)) {
            args.putString(WebFragment.WEBURL, pushItem.webUrl);
            args.putString(WebFragment.TITLE, pushItem.webTitle);
            page = BaseSubFragment.newFragment(this, WebFragment.class);
        } else if (pushItem.msgType == -2) {
            args.putString("extra_service_im_number", "helpdesk_account");
            page = BaseSubFragment.newFragment(this, ChatFragment.class);
        } else {
            // Other pushes open nothing extra; the main page shown before stays on top.
            return;
        }
        page.setArguments(args);
        addSubFragment(page);
    }

    @Override
    protected void onDestroy() {
        // The listener and receiver are removed before super.onDestroy, matching the registrations
        // in onCreate.
        loginService.getUserStateObserver().removeListener(userStateListener);
        MsgCenter.unregisterLocalReceiver(checkUpdateReceiver);
        super.onDestroy();
    }
}
