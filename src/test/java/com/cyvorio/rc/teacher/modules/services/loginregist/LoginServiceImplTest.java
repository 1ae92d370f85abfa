/*
 * Tests how the login service keeps the signed-in user in the user table. One test starts the app
 * and reads the current user from a new service instance, checking the stored name, flags, login
 * name and the id Utils reports. The other logs in through the UI with a wrong password and checks
 * that no current user exists. The public logIn helper builds a user by parsing a login response
 * and writes it to the user table, so other tests can seed a user without the network.
 */
package com.cyvorio.rc.teacher.modules.services.loginregist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录应答解析出的用户保存在用户表中，登录服务重新启动后仍取得同一个用户；登录失败不留用户
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceImplTest {

    /** 按登录应答填好用户并存入用户表，如同登录成功后 */
    public static UserItem logIn(String userId) throws Exception {
        OnlineLoginInfo info = new OnlineLoginInfo();
        // userId is spliced into the JSON text as it is, so it must be plain text without quotes
        // or backslashes.
        info.parse(new JSONObject("{\"code\":\"0\",\"data\":{\"userId\":\"" + userId + "\",\"token\":\"tk\","
                + "\"userName\":\"王老师\",\"certificateStatus\":\"2\",\"isInit\":1,\"isCrossSubject\":1,"
                + "\"certificateError\":\"\",\"subject\":\"0\"}}"));
        // The same userItem object handed to the table is returned, so callers can compare against
        // what was stored.
        DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(info.userItem);
        return info.userItem;
    }

    @Test
    public void loggedInUserIsKeptAcrossRestart() throws Exception {
        // Teacher.start runs the app start; the user is then read from a brand-new
        // LoginServiceImpl, so the values can only come from what was stored.
        Teacher.start();

        UserItem user = new LoginServiceImpl().getCurrentUser();

        assertEquals("10001", user.userId);
        assertEquals("王芳", user.userName);
        // 认证状态、资料完善和跨学科标记 (数学语文英语三科) 写进了用户表保存的字段
        assertEquals(0, user.authenticationState);
        assertEquals(1, user.infoInit);
        assertTrue(user.crossSubject);
        assertEquals("13800000001", user.loginName);
        assertEquals("10001", Utils.getCurrentUserId());
    }

    @Test
    public void failedLoginKeepsNoUser() throws Exception {
        AppDriver app = new AppDriver();
        app.logIn("13800000001", "teach999");
        // The error toast marks the end of the failed login round trip; checking for a user before
        // it shows could pass too early.
        AppDriver.waitFor(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(new LoginServiceImpl().getCurrentUser());
    }
}
