/*
 * Logs a seeded teacher in through the real login page and moves around the home page the way a
 * user would. logIn finds the teacher's record by userId in server.Store and types its mobile
 * number and password with AppDriver. It then waits until a MainFragment with a view is somewhere
 * on the page stack. openTab and closeGuide act through Touch's taps, and waitFor hands its
 * condition to Touch.waitFor with the same time limit.
 */
package com.cyvorio.rc.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * 测试用: 启动替身服务器和MainActivity, 在登录页输入种子教师的手机号和密码登录, 等到主页
 */
public final class Teacher {

    private Teacher() {
    }

    /** 种子教师13800000001登录 */
    public static MainActivity start() throws Exception {
        return logIn("10001");
    }

    /** 替身数据里这位老师用自己的手机号和密码在登录页登录 */
    public static MainActivity logIn(String userId) throws Exception {
        AppDriver app = new AppDriver();
        // The record must hold "mobile" and "password": getString throws JSONException when either
        // is missing.
        JSONObject user = server.Store.find("users", "userId", userId);
        app.logIn(user.getString("mobile"), user.getString("password"));
        // 首页上可能已弹出在线配置的弹框, 首页在页面栈里即可
        waitFor(() -> app.activity.getSubFragments().stream().anyMatch(screen -> screen instanceof MainFragment
                && screen.getView() != null));
        return app.activity;
    }

    /** 点首页底部的标签 (作业、布置、班级、沟通、资源、我的), 等它的页面显示 */
    public static void openTab(MainActivity activity, String title) throws Exception {
        // 刚登录时首页可能还没建好它的视图
        waitFor(() -> activity.getTopFragment() instanceof MainFragment && activity.getTopFragment().getView() != null);
        MainFragment main = (MainFragment) activity.getTopFragment();
        ArrayList<View> views = new ArrayList<>();
        // Text search matches any view whose text contains the title, ignoring case, so matches
        // such as "我的作业" are dropped next and only exact labels remain.
        main.getView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(view -> !title.equals(((TextView) view).getText().toString()));
        // The last exact match in tree order is tapped; with no match, get(-1) throws
        // IndexOutOfBoundsException.
        Touch.tap(views.get(views.size() - 1));
        // Done once any child page of the home page is visible, has a view and is shown on screen.
        waitFor(() -> main.getChildFragmentManager().getFragments().stream().anyMatch(tab -> tab.isVisible()
                && tab.getView() != null && tab.getView().isShown()));
    }

    /**
     * 页面显示后稍等, 盖着新手引导 (说着text) 时像用户一样点一下它, 关掉它;
     * 有的引导每位老师只出一次 (记在应用的静态设置里, 同一类的测试之间还在), 没盖着就不点
     */
    public static void closeGuide(Activity activity, String text) throws Exception {
        View window = activity.getWindow().getDecorView();
        // One second of looper time lets a guide that appears after the page shows come up before
        // the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> guide = new ArrayList<>();
        window.findViewsWithText(guide, text, View.FIND_VIEWS_WITH_TEXT);
        if (!guide.isEmpty()) {
            Touch.tap(guide.get(0));
            // The wait ends only when the guide's text is gone from the window, so the caller
            // never acts under a closing guide.
            waitFor(() -> {
                ArrayList<View> left = new ArrayList<>();
                window.findViewsWithText(left, text, View.FIND_VIEWS_WITH_TEXT);
                return left.isEmpty();
            });
        }
    }

    /** 主线程空转, 等后台请求的结果 */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        Touch.waitFor(done);
    }
}
