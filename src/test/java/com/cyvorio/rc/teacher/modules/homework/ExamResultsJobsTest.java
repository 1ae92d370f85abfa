package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.homework.detail.ExaminationDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.ChineseExamDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.EnExamQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.NewEngExamDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.exam.ChineseExamStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.exam.ExamSingleStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.exam.NewEngExamStudentDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 模拟考试: 种子里班级 20001 已结束的"期中模拟考试", 李明交卷 92 分, 张丽未参与
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamResultsJobsTest {

    /** 已结束的考试不能删; 打开后列出交卷学生的分数和未参与的学生, 已提交一组有成绩等级的说明, 点交卷的学生看他的试卷 */
    @Test
    public void finishedExamShowsScoresAndIsNotDeleted() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("期中模拟考试"), R.id.homework_delete_btn);
        assertEquals("进行中和已结束的活动不可以删除", ShadowToast.getTextOfLatestToast());
        s.tap(s.waitFor("期中模拟考试"), R.id.homework_content_layout);
        s.app.shown(ExaminationDetailFragment.class);
        s.waitFor("三年级1班  时长60分钟  共20题");
        s.waitFor("参加测试 1/2 人");
        View scored = s.waitFor("92分");
        s.waitFor("未参与");
        Touch.screenshot(s.app.activity, "results_exam_detail");
        // 已提交一组旁的说明: 成绩等级
        s.tap(s.waitFor("已提交1/2人"), R.id.notice_icon);
        s.waitFor("成绩等级说明");
        Touch.screenshot(s.app.activity, "results_exam_levels");
        s.tap(s.waitFor("知道了"));
        // 李明的试卷: 两道题答对一道, 第 2 题他选了 A, 正确答案 B
        s.tap(scored);
        s.app.shown(ExamSingleStudentDetailFragment.class);
        s.waitFor("1 / 2 道正确");
        View second = s.waitFor("44");
        s.slideTo(second, "results_exam_student");
        assertEquals("B", ((TextView) ResultsScreens.inRow(second, R.id.tv_right_answer)).getText().toString());
    }

    /**
     * 英语单元测试 (已结束): 学生页按交卷排出李明 100 分、张丽 50 分, 李明的试卷每题得 50 分; 答题统计里第 2 题的答题分布
     * A、B 各 50%, 先列出选对 B 的李明, 点 A 列出张丽
     */
    @Test
    public void englishExamShowsStudentsAndQuestions() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("英语单元测试"), R.id.homework_content_layout);
        s.app.shown(NewEngExamDetailFragment.class);
        s.waitFor("提交人数");
        s.waitFor("50分");
        View scored = s.waitFor("100分");
        Touch.screenshot(s.app.activity, "results_en_exam_detail");
        s.tap(scored);
        s.app.shown(NewEngExamStudentDetailFragment.class);
        s.waitFor("李明作答详情");
        s.waitFor("用时：20分");
        s.waitFor("得分: 50分");
        Touch.screenshot(s.app.activity, "results_en_exam_student");
        s.back();
        s.tap(s.waitFor("答题统计"));
        View question = s.waitFor("This is ___ apple.");
        s.slideTo(question, "results_en_exam_questions");
        s.tap(question);
        s.app.shown(EnExamQuestionDetailFragment.class);
        s.waitFor("李明");
        GridView options = (GridView) s.app.top(R.id.answer_option_grid);
        assertEquals(2, options.getCount());
        Touch.screenshot(s.app.activity, "results_en_exam_question");
        Touch.tapItem(options, 0);
        s.idle();
        s.waitFor("张丽");
        assertNull(ResultsScreens.find(s.app.activity.getTopFragment().getView(), "李明"));
        Touch.screenshot(s.app.activity, "results_en_exam_question_a");
    }

    /** 语文单元测评 (已结束): 交卷的李明 (正确率 50%), 未参与的张丽; 答题统计列出两题答对的比例 100% 和 0%; 李明的试卷按题型列出选择题 1 / 2 道正确 */
    @Test
    public void chineseExamShowsStudentsAndQuestions() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("语文单元测评"), R.id.homework_content_layout);
        s.app.shown(ChineseExamDetailFragment.class);
        s.waitFor("提交人数: 1 / 2");
        s.waitFor("正确率50%");
        View scored = s.waitFor("李明");
        s.slideTo(s.waitFor("张丽"), "results_ch_exam_detail");
        s.tap(s.waitFor("答题统计"));
        s.waitFor("100%");
        s.slideTo(s.waitFor("0%"), "results_ch_exam_questions");
        s.tap(s.waitFor("学生"));
        s.slideTo(scored, "results_ch_exam_detail");
        s.tap(scored);
        s.app.shown(ChineseExamStudentDetailFragment.class);
        s.waitFor("李明作答详情");
        s.waitFor("正确率：50%");
        s.waitFor("选择题");
        s.waitFor("1 / 2 道正确");
        s.slideTo(s.waitFor("“春”字的部首是？"), "results_ch_exam_student");
    }

    /** 陈静的乘法单元测验 (已结束): 赵雷按时交卷 88 分, 王悦考完才交, 列在补考一组 (补考（1/2）); 组旁的说明打开补考说明, 知道了关上 */
    @Test
    public void resitStudentsAreListedApart() throws Exception {
        ResultsScreens s = new ResultsScreens("10851");
        s.tap(s.waitFor("乘法单元测验"), R.id.homework_content_layout);
        s.app.shown(ExaminationDetailFragment.class);
        s.waitFor("已提交1/2人");
        s.waitFor("88分");
        View resit = s.waitFor("补考（1/2）");
        s.waitFor("75分");
        Touch.screenshot(s.app.activity, "results_exam_resit");
        s.tap(resit, R.id.notice_icon);
        s.waitFor("补考说明");
        Touch.screenshot(s.app.activity, "results_exam_resit_notice");
        s.tap(s.waitFor("知道了"));
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "补考说明") == null);
    }
}
