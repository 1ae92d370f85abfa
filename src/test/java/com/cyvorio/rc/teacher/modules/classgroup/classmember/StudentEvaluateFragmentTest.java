package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowToast;

/**
 * 积分评价: 给李明评"积极发言"(+1), 评价页随后显示李明1分; 点"选择"选中李明和张丽, 一次给两人评"积极发言"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StudentEvaluateFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void studentIsRatedWithATag() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_evaluate));
        waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "李明") != null);
        View screen = top(activity).getView();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.rv_member);
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));

        waitFor(() -> findText(top(activity).getView(), "积极发言") != null);
        Touch.tap(((View) findText(top(activity).getView(), "积极发言").getParent().getParent()));
        waitFor(() -> ShadowToast.showedToast("评分添加成功"));
        waitFor(() -> "1".equals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_point)).getText().toString()));
        assertEquals("李明", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_name)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoStudentsAreRatedAtOnce() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_evaluate));
        waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "张丽") != null);
        View screen = top(activity).getView();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.rv_member);
        Touch.tap(screen.findViewById(R.id.ll_select_student));
        waitFor(() -> findText(screen, "选择学生,点击下方按钮评分") != null);
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));
        Touch.tap(grid.getChildAt(3).findViewById(R.id.ll_item_panel));
        TextView confirm = (TextView) screen.findViewById(R.id.tv_class_confirm);
        waitFor(() -> "对所选2位学生评分".equals(confirm.getText().toString()));
        Touch.tap(confirm);

        waitFor(() -> findText(top(activity).getView(), "积极发言") != null);
        // 评分框弹出的动画走完
        ClassJobs.idle();
        Touch.screenshot(activity, "evaluate_two_students");
        Touch.tap(((View) findText(top(activity).getView(), "积极发言").getParent().getParent()));
        waitFor(() -> ShadowToast.showedToast("评分添加成功"));
        waitFor(() -> "1".equals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_point)).getText().toString())
                && "1".equals(((TextView) grid.getChildAt(3).findViewById(R.id.tv_student_point)).getText().toString()));
    }
}
