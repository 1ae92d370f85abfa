package com.cyvorio.rc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cyvorio.enmodule.playnative.MainPlayFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.EnPreviewQuestionFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.ModifyUserInfoFragment;
import com.cyvorio.rc.teacher.modules.profile.SettingsFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImplTest;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动时注册的模块、服务与配置: 登录的老师从首页进入设置、资料和英语试做
 */
@RunWith(RobolectricTestRunner.class)
public class StartJoinsTest {

    private MainActivity activity;

    @Before
    public void startLoggedIn() throws Exception {
        server.StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginServiceImplTest.logIn("10001");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void openMine() throws InterruptedException {
        MainFragment main = (MainFragment) activity.getTopFragment();
        ArrayList<View> tabs = new ArrayList<View>();
        main.getView().findViewsWithText(tabs, "我的", View.FIND_VIEWS_WITH_TEXT);
        Touch.tap(tabs.get(0));
        waitFor(() -> main.getChildFragmentManager().findFragmentByTag("mine") != null
                && main.getChildFragmentManager().findFragmentByTag("mine").getView() != null);
    }

    @Test
    public void settingsChecksForUpdateAndProfileEditorOpens() throws Exception {
        // 首页加载了在线配置
        OnlineConfigService config = (OnlineConfigService) activity.getSystemService("service_config");
        waitFor(() -> config.getNoticeInfo().settings != null);

        openMine();
        MainFragment main = (MainFragment) activity.getTopFragment();
        Touch.tap(main.getChildFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.profile_item_settings));
        waitFor(() -> activity.getTopFragment() instanceof SettingsFragment && activity.getTopFragment().getView() != null);
        SettingsFragment settings = (SettingsFragment) activity.getTopFragment();
        Touch.tap(settings.getView().findViewById(R.id.settings_item_update));
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        settings.finish();
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);
        Touch.tap(main.getChildFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.headphoto_img));
        waitFor(() -> activity.getTopFragment() instanceof ModifyUserInfoFragment);
    }

    @Test
    public void englishTrialOpensTheEnglishPlayer() throws Exception {
        Bundle args = new Bundle();
        args.putString("subject_type", "2");
        EnPreviewQuestionFragment preview = BaseUIFragment.newFragment(activity, EnPreviewQuestionFragment.class);
        preview.setArguments(args);
        ((MainFragment) activity.getTopFragment()).showFragment(preview);
        waitFor(() -> activity.getTopFragment() == preview && preview.getView() != null);

        Touch.tap(((UIFragmentHelper) preview.getUIFragmentHelper()).getTitleBar().getRightTextView());
        waitFor(() -> activity.getTopFragment() != preview);
        assertTrue(activity.getTopFragment() instanceof MainPlayFragment);
    }
}
