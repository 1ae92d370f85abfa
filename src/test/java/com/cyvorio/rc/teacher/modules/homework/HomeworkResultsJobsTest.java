/*
 * Robolectric UI tests that go from the homework results list to the screens reached from one
 * homework's overview. These cover notices and remarks, reminders for students who did not submit,
 * assigning again to another class, question statistics and one student's answers, plus a parse
 * test for the rank response. Tests that change seed data start server.StandInServer, edit rows in
 * server.Store, and only then open ResultsScreens, so the screens load the edited data. Assertions
 * check both the visible text and the rows written to the store, such as remark, homeworkUrges and
 * expRecords.
 */
package com.cyvorio.rc.teacher.modules.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkRankInfo;
import com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.GenericHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkMultiDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.MathQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionStatisticsFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HWNotificationRemarkFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 练习结果的其他去处: 种子里班级 20001 的两份练习 (两位数加减法两人都交, 表内乘法只有李明交)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkResultsJobsTest {

    /** 登录后同步备注名 (另一台设备上改的), 概览里的学生显示备注名; 练习通知里写的备注再打开时还在 */
    @Test
    public void remarkNamesAndHomeworkRemark() throws Exception {
        // The server is started before the store is edited, so the added remark-name row exists
        // when the results screens load.
        server.StandInServer.start();
        server.Store.table("remarkNames").add(new JSONObject().put("teacherId", "10001").put("studentId", "40002")
                .put("remarkName", "丽丽"));
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("表内乘法"), R.id.homework_content_layout);
        s.waitFor("丽丽");
        Touch.screenshot(s.app.activity, "phone_overview_remark_name");

        s.tap(s.app.top(R.id.homework_detail_btn));
        s.app.shown(HomeworkNotificationFragment.class);
        Touch.screenshot(s.app.activity, "phone_notification");
        s.tap(s.waitFor("(选填)输入备注内容"));
        s.app.shown(HWNotificationRemarkFragment.class);
        Touch.type(((EditText) s.app.top(R.id.remark_message_edt)), "请家长签字");
        s.tap(s.waitFor("完成"));
        s.app.shown(HomeworkNotificationFragment.class);
        s.waitFor("请家长签字");
        Touch.screenshot(s.app.activity, "phone_notification_remark");
        // The typed remark must be saved on homework 60002 in the store, not only shown on the
        // notice screen.
        assertEquals("请家长签字", server.Store.find("homeworks", "homeworkId", "60002").getString("remark"));
        // 分享到微信得分享作业报告的经验 (记进她的经验); 再分享到 QQ 不再得, 也不报错
        s.tap(s.waitFor("微信"));
        // Polls for the experience toast, since it appears only after the share has been handled.
        Touch.waitFor(() -> "完成任务，获得10经验值".equals(ShadowToast.getTextOfLatestToast()));
        Touch.screenshot(s.app.activity, "phone_notification_shared");
        // 分享给家长的话写着班级和练习开始的日期 (表内乘法 1765600000 秒)
        String shared = shadowOf(s.app.activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("三年级1班2025-12-13练习单，请家长务必督促学生按时完成"));
        s.tap(s.waitFor("QQ"));
        // Waits until the fragment executor has no active tasks, so the second share's background
        // work is done before the toast and records are checked.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) new BaseUIFragment<>().getExecutor();
        Touch.waitFor(() -> loads.getActiveCount() == 0);
        s.idle();
        assertEquals("完成任务，获得10经验值", ShadowToast.getTextOfLatestToast());
        // A single expRecords row for uniqueId 60002 shows the second share gave no further
        // experience.
        assertEquals(1, server.Store.where("expRecords", "uniqueId", "60002").size());
    }

    /**
     * 表内乘法已过截止时间, 只有李明交了, 张丽和班里新来的刘婷没交: 概览里在刘婷那一行点提醒补交, 只提醒了她, 那一行改为已提醒;
     * 张丽还没提醒, 一键提醒补交仍可点, 点了提醒张丽
     */
    @Test
    public void aLateStudentIsRemindedFromHerRow() throws Exception {
        server.StandInServer.start();
        // endTime 1765603600 is 3600 seconds after the start time stated above, so the homework
        // counts as past its deadline.
        server.Store.find("homeworks", "homeworkId", "60002").put("endTime", 1765603600L);
        // Adds a student to class 20001 with no submission, giving a second non-submitter beside
        // the seeded one.
        server.Store.table("students").add(new JSONObject().put("studentId", "40009").put("classId", "20001")
                .put("studentName", "刘婷").put("firstCharter", "L").put("score", 0).put("parentId", ""));
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("表内乘法"), R.id.homework_content_layout);
        View late = s.waitFor("刘婷");
        s.tap(late, R.id.rank_item_unsubmit_layout);
        // The row's remind label changes only after the reminder request returns, so this polls on
        // the text.
        Touch.waitFor(() -> "已提醒".equals(((TextView) ResultsScreens.inRow(late, R.id.rank_item_remind_text)).getText().toString()));
        TextView remindAll = (TextView) s.waitFor("一键提醒补交");
        assertTrue(remindAll.isEnabled());
        Touch.screenshot(s.app.activity, "rank_remind_late");
        // homeworkUrges is polled until a row appears; exactly one row, for 40009, proves only the
        // tapped student was reminded.
        Touch.waitFor(() -> !server.Store.where("homeworkUrges", "homeworkId", "60002").isEmpty());
        List<JSONObject> urged = server.Store.where("homeworkUrges", "homeworkId", "60002");
        assertEquals(1, urged.size());
        assertEquals("40009", urged.get(0).getString("studentId"));

        // Remind-all must still be enabled, add a second urge row for the other non-submitter,
        // 40002, and then show the reminded label itself.
        s.tap(remindAll);
        Touch.waitFor(() -> server.Store.where("homeworkUrges", "homeworkId", "60002").size() == 2);
        assertEquals("40002", server.Store.where("homeworkUrges", "homeworkId", "60002").get(1).getString("studentId"));
        assertEquals("已提醒", remindAll.getText().toString());
    }

    /** 再次布置: 两位数加减法布置给三年级2班, 列表里多出这个班的一份 (没选班级时先被拦下) */
    @Test
    public void assignAgainToAnotherClass() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("两位数加减法"), R.id.homework_content_layout);
        s.tap(s.waitFor("再次布置"));
        // Confirming before any class is ticked must be blocked with the select-class toast.
        s.tap(s.waitFor("确认布置"));
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        Touch.screenshot(s.app.activity, "phone_assign_again_classes");
        s.tap(s.waitFor("三年级2班"));
        Touch.screenshot(s.app.activity, "class_choice_one_ticked");
        // 这个班只布置给临时指定的赵强: 先选"部分学生"不选分组, 被拦下
        s.tap(s.waitFor("全部学生"));
        // Switching the scope to partial students and finishing with no group brings up the prompt
        // that the next confirm tap dismisses.
        s.tap(s.waitFor("部分学生"));
        s.tap(s.waitFor("完成"));
        s.tap(s.waitFor("确定"));
        s.tap(s.waitFor("选择学生"));
        s.tap(s.waitFor("赵强"));
        s.tap(s.waitFor("完成(1)"));
        // The summary lists the temporary student count and the name on two lines.
        s.waitFor("临时指定学生 (1)\n赵强");
        Touch.screenshot(s.app.activity, "class_layering_student");
        s.tap(s.waitFor("完成"));
        s.waitFor("临时指定学生");
        s.tap(s.waitFor("确认布置"));
        s.tap(s.waitFor("确定"));
        s.app.shown(HomeworkNotificationFragment.class);
        s.waitFor("三年级2班");
        // Backing out of the notice opens a dialog; cancelling it returns to the list, which must
        // now show the new class's copy.
        s.back();
        s.tap(s.app.top(R.id.dialog_cancel));
        s.waitFor("三年级2班");
        // The copy is found by class 20002 and must carry the original name and both of its
        // questions.
        JSONObject copy = server.Store.find("homeworks", "classId", "20002");
        assertEquals("两位数加减法", copy.getString("homeworkName"));
        assertEquals(2, server.Store.where("homeworkQuestions", "homeworkId", copy.getString("homeworkId")).size());
    }

    /**
     * 查看提交打开的练习概览上的习题统计: 题目概览写着平均正确率 75% 和两道题; 点 9-5=? 看答题详情, 查看详情列出答题分布:
     * 选了正确答案 B 的李明 (1/2), 点 C 换成选了 C 的张丽
     */
    @Test
    public void questionStatisticsShowWhoChoseWhat() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("查看提交"));
        s.app.shown(GenericHomeworkDetailFragment.class);
        s.tap(s.waitFor("习题统计"));
        s.app.shown(HomeworkAnalyzeFragment.class);
        // 75% is the overview's average across the homework's questions, and 9-5=? alone shows 50%
        // on its statistics page below.
        s.waitFor("平均正确率：75%");
        s.waitFor("3+4=?");
        View question = s.waitFor("9-5=?");
        Touch.screenshot(s.app.activity, "results_analyze");
        s.tap(question);
        s.app.shown(QuestionStatisticsFragment.class);
        s.waitFor("平均正确率50%");
        Touch.screenshot(s.app.activity, "results_question_statistics");
        s.tap(s.waitFor("查看详情"));
        s.app.shown(MathQuestionDetailFragment.class);
        s.waitFor("李明");
        s.waitFor("1/2");
        Touch.screenshot(s.app.activity, "results_question_choices");
        // Tapping choice C switches the list to students who chose C; the wait checks that the
        // earlier student is gone, and the list then has exactly one row.
        s.tap(s.waitFor("C"));
        // 张丽 (班里另一题的测试可能给她起了备注名) 换下了李明
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "李明") == null);
        assertEquals(1, ((android.widget.ListView) s.app.top(R.id.lv_student_detail)).getCount());
        Touch.screenshot(s.app.activity, "results_question_choice_c");
    }

    /** 9-5=? 的正确答案为 B 和 C 时, 查看详情停在最后一个正确选项 C, 只列出选了 C 的张丽 (1/2), 不混进选了 B 的李明 */
    @Test
    public void severalRightChoicesListOnlyTheSelectedOne() throws Exception {
        server.StandInServer.start();
        // Question 70002's right answer is rewritten to BC before the screens load, so two choices
        // count as correct.
        server.Store.find("homeworkQuestions", "questionId", "70002").put("rightAnswer", "BC");
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("查看提交"));
        s.app.shown(GenericHomeworkDetailFragment.class);
        s.tap(s.waitFor("习题统计"));
        s.app.shown(HomeworkAnalyzeFragment.class);
        s.tap(s.waitFor("9-5=?"));
        s.app.shown(QuestionStatisticsFragment.class);
        s.tap(s.waitFor("查看详情"));
        s.app.shown(MathQuestionDetailFragment.class);
        s.waitFor("1/2");
        // One row shows that the list holds only students of the selected choice, not those of
        // every right choice.
        assertEquals(1, ((android.widget.ListView) s.app.top(R.id.lv_student_detail)).getCount());
    }

    /** 查看提交打开的练习概览上点李明: 作答详情写着他的正确率, 基础训练 2/2 道正确和他答的题 (选项, 正确答案 B) */
    @Test
    public void taskOverviewShowsAStudentsAnswers() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("查看提交"));
        s.app.shown(GenericHomeworkDetailFragment.class);
        View student = s.waitFor("李明");
        s.slideTo(student, "results_task_overview_students");
        s.tap(student);
        s.app.shown(HomeworkMultiDetailFragment.class);
        s.waitFor("2 / 2 道正确");
        // 第 1 题的选项和正确答案 B
        View choice = s.waitFor("A");
        s.slideTo(choice, "results_task_student_answers");
        // inRow finds the right-answer view in the same row as choice A, so the B read here
        // belongs to question 1.
        assertEquals("B", ((TextView) ResultsScreens.inRow(choice, R.id.tv_right_answer)).getText().toString());
    }

    /** 排名应答的每个学生记下自己在列表里的位置, 不是练习的题数 */
    @Test
    public void rankItemsKeepTheirPlaceInTheList() throws Exception {
        OnlineHomeworkRankInfo rank = new OnlineHomeworkRankInfo();
        // questionNum is also 2, so item 0 having itemIndex 0 tells list position apart from the
        // question count.
        rank.parse(new JSONObject("{\"code\":\"0\",\"data\":{\"questionNum\":2,"
                + "\"list\":[{\"studentId\":\"40001\"},{\"studentId\":\"40002\"}]}}"));
        assertEquals(0, rank.rankList.get(0).itemIndex);
        assertEquals(1, rank.rankList.get(1).itemIndex);
    }
}
