/*
 * Shared steps for the class UI tests: starting the app and reaching the class tab, opening one
 * class, tapping inside a sliding dialog, and waiting. Every wait moves the main looper forward in
 * 300 ms steps through idle. top pumps frames until the newest page has a view, so the other
 * helpers read the screen through it. The test classes call close after each test to shut the
 * started activity down.
 */
package com.cyvorio.rc.teacher.modules.classgroup;

import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.MainClassesFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;


import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * 班级各项测试的起点: 种子老师(10001)在登录页登录, 到首页后切到"班级"页
 */
public final class ClassJobs {

    private ClassJobs() {
    }

    public static MainActivity openClassesTab() throws Exception {
        MainActivity activity = Teacher.start();
        Teacher.openTab(activity, "班级");
        // 等班级列表回来 (种子老师的第一个班): 之前点"+"时页面还没有班级数
        waitFor(() -> findText(top(activity).getView(), "班级号:K20001") != null);
        return activity;
    }

    /** 在"班级"页点开班级号为 code 的班级, 进入班级详情 */
    public static ClassContentFragment openClass(MainActivity activity, String code) throws Exception {
        // 列表刷新时"加载中"盖着班级页, 回来的列表换下原来的行: 等它退去、这一行显示在页面上, 点等到的这一行
        View[] row = new View[1];
        // row is a one-element array because the lambda cannot assign a local variable. The
        // assignment runs only after no MainClassesFragment loading view is shown, and the row's
        // parent must itself be shown before it is tapped.
        waitFor(() -> top(activity).getChildFragmentManager().getFragments().stream().noneMatch(tab -> tab instanceof MainClassesFragment
                && ((MainClassesFragment) tab).getLoadingView().isShown())
                && (row[0] = findText(top(activity).getView(), "班级号:" + code)) != null && ((View) row[0].getParent()).isShown());
        Touch.tap((View) row[0].getParent());
        // 成员加载时"加载中"盖着整页, 用户等它退去再点
        waitFor(() -> top(activity) instanceof ClassContentFragment && top(activity).getView() != null
                && ((TextView) top(activity).getView().findViewById(R.id.tv_num_student)).length() > 0
                && !((ClassContentFragment) top(activity)).getLoadingView().isShown());
        return (ClassContentFragment) top(activity);
    }

    /** 顶上的弹框滑进屏幕后, 点它上面的这个控件 */
    public static void tapInDialog(MainActivity activity, int id) throws Exception {
        waitFor(() -> top(activity).getView().findViewById(id) != null
                && top(activity).getView().findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.tap(top(activity).getView().findViewById(id));
    }

    /** 最上层的页面: 刚打开的页面在下一帧才有视图 (忙碌的机器上晚一些), 等到它有 */
    public static BaseSubFragment top(MainActivity activity) {
        // The loop runs at most 50 frames of 16 ms, about 800 ms of looper time, and stops at once
        // if there is no top page. If the page still has no view, it is returned anyway.
        for (int frame = 0; frame < 50 && activity.getTopFragment() != null && activity.getTopFragment().getView() == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return activity.getTopFragment();
    }

    /** 关掉应用, 各页面注销其接收器, 不再收到下一个测试的消息 */
    public static void close() {
        AppDriver.started.pause().stop().destroy();
    }

    /** 按返回键 */
    public static void back(MainActivity activity) {
        // Only the key-down event is sent; idle then lets the resulting page change run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** 等后台请求回来, 直到条件成立 (至多 20 秒, 机器忙时请求回来得慢) */
    public static void waitFor(Callable<Boolean> check) throws Exception {
        // Touch.LIMIT is measured in real wall-clock time. Each round also advances the looper 300
        // ms and then sleeps 30 ms so background requests can finish.
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (System.currentTimeMillis() < end) {
            idle();
            // A null result counts as false and the wait goes on, but an exception thrown by the
            // check is not caught and ends the wait at once.
            if (Boolean.TRUE.equals(check.call())) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("screen never showed what was awaited");
    }

    /** 屏幕上是否有这段文字: 列表像用户一样一行行滚过去找 */
    public static TextView findText(View view, String text) {
        return (TextView) Touch.find(view, text);
    }
}
