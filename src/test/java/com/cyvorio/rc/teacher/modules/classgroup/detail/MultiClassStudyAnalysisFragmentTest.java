/*
 * Checks a class's learning-analysis screens against answers the test itself writes into
 * server.Store. submit and add put rows into tables and record them in stored and added. closeApp
 * removes exactly those rows after each test, so every test starts from the same data. One test
 * follows the summary into a knowledge-point report and its band ring. One creates a class,
 * assigns it homework and reads its results. Two read the student ranking, one of them also
 * resetting a password. studentRank, row and band are shared readers of the ranking and band
 * lists.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.publicbenefit.PublicBenefitDialog;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.solsabex.framework.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 学情: 三年级1班的数学练习是两位数加减法 (两人交了, 4 题答对 3 题)、表内乘法 (李明交了, 答对) 和寒假练习册的
 * 第1天、第2天 (练习册本身和模拟考试不是练习); 测试再存下学生交的答卷, 学情页和学习排行按这些答卷显示
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiClassStudyAnalysisFragmentTest {

    /** 测试存下的答卷, 测试完拿走, 下一个测试看到的还是原来的 */
    private final List<JSONObject> stored = new ArrayList<>();

    @After
    public void closeApp() {
        ClassJobs.close();
        // Runs after the app is closed; the same objects put in by submit are taken out of the
        // answers table.
        server.Store.table("homeworkAnswers").removeAll(stored);
        // Each entry pairs a table name with the row that was put there, by add or by a test
        // directly.
        for (Object[] row : added) {
            server.Store.table((String) row[0]).remove(row[1]);
        }
    }

    /** 测试加的行 (表名, 行), 测试完拿走 */
    private final List<Object[]> added = new ArrayList<>();

    /**
     * Puts the row into the table and records it so closeApp removes it; the same row is returned
     * for the caller to read.
     */
    private JSONObject add(String table, JSONObject row) {
        server.Store.table(table).add(row);
        added.add(new Object[]{table, row});
        return row;
    }

    /** 学生交了一份练习 (answers 为 题号, 选项, ...) */
    private void submit(String studentId, String homeworkId, String... answers) throws Exception {
        server.StandInServer.start();
        JSONObject picked = new JSONObject();
        // answers alternates question id and chosen option, so its length must be even: "70003",
        // "B" gives {70003: B}, no arguments give an empty map, and an odd count reads past the
        // end and throws.
        for (int i = 0; i < answers.length; i += 2) {
            picked.put(answers[i], answers[i + 1]);
        }
        // submitTime is whole seconds since the epoch; spendTime is fixed at 50 for every sheet.
        stored.add(new JSONObject().put("homeworkId", homeworkId).put("studentId", studentId).put("spendTime", 50)
                .put("submitTime", System.currentTimeMillis() / 1000).put("answers", picked));
        // The same object goes into stored and into the table, so removeAll in closeApp can find
        // it.
        server.Store.table("homeworkAnswers").add(stored.get(stored.size() - 1));
    }

    /** 列表里这位学生那一行的数 (按排序显示的正确率或提交率) */
    private static String row(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the first visible position is subtracted:
        // position 1 with first visible 0 reads child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Joins the name cell and the data cell with one space, such as a name followed by 100%.
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.data)).getText();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /**
     * 张丽交了表内乘法, 选错了 (2×3=5); 李明交了练习册第1天 (没有题): 6 题答对 4 题 (66), 4 份练习两人交了 5 份 (62);
     * 练过的知识点是教材的 1 两位数加减法 75%、1 口算乘法 50%, 三个知识点里没人答过题的 1 秒的认识暂未出题 (点它只提示未出题);
     * 两位数加减法的报告: 2 题, 4 份答 3 对 (75%), 每题 58.75 秒; 全市、全国还算上五年级1班答的这一节的题 (7 题 5 对, 71.4%); 李明 (100%) 在 S 档, 张丽 (50%) 在 D 档; 关闭回到学情
     */
    @Test
    public void classLearningSituationShowsItsHomeworkResults() throws Exception {
        // One student answers question 70003 with B; the other hands in a sheet with no answers.
        submit("40002", "60002", "70003", "B");
        submit("40001", "61002");
        MainActivity activity = ClassJobs.openClassesTab();
        View detail = ClassJobs.openClass(activity, "K20001").getView();
        // Two students listed shows the class detail has loaded before the learning tab is opened.
        waitFor(() -> "2".equals(((TextView) detail.findViewById(R.id.tv_num_student)).getText().toString()));
        Touch.tap(detail.findViewById(R.id.tv_learning_condition));
        // 66 is 4 of 6 questions right (66.7) and 62 below is 5 of 8 possible hand-ins (62.5);
        // both show without decimals, and 66.7 is not rounded up.
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && top(activity).getView().findViewById(R.id.average_accuracy_text) != null
                && "66".equals(text(activity, R.id.average_accuracy_text)));
        assertEquals("62", text(activity, R.id.average_submit_text));
        // Two of the three points listed have been practised.
        assertEquals("2/3", text(activity, R.id.knowledge_point_number));
        assertEquals("三年级/数学三年级", text(activity, R.id.textbook));
        // 每个数写着它数的是什么
        for (String label : new String[]{"平均正确率 ", "平均提交率 ", "练过的知识点 "}) {
            Touch.assertShown(ClassJobs.findText(top(activity).getView(), label));
        }
        ListView points = (ListView) top(activity).getView().findViewById(R.id.part_point_list);
        assertEquals(3, points.getCount());
        assertEquals("75%", ((TextView) ((View) ClassJobs.findText(points, "1 两位数加减法").getParent()).findViewById(R.id.accuracy)).getText().toString());
        assertEquals("50%", ((TextView) ((View) ClassJobs.findText(points, "1 口算乘法").getParent()).findViewById(R.id.accuracy)).getText().toString());
        // 圆环转到它的数
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "class-learning-situation");
        // 按章节看全部知识点: 章节写着单元名, 没人答过题的写着暂未出题, 点它只提示未出题
        Touch.tap(top(activity).getView().findViewById(R.id.show_rule));
        Touch.assertShown(ClassJobs.findText(points, "第二单元 万以内的加法和减法（一）"));
        TextView second = ClassJobs.findText(points, "1 秒的认识");
        Touch.assertShown(second);
        assertEquals("暂未出题", ((TextView) ((View) second.getParent()).findViewById(R.id.tips)).getText().toString());
        Touch.screenshot(activity, "class-learning-situation-chapters");
        // The point has no questions, so only a toast appears and the screen stays.
        Touch.tap((View) second.getParent());
        assertEquals("该知识点未出题", ShadowToast.getTextOfLatestToast());
        // 知识点学情报告
        Touch.tap((View) ClassJobs.findText(points, "1 两位数加减法").getParent());
        // Waits until the chart is shown, since the report fills in after loading.
        waitFor(() -> top(activity) instanceof ClassStudyAnalysisPointFragment
                && top(activity).getView().findViewById(R.id.chart).isShown());
        assertEquals("1 两位数加减法", text(activity, R.id.title));
        assertEquals("2题", text(activity, R.id.assign_num));
        assertEquals("75%", text(activity, R.id.average_accuracy));
        // Minutes, seconds and hundredths: 58.75 seconds reads 00'58"75.
        assertEquals("00'58\"75", text(activity, R.id.consuming_time));
        // 5 of 7 is 71.43%, shown to one decimal; city and country give the same value here.
        assertEquals("全市:71.4%", text(activity, R.id.accuracy_city));
        assertEquals("全国:71.4%", text(activity, R.id.accuracy_country));
        // 正确率和用时的左边写着它们是什么
        for (Object[] figure : new Object[][]{{"平均正确率 ", R.id.average_accuracy}, {"每题平均用时 ", R.id.consuming_time}}) {
            TextView label = ClassJobs.findText(top(activity).getView(), (String) figure[0]);
            View value = top(activity).getView().findViewById((int) figure[1]);
            Touch.assertShown(label);
            assertTrue(label.getParent() == value.getParent() && label.getRight() <= value.getLeft());
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "class-learning-situation-point");
        // 圆环右半是 S 档 (李明), 左半是 D 档 (张丽)
        View chart = top(activity).getView().findViewById(R.id.chart);
        ListView students = (ListView) top(activity).getView().findViewById(R.id.student_list);
        // Taps at five sixths of the width and half the height, the right half of the ring; 1/6
        // below hits the left half.
        Touch.tapAt(chart, 5 / 6f, 0.5f);
        // One child means only one student falls in the selected band.
        waitFor(() -> students.isShown() && students.getChildCount() == 1
                && "S：掌握优秀".equals(text(activity, R.id.section_tips)));
        assertEquals("李明 100%", band(students));
        Touch.screenshot(activity, "class-learning-situation-point-s");
        Touch.tapAt(chart, 1 / 6f, 0.5f);
        waitFor(() -> "D：掌握较差".equals(text(activity, R.id.section_tips)) && students.getChildCount() == 1);
        assertEquals("张丽 50%", band(students));
        Touch.screenshot(activity, "class-learning-situation-point-d");
        // 说明写着 S 到 E 六档各是什么, 关闭回到报告
        Touch.tap(top(activity).getView().findViewById(R.id.info));
        waitFor(() -> top(activity).getView().findViewById(R.id.dialog_close) != null);
        for (String level : new String[]{"S：掌握优秀", "A：掌握良好", "B：掌握较好", "C：基本掌握", "D：掌握较差", "E：未掌握"}) {
            Touch.assertShown(ClassJobs.findText(top(activity).getView(), level));
        }
        // 弹框淡入后截图
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "class-learning-situation-point-info");
        Touch.tap(top(activity).getView().findViewById(R.id.dialog_close));
        waitFor(() -> top(activity) instanceof ClassStudyAnalysisPointFragment);
        // close leaves the report and returns to the summary.
        Touch.tap(top(activity).getView().findViewById(R.id.close));
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment);
    }

    /** 这一档学生列表的第一行: 名字和正确率 */
    private static String band(ListView list) {
        // Reads the first child only; the wait before each call checks that the band has exactly
        // one row.
        View row = list.getChildAt(0);
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.accuracy)).getText();
    }

    /**
     * 只教数学的吴刚新建五年级6班 (替身没有五年级的数学教材, 班级用三年级的), 周明加入; 吴刚给这个班布置数一数 基础
     * (先取消选班就下一步, 被拦下), 周明交了, 两题对一题: 学情按数学教材显示这一节 50%, 不是暂无学情或敬请期待
     */
    @Test
    public void createdClassShowsItsLearningSituation() throws Exception {
        // The server is started and both preference flags are set before logIn, so they are in
        // place from the first screen.
        server.StandInServer.start();
        AppPreferences.setValue("math_basic_guide10006", true);
        PreferencesController.putBoolean("show_math_daily_class_guide", false);
        MainActivity activity = Teacher.logIn("10006");
        Teacher.openTab(activity, "班级");
        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_create_class);
        waitFor(() -> top(activity) instanceof CreateClassFragment
                && ((AdapterView<?>) top(activity).getView().findViewById(R.id.gv_create_class)).getCount() > 0);
        View screen = top(activity).getView();
        // Grade position 4 and grid position 5 pick the class that the store is then searched for
        // by name.
        Touch.tapItem((AdapterView<?>) screen.findViewById(R.id.lv_create_class_grade), 4);
        Touch.tapItem((AdapterView<?>) screen.findViewById(R.id.gv_create_class), 5);
        Touch.tap(screen.findViewById(R.id.tv_confirm));
        waitFor(() -> ShadowToast.showedToast("创建成功"));
        JSONObject created = server.Store.find("classes", "className", "五年级6班");
        // The class was created through the app, not add, so it is recorded here for closeApp to
        // delete.
        added.add(new Object[]{"classes", created});
        String classId = created.getString("classId");
        // The student goes straight into the store with the new classId, so the app sees them on
        // its next load.
        add("students", new JSONObject().put("studentId", "40041").put("classId", classId)
                .put("studentName", "周明").put("firstCharter", "Z").put("score", 0).put("parentId", ""));
        // 关掉建班结果页 (和公益弹框), 到布置页布置数一数 基础
        ClassJobs.back(activity);
        // PublicBenefitDialog may or may not follow the result page, so the wait accepts either
        // and the dialog is closed only if it appeared.
        waitFor(() -> ClassJobs.findText(top(activity).getView(), "五年级6班") != null
                || top(activity) instanceof PublicBenefitDialog);
        if (top(activity) instanceof PublicBenefitDialog) {
            ClassJobs.tapInDialog(activity, R.id.iv_benefit_close);
        }
        Teacher.openTab(activity, "布置");
        // An empty anonymous subclass gives a KindsScreens instance whose activity field is then
        // set for its tap helpers.
        KindsScreens assign = new KindsScreens() { };
        assign.activity = activity;
        assign.tap("基础训练");
        assign.tap("1 数一数");
        // 班已选上; 取消它再下一步被拦下, 再选上
        assign.tap("五年级6班");
        assign.tap("下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assign.tap("五年级6班");
        assign.tap("下一步");
        assign.tap("基础训练");
        assign.tap("数一数 基础", "选入");
        assign.tap("浏览习题");
        assign.reads(R.id.tv_selected_num, "已选 2 题");
        assign.tap(R.id.tv_btn_next);
        assign.tap("确认布置");
        assign.tap("确定");
        assign.shown(HomeworkNotificationFragment.class);
        // The homework and its question rows were made by the app, so they are found by classId
        // and homeworkId and recorded for cleanup.
        JSONObject homework = server.Store.find("homeworks", "classId", classId);
        added.add(new Object[]{"homeworks", homework});
        for (JSONObject question : server.Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId"))) {
            added.add(new Object[]{"homeworkQuestions", question});
        }
        // 周明交了: 图中有几个苹果选对, 有几只小鸟选错
        submit("40041", homework.getString("homeworkId"), "901", "B", "902", "C");
        // Finishing the top fragment returns to the main screen so the class tab can be opened
        // again.
        activity.getTopFragment().finish();
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);
        Teacher.openTab(activity, "班级");
        // Class codes are "K" followed by the id, as in K20001.
        View detail = ClassJobs.openClass(activity, "K" + classId).getView();
        Touch.tap(detail.findViewById(R.id.tv_learning_condition));
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && top(activity).getView().findViewById(R.id.average_accuracy_text) != null
                && "50".equals(text(activity, R.id.average_accuracy_text)));
        assertEquals("三年级/数学三年级", text(activity, R.id.textbook));
        ListView points = (ListView) top(activity).getView().findViewById(R.id.part_point_list);
        assertEquals("50%", ((TextView) ((View) ClassJobs.findText(points, "1 数一数").getParent()).findViewById(R.id.accuracy)).getText().toString());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "created-class-learning-situation");
    }

    /**
     * 学习排行: 张丽交了练习册的第1天、第2天 (没有题), 表内乘法选错了; 按正确率李明 (3 题全对) 在前, 张丽 5 题对 2 题;
     * 换成按提交率, 6 份练习张丽交了 5 份在前, 李明交了 2 份
     */
    @Test
    public void studentRankFollowsTheirAnswers() throws Exception {
        // Three sheets for one student: two with no answers and one answering 70003 with B.
        submit("40002", "61002");
        submit("40002", "61003");
        submit("40002", "60002", "70003", "B");
        MainActivity activity = ClassJobs.openClassesTab();
        ClassJobs.openClass(activity, "K20001");
        ListView list = studentRank(activity);
        // Accuracy order: 3 of 3 is 100%, 2 of 5 is 40%.
        assertEquals("李明 100%", row(list, 0));
        assertEquals("张丽 40%", row(list, 1));
        Touch.screenshot(activity, "class-student-rank");
        Touch.tap(top(activity).getView().findViewById(R.id.accuracy));
        // The popup is fetched once right after the tap; the wait then checks that it is showing
        // with the sort option.
        PopupWindow sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> sorts != null && sorts.isShowing() && ClassJobs.findText(sorts.getContentView(), "按提交率排序") != null);
        Touch.screenshot(activity, "class-student-rank-sorts");
        Touch.tap(ClassJobs.findText(sorts.getContentView(), "按提交率排序"));
        // The popup must close and the header take the chosen sort's text before rows are read.
        waitFor(() -> !sorts.isShowing() && "按提交率排序".equals(text(activity, R.id.accuracy)));
        // Hand-in rate over 6 homeworks: 5 of 6 is 83% and 2 of 6 is 33%, shown without decimals.
        assertEquals("张丽 83%", row(list, 0));
        assertEquals("李明 33%", row(list, 1));
        Touch.screenshot(activity, "class-student-rank-submit");
    }

    /** 钱程的五年级1班: 孙悦没答配音题 (它没有正确答案), 不算答对; 她的题里纸质口算、听写各错一题, 又有一篇只读了两句的情景对话, 学习排行写 42%; 点她, 重置她的密码 */
    @Test
    public void anUnansweredQuestionIsNotCountedRight() throws Exception {
        MainActivity activity = Teacher.logIn("10021");
        Teacher.openTab(activity, "班级");
        ClassJobs.openClass(activity, "K20021");
        ListView list = studentRank(activity);
        // Only row 0 is checked, although studentRank waits for two rows.
        assertEquals("孙悦 42%", row(list, 0));
        Touch.screenshot(activity, "class-student-rank-unanswered");
        // 点孙悦, 右上角菜单里点重置密码
        Touch.tap(list.getChildAt(0));
        waitFor(() -> top(activity) instanceof ClassStudyAnalysisStudentDetailFragment);
        // The title bar's right image opens the menu popup.
        Touch.tap(((ClassStudyAnalysisStudentDetailFragment) top(activity)).getTitleBar().getRightImageView());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 弹出的菜单展开之后
        waitFor(() -> menu != null && menu.isShowing() && ClassJobs.findText(menu.getContentView(), "重置密码") != null
                && ClassJobs.findText(menu.getContentView(), "重置密码").getGlobalVisibleRect(new android.graphics.Rect()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "student-detail-menu");
        Touch.tap(ClassJobs.findText(menu.getContentView(), "重置密码"));
        waitFor(() -> ShadowToast.showedToast("密码重置成功,666666"));
        // The password written to the store must match the one in the toast.
        assertEquals("666666", server.Store.find("students", "studentId", "40021").optString("password"));
    }

    /** 班级页点学情, 再点学习排行, 等两个学生列出来 */
    private static ListView studentRank(MainActivity activity) throws Exception {
        // Needs a class detail screen on top, as left by ClassJobs.openClass.
        Touch.tap(top(activity).getView().findViewById(R.id.tv_learning_condition));
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && ClassJobs.findText(top(activity).getView(), "学习排行") != null);
        Touch.tap(ClassJobs.findText(top(activity).getView(), "学习排行"));
        // Exactly two laid-out rows are required, so every caller's class must list two students.
        waitFor(() -> top(activity) instanceof ClassStudyAnalysisStudentRankFragment
                && ((ListView) top(activity).getView().findViewById(R.id.list)).getChildCount() == 2);
        return (ListView) top(activity).getView().findViewById(R.id.list);
    }
}
