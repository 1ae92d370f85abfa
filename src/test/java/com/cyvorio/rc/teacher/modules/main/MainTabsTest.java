/*
 * Logs a teacher in through ResultsScreens and walks the main screen's tabs: homework, assign,
 * class, communication, resources and profile. For each tab it waits for a known piece of text,
 * checks that it is shown and takes a screenshot. It also opens a homework overview, a class
 * detail and a notice detail, returning with back each time. First-visit guides are closed by
 * tapping their overlay, as a user would.
 */
package com.cyvorio.rc.teacher.modules.main;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.homework.ResultsScreens;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 老师在登录页登录后, 首页的六个标签和从它们点开的班级、通知、练习页各自画出用户要看的内容
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {

    /**
     * Created at the start of the test; its app holds the logged-in activity that every helper
     * here uses.
     */
    private ResultsScreens s;

    @Test
    public void eachTabAndTheScreensBehindItShowWhatTheTeacherNeeds() throws Exception {
        s = new ResultsScreens();
        MainActivity activity = s.app.activity;

        shows("作业", "两位数加减法");
        View homework = s.waitFor("两位数加减法");
        // Climbs from the homework title until its parent holds a content layout, then taps that
        // layout. Stopping at the smallest such ancestor picks this homework's card, not the first
        // card in the list.
        while (((View) homework.getParent()).findViewById(R.id.homework_content_layout) == null) {
            homework = (View) homework.getParent();
        }
        Touch.tap(((View) homework.getParent()).findViewById(R.id.homework_content_layout));
        // The overview opens under a guide, and a second guide follows the first.
        closeGuide();
        // 答题统计的引导之后是课堂讲题的引导
        closeGuide();
        shot("homework_overview", "李明");
        s.back();

        shows("布置", "基础训练");
        shows("班级", "班级号:K20001");
        shot("class_list", "班级号:K20002");
        // The class list shows two classes; the K20001 class is opened, and its detail page must
        // show the activity section.
        s.tap(s.waitFor("班级号:K20001"));
        Touch.assertShown(s.waitFor("动态"));
        shot("class_detail", "李明");
        s.back();

        Teacher.openTab(activity, "沟通");
        closeGuide();
        shot("tab_沟通", "周五下午开家长会，请准时参加。");
        s.tap(s.waitFor("周五下午开家长会，请准时参加。"));
        shot("notice_detail", "李明家长");
        s.back();

        shows("资源", "优质课件");
        shows("我的", "实验小学");
        // 奖品中心这张卡片写着它的名字
        shot("tab_我的_prize", "奖品中心");
    }

    /** 点首页的标签, 等它显示text, 画下来 */
    private void shows(String tab, String text) throws Exception {
        Teacher.openTab(s.app.activity, tab);
        shot("tab_" + tab, text);
    }

    /** 第一次打开的页面盖着新手引导: 像用户一样点一下遮罩, 关掉它 */
    private void closeGuide() throws Exception {
        // A guide is an extra child added to the decor view, and it counts only once it has a
        // height above 0. The down and up events at (10, 10) make a tap on it, and the guide is
        // gone once that view has no parent.
        ViewGroup window = (ViewGroup) s.app.activity.getWindow().getDecorView();
        Touch.waitFor(() -> window.getChildCount() > 1 && window.getChildAt(window.getChildCount() - 1).getHeight() > 0);
        View mask = window.getChildAt(window.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Touch.waitFor(() -> mask.getParent() == null);
    }

    private void shot(String name, String text) throws Exception {
        // Waits for the text through ResultsScreens and asserts that it is really on screen before
        // the screenshot, so no picture is taken of a half-loaded tab.
        Touch.assertShown(s.waitFor(text));
        Touch.screenshot(s.app.activity, name);
    }
}
