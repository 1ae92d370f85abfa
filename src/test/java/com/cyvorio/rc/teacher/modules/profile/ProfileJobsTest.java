/*
 * Covers the profile tab and the pages behind it: teacher info, settings, logout, password, level,
 * help and feedback, about, cache, authentication, national platform school matching, subjects,
 * assistant contact and school search. Each test gets a fresh AppDriver, logs a seeded teacher in
 * through openProfileTab, then drives the screens with Touch and checks the text on screen,
 * toasts, and the records in the server's Store. Helpers find views by type, feed a camera result,
 * sample a button's drawn colour and work out text contrast, and tap through the national region
 * list.
 */
package com.cyvorio.rc.teacher.modules.profile;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.classgroup.dynamics.VideoRecordFragment;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.login.SelectLoginRegistFragment;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectSchoolNewFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.profile.authentic.AuthenSampleFragment;
import com.cyvorio.rc.teacher.modules.profile.authentic.ImagePreviewFragment;
import com.cyvorio.rc.teacher.modules.profile.authentic.TeacherAuthenticateFragment;
import com.cyvorio.rc.teacher.modules.profile.authentic.UploadSuccessFragment;
import com.cyvorio.rc.teacher.modules.profile.national.NationalPlatformAddSchoolFragment;
import com.cyvorio.rc.teacher.modules.profile.national.NationalPlatformMatchResultFragment;
import com.cyvorio.rc.teacher.modules.profile.national.NationalPlatformMatchSchoolFragment;
import com.cyvorio.rc.teacher.modules.profile.national.NationalPlatformSelectSchoolFragment;
import com.cyvorio.rc.teacher.modules.main.WXGuideFragment;
import com.cyvorio.rc.teacher.modules.main.WXPrivateCoachFragment;
import com.cyvorio.rc.teacher.widgets.AnthenticationCodeView;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * "我的"页: 登录后的老师信息、菜单, 修改资料
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileJobsTest {

    /**
     * A new driver for each test, set by start(); openProfileTab logs in through it.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        // Runs before each test, so every test begins at the login choice screen with its own
        // activity.
        app = new AppDriver();
    }

    private void openProfileTab(String phone, String password) throws Exception {
        // Every test here starts from this: password login, the main screen, then the profile tab.
        // The wait on the grade label's text shows that the tab's data has loaded. The subject
        // guide is closed last so it does not cover the taps that follow.
        app.logIn(phone, password);
        app.shown(MainFragment.class);
        Touch.tap(app.text("我的"));
        waitFor(() -> "见习教师".equals(((TextView) app.activity.findViewById(R.id.profile_grade_text)).getText().toString()));
        Teacher.closeGuide(app.activity, "您可以更改任教学科啦~");
    }

    /**
     * 没认证的新老师 (朱峰) 打开教师认证, 上面是新手任务页; 页上"提醒学生"的任务 (页面的链接, 宿主的网页不跑脚本) 回到作业页并显示提醒的引导,
     * 点一下关掉; 以后同一链接不再显示
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newTeachersTaskPageShowsTheRemindGuideOnce() throws Exception {
        openProfileTab("13800000035", "teach035");
        Touch.tap(app.top(R.id.authentication_layout));
        app.shown(com.cyvorio.rc.teacher.modules.webactivity.NewTaskActivityFragment.class);
        // The task link is fed straight to the page's WebViewClient, and the guide fragment is
        // expected on top afterwards.
        remindTask();
        app.shown(com.cyvorio.rc.teacher.modules.homework.guide.HomeworkRemindGuideFragment.class);
        View guide = app.text("我知道了");
        Touch.assertShown(app.text("学生没交作业？在作业卡片上点「提醒」，提醒学生和家长按时完成"));
        Touch.screenshot(app.activity, "homework_remind_guide");
        Touch.tap(guide);
        // Tapping the guide's button closes it; the wait is for the guide fragment to leave the
        // top.
        waitFor(() -> !(app.activity.getTopFragment() instanceof com.cyvorio.rc.teacher.modules.homework.guide.HomeworkRemindGuideFragment));
        // 再做一次这个任务: 引导不再出来
        app.shown(com.cyvorio.rc.teacher.modules.webactivity.NewTaskActivityFragment.class);
        remindTask();
        // The second run idles a second and must neither push the guide fragment nor leave its
        // button anywhere on the top screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.activity.getTopFragment() instanceof com.cyvorio.rc.teacher.modules.homework.guide.HomeworkRemindGuideFragment);
        assertNull(app.text("我知道了"));
    }

    /** 新手任务页上"提醒学生完成作业"的链接 */
    private void remindTask() throws Exception {
        // The WebView is found by type anywhere under the top fragment's view. Calling
        // shouldOverrideUrlLoading acts as if the page had navigated to the hybrid link, and 600
        // ms of idling lets the app switch screens.
        android.webkit.WebView page = (android.webkit.WebView) find(app.activity.getTopFragment().getView(), android.webkit.WebView.class);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hybird://method/gotoHomework?showRemindStudentsGuide=true");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static View find(View view, Class<?> type) {
        // Depth-first: the view itself, then each child in order. Returns the first view of the
        // type, or null.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void profileTabShowsTheTeacherAndTheMenuOnFirstVisit() throws Exception {
        openProfileTab("13800000001", "teach123");
        assertEquals("王芳", ((TextView) app.activity.findViewById(R.id.username_text)).getText().toString());
        assertEquals("实验小学", ((TextView) app.activity.findViewById(R.id.school_text)).getText().toString());
    }

    /** 钱程打开我的: 奖励从他的奖励行读出 (有一份没领的提交奖励), 不弹奖励不存在 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileTabReadsTheTeachersPrizesWithoutAFailureToast() throws Exception {
        openProfileTab("13800000021", "teach021");
        // The profile tab is the main fragment's child fragment tagged "mine"; its private fields
        // are read by reflection.
        Object mine = ((MainFragment) app.activity.getTopFragment()).getChildFragmentManager().findFragmentByTag("mine");
        java.lang.reflect.Field firstLoad = MainProfileFragment.class.getDeclaredField("firstLoad");
        java.lang.reflect.Field pending = MainProfileFragment.class.getDeclaredField("hasPendingPrize");
        firstLoad.setAccessible(true);
        pending.setAccessible(true);
        // firstLoad turns false once the tab's first load is done, and only then is
        // hasPendingPrize meaningful. The lambda cannot throw IllegalAccessException, so it is
        // rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return !firstLoad.getBoolean(mine);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // For this teacher, whose reward rows hold one unclaimed submission reward, the flag must
        // be false and no prize-not-found toast may have appeared.
        assertFalse(pending.getBoolean(mine));
        assertFalse(ShadowToast.showedToast("奖励不存在"));
        assertEquals("钱程", ((TextView) app.activity.findViewById(R.id.username_text)).getText().toString());
        Touch.screenshot(app.activity, "profile_tab_prizes");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherEditsNameAndSchoolAndSeesThemOnTheProfileTab() throws Exception {
        openProfileTab("13800000003", "teach789");
        Touch.tap(app.top(R.id.pfofile_setting));
        app.shown(ModifyUserInfoFragment.class);
        // 标题栏写着页面设的标题
        TextView title = ((ModifyUserInfoFragment) app.activity.getTopFragment()).getTitleBar().getTitleText();
        Touch.assertShown(title);
        assertEquals("设置", title.getText().toString());
        Touch.screenshot(app.activity, "profile_info");
        Touch.tap(app.top(R.id.name_layout));
        waitFor(() -> app.activity.findViewById(R.id.result_text) != null);
        // A one-character name is refused with the 2-to-10 characters toast, and a three-character
        // name is then saved.
        Touch.type(((ClearableEditText) app.activity.findViewById(R.id.result_text)), "赵");
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        waitFor(() -> "姓名必须2-10个字之间".equals(ShadowToast.getTextOfLatestToast()));
        Touch.type(((ClearableEditText) app.activity.findViewById(R.id.result_text)), "赵敏华");
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        waitFor(() -> "修改姓名成功".equals(ShadowToast.getTextOfLatestToast()));
        // 改名框关上了
        waitFor(() -> app.activity.findViewById(R.id.result_text) == null);

        Touch.tap(app.top(R.id.school_layout));
        app.shown(SelectSchoolNewFragment.class);
        // The school is changed through the region selector: 4, then 2, then 4 regions, tapping
        // position 1 each time, then position 1 of the 4 schools. With the seeded data, that is
        // the school the profile tab must show at the end.
        ListView regions = (ListView) app.top(R.id.province_list);
        waitFor(() -> regions.getCount() == 4);
        Touch.tapItem(regions, 1);
        waitFor(() -> regions.getCount() == 2);
        Touch.tapItem(regions, 1);
        waitFor(() -> regions.getCount() == 4);
        Touch.tapItem(regions, 1);
        ListView schools = (ListView) app.top(R.id.school_list);
        waitFor(() -> schools.getCount() == 4);
        Touch.tapItem(schools, 1);
        waitFor(() -> app.activity.findViewById(R.id.dialog_common_confirm) != null);
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        waitFor(() -> "修改学校成功".equals(ShadowToast.getTextOfLatestToast()));

        // 选学校页关上, 回到资料页, 再回"我的"
        app.shown(ModifyUserInfoFragment.class);
        // Back from the info page returns to the main screen. Both the name and the school are
        // awaited together, since the tab refreshes them after returning.
        Touch.tap(((ModifyUserInfoFragment) app.activity.getTopFragment()).getTitleBar().getTitleBackBtn());
        app.shown(MainFragment.class);
        waitFor(() -> "赵敏华".equals(((TextView) app.activity.findViewById(R.id.username_text)).getText().toString())
                && "东城第一小学".equals(((TextView) app.activity.findViewById(R.id.school_text)).getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherLogsOutFromSettings() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.profile_item_settings));
        app.shown(SettingsFragment.class);
        Touch.assertShown(app.top(R.id.settings_item_clear));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.screenshot(app.activity, "settings");
        // The login name is masked down to its first three and last four digits: 13800000001 shows
        // as 138****0001.
        assertEquals("138****0001", ((TextView) app.top(R.id.loginname_text)).getText().toString());
        Touch.tap(app.top(R.id.settings_item_exit));
        waitFor(() -> app.activity.findViewById(R.id.dialog_common_confirm) != null);
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        app.shown(SelectLoginRegistFragment.class);
        // After the exit confirm, the app is back on the login choice screen and the login service
        // reports no user.
        assertFalse(((LoginService) app.activity.getSystemService("com.knownbox.wb.teacher_login_service")).isLoggedIn());
    }

    /** 关掉的设置页不再收到版本检查的结果: 资料页检查更新只有资料页的提示 */
    @Test
    public void updateCheckAfterSettingsClosedReachesOnlyTheOpenPage() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.profile_item_settings));
        app.shown(SettingsFragment.class);
        // The settings page is opened and closed first, so any update-check listener it left
        // behind would still be around for the check below.
        Touch.tap(((SettingsFragment) app.activity.getTopFragment()).getTitleBar().getTitleBackBtn());
        app.shown(MainFragment.class);
        Touch.tap(app.top(R.id.pfofile_setting));
        app.shown(ModifyUserInfoFragment.class);
        // The toast count is taken before the check; exactly one more toast is allowed. A second
        // toast from the closed settings page would make the count toasts + 2.
        int toasts = ShadowToast.shownToastCount();
        Touch.tap(app.top(R.id.settings_item_update));
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void teacherChangesPasswordThenLogsInWithIt() throws Exception {
        openProfileTab("13800000004", "teach000");
        Touch.tap(app.top(R.id.profile_item_settings));
        app.shown(SettingsFragment.class);
        Touch.tap(app.top(R.id.settings_item_modifypsd));
        app.shown(ModifyPasswordFragment.class);
        View save = ((ModifyPasswordFragment) app.activity.getTopFragment()).getUIFragmentHelper().getBoxTitleBar().getRightTextView();
        // A wrong current password gives the wrong-user-or-password toast. With the right one the
        // save succeeds, and the server stores the new password.
        app.type(R.id.now_password_edit, "teach001");
        app.type(R.id.new_password_edit, "lesson42");
        app.type(R.id.second_new_password_edit, "lesson42");
        Touch.tap(save);
        waitFor(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
        app.type(R.id.now_password_edit, "teach000");
        Touch.tap(save);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("lesson42", server.Store.find("users", "mobile", "13800000004").getString("password"));
    }

    @Test
    public void levelAreaOpensMyLevelAndTheExperienceList() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.profile_level_bg));
        app.shown(MyLevelFragment.class);
        // Waits for the remaining-experience text and for at least three experience rows together,
        // since both come from the server.
        waitFor(() -> "距离下一级还有80经验值".equals(((TextView) app.top(R.id.tv_my_level_next_last)).getText().toString())
                && ((ListView) app.top(R.id.listView)).getCount() >= 3);
        // The title bar's right text opens the experience list, which must show both the
        // authentication and homework entries.
        Touch.tap(((MyLevelFragment) app.activity.getTopFragment()).getUIFragmentHelper().getTitleBar().getRightTextView());
        app.shown(MyExpValueListFragment.class);
        waitFor(() -> app.text("教师认证") != null && app.text("布置作业") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpCentreListsProblemsAndTakesFeedback() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.profile_item_suggest));
        app.shown(HelpAssistantFragment.class);
        waitFor(() -> app.text("如何创建班级？") != null);
        Touch.tap(((HelpAssistantFragment) app.activity.getTopFragment()).getUIFragmentHelper().getBoxTitleBar().getRightTextView());
        app.shown(SuggestionFragment.class);
        EditText message = (EditText) app.top(R.id.suggestion_text);
        // A message of spaces only keeps submit disabled. A real message is accepted and stored
        // for user 10001 without its spaces, so "希望 增加 听写" is saved as "希望增加听写".
        Touch.type(message, "   ");
        assertFalse(app.top(R.id.suggestion_submit_btn).isEnabled());
        Touch.type(message, "希望 增加 听写");
        Touch.tap(app.top(R.id.suggestion_submit_btn));
        app.shown(SuggestionSuccessFragment.class);
        Touch.assertShown(app.text("反馈已提交，感谢你的反馈，我们会尽快改进"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.screenshot(app.activity, "feedback_sent");
        assertEquals("希望增加听写", server.Store.find("feedbacks", "userId", "10001").getString("message"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutShowsTheVersionAndTheServiceProtocol() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.profile_item_settings));
        app.shown(SettingsFragment.class);
        Touch.tap(app.top(R.id.settings_item_about));
        app.shown(AboutFragment.class);
        // The about page shows the app version text.
        assertEquals("版本 1.0", ((TextView) app.top(R.id.tv_about_version)).getText().toString());
        Touch.tap(app.top(R.id.about_service_tip_text));
        app.shown(WebFragment.class);
        // 标题栏左边的返回 (网页, 关于) 点了回到上一页
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.screenshot(app.activity, "about_protocol");
        // Back from the protocol web page returns to about, and back from about returns to
        // settings.
        Touch.tap(((WebFragment) app.activity.getTopFragment()).getTitleBar().getTitleBackBtn());
        app.shown(AboutFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.screenshot(app.activity, "about");
        Touch.tap(((AboutFragment) app.activity.getTopFragment()).getTitleBar().getTitleBackBtn());
        app.shown(SettingsFragment.class);
    }

    @Test
    public void destroyAccountLeadsToTheHelpCentre() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.pfofile_setting));
        app.shown(ModifyUserInfoFragment.class);
        Touch.tap(app.top(R.id.settings_item_destroy));
        app.shown(DestroyAccountFragment.class);
        Touch.tap(app.top(R.id.tv_destroy_apply));
        app.shown(HelpAssistantFragment.class);
    }

    @Test
    public void clearingTheCacheDeletesRecordedVideos() throws Exception {
        // An empty file is put in the recorded-video directory before login. Clearing the cache
        // from settings must delete it.
        File video = new File(VideoRecordFragment.videoDir, "lesson.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.profile_item_settings));
        app.shown(SettingsFragment.class);
        Touch.tap(app.top(R.id.settings_item_clear));
        waitFor(() -> app.activity.findViewById(R.id.dialog_common_confirm) != null);
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        waitFor(() -> "清除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(video.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherAuthenticatesWithAnIdentificationCode() throws Exception {
        openProfileTab("13800000003", "teach789");
        Touch.tap(app.top(R.id.authentication_layout));
        app.shown(TeacherAuthenticateFragment.class);
        Touch.screenshot(app.activity, "authenticate");
        // 没拍照片: 返回直接回到"我的"
        Touch.tap(((TeacherAuthenticateFragment) app.activity.getTopFragment()).getTitleBar().getTitleBackBtn());
        app.shown(MainFragment.class);
        // The whole window is searched for the leave-confirm question, and it must not be found:
        // with no photo taken, back leaves without asking.
        assertNull(AppDriver.text(app.activity.getWindow().getDecorView(), "您已经拍摄了审核照片，确定要退出吗？"));
        // 拍了照片: 返回先问, 退出才离开
        Touch.tap(app.top(R.id.authentication_layout));
        app.shown(TeacherAuthenticateFragment.class);
        takeCertificatePhoto();
        // 有了照片, 上传能点: 白字在它的深色底上读得清, 底色与不能点时的灰底不同
        TextView upload = (TextView) app.top(R.id.btn_upload_teacherinfo);
        Touch.assertShown(upload);
        assertTrue(upload.isEnabled());
        assertEquals("上传", upload.getText().toString());
        // fill is the background drawn in the button's current state. The white text must reach at
        // least 4.5:1 against it, while pure white on pure black gives (1 + 0.05) / (0 + 0.05) =
        // 21. The same drawable drawn with an empty state set must give another colour.
        int fill = drawn(upload, upload.getBackground().getState());
        assertTrue(contrast(upload.getCurrentTextColor(), fill) >= 4.5);
        assertTrue(fill != drawn(upload, new int[0]));
        Touch.screenshot(app.activity, "authenticate_photo_taken");
        // 点照片看大图: 唯一的按钮读"删除"; 手机返回键回来, 照片还在
        Touch.tap(app.top(R.id.profile_certification_image));
        app.shown(ImagePreviewFragment.class);
        Touch.assertShown(app.top(R.id.tv_preview_delete));
        assertEquals("删除", ((TextView) app.top(R.id.tv_preview_delete)).getText().toString());
        Touch.screenshot(app.activity, "authenticate_photo_preview");
        // The back key is sent to the activity's onKeyDown, as the hardware key would be. The
        // photo must still be shown when the page returns.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.shown(TeacherAuthenticateFragment.class);
        waitFor(() -> app.top(R.id.profile_certification_image).isShown());
        Touch.tap(((TeacherAuthenticateFragment) app.activity.getTopFragment()).getTitleBar().getTitleBackBtn());
        waitFor(() -> AppDriver.text(app.activity.getWindow().getDecorView(), "您已经拍摄了审核照片，确定要退出吗？") != null);
        Touch.assertShown(AppDriver.text(app.activity.getWindow().getDecorView(), "您已经拍摄了审核照片，确定要退出吗？"));
        TextView leave = app.activity.findViewById(R.id.dialog_common_confirm);
        // 弹框淡入后截图
        waitFor(() -> ((View) leave.getParent().getParent()).getAlpha() == 1f);
        Touch.screenshot(app.activity, "authenticate_exit_confirm");
        assertEquals("退出", leave.getText().toString());
        Touch.tap(leave);
        app.shown(MainFragment.class);
        // 用识别码认证
        Touch.tap(app.top(R.id.authentication_layout));
        app.shown(TeacherAuthenticateFragment.class);
        // 联系认证 → 获取识别码: 申请记下, 页上写着已提交
        Touch.tap(app.top(R.id.text_link_authentication));
        waitFor(() -> AppDriver.text(app.activity.getWindow().getDecorView(), "获取识别码") != null);
        View apply = AppDriver.text(app.activity.getWindow().getDecorView(), "获取识别码");
        // The dialog panel must finish fading in before the apply button is tapped. The
        // application is then awaited as a record for user 10003 on the server.
        waitFor(() -> ((View) apply.getParent().getParent()).getAlpha() == 1f);
        Touch.tap(apply);
        waitFor(() -> server.Store.find("bdCodeApplies", "userId", "10003") != null);
        Touch.assertShown(app.text("已提交识别码申请"));
        Touch.screenshot(app.activity, "authenticate_bd_code_applied");
        Touch.tap(app.top(R.id.text_input_bdcode));
        waitFor(() -> app.activity.findViewById(R.id.codeView) != null);
        EditText code = ((AnthenticationCodeView) app.activity.findViewById(R.id.codeView)).getEditext();
        // The code is typed into the code view's EditText one digit at a time. After five digits
        // the view must still be there; the sixth digit, "0", completes 246810 and brings up the
        // 20-experience toast.
        for (char digit : "24681".toCharArray()) {
            Touch.type(code, String.valueOf(digit));
        }
        waitFor(() -> app.activity.findViewById(R.id.codeView) != null);
        Touch.type(code, "0");
        waitFor(() -> "完成任务，获得20经验值".equals(ShadowToast.getTextOfLatestToast()));
        // 关掉提示回到"我的": 认证状态和经验值随之变化
        Touch.assertShown(AppDriver.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "认证信息提交成功，请等待审核"));
        Touch.screenshot(app.activity, "authenticate_submitted");
        Touch.tap(AppDriver.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        app.shown(MainFragment.class);
        // Back on the profile tab, the authentication state and the experience value are awaited
        // together, because both update after returning.
        waitFor(() -> "已认证".equals(((TextView) app.top(R.id.authenication_state_text)).getText().toString())
                && "20".equals(((TextView) app.top(R.id.profile_actual_value_text)).getText().toString()));
    }

    /** 在认证页点拍照, 相机拍回一张照片, 回到认证页看到它 */
    private void takeCertificatePhoto() throws Exception {
        // Opens the sample page, makes storage mounted, clears FileProvider's cached roots and
        // grants the camera permission before tapping "拍照". The camera request is then answered by
        // writing the photo file and sending RESULT_OK.
        Touch.tap(app.top(R.id.profile_certification_image_layout));
        app.shown(AuthenSampleFragment.class);
        // 手机有存储卡, 相机已获准
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider 把首次读到的存储目录记在静态表里; 同一 JVM 里前一个测试的临时目录已不是这次的
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The permission is granted before the tap, so the camera intent is fired without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Touch.tap(app.text("拍照"));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it finds. Each call to
        // getNextStartedActivityForResult takes the next intent from the queue, so once one is
        // found the || stops any further calls.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(app.activity).getNextStartedActivityForResult()) != null);
        // The camera intent names its output URI. A 120×80 JPEG is written into the image
        // directory under that URI's last path segment, and the result is then sent, as a camera
        // app would after saving.
        Uri output = started[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(DirContext.getImageDir(), output.getLastPathSegment()))) {
            Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFFB0C8E0);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(app.activity).receiveResult(started[0].intent, Activity.RESULT_OK, new Intent());
        app.shown(TeacherAuthenticateFragment.class);
        waitFor(() -> app.top(R.id.profile_certification_image).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherAuthenticatesWithAPhoto() throws Exception {
        openProfileTab("13800000006", "teach666");
        Touch.tap(app.top(R.id.authentication_layout));
        app.shown(TeacherAuthenticateFragment.class);
        takeCertificatePhoto();
        // The invite code is sent with the photo. The server then records certificate status "1",
        // the code, and an image URL starting with http.
        Touch.type(app.top(R.id.profile_invitationcode_edit), "886622");
        Touch.tap(app.top(R.id.btn_upload_teacherinfo));
        app.shown(UploadSuccessFragment.class);
        Touch.assertShown(app.text("认证资料已提交"));
        Touch.screenshot(app.activity, "authenticate_upload_success");
        JSONObject me = server.Store.find("users", "mobile", "13800000006");
        assertEquals("1", me.getString("certificateStatus"));
        assertEquals("886622", me.getString("inviteCode"));
        assertTrue(me.getString("certificateImg").startsWith("http"));
        // 确定回到"我的": 认证中
        Touch.tap(app.text("确定"));
        app.shown(MainFragment.class);
        waitFor(() -> "认证中".equals(((TextView) app.top(R.id.authenication_state_text)).getText().toString()));
    }

    /** 按钮的底在这些状态下画出的颜色 (画在左边缘的中间, 字外) */
    private static int drawn(View button, int[] state) {
        // Draws a new drawable from the background's constant state, at the button's size and in
        // the given state, into a bitmap. It reads the pixel at x = width/16 and y = height/2. For
        // a 320×96 button that is (20, 48), near the left edge and outside the text.
        android.graphics.drawable.Drawable background = button.getBackground().getConstantState().newDrawable();
        background.setState(state);
        background.setBounds(0, 0, button.getWidth(), button.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        background.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(button.getWidth() / 16, button.getHeight() / 2);
    }

    /** 两色的对比度 (WCAG: 亮的相对亮度+0.05 比暗的+0.05) */
    private static double contrast(int a, int b) {
        // Adding 0.05 to both keeps the ratio finite for black, and max over min makes argument
        // order irrelevant. Example: white (1.0) against luminance 0.2 gives 1.05 / 0.25 = 4.2,
        // below the 4.5 the upload check needs.
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int color) {
        double sum = 0;
        // Each channel is scaled to 0..1 and linearised: values up to 0.03928 are divided by
        // 12.92, larger ones become ((c + 0.055) / 1.055)^2.4. The weights add up to 1, so white
        // gives 1.0 and black 0. Example: a channel of 10 gives 10/255 ≈ 0.0392, which becomes ≈
        // 0.00304.
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    @Test
    public void teacherMatchesTheNationalPlatformSchool() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.national_platform_layout));
        app.shown(NationalPlatformMatchSchoolFragment.class);
        RecyclerView schools = (RecyclerView) app.top(R.id.rv_recommend_school);
        // Waits until the third recommended school, adapter position 2, has a view holder. The
        // test then taps it, taps confirm and confirms the dialog.
        waitFor(() -> schools.findViewHolderForAdapterPosition(2) != null);
        Touch.tap(schools.findViewHolderForAdapterPosition(2).itemView);
        Touch.tap(app.top(R.id.tv_confirm));
        waitFor(() -> app.activity.findViewById(R.id.dialog_common_confirm) != null);
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        app.shown(NationalPlatformMatchResultFragment.class);
        // The result page names the matched school.
        waitFor(() -> app.text("北京市东城区实验小学分校") != null);
    }

    /** 骨干老师王芳的专属助教: 卡片打开助教页, 复制微信号后看到添加的步骤, 剪贴板里是助教的微信号 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coreTeacherCopiesTheAssistantsWechat() throws Exception {
        openProfileTab("13800000001", "teach123");
        // 菜单读回来后重排: 等到显示着、排好版的那张卡片
        View[] card = new View[1];
        waitFor(() -> {
            // Each round resets the card and rescans. For every view showing the assistant title,
            // it climbs to the nearest ancestor with a click listener and keeps the last one that
            // is shown with a height above 0. A null card, or one that is not shown after
            // scrolling, keeps the wait going.
            card[0] = null;
            ArrayList<View> titles = new ArrayList<>();
            app.activity.getTopFragment().getView().findViewsWithText(titles, "专属助教", View.FIND_VIEWS_WITH_TEXT);
            for (View title : titles) {
                View row = title;
                while (row != null && !row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                if (row != null && row.isShown() && row.getHeight() > 0) {
                    card[0] = row;
                }
            }
            if (card[0] == null) {
                return false;
            }
            // 滚到卡片; 滚动时菜单若又重排, 下一轮重找
            Touch.scrollIntoView(card[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return card[0].isShown();
        });
        Touch.tap(card[0]);
        app.shown(WXPrivateCoachFragment.class);
        // The coach page's WeChat id and copy button both come from the server, so both are
        // awaited.
        waitFor(() -> app.text("微信号：lin_zhujiao") != null && app.text("复制微信号") != null);
        assertEquals("专属客服：林老师", ((TextView) app.top(R.id.tv_customer_service_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.screenshot(app.activity, "wx_private_coach");
        Touch.tap(app.text("复制微信号"));
        app.shown(WXGuideFragment.class);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copying puts the assistant's id as the first clip item, then the guide page opens.
        assertEquals("lin_zhujiao", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.screenshot(app.activity, "wx_guide");
        Touch.assertShown(app.text("打开微信"));
    }

    /** 推荐的学校都不是: 点底下的手动选择, 按省、市、区找到东城第一小学, 匹配结果写着它 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherPicksTheNationalSchoolByPlace() throws Exception {
        openProfileTab("13800000001", "teach123");
        Touch.tap(app.top(R.id.national_platform_layout));
        app.shown(NationalPlatformMatchSchoolFragment.class);
        // 返回先问暂不匹配吗: 问话和两个按钮在白色面板上; 继续匹配留在这一页
        NationalPlatformMatchSchoolFragment page = (NationalPlatformMatchSchoolFragment) app.activity.getTopFragment();
        // Back on the match page opens the skip-matching dialog. Continue must return to the very
        // same page instance, not a new one.
        Touch.tap(page.getTitleBar().getTitleBackBtn());
        app.shown(com.cyvorio.rc.teacher.modules.dialog.NationalSchoolMatchDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.assertShown(app.text("暂不为您的学校进行名称匹配？"));
        Touch.screenshot(app.activity, "national_match_exit_dialog");
        Touch.tap(app.text("继续匹配"));
        waitFor(() -> app.activity.getTopFragment() == page);
        waitFor(() -> app.text("以上都不是我的学校，手动选择") != null);
        Touch.tap(Touch.find(app.activity.getTopFragment().getView(), "以上都不是我的学校，手动选择"));
        app.shown(NationalPlatformSelectSchoolFragment.class);
        pickBeijingDongcheng(true);
        // After the three region levels, the list shows the schools of the chosen district and the
        // add-my-school link.
        waitFor(() -> Touch.find(app.top(R.id.address_list), "东城第一小学") != null);
        Touch.assertShown(Touch.find(app.activity.getTopFragment().getView(), "没有找到我的学校，去添加"));
        Touch.screenshot(app.activity, "national_select_school");
        Touch.tap(Touch.find(app.top(R.id.address_list), "东城第一小学"));
        waitFor(() -> app.activity.findViewById(R.id.dialog_common_confirm) != null);
        // 弹框淡入
        View dialog = (View) app.activity.findViewById(R.id.dialog_common_confirm).getParent().getParent();
        waitFor(() -> dialog.getAlpha() == 1f);
        Touch.screenshot(app.activity, "national_select_confirm");
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        app.shown(NationalPlatformMatchResultFragment.class);
        waitFor(() -> app.text("东城第一小学") != null);
    }

    /** 在地区列表上一级级点北京市、北京市、东城区 */
    private void pickBeijingDongcheng(boolean screenshots) throws Exception {
        // "北京市" appears twice, as province and then city, so each level waits for the tapped row
        // to stop being shown before looking for the next name; the city lookup therefore cannot
        // match the old province row. getGlobalVisibleRect is true only when part of the row is
        // visible. Screenshots, when asked for, are named national_select_0 to national_select_2.
        String[] places = {"北京市", "北京市", "东城区"};
        for (int level = 0; level < places.length; level++) {
            String place = places[level];
            waitFor(() -> Touch.find(app.top(R.id.address_list), place) != null
                    && Touch.find(app.top(R.id.address_list), place).getGlobalVisibleRect(new android.graphics.Rect()));
            if (screenshots) {
                Touch.screenshot(app.activity, "national_select_" + level);
            }
            View row = Touch.find(app.top(R.id.address_list), place);
            Touch.tap(row);
            // 列表换成下一级
            waitFor(() -> !row.isShown());
        }
    }

    /** 列表里没有自己的学校: 去添加, 选到区为止, 校名少于两个字确定不可点; 添加后结果页写着新学校, 服务端记下 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherAddsHerSchoolMissingFromTheList() throws Exception {
        openProfileTab("13700000909", "teach909");
        Touch.tap(app.top(R.id.national_platform_layout));
        app.shown(NationalPlatformMatchSchoolFragment.class);
        waitFor(() -> app.text("以上都不是我的学校，手动选择") != null);
        Touch.tap(Touch.find(app.activity.getTopFragment().getView(), "以上都不是我的学校，手动选择"));
        app.shown(NationalPlatformSelectSchoolFragment.class);
        pickBeijingDongcheng(false);
        waitFor(() -> Touch.find(app.top(R.id.address_list), "东城第一小学") != null);
        Touch.tap(Touch.find(app.activity.getTopFragment().getView(), "没有找到我的学校，去添加"));
        app.shown(NationalPlatformAddSchoolFragment.class);
        // The add page picks its location with the same region selector and gets the three levels
        // joined with "/".
        Touch.tap(app.top(R.id.ll_select_school));
        app.shown(NationalPlatformSelectSchoolFragment.class);
        pickBeijingDongcheng(false);
        app.shown(NationalPlatformAddSchoolFragment.class);
        assertEquals("北京市/北京市/东城区", ((TextView) app.top(R.id.tv_school_location)).getText().toString());
        // A one-character name keeps confirm disabled, while a six-character name enables it.
        Touch.type(app.top(R.id.et_school_name), "东");
        assertFalse(app.top(R.id.tv_confirm).isEnabled());
        Touch.type(app.top(R.id.et_school_name), "东城实验小学");
        assertTrue(app.top(R.id.tv_confirm).isEnabled());
        Touch.screenshot(app.activity, "national_add_school");
        Touch.tap(app.top(R.id.tv_confirm));
        // 添加页关上, 结果页写着新学校
        waitFor(() -> app.activity.getSubFragments().stream().noneMatch(page -> page instanceof NationalPlatformAddSchoolFragment)
                && app.activity.getTopFragment() instanceof NationalPlatformMatchResultFragment && app.text("东城实验小学") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.screenshot(app.activity, "national_add_school_result");
        // The location shown as "北京市/北京市/东城区" is stored on the server with underscores, as
        // "北京市_北京市_东城区".
        assertEquals("北京市_北京市_东城区", server.Store.find("users", "userId", "10909").getJSONObject("matchSchool").getString("schoolAddress"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherAddsASubject() throws Exception {
        openProfileTab("13800000003", "teach789");
        Touch.tap(app.top(R.id.pfofile_setting));
        app.shown(ModifyUserInfoFragment.class);
        Touch.tap(app.top(R.id.subject_layout));
        app.shown(ModifySubjectsFragment.class);
        // 查过本校开不开科学, 加载层退去, 学科才点得到
        waitFor(() -> !((ModifySubjectsFragment) app.activity.getTopFragment()).getLoadingView().isShown());
        // 页面滑进来
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.screenshot(app.activity, "modify_subjects");
        // Confirm stays disabled until the choice changes. Adding math to this teacher's Chinese
        // enables it, and after the dialog the server stores subject "3".
        assertFalse(app.top(R.id.modify_ok_tv).isEnabled());
        Touch.tap(app.top(R.id.math_layout));
        Touch.tap(app.top(R.id.modify_ok_tv));
        waitFor(() -> app.activity.findViewById(R.id.dialog_common_confirm) != null);
        // 弹框淡入, 字在它自己的底板上
        View dialog = (View) app.activity.findViewById(R.id.dialog_common_confirm).getParent().getParent();
        waitFor(() -> dialog.getAlpha() == 1f);
        Touch.screenshot(app.activity, "modify_subjects_confirm");
        // 标题在说明之上
        assertTrue(app.activity.findViewById(R.id.dialog_common_title_container).getBottom() <= app.activity.findViewById(R.id.dialog_common_container).getTop());
        // 先说"您修改后的任教学科为", 再列选的学科
        TextView lead = app.activity.findViewById(R.id.dialog_message_tip);
        TextView subjects = app.activity.findViewById(R.id.dialog_message_txt);
        assertEquals("您修改后的任教学科为", lead.getText().toString());
        assertEquals("数学、语文", subjects.getText().toString());
        assertTrue(lead.getBottom() <= subjects.getTop());
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        app.shown(ModifyUserInfoFragment.class);
        assertEquals("3", server.Store.find("users", "mobile", "13800000003").getString("subject"));
    }

    /** 赵敏把唯一的学科 (语文) 也取消了: 一科都没选, 确定点不了 */
    @Test
    public void teacherCannotConfirmWithNoSubjectLeft() throws Exception {
        openProfileTab("13800000003", "teach789");
        Touch.tap(app.top(R.id.pfofile_setting));
        app.shown(ModifyUserInfoFragment.class);
        Touch.tap(app.top(R.id.subject_layout));
        app.shown(ModifySubjectsFragment.class);
        waitFor(() -> !((ModifySubjectsFragment) app.activity.getTopFragment()).getLoadingView().isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.tap(app.top(R.id.chinese_layout));
        // Deselecting the teacher's only subject leaves nothing selected, and confirm stays
        // disabled.
        assertFalse(app.top(R.id.modify_ok_tv).isEnabled());
    }

    /** 点"我的"页的设置进资料页, 不发出任何聊天消息 */
    @Test
    public void openingSettingsSendsNoChatMessage() throws Exception {
        openProfileTab("13800000003", "teach789");
        Touch.tap(app.top(R.id.pfofile_setting));
        app.shown(ModifyUserInfoFragment.class);
        // Opening the info page is followed by a second of idling, so any message sent on opening
        // would already be in the chat client's conversations when they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation(""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherFindsTheNewSchoolBySearch() throws Exception {
        openProfileTab("13800000006", "teach666");
        Touch.tap(app.top(R.id.pfofile_setting));
        app.shown(ModifyUserInfoFragment.class);
        Touch.tap(app.top(R.id.school_layout));
        app.shown(SelectSchoolNewFragment.class);
        EditText keywords = (EditText) app.top(R.id.edit_text_edt);
        Touch.type(keywords, "火星");
        // The search is started through the editor action, as the keyboard's search key would. A
        // keyword with no match shows the empty layout with the customer service phone.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> app.top(R.id.empty_layout).getVisibility() == View.VISIBLE);
        Touch.assertShown(app.top(R.id.customer_service_phone));
        // 注册页的客服电话
        assertEquals("400-555-0100", ((TextView) app.top(R.id.customer_service_phone)).getText().toString());
        Touch.screenshot(app.activity, "school_search_none");
        Touch.type(keywords, "育才");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = (RecyclerView) app.top(R.id.search_school_list);
        waitFor(() -> found.findViewHolderForAdapterPosition(0) != null);
        // The second search's first result is tapped through its inner layout and confirmed. The
        // server then stores that school for this teacher.
        Touch.tap(found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_school_layout));
        waitFor(() -> app.activity.findViewById(R.id.dialog_common_confirm) != null);
        Touch.tap(app.activity.findViewById(R.id.dialog_common_confirm));
        waitFor(() -> "修改学校成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("西城育才学校", server.Store.find("users", "mobile", "13800000006").getString("school"));
    }
}
