package com.cyvorio.bukelistening.home;

import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.fragment.BukeListeningHomeFragment;
import com.cyvorio.bukelistening.fragment.BukePeopleListenListFragment;
import com.cyvorio.bukelistening.fragment.BukeRadioListFragment;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.framework.app.activity.Screens;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 听力首页的电台、大家都在听和班级收听榜, 往期电台和大家都在听的列表. 首页的动画(头像浮动、Lottie、banner轮播)一直在走, 主线程从不空闲,
 * 所以只按有限的时长推进(AppDriver.waitFor), 不等空闲.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ListeningHomeTest {

    private AppDriver app;

    @Before
    public void openHome() throws Exception {
        app = new AppDriver();
        app.logIn("13800000001", "teach123");
        app.shown(MainFragment.class);
        Screens.bindMediaService();
        ModuleManager modules = (ModuleManager) app.activity.getSystemService("com.cyvorio.module_manager");
        modules.showModuleWithArg((MainFragment) app.activity.getTopFragment(), "bukelistening", "", new Bundle());
        app.shown(BukeListeningHomeFragment.class);
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private boolean shows(String text) {
        return shows(app.activity.getTopFragment().getView(), text);
    }

    @Test
    public void homeShowsNewestRadioClassRankAndPopularCourses() throws Exception {
        waitFor(() -> shows("第2期：月亮的故事") && shows("赵强") && shows("人在学"));
        // 老师自己没听过, 排在榜外("-")
        assertEquals("-", ((TextView) app.activity.getTopFragment().getView().findViewById(R.id.tv_rank_num)).getText().toString());
    }

    @Test
    public void olderRadioAndPopularListsOpenFromHome() throws Exception {
        waitFor(() -> shows("第2期：月亮的故事"));
        app.top(R.id.tv_older_radio).performClick();
        app.shown(BukeRadioListFragment.class);
        waitFor(() -> shows("第2期：月亮的故事") && shows("第1期：春天的声音"));
        ((BukeRadioListFragment) app.activity.getTopFragment()).finish();
        app.shown(BukeListeningHomeFragment.class);

        app.top(R.id.ll_more_people_listen).performClick();
        app.shown(BukePeopleListenListFragment.class);
        waitFor(() -> shows("成语故事") && shows("十万个为什么"));
        assertFalse(shows("布克电台"));
    }
}
