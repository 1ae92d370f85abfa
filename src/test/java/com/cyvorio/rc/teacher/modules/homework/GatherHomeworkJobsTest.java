/*
 * Drives the teacher app's homework list and workbook screens under Robolectric at a 360x640 dp
 * phone size, then checks deletion against the homeworks table in server.Store. Each test opens
 * ResultsScreens (no argument, or a teacher id) and taps the delete control in the row holding a
 * title. It confirms the dialog, waits until that text is gone from the top fragment's view, and
 * asserts the homework record no longer exists.
 */
package com.cyvorio.rc.teacher.modules.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.detail.GatherHomeworkDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 练习册: 种子里班级 20001 的"寒假练习册"含两份练习
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatherHomeworkJobsTest {

    /** 列表里的练习册打开后列出其中两份练习; 删掉一份, 只剩另一份 */
    @Test
    public void workbookListsItsHomeworkAndDeletesOne() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("寒假练习册"), R.id.homework_content_layout);
        s.app.shown(GatherHomeworkDetailFragment.class);
        s.waitFor("第1天 口算");
        Touch.screenshot(s.app.activity, "phone_workbook");
        s.tap(s.waitFor("第2天 竖式"), R.id.homework_delete_btn);
        s.tap(s.waitFor("确定"));
        // Polls rather than checking once, because the row leaves the view only after the delete
        // has been handled; the other exercise must still be listed afterwards.
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "第2天 竖式") == null);
        s.waitFor("第1天 口算");
        // Record 61003 is the exercise that was deleted, so the store must no longer hold it.
        assertNull(server.Store.find("homeworks", "homeworkId", "61003"));
    }

    /** 钱程五年级1班的假期练习 (寒假作业): 删除先弹出它的名字和班级, 取消后还在; 再删除并确定, 列表里没有了 */
    @Test
    public void holidayHomeworkIsDeletedAfterItsNotice() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("寒假作业"), R.id.homework_delete_btn);
        s.slideTo(s.waitFor("删除"), "phone_holiday_delete");
        s.tap(s.waitFor("取消"));
        // After cancel, record 61004 must still exist, so the second delete below starts from an
        // unchanged homework.
        assertNotNull(server.Store.find("homeworks", "homeworkId", "61004"));
        s.tap(s.waitFor("寒假作业"), R.id.homework_delete_btn);
        s.tap(s.waitFor("删除"));
        s.tap(s.waitFor("确定"));
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "寒假作业") == null);
        assertNull(server.Store.find("homeworks", "homeworkId", "61004"));
    }
}
