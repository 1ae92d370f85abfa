package com.cyvorio.rc.teacher.modules.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动应用到登录选择页, 点真实的控件, 等后台请求回来
 */
public class AppDriver {

    public final MainActivity activity;

    public AppDriver() throws Exception {
        this(new Intent());
    }

    /** Starts the app with the launch intent's extras (a ticket, say). */
    public AppDriver(Intent launch) throws Exception {
        server.StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> !(activity.getTopFragment() instanceof SplashFragment));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Touch.waitFor(condition);
    }

    public void shown(Class<?> screen) throws InterruptedException {
        waitFor(() -> screen.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null);
    }

    /** 翻页动画走完, 这一页在屏幕上 (Robolectric不画帧, 像画帧时一样推进翻页) */
    public static void pageShown(ViewPager pager, int page) throws InterruptedException {
        waitFor(() -> {
            pager.computeScroll();
            return pager.getCurrentItem() == page && pager.getScrollX() == page * pager.getWidth();
        });
    }

    public View top(int id) {
        return activity.getTopFragment().getView().findViewById(id);
    }

    public void type(int id, String text) {
        Touch.type(((ClearableEditText) top(id)).getEditText(), text);
    }

    /** The view of the top screen that shows this text. */
    public View text(String text) {
        return text(activity.getTopFragment().getView(), text);
    }

    /** The view under the root that shows this text. */
    public static View text(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    public void logIn(String phone, String password) throws Exception {
        shown(SelectLoginRegistFragment.class);
        Touch.tap(top(R.id.login_btn));
        shown(LoginFragment.class);
        type(R.id.login_phone_edit, phone);
        type(R.id.login_password_edit, password);
        Touch.tap(top(R.id.login_submit_btn));
    }
}
