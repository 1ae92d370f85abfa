/*
 * Drives a logged-in teacher through pages of the app. Before each test, Teacher.start logs in the
 * seeded teacher and returns the MainActivity with the home page on its stack. One test goes from
 * the "我的" tab into settings, checks the update toast, returns and opens the profile editor. The
 * other two put an English preview page for two questions of section 7101 on the home page. From
 * there, one opens the English player from the title bar; the other removes a question through the
 * revise menu and checks both the footer and HomeworkService's count.
 */
package com.cyvorio.rc.teacher;

import android.os.Bundle;

import com.cyvorio.enmodule.playnative.MainPlayFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.EnPreviewQuestionFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.profile.ModifyUserInfoFragment;
import com.cyvorio.rc.teacher.modules.profile.SettingsFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动时注册的模块、服务与配置: 登录的老师从首页进入设置、资料和英语试做
 */
@RunWith(RobolectricTestRunner.class)
public class StartJoinsTest {

    /**
     * Set anew before each test, so no test sees another's activity.
     */
    private MainActivity activity;

    @Before
    public void startLoggedIn() throws Exception {
        activity = Teacher.start();
    }

    @Test
    public void settingsChecksForUpdateAndProfileEditorOpens() throws Exception {
        // 首页加载了在线配置
        OnlineConfigService config = (OnlineConfigService) activity.getSystemService("service_config");
        // Waiting for the notice settings means the home page's online config has loaded before
        // any tab is touched.
        Touch.waitFor(() -> config.getNoticeInfo().settings != null);

        Teacher.openTab(activity, "我的");
        // closeGuide taps the guide only when it is showing, so this works whether or not the
        // guide already appeared for this teacher.
        Teacher.closeGuide(activity, "您可以更改任教学科啦~");
        // This reference is reused after coming back from settings, so the later lookup of "mine"
        // relies on the back button revealing this same MainFragment.
        MainFragment main = (MainFragment) activity.getTopFragment();
        Touch.tap(main.getChildFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.profile_item_settings));
        // Items can only be found once the settings page has its view, hence the check on both
        // type and view.
        Touch.waitFor(() -> activity.getTopFragment() instanceof SettingsFragment && activity.getTopFragment().getView() != null);
        SettingsFragment settings = (SettingsFragment) activity.getTopFragment();
        Touch.tap(settings.getView().findViewById(R.id.settings_item_update));
        // The update check answers with a toast; the wait reads the latest toast's text until it
        // matches.
        Touch.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The title bar's back button pops settings; the wait below confirms the home page is on
        // top again.
        Touch.tap(settings.getTitleBar().getTitleBackBtn());
        Touch.waitFor(() -> activity.getTopFragment() instanceof MainFragment);
        Touch.tap(main.getChildFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.headphoto_img));
        Touch.waitFor(() -> activity.getTopFragment() instanceof ModifyUserInfoFragment);
    }

    @Test
    public void englishTrialOpensTheEnglishPlayer() throws Exception {
        // 与选择预习题型页(SelectPreviewTypeFragment)交给英语预览页的参数相同: 第7101节的两道题
        Bundle args = new Bundle();
        args.putString("subject_type", "2");
        args.putString("bundle_args_selected_course", "[{\"courseSectionId\":\"7101\",\"questionNum\":2}]");
        args.putInt("bundle_args_selected_question_num", 2);
        // Arguments are set before the page is shown, so it reads them when it creates its
        // content.
        EnPreviewQuestionFragment preview = BaseUIFragment.newFragment(activity, EnPreviewQuestionFragment.class);
        preview.setArguments(args);
        ((MainFragment) activity.getTopFragment()).showFragment(preview);
        // The footer text confirms both selected questions were loaded.
        Touch.waitFor(() -> preview.getView() != null && Touch.find(preview.getView(), "已选择2道练习") != null);

        // The title bar's right text starts the trial in the English player.
        Touch.tap(preview.getUIFragmentHelper().getTitleBar().getRightTextView());
        // The player counts as opened only once a view tagged "B" exists in its view, not merely
        // when its fragment is on top.
        Touch.waitFor(() -> activity.getTopFragment() instanceof MainPlayFragment
                && activity.getTopFragment().getView().findViewWithTag("B") != null);
    }

    @Test
    public void removingOneQuestionKeepsTheOtherInItsSection() throws Exception {
        // 第7101节的两道题, 移除第一道: 这一节留着另一道, 页脚写着已选择1道练习
        Bundle args = new Bundle();
        args.putString("subject_type", "2");
        args.putString("bundle_args_selected_course", "[{\"courseSectionId\":\"7101\",\"questionNum\":2}]");
        args.putInt("bundle_args_selected_question_num", 2);
        EnPreviewQuestionFragment preview = BaseUIFragment.newFragment(activity, EnPreviewQuestionFragment.class);
        preview.setArguments(args);
        ((MainFragment) activity.getTopFragment()).showFragment(preview);
        Touch.waitFor(() -> preview.getView() != null && preview.getView().findViewById(R.id.tv_revise) != null);
        // The revise button shows its menu in a popup window, which is looked up right after the
        // tap.
        Touch.tap(preview.getView().findViewById(R.id.tv_revise));
        // The popup is taken as the latest one before it shows; the wait below then checks both
        // that it is showing and that it holds the remove item.
        android.widget.PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        Touch.waitFor(() -> menu.isShowing() && Touch.find(menu.getContentView(), "移  除") != null);
        // The label is matched with its two spaces because find compares the whole text.
        Touch.tap(Touch.find(menu.getContentView(), "移  除"));
        Touch.waitFor(() -> Touch.find(preview.getView(), "已选择1道练习") != null);
        HomeworkService service = (HomeworkService) activity.getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // The service's count shows that the removal reached the shared homework state and not
        // just the footer.
        assertEquals(1, service.getPreviewHomeworkQuestionCount());
    }
}
