/*
 * Covers a teacher whose profile is not yet complete: after login the app shows the fill-in form.
 * The test fills the name and school on the first pager page, is refused for a malformed WeChat
 * id, and then moves on to the subject page to add English. It ends by checking the saved user
 * record on the server. fillNameAndSchool is public and static so that other tests can reuse the
 * first page.
 */
package com.cyvorio.rc.teacher.modules.main;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectSchoolNewFragment;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 资料未完善的老师登录后先填写姓名、学校和科目
 */
@RunWith(RobolectricTestRunner.class)
public class FillPersonalInfoTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newTeacherFillsNameSchoolAndSubject() throws Exception {
        AppDriver app = new AppDriver();
        app.logIn("13800000005", "teach555");
        app.shown(FillPersonalInfoFragment.class);
        // The school is picked through the selector in fillNameAndSchool, which returns to this
        // form before the WeChat step.
        fillNameAndSchool(app, "周老师");

        EditText weixin = (EditText) app.activity.findViewById(R.id.et_wx_number);
        // An id containing '@' is refused with a toast when the action button is tapped; an id of
        // letters and an underscore lets the action go to the next page.
        Touch.type(weixin, "wx@");
        Touch.tap(app.top(R.id.action));
        waitFor(() -> "请输入正确的微信号".equals(ShadowToast.getTextOfLatestToast()));
        Touch.type(weixin, "zhou_teacher");
        Touch.tap(app.top(R.id.action));
        // Page index 1 is the second page of the pager, the subject choice. The wait runs the
        // pager's scroll to its end before anything on it is tapped.
        AppDriver.pageShown((ViewPager) app.top(R.id.viewpager), 1);
        Touch.assertShown(app.activity.findViewById(R.id.en_layout));
        // Tapping the English layout adds English to the subject already selected.
        Touch.tap(app.activity.findViewById(R.id.en_layout));
        Touch.screenshot(app.activity, "select_subject");
        Touch.tap(app.top(R.id.action));
        JSONObject teacher = server.Store.find("users", "mobile", "13800000005");
        // Saving is awaited through the isInit flag on the user record before the name, school and
        // subject fields are compared.
        waitFor(() -> "1".equals(teacher.optString("isInit")));
        assertEquals("周老师", teacher.getString("userName"));
        assertEquals("西城育才学校", teacher.getString("school"));
        // 数学 (默认选中) 和英语: 存成其余各处读的科目位掩码
        assertEquals("5", teacher.getString("subject"));
    }

    /** 完善信息的第一页: 填姓名, 学校一级级选到西城育才学校 */
    public static void fillNameAndSchool(AppDriver app, String name) throws Exception {
        // 翻页里的第一页在下一帧才建
        waitFor(() -> app.activity.findViewById(R.id.teacher_name) != null);
        Touch.type(((ClearableEditText) app.activity.findViewById(R.id.teacher_name)), name);
        Touch.tap(app.activity.findViewById(R.id.school_layout));
        app.shown(SelectSchoolNewFragment.class);
        // Each tap swaps the list for the next level, so every tap waits first for the expected
        // row count: 4, then 2, then 4 regions. The tapped positions fit the server's seeded
        // region data.
        ListView regions = (ListView) app.top(R.id.province_list);
        waitFor(() -> regions.getCount() == 4);
        Touch.tapItem(regions, 1);
        waitFor(() -> regions.getCount() == 2);
        Touch.tapItem(regions, 1);
        waitFor(() -> regions.getCount() == 4);
        Touch.tapItem(regions, 3);
        // The school list for the chosen area has 2 rows; position 1 is the school that the test
        // later expects in the user record.
        ListView schools = (ListView) app.top(R.id.school_list);
        waitFor(() -> schools.getCount() == 2);
        Touch.tapItem(schools, 1);
        // Choosing a school closes the selector and returns to the form.
        app.shown(FillPersonalInfoFragment.class);
    }
}
