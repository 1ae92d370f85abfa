package com.cyvorio.rc.teacher.modules.main;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 老师在登录页登录后, 首页的六个标签各自画出它们的控件
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {

    @Test
    public void eachTabShowsItsViewsAfterLogin() throws Exception {
        MainActivity activity = Teacher.start();
        String[] tabs = {"作业", "布置", "班级", "沟通", "资源", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            Teacher.openTab(activity, tabs[i]);
            Touch.waitFor(() -> true);
            Touch.screenshot(activity, "tab" + i);
            System.out.println("TAB " + tabs[i] + "\n" + Touch.dump(activity.getWindow().getDecorView()));
        }
    }
}
