package com.cyvorio.rc.teacher.modules.classgroup.detail;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        server.Store.table("homeworkAnswers").removeAll(stored);
    }

    /** 学生交了一份练习 (answers 为 题号, 选项, ...) */
    private void submit(String studentId, String homeworkId, String... answers) throws Exception {
        server.StandInServer.start();
        JSONObject picked = new JSONObject();
        for (int i = 0; i < answers.length; i += 2) {
            picked.put(answers[i], answers[i + 1]);
        }
        stored.add(new JSONObject().put("homeworkId", homeworkId).put("studentId", studentId).put("spendTime", 50)
                .put("submitTime", System.currentTimeMillis() / 1000).put("answers", picked));
        server.Store.table("homeworkAnswers").add(stored.get(stored.size() - 1));
    }

    /** 列表里这位学生那一行的数 (按排序显示的正确率或提交率) */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.data)).getText();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /**
     * 张丽交了表内乘法, 选错了 (2×3=5); 李明交了练习册第1天 (没有题): 6 题答对 4 题 (66), 4 份练习两人交了 5 份 (62);
     * 练过的知识点是两位数加减法 75%、表内乘法 50%, 五个知识点里没人答过题的 (第1天 口算、教材的 1 秒的认识) 暂未出题
     */
    @Test
    public void classLearningSituationShowsItsHomeworkResults() throws Exception {
        submit("40002", "60002", "70003", "B");
        submit("40001", "61002");
        MainActivity activity = ClassJobs.openClassesTab();
        View detail = ClassJobs.openClass(activity, "K20001").getView();
        waitFor(() -> "2".equals(((TextView) detail.findViewById(R.id.tv_num_student)).getText().toString()));
        Touch.tap(detail.findViewById(R.id.tv_learning_condition));
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && top(activity).getView().findViewById(R.id.average_accuracy_text) != null
                && "66".equals(text(activity, R.id.average_accuracy_text)));
        assertEquals("62", text(activity, R.id.average_submit_text));
        assertEquals("2/5", text(activity, R.id.knowledge_point_number));
        assertEquals("三年级/数学三年级", text(activity, R.id.textbook));
        // 每个数写着它数的是什么
        for (String label : new String[]{"平均正确率 ", "平均提交率 ", "练过的知识点 "}) {
            Touch.assertShown(ClassJobs.findText(top(activity).getView(), label));
        }
        ListView points = (ListView) top(activity).getView().findViewById(R.id.part_point_list);
        assertEquals(3, points.getCount());
        assertEquals("75%", ((TextView) ((View) ClassJobs.findText(points, "两位数加减法").getParent()).findViewById(R.id.accuracy)).getText().toString());
        assertEquals("50%", ((TextView) ((View) ClassJobs.findText(points, "表内乘法").getParent()).findViewById(R.id.accuracy)).getText().toString());
        // 圆环转到它的数
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "class-learning-situation");
        // 按章节看全部知识点: 没人答过题的写着暂未出题
        Touch.tap(top(activity).getView().findViewById(R.id.show_rule));
        TextView day = ClassJobs.findText(points, "第1天 口算");
        Touch.assertShown(day);
        assertEquals("暂未出题", ((TextView) ((View) day.getParent()).findViewById(R.id.tips)).getText().toString());
        Touch.screenshot(activity, "class-learning-situation-chapters");
    }

    /**
     * 学习排行: 张丽交了练习册的第1天、第2天 (没有题), 表内乘法选错了; 按正确率李明 (3 题全对) 在前, 张丽 5 题对 2 题;
     * 换成按提交率, 6 份练习张丽交了 5 份在前, 李明交了 2 份
     */
    @Test
    public void studentRankFollowsTheirAnswers() throws Exception {
        submit("40002", "61002");
        submit("40002", "61003");
        submit("40002", "60002", "70003", "B");
        MainActivity activity = ClassJobs.openClassesTab();
        ClassJobs.openClass(activity, "K20001");
        Touch.tap(top(activity).getView().findViewById(R.id.tv_learning_condition));
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && ClassJobs.findText(top(activity).getView(), "学习排行") != null);
        Touch.tap(ClassJobs.findText(top(activity).getView(), "学习排行"));
        waitFor(() -> top(activity) instanceof ClassStudyAnalysisStudentRankFragment
                && ((ListView) top(activity).getView().findViewById(R.id.list)).getChildCount() == 2);
        ListView list = (ListView) top(activity).getView().findViewById(R.id.list);
        assertEquals("李明 100%", row(list, 0));
        assertEquals("张丽 40%", row(list, 1));
        Touch.screenshot(activity, "class-student-rank");
        Touch.tap(top(activity).getView().findViewById(R.id.accuracy));
        PopupWindow sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> sorts != null && sorts.isShowing() && ClassJobs.findText(sorts.getContentView(), "按提交率排序") != null);
        Touch.screenshot(activity, "class-student-rank-sorts");
        Touch.tap(ClassJobs.findText(sorts.getContentView(), "按提交率排序"));
        waitFor(() -> !sorts.isShowing() && "按提交率排序".equals(text(activity, R.id.accuracy)));
        assertEquals("张丽 83%", row(list, 0));
        assertEquals("李明 33%", row(list, 1));
        Touch.screenshot(activity, "class-student-rank-submit");
    }

    /** 钱程的五年级1班: 孙悦没答配音题 (它没有正确答案), 不算答对; 她 6 题答对 3 题 (纸质口算、听写各错一题), 学习排行写 50% */
    @Test
    public void anUnansweredQuestionIsNotCountedRight() throws Exception {
        MainActivity activity = Teacher.logIn("10021");
        Teacher.openTab(activity, "班级");
        ClassJobs.openClass(activity, "K20021");
        Touch.tap(top(activity).getView().findViewById(R.id.tv_learning_condition));
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && ClassJobs.findText(top(activity).getView(), "学习排行") != null);
        Touch.tap(ClassJobs.findText(top(activity).getView(), "学习排行"));
        waitFor(() -> top(activity) instanceof ClassStudyAnalysisStudentRankFragment
                && ((ListView) top(activity).getView().findViewById(R.id.list)).getChildCount() == 2);
        assertEquals("孙悦 50%", row((ListView) top(activity).getView().findViewById(R.id.list), 0));
        Touch.screenshot(activity, "class-student-rank-unanswered");
    }
}
