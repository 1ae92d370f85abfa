package com.cyvorio.rc.teacher.modules.services.loginregist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 登录应答解析出的用户保存在用户表中，登录服务重新启动后仍取得同一个用户
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceImplTest {

    /** 按登录应答填好用户并存入用户表，如同登录成功后 */
    public static UserItem logIn(String userId) throws Exception {
        OnlineLoginInfo info = new OnlineLoginInfo();
        info.parse(new JSONObject("{\"code\":\"0\",\"data\":{\"userId\":\"" + userId + "\",\"token\":\"tk\","
                + "\"userName\":\"王老师\",\"certificateStatus\":\"2\",\"isInit\":1,\"isCrossSubject\":1,"
                + "\"certificateError\":\"\",\"subject\":\"0\"}}"));
        DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(info.userItem);
        return info.userItem;
    }

    @Test
    public void loggedInUserIsKeptAcrossRestart() throws Exception {
        logIn("u100");

        UserItem user = new LoginServiceImpl().getCurrentUser();

        assertEquals("u100", user.userId);
        assertEquals("王老师", user.userName);
        // 认证状态、资料完善和跨学科标记写进了用户表保存的字段
        assertEquals(2, user.authenticationState);
        assertEquals(1, user.infoInit);
        assertTrue(user.crossSubject);
        assertEquals("u100", Utils.getCurrentUserId());
    }

    @Test
    public void failedLoginAnswerGivesNoUser() throws Exception {
        OnlineLoginInfo info = new OnlineLoginInfo();
        info.parse(new JSONObject("{\"code\":\"20001\",\"msg\":\"密码错误\",\"data\":{\"retryTimes\":2}}"));

        assertNull(info.userItem);
        assertEquals(2, info.retryTimes);
    }
}
