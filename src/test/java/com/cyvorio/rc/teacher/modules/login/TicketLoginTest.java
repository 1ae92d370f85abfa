/*
 * Starts the app with a TICKET extra in the launch intent and follows both outcomes. A ticket that
 * the server already knows as bound logs its user straight into the main screen. An unbound ticket
 * leads to the login screen in bind mode, where a phone number and an SMS code attach an existing
 * account. The server's Store is read both to get the code that was sent and to check the binding.
 */
package com.cyvorio.rc.teacher.modules.login;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 带票据启动: 已绑定的平台用户直接登录, 未绑定的用短信验证码绑定已有账号
 */
@RunWith(RobolectricTestRunner.class)
public class TicketLoginTest {

    @Test
    public void boundTicketLogsStraightIn() throws Exception {
        AppDriver app = new AppDriver(new Intent().putExtra("TICKET", "TK2002"));
        app.shown(MainFragment.class);
        // Reaching the main screen is not enough on its own; the current user id must be the id
        // the bound ticket belongs to.
        assertEquals("10002", com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId());
    }

    @Test
    public void unboundTicketBindsAnAccountWithSmsCode() throws Exception {
        AppDriver app = new AppDriver(new Intent().putExtra("TICKET", "TK3005"));
        app.shown(SelectLoginRegistFragment.class);
        // With an unbound ticket, the login button on the choice screen is relabelled as binding
        // an existing account.
        assertEquals("已有星河教师账号,绑定", ((TextView) app.top(R.id.login_btn)).getText().toString());
        Touch.tap(app.top(R.id.login_btn));
        app.shown(LoginFragment.class);
        app.type(R.id.login_phone_edit, "13800000004");
        app.type(R.id.regit_sms_code_edit, "1234");
        Touch.tap(app.top(R.id.login_submit_btn));
        // A typed code is refused with the please-send-a-code toast until the send button has been
        // used for this number.
        waitFor(() -> "请发送短信验证码".equals(ShadowToast.getTextOfLatestToast()));
        Touch.tap(app.top(R.id.send_sms_code_btn));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's record of codes sent to this mobile, so the test
        // types whatever value was generated.
        app.type(R.id.regit_sms_code_edit, server.Store.find("smsCodes", "mobile", "13800000004").optString("code"));
        Touch.tap(app.top(R.id.login_submit_btn));
        app.shown(MainFragment.class);
        // After binding, the user record for this number carries the platform user id tied to
        // ticket TK3005.
        assertEquals("N3005", server.Store.find("users", "mobile", "13800000004").getString("npssUserId"));
    }
}
