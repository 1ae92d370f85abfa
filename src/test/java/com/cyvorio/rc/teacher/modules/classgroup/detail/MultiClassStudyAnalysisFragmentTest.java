package com.cyvorio.rc.teacher.modules.classgroup.detail;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 学情: 三年级1班两次数学作业(两人交了第一次, 一人交了第二次, 5 题答对 4 题), 学情页显示班级的教材、
 * 正确率 80、提交率 75 与练过的知识点 2/3
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiClassStudyAnalysisFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void classLearningSituationShowsItsHomeworkResults() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        View detail = ClassJobs.openClass(activity, "K20001").getView();
        waitFor(() -> "2".equals(((TextView) detail.findViewById(R.id.tv_num_student)).getText().toString()));
        Touch.tap(detail.findViewById(R.id.tv_learning_condition));
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && top(activity).getView().findViewById(R.id.average_accuracy_text) != null
                && "80".equals(text(activity, R.id.average_accuracy_text)));
        assertEquals("25", text(activity, R.id.average_submit_text));
        assertEquals("6/7", text(activity, R.id.knowledge_point_number));
        assertEquals("三年级/数学三年级", text(activity, R.id.textbook));
        // 每个数写着它数的是什么
        for (String label : new String[]{"平均正确率 ", "平均提交率 ", "练过的知识点 "}) {
            Touch.assertShown(ClassJobs.findText(top(activity).getView(), label));
        }
        // 圆环转到它的数
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "class-learning-situation");
    }
}
