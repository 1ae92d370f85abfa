/*
 * Drives the listening home screen through AppDriver. @Before logs in by phone and password, waits
 * for MainFragment, opens the module with an empty scene name and waits for
 * BukeListeningHomeFragment. Tests read the top fragment's views with app.top and shows, tap with
 * Touch and wait with AppDriver.waitFor. The rank test finds the class page and a student's row by
 * their text, because the pager's and list's children are found by content, not position.
 */
package com.cyvorio.bukelistening.home;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.fragment.BukeCourseListFragment;
import com.cyvorio.bukelistening.fragment.BukeListeningHomeFragment;
import com.cyvorio.bukelistening.fragment.BukePeopleListenListFragment;
import com.cyvorio.bukelistening.fragment.BukeRadioListFragment;
import com.cyvorio.bukelistening.fragment.RankFragment;
import com.cyvorio.bukelistening.mine.MineListenFragment;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.framework.app.activity.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 听力首页的电台、大家都在听和收听榜, 往期电台、大家都在听的列表, 每周收听榜(班级、全国)和点赞. 首页的动画(头像浮动、Lottie、banner轮播)一直在走:
 * 帧只随测试推进的时钟到来 (TestApp), 等待按有限的时长推进(AppDriver.waitFor).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ListeningHomeTest {

    private AppDriver app;

    @Before
    public void openHome() throws Exception {
        app = new AppDriver();
        app.logIn("13800000001", "teach123");
        app.shown(MainFragment.class);
        // The media service is bound before the module opens, as it is in the other listening
        // tests.
        Screens.bindMediaService();
        ModuleManager modules = (ModuleManager) app.activity.getSystemService("com.cyvorio.module_manager");
        // The cast needs MainFragment on top, which the shown() wait above ensures.
        modules.showModuleWithArg((MainFragment) app.activity.getTopFragment(), "bukelistening", "", new Bundle());
        app.shown(BukeListeningHomeFragment.class);
    }

    private static boolean shows(View root, String text) {
        return AppDriver.text(root, text) != null;
    }

    private boolean shows(String text) {
        return shows(app.activity.getTopFragment().getView(), text);
    }

    /** 订了课的老师先看到"我的订阅": 点"布克电台"看电台 */
    private void openRadioTab() throws Exception {
        // The class rank name appearing shows the home data has loaded, so the radio tab tap is
        // not lost.
        waitFor(() -> shows("赵强"));
        Touch.tap(app.top(R.id.tv_tab_buke_radio));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsNewestRadioClassRankAndPopularCourses() throws Exception {
        openRadioTab();
        waitFor(() -> shows("第2期：月亮的故事") && shows("赵强") && shows("人在学"));
        // 老师自己没听过, 排在榜外("-")
        assertEquals("-", ((TextView) app.activity.getTopFragment().getView().findViewById(R.id.tv_rank_num)).getText().toString());
        // 浮动的头像通往"我的": 订阅、收听足迹、播放记录
        Touch.tap(app.top(R.id.img_head_icon));
        app.shown(MineListenFragment.class);
        waitFor(() -> shows("十万个为什么"));
        Touch.assertShown(app.top(R.id.mine_listen_play_record));
        Touch.screenshot(app.activity, "listen_home_mine");
    }

    @Test
    public void olderRadioAndPopularListsOpenFromHome() throws Exception {
        openRadioTab();
        waitFor(() -> shows("第2期：月亮的故事"));
        Touch.tap(app.top(R.id.tv_older_radio));
        app.shown(BukeRadioListFragment.class);
        waitFor(() -> shows("第2期：月亮的故事") && shows("第1期：春天的声音"));
        Touch.tap(Touch.find(app.activity.getTopFragment().getView(), "返回"));
        app.shown(BukeListeningHomeFragment.class);

        Touch.tap(app.top(R.id.ll_more_people_listen));
        app.shown(BukePeopleListenListFragment.class);
        waitFor(() -> shows("成语故事") && shows("十万个为什么"));
        // The popular list holds courses only, so the radio title must not appear in it.
        assertFalse(shows("布克电台"));
    }

    @Test
    public void weeklyRankListsClassAndCountryAndKeepsAPrize() throws Exception {
        waitFor(() -> shows("赵强"));
        Touch.tap(app.top(R.id.ll_all_rank_list));
        app.shown(RankFragment.class);
        // 班级榜: 老师各班的学生; 全国榜还有别校的李华
        waitFor(() -> classPage() != null && shows(classPage(), "张丽") && shows("李华"));
        // 李华 is from another school, so he may appear only on the country page.
        assertFalse(shows(classPage(), "李华"));
        Touch.tap(row(classPage(), "张丽").findViewById(R.id.ll_prize));
        // Both the count and the selected icon must change, showing the prize was recorded and
        // drawn.
        waitFor(() -> "1".equals(((TextView) row(classPage(), "张丽").findViewById(R.id.tv_prize_count)).getText().toString())
                && row(classPage(), "张丽").findViewById(R.id.iv_prize).isSelected());
        // Exactly one listenPrizes row targets user 40002, so one tap gives one prize.
        assertEquals(1, server.Store.where("listenPrizes", "toUserId", "40002").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryGridShowsItsCoursesAndOpensTheCategory() throws Exception {
        // 首页的分类: 国学经典的课程格子
        RecyclerView categories = (RecyclerView) app.top(R.id.rcl_category);
        // Exactly two category rows, and the first lists 成语故事.
        waitFor(() -> categories.getChildCount() == 2 && shows(categories.getChildAt(0), "成语故事"));
        Touch.assertShown(AppDriver.text(categories.getChildAt(0).findViewById(R.id.rcl_category_courses), "成语故事"));
        // 手机上首页滚得到最后一个分类
        Touch.assertShown(AppDriver.text(categories.getChildAt(1).findViewById(R.id.rcl_category_courses), "十万个为什么"));
        Touch.screenshot(app.activity, "listen_home_categories");
        // Each category grid lists only its own courses.
        assertFalse(shows(categories.getChildAt(0), "十万个为什么"));
        Touch.tap(categories.getChildAt(0).findViewById(R.id.ll_category_title));
        app.shown(BukeCourseListFragment.class);
        RecyclerView courses = (RecyclerView) app.top(R.id.rcl_courses);
        // The category page lists exactly one course.
        waitFor(() -> courses.getChildCount() == 1 && shows(courses, "成语故事"));
        Touch.assertShown(AppDriver.text(courses, "成语故事"));
    }

    /** The rank page of the class (the one that lists 赵强 and not 李华). */
    private View classPage() {
        ViewPager pager = (ViewPager) app.top(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page is picked by content and not by index, since the pager's attached children
            // are not ordered by tab.
            if (shows(pager.getChildAt(i), "赵强") && !shows(pager.getChildAt(i), "李华")) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(View page, String name) {
        // Only rows the RecyclerView has attached are searched; an off-screen row gives null,
        // which makes a caller's findViewById throw.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_rank);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
