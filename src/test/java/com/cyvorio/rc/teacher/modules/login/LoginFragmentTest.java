/*
 * Checks that the password login screen refuses bad input before anything reaches the login
 * service: an empty submit, a phone number shorter than eleven digits, and a password that is too
 * short. At the end the login service must still report that no one is logged in.
 */
package com.cyvorio.rc.teacher.modules.login;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertFalse;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 密码登录前先查手机号和密码: 没填手机号、不足11位的手机号、不合规的密码都不交给登录服务
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void missingOrShortPhoneNumberAndShortPasswordAreRefused() throws Exception {
        AppDriver app = new AppDriver();
        app.shown(SelectLoginRegistFragment.class);
        Touch.tap(app.top(R.id.login_btn));
        app.shown(LoginFragment.class);
        // Submitting with nothing typed must bring up the invalid phone number toast.
        Touch.tap(app.top(R.id.login_submit_btn));
        Touch.waitFor(() -> "无效的手机号码".equals(ShadowToast.getTextOfLatestToast()));

        // Seven digits instead of eleven: the submit button stays disabled even though a password
        // is filled in.
        app.type(R.id.login_phone_edit, "1380013");
        app.type(R.id.login_password_edit, "abc123");
        assertFalse(app.top(R.id.login_submit_btn).isEnabled());

        app.type(R.id.login_phone_edit, "13800138000");
        app.type(R.id.login_password_edit, "abc");
        // With a valid eleven-digit number, the three-character password is what gets refused,
        // with the illegal password toast.
        Touch.tap(app.top(R.id.login_submit_btn));
        Touch.waitFor(() -> "密码不合法".equals(ShadowToast.getTextOfLatestToast()));
        // The login service is looked up on the activity by its service name and cast; it must
        // still report no logged-in user.
        assertFalse(((LoginService) app.activity.getSystemService("com.knownbox.wb.teacher_login_service")).isLoggedIn());
    }
}
