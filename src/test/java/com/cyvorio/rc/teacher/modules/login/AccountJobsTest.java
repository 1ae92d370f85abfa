package com.cyvorio.rc.teacher.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录、注册、找回密码: 从启动页开始, 点真实的控件, 对着替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server.StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(SelectLoginRegistFragment.class);
    }

    private void shown(Class<?> screen) throws InterruptedException {
        waitFor(() -> screen.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View top(int id) {
        return activity.getTopFragment().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((ClearableEditText) top(id)).setText(text);
    }

    private void logIn(String phone, String password) throws Exception {
        top(R.id.login_btn).performClick();
        shown(LoginFragment.class);
        type(R.id.login_phone_edit, phone);
        type(R.id.login_password_edit, password);
        top(R.id.login_submit_btn).performClick();
    }

    @Test
    public void teacherLogsInWithPassword() throws Exception {
        logIn("13800000001", "wrong99");
        waitFor(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.login_password_edit, "teach123");
        top(R.id.login_submit_btn).performClick();
        shown(MainFragment.class);
    }
}
