/*
 * Robolectric tests drive the teacher app's login, registration, school-picking and password-reset
 * screens by tapping real views, while a test server answers requests and the tests read and
 * change its Store tables directly. Before each test, start builds a new AppDriver and waits for
 * SelectLoginRegistFragment, so every test body begins on that chooser screen. The shown, top and
 * type helpers only forward to the driver. Progress is checked by polling with waitFor on toast
 * text, the top fragment's class or a ViewPager page.
 */
package com.cyvorio.rc.teacher.modules.login;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.login.forgetpsd.ForgetPassFragment;
import com.cyvorio.rc.teacher.modules.login.regist.RegistStepAccountFragment;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectCityFragment;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectCountyFragment;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectProvinceFragment;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectSchoolFragment;
import com.cyvorio.rc.teacher.modules.main.FillPersonalInfoFragment;
import com.cyvorio.rc.teacher.modules.main.FillPersonalInfoTest;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.solsabex.framework.app.fragment.BaseSubFragment;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录、注册、找回密码: 从启动页开始, 点真实的控件, 对着替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Driver for the current test; start replaces it before each test, and every helper goes
     * through it.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        shown(SelectLoginRegistFragment.class);
    }

    private void shown(Class<?> screen) throws InterruptedException {
        app.shown(screen);
    }

    private View top(int id) {
        return app.top(id);
    }

    private void type(int id, String text) {
        app.type(id, text);
    }

    @Test
    public void teacherLogsInWithPassword() throws Exception {
        // The wrong password is tried first, so the error path is checked before the successful
        // login.
        app.logIn("13800000001", "wrong99");
        // 提示密码错误, "正在登录"退去
        waitFor(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast())
                && !((LoginFragment) app.activity.getTopFragment()).getLoadingView().isShown());
        // The failed attempt leaves LoginFragment on top, so only the password field is retyped.
        type(R.id.login_password_edit, "teach123");
        Touch.tap(top(R.id.login_submit_btn));
        shown(MainFragment.class);
    }

    /**
     * Reads the code the server stored for this phone; optString returns an empty string if the
     * record has no code field.
     */
    private static String smsCode(String phone) {
        return server.Store.find("smsCodes", "mobile", phone).optString("code");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newTeacherRegistersWithSmsCode() throws Exception {
        Touch.tap(top(R.id.regist_btn));
        shown(RegistStepAccountFragment.class);
        type(R.id.regist_phone_edit, "13900000002");
        waitFor(() -> "手机号码可用".equals(ShadowToast.getTextOfLatestToast()));
        Touch.tap(top(R.id.send_sms_code_btn));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.regist_password_edit, "abc12345");
        // Picks a code that cannot match the real one: if the server stored "0000" the test types
        // "1111", otherwise "0000" (stored "4821" gives "0000"), so "验证码错误" must appear.
        type(R.id.regit_sms_code_edit, smsCode("13900000002").equals("0000") ? "1111" : "0000");
        Touch.tap(top(R.id.next_btn));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.regit_sms_code_edit, smsCode("13900000002"));
        Touch.tap(top(R.id.next_btn));
        shown(FillPersonalInfoFragment.class);
        // The record for this teacher is read again after the info pages to check isInit, userName
        // and subject.
        JSONObject teacher = server.Store.find("users", "mobile", "13900000002");
        assertEquals("13900000002", teacher.getString("mobile"));

        // 完善信息: 科目页上数学已选中, 老师不改它, 下一步就存下数学
        FillPersonalInfoTest.fillNameAndSchool(app, "钱老师");
        Touch.tap(top(R.id.action));
        // Waits for page 1 of the pager, the subject page, so the screenshot shows that page at
        // the 360x640dp size and native graphics set on this test.
        AppDriver.pageShown((ViewPager) top(R.id.viewpager), 1);
        Touch.screenshot(app.activity, "select_subject_math_kept");
        Touch.tap(top(R.id.action));
        // Polls the record until the final step marks it initialised, then checks the saved name
        // and subject.
        waitFor(() -> "1".equals(teacher.optString("isInit")));
        assertEquals("钱老师", teacher.getString("userName"));
        assertEquals("1", teacher.getString("subject"));
    }

    /** 按省、市、区选到的学校交回给打开省份页的页面 */
    @Test
    public void schoolChosenByProvinceReachesTheOpeningPage() throws Exception {
        // The province page is opened only once the city list file exists.
        waitFor(() -> DirContext.getCityListFile().exists());
        // Every school request now returns just school 3004, so the school list holds that one
        // entry.
        server.StandInServer.route("/teacher/app/get-city-school",
                request -> new JSONArray().put(server.Store.find("schools", "schoolId", "3004")));
        StringBuilder chosen = new StringBuilder();
        SelectProvinceFragment provinces = BaseSubFragment.newFragment(app.activity, SelectProvinceFragment.class);
        // Appends the first argument's name, then the school name; the expected "黄浦区黄浦区中心小学" shows
        // the first argument carries the county picked.
        provinces.setOnPageFinishListener((city, school) -> chosen.append(city.name).append(school.schoolName));
        // Pushed over the current top fragment, so the listener belongs to the page that opened
        // the province page.
        app.activity.getTopFragment().showFragment(provinces);
        shown(SelectProvinceFragment.class);
        // Each list fills after the page appears; AppDriver.text is polled until the row with that
        // text exists, then that row is tapped.
        waitFor(() -> AppDriver.text(top(R.id.province_list), "上海市") != null);
        Touch.tap(AppDriver.text(top(R.id.province_list), "上海市"));
        shown(SelectCityFragment.class);
        waitFor(() -> AppDriver.text(top(R.id.city_list), "上海市") != null);
        Touch.tap(AppDriver.text(top(R.id.city_list), "上海市"));
        shown(SelectCountyFragment.class);
        waitFor(() -> AppDriver.text(top(R.id.county_list), "黄浦区") != null);
        Touch.tap(AppDriver.text(top(R.id.county_list), "黄浦区"));
        shown(SelectSchoolFragment.class);
        waitFor(() -> AppDriver.text(top(R.id.school_list), "黄浦区中心小学") != null);
        Touch.tap(AppDriver.text(top(R.id.school_list), "黄浦区中心小学"));
        waitFor(() -> chosen.length() > 0);
        assertEquals("黄浦区黄浦区中心小学", chosen.toString());
    }

    /** 验证码发出后这个号码在别处注册了: 注册请求失败, 页面说出原因 */
    @Test
    public void refusedRegistrationSaysWhy() throws Exception {
        Touch.tap(top(R.id.regist_btn));
        shown(RegistStepAccountFragment.class);
        type(R.id.regist_phone_edit, "13900000003");
        waitFor(() -> "手机号码可用".equals(ShadowToast.getTextOfLatestToast()));
        Touch.tap(top(R.id.send_sms_code_btn));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.regist_password_edit, "abc12345");
        type(R.id.regit_sms_code_edit, smsCode("13900000003"));
        // The number has already passed the availability check and received a code; adding the
        // user only now makes the final registration request the step that fails.
        server.Store.table("users").add(new JSONObject().put("mobile", "13900000003"));
        Touch.tap(top(R.id.next_btn));
        waitFor(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        Touch.tap(top(R.id.login_btn));
        shown(LoginFragment.class);
        Touch.tap(top(R.id.login_forget_password_txt));
        shown(ForgetPassFragment.class);
        ForgetPassFragment forget = (ForgetPassFragment) app.activity.getTopFragment();
        // One title-bar button advances every page of the reset pager.
        View next = forget.getUIFragmentHelper().getBoxTitleBar().getRightTextView();
        waitFor(() -> top(R.id.forgetpwd_phoneNum_edt) != null);
        type(R.id.forgetpwd_phoneNum_edt, "13800000002");
        Touch.tap(next);
        // Page 1 is the code page; page 2, reached after a correct code, takes the new password.
        AppDriver.pageShown((ViewPager) top(R.id.view_pager), 1);
        // Same wrong-code choice as in registration, so the error toast is certain.
        type(R.id.sms_code_edit, smsCode("13800000002").equals("0000") ? "1111" : "0000");
        Touch.tap(next);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.sms_code_edit, smsCode("13800000002"));
        Touch.tap(next);
        AppDriver.pageShown((ViewPager) top(R.id.view_pager), 2);
        type(R.id.new_password_edit, "newpass88");
        type(R.id.new_agin_psd_edit, "newpass88");
        Touch.tap(next);
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the reset the app returns to the chooser, and logging in with the new password
        // shows it was stored.
        shown(SelectLoginRegistFragment.class);
        app.logIn("13800000002", "newpass88");
        shown(MainFragment.class);
    }
}
