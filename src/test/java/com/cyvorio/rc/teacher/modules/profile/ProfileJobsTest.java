package com.cyvorio.rc.teacher.modules.profile;

import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "我的"页: 登录后的老师信息、菜单, 修改资料
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    private void openProfileTab(String phone, String password) throws Exception {
        app.logIn(phone, password);
        app.shown(MainFragment.class);
        app.text("我的").performClick();
        waitFor(() -> "见习教师".equals(((TextView) app.activity.findViewById(R.id.profile_grade_text)).getText().toString()));
    }

    @Test
    public void profileTabShowsTheTeacherAndTheMenuOnFirstVisit() throws Exception {
        openProfileTab("13800000001", "teach123");
        assertEquals("王芳", ((TextView) app.activity.findViewById(R.id.username_text)).getText().toString());
        assertEquals("实验小学", ((TextView) app.activity.findViewById(R.id.school_text)).getText().toString());
    }
}
