package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.detail.ExaminationDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 模拟考试: 种子里班级 20001 已结束的"期中模拟考试", 李明交卷 92 分, 张丽未参与
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExamResultsJobsTest {

    /** 已结束的考试不能删; 打开后列出交卷学生的分数和未参与的学生 */
    @Test
    public void finishedExamShowsScoresAndIsNotDeleted() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("期中模拟考试"), R.id.homework_delete_btn);
        assertEquals("进行中和已结束的活动不可以删除", ShadowToast.getTextOfLatestToast());
        s.tap(s.waitFor("期中模拟考试"), R.id.homework_content_layout);
        s.app.shown(ExaminationDetailFragment.class);
        s.waitFor("三年级1班  时长60分钟  共20题");
        s.waitFor("参加测试 1/2 人");
        s.waitFor("92分");
        s.waitFor("未参与");
    }
}
