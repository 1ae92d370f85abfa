/*
 * Exercises the class settings screens of a teacher in four flows: renaming a class, removing a
 * student, removing a teacher and handing over the admin role, and setting the grade and class
 * number of a class that has none. Each flow opens a class, taps the settings icon, moves on by
 * tapping views, and waits on the top fragment's type or a shown text before the next step. After
 * the screens, several tests read server.Store to check that the change reached the server's data.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.MultiClassStudyAnalysisFragment;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 班级设置: 改班级名, 空名字被拒绝; 新名字交给服务端后, 设置页、详情标题和"我的班级"都显示它
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ClassSettingsFragmentTest {

    @After
    public void closeApp() {
        // Runs after each test even when it fails, so the next test does not inherit this one's
        // screens.
        ClassJobs.close();
    }

    @Test
    public void classIsRenamedAndAnEmptyNameRefused() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // K20002 is the class renamed here.
        ClassJobs.openClass(activity, "K20002");
        Touch.tap(top(activity).getView().findViewById(R.id.iv_setting));
        waitFor(() -> top(activity) instanceof ClassSettingsFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.class_name_layout));
        waitFor(() -> top(activity) instanceof ClassModifyNameFragment);

        // The same field is used for both attempts, which works because the refused save leaves
        // the rename screen on top.
        ClearableEditText name = (ClearableEditText) top(activity).getView().findViewById(R.id.classname_edit);
        Touch.type(name, "");
        Touch.tap(findText(top(activity).getView(), "保存"));
        // The toast is read right after the tap, without waiting. The empty name is refused, and
        // the message gives the allowed range of 2 to 10 characters.
        assertEquals("班级名称在2至10个字符之间", ShadowToast.getTextOfLatestToast());

        Touch.type(name, "向日葵班");
        Touch.tap(findText(top(activity).getView(), "保存"));
        // A valid name is saved, the rename screen closes, and the settings screen already shows
        // the new name.
        waitFor(() -> top(activity) instanceof ClassSettingsFragment);
        assertEquals("向日葵班", ((TextView) top(activity).getView().findViewById(R.id.class_name_text)).getText().toString());

        // Going back twice checks that the name reached each earlier screen: first the detail
        // title, then the class list on the main tab.
        ClassJobs.back(activity);
        assertEquals("向日葵班", ((TextView) top(activity).getView().findViewById(R.id.tv_title)).getText().toString());
        ClassJobs.back(activity);
        waitFor(() -> findText(top(activity).getView(), "向日葵班") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStudentIsRemovedFromTheClass() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // K20001 has two students, so the removal page shows its list.
        ClassJobs.openClass(activity, "K20001");
        Touch.tap(top(activity).getView().findViewById(R.id.iv_setting));
        waitFor(() -> top(activity) instanceof ClassSettingsFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.remove_student_layout));
        // The wait accepts either outcome: the removal page opening, or a no-students toast with
        // settings still on top. The assertEquals that follows then reports which one happened,
        // instead of timing out.
        waitFor(() -> !(top(activity) instanceof ClassSettingsFragment) || ShadowToast.showedToast("该班级没有学生"));
        assertEquals(RemoveStudentFragment.class, top(activity).getClass());
        // The list view is kept so its count can be checked after the removal.
        ListView students = (ListView) top(activity).getView().findViewById(R.id.listview);
        waitFor(() -> findText(top(activity).getView(), "张丽") != null);
        // 班里有两个学生: "没有学生"的空白页不盖在名单上
        ClassJobs.idle();
        assertNull(findText(top(activity).getView(), "当前班级下没有学生"));
        Touch.screenshot(activity, "remove_student_two");
        // Tapping the item at position 1 selects one student, and the selected count shows 1.
        Touch.tapItem(students, 1);
        assertEquals("1", ((TextView) top(activity).getView().findViewById(R.id.selected_student_count_text)).getText().toString());
        ClassJobs.idle();
        Touch.screenshot(activity, "remove_student_chosen");
        Touch.tap(top(activity).getView().findViewById(R.id.remove_stu_btn));
        // The remove button opens a confirmation, and idle lets it appear before its confirm
        // button is tapped.
        ClassJobs.idle();
        Touch.tap(findText(top(activity).getView(), "确认"));
        waitFor(() -> ShadowToast.showedToast("移除成功"));
        // Waiting until the removed name is gone ensures the list has refreshed before its count
        // is read.
        waitFor(() -> findText(top(activity).getView(), "张丽") == null);
        assertEquals(1, students.getCount());
        // The server's data keeps one student for classId 20001, so the removal reached the server
        // and not only the list.
        assertEquals(1, server.Store.where("students", "classId", "20001").size());
        // 学情只算班里现在的学生: 李明交了 4 份练习里的 2 份, 3 题全对
        ClassJobs.back(activity);
        waitFor(() -> top(activity) instanceof ClassSettingsFragment);
        ClassJobs.back(activity);
        // Two back steps return through settings to the class content screen, where the learning
        // analysis entry is.
        waitFor(() -> top(activity) instanceof ClassContentFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.tv_learning_condition));
        // The type, the view's existence and its value are checked together, because the analysis
        // screen shows before its numbers arrive. Two of four submitted gives 50, and all answers
        // right gives an accuracy of 100.
        waitFor(() -> top(activity) instanceof MultiClassStudyAnalysisFragment
                && top(activity).getView().findViewById(R.id.average_submit_text) != null
                && "50".equals(((TextView) top(activity).getView().findViewById(R.id.average_submit_text)).getText().toString()));
        assertEquals("100", ((TextView) top(activity).getView().findViewById(R.id.average_accuracy_text)).getText().toString());
        // 圆环转到它的数
        waitFor(() -> top(activity).getView().findViewById(R.id.average_submit_text).isShown());
        // idleFor runs the main looper's tasks scheduled within the next second, so the ring has
        // reached its value before the screenshot.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.assertShown(top(activity).getView().findViewById(R.id.average_submit_text));
        Touch.screenshot(activity, "class_learning_situation_after_removal");
    }
    /** 三年级2班里还有孙丽和吴刚两位老师: 移除孙丽, 再把管理员转给吴刚, 这个班仍列在我的班级里 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTeacherIsRemovedAndTheAdminRoleHandedOver() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // K20002 has two other teachers, and this test removes one of them and makes the other
        // admin.
        ClassJobs.openClass(activity, "K20002");
        Touch.tap(top(activity).getView().findViewById(R.id.iv_setting));
        waitFor(() -> top(activity) instanceof ClassSettingsFragment);
        // The settings instance is kept so later waits can check that this same fragment is back
        // on top.
        ClassSettingsFragment settings = (ClassSettingsFragment) top(activity);
        Touch.tap(settings.getView().findViewById(R.id.remove_teacher_layout));
        waitFor(() -> top(activity) instanceof RemoveTeacherFragment && findText(top(activity).getView(), "吴刚") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "remove_teacher");
        // The transfer-text button sits three parents above the teacher's name in the row layout.
        // The row is reached through the name because rows are told apart only by it.
        Touch.tap(((android.view.View) findText(top(activity).getView(), "孙丽").getParent().getParent().getParent())
                .findViewById(R.id.manager_list_transfer_text));
        waitFor(() -> findText(top(activity).getView(), "确定") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "remove_teacher_confirm");
        Touch.tap(findText(top(activity).getView(), "确定"));
        // Both the toast and the same settings instance on top are required, so the removal has
        // finished and the app has returned from the list.
        waitFor(() -> ShadowToast.showedToast("移除成功") && top(activity) == settings);
        Touch.tap(settings.getView().findViewById(R.id.remove_teacher_layout));
        waitFor(() -> top(activity) instanceof RemoveTeacherFragment && findText(top(activity).getView(), "吴刚") != null);
        // The list, opened again, shows the remaining teacher but not the removed one.
        assertNull(findText(top(activity).getView(), "孙丽"));
        ClassJobs.back(activity);

        // The identity check shows the back step returned to the kept settings fragment, not a new
        // one.
        waitFor(() -> top(activity) == settings);
        Touch.tap(settings.getView().findViewById(R.id.transfer_manager_layout));
        waitFor(() -> top(activity) instanceof TransferManagerFragment && findText(top(activity).getView(), "吴刚") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "transfer_manager");
        Touch.tap(findText(top(activity).getView(), "转让"));
        // Transferring asks for confirmation with its own button.
        waitFor(() -> findText(top(activity).getView(), "确定") != null);
        Touch.tap(findText(top(activity).getView(), "确定"));
        waitFor(() -> ShadowToast.showedToast("转让成功"));
        // The class record on the server must now name 10014 as its teacherId.
        assertEquals("10014", server.Store.find("classes", "classId", "20002").getString("teacherId"));
        // After the handover the app shows a screen with the class code again.
        waitFor(() -> findText(top(activity).getView(), "班级号:K20002") != null);
    }

    /** 苏梅的向阳班没设行政班级: 进设置页先问要不要设; 滚轮上选二年级、2班, 再确认, 行政班级写着二年级2班, 服务端记下 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnsetClassIsGivenItsGradeAndNumber() throws Exception {
        // Logs in with 10909 instead of using openClassesTab, because that account's class K209090
        // has no grade set.
        MainActivity activity = com.cyvorio.rc.teacher.Teacher.logIn("10909");
        com.cyvorio.rc.teacher.Teacher.openTab(activity, "班级");
        ClassJobs.openClass(activity, "K209090");
        Touch.tap(top(activity).getView().findViewById(R.id.iv_setting));
        // Opening settings for such a class first shows the common dialog asking whether to set
        // the administrative class.
        waitFor(() -> top(activity).getView().findViewById(R.id.dialog_common_title) != null);
        org.junit.Assert.assertTrue(((TextView) top(activity).getView().findViewById(R.id.dialog_common_title)).getText().toString().startsWith("您还没有设置行政班级"));
        ClassJobs.idle();
        Touch.screenshot(activity, "class_grade_unset_ask");
        ClassJobs.tapInDialog(activity, R.id.dialog_common_confirm);
        waitFor(() -> top(activity) instanceof com.cyvorio.rc.teacher.modules.classgroup.detail.SelectGradeClassDialog);
        // The grade wheel and then the class wheel each get one tap at 5/6 of their height, below
        // the centre row. computeScroll is called inside the wait to move the wheel's scroll
        // forward, and the wait ends once the value is 2.
        for (int id : new int[]{R.id.grade_picker, R.id.class_picker}) {
            android.widget.NumberPicker wheel = (android.widget.NumberPicker) top(activity).getView().findViewById(id);
            Touch.tapAt(wheel, 0.5f, 5 / 6f);
            waitFor(() -> {
                wheel.computeScroll();
                return wheel.getValue() == 2;
            });
        }
        ClassJobs.idle();
        Touch.screenshot(activity, "class_grade_picker");
        // Finishing the picker opens a second confirmation, whose text says the setting cannot be
        // changed afterwards.
        Touch.tap(findText(top(activity).getView(), "完成"));
        waitFor(() -> top(activity).getView().findViewById(R.id.dialog_common_title) != null);
        assertEquals("是否确定设置，确定设置后则无法修改", ((TextView) top(activity).getView().findViewById(R.id.dialog_common_title)).getText().toString());
        ClassJobs.tapInDialog(activity, R.id.dialog_common_confirm);
        // The settings screen is back and shows the chosen grade and class.
        waitFor(() -> top(activity) instanceof ClassSettingsFragment && findText(top(activity).getView(), "二年级2班") != null);
        ClassJobs.idle();
        // 两行各有名字: 行政班级 二年级2班, 班级号 K209090
        Touch.assertShown(findText(top(activity).getView(), "行政班级"));
        Touch.assertShown(findText(top(activity).getView(), "班级号"));
        assertEquals("K209090", ((TextView) top(activity).getView().findViewById(R.id.class_code_text)).getText().toString());
        Touch.screenshot(activity, "class_grade_set");
        // The server's class record stores grade and classNumber as the strings "2".
        assertEquals("2", server.Store.find("classes", "classId", "209090").getString("grade"));
        assertEquals("2", server.Store.find("classes", "classId", "209090").getString("classNumber"));
    }
}
