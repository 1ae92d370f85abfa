package com.cyvorio.rc.teacher.modules.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.view.View;
import android.widget.GridView;
import android.widget.EditText;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.analyze.EnglishQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.MathMatchExportFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentEnglishDetailFragment;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 英语练习: 种子里班级 20001 的"Unit 1 Hello", 张丽交了, 两道选择题对一道; AI 课练习"AI课 古诗两首"还没人交
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KindsResultsJobsTest {

    /** 概览里张丽的报告列出她这种题型做对的题数 */
    @Test
    public void studentEnglishReportShowsHerAnswers() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("Unit 1 Hello"), R.id.homework_content_layout);
        s.tap(s.waitFor("张丽"));
        s.app.shown(StudentEnglishDetailFragment.class);
        s.waitFor("正确率 50 %");
        s.waitFor("名次 第 1 名");
        s.waitFor("1/2道正确");
        Touch.screenshot(s.app.activity, "phone_english_report");
    }

    /** AI 课练习: 概览列出两名未交的学生, 一键提醒后显示已提醒 */
    @Test
    public void aiCourseHomeworkUrgesAll() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("AI课 古诗两首"), R.id.homework_content_layout);
        s.waitFor("李明");
        s.waitFor("张丽");
        s.tap(s.waitFor("一键提醒"));
        s.waitFor("已提醒");
        Touch.screenshot(s.app.activity, "phone_ai_course_urged");
        assertEquals(2, server.Store.where("homeworkUrges", "homeworkId", "60004").size());
    }

    /** 钱程老师五年级1班的口算竞赛 (2001) 孙悦交了: 导出结果, 邮箱写错时提示, 写对后寄出并显示完成 */
    @Test
    public void matchResultsExportByMail() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("口算竞赛"), R.id.homework_content_layout);
        s.waitFor("孙悦");
        s.tap(s.app.top(R.id.homework_detail_export));
        s.app.shown(MathMatchExportFragment.class);
        Touch.type(((EditText) s.app.top(R.id.edit_export_mail)), "wangfang.mail.com");
        s.tap(s.app.top(R.id.export_button));
        assertEquals("请输入正确的邮箱地址！", getTextOfLatestToast());
        Touch.type(((EditText) s.app.top(R.id.edit_export_mail)), "wangfang@mail.com");
        s.tap(s.app.top(R.id.export_button));
        s.waitFor("完成");
        s.waitFor("wangfang@mail.com");
        Touch.screenshot(s.app.activity, "phone_match_export");
        assertEquals("60005", server.Store.find("matchExports", "mailAddress", "wangfang@mail.com").optString("homeworkId"));
    }

    /** Unit 1 Hello 的答题统计: 交了的张丽第 1 题对 (100%), 第 2 题错 (0%); 打开第 2 题列出题目和选项, 它的答题分布里答错的是张丽 */
    @Test
    public void englishQuestionStatisticsShowWhoChoseWhat() throws Exception {
        // the teacher has seen the report's guides before
        PreferencesController.putBoolean("has_guide_report10001", true);
        PreferencesController.putBoolean("show_guide_question_tab10001", true);
        PreferencesController.putBoolean("show_guide_question_cell10001", true);
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("Unit 1 Hello"), R.id.homework_content_layout);
        s.tap(s.waitFor("答题统计"));
        View cell = s.waitFor("2");
        s.waitFor("0%");
        s.slideTo(cell, "phone_english_questions_grid");
        s.tap(ResultsScreens.inRow(cell, R.id.rate_progress));
        s.app.shown(EnglishQuestionDetailFragment.class);
        s.waitFor("morning");
        View question = s.waitFor("平均正确率：0%");
        s.slideTo(question, "phone_english_question_list");
        s.tap(question);
        s.app.shown(QuestionDetailFragment.class);
        GridView options = (GridView) s.app.top(R.id.answer_option_grid);
        // 这种题按对错分两格: 错误 100% 列出张丽, 正确 0%
        s.waitFor("错误");
        s.waitFor("100%");
        s.waitFor("张丽");
        assertEquals(2, options.getCount());
        Touch.screenshot(s.app.activity, "phone_english_question_choices");
    }
}
