package com.cyvorio.rc.teacher.modules.login;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 密码登录前先查手机号和密码: 不足11位的手机号、空密码都不交给登录服务
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private NavigateActivity activity;
    private LoginFragment screen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        screen = BaseUIFragment.newFragment(activity, LoginFragment.class);
        activity.addSubFragment(screen);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void submit(String phone, String password) {
        Touch.type(((ClearableEditText) screen.getView().findViewById(R.id.login_phone_edit)), phone);
        Touch.type(((ClearableEditText) screen.getView().findViewById(R.id.login_password_edit)), password);
        Touch.tap(screen.getView().findViewById(R.id.login_submit_btn));
        idle();
    }

    private boolean loggedIn() {
        return ((LoginService) activity.getSystemService("com.knownbox.wb.teacher_login_service")).isLoggedIn();
    }

    @Test
    public void wrongPhoneNumberOrEmptyPasswordIsRefused() {
        submit("1380013", "abc123");
        assertEquals("无效的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());

        submit("13800138000", "");
        assertEquals("密码不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
    }
}
