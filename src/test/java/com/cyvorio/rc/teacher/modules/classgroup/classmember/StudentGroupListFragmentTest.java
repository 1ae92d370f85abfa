/*
 * Walks a teacher through creating a student group in class K20001 and checks that the new group
 * appears in the group list. Control moves screen by screen: the group list, the group edit
 * screen, the student picker, back to the edit screen, then back to the list. Each tap is followed
 * by ClassJobs.waitFor on the top fragment, because each screen loads on its own schedule. The
 * test passes only once the success toast has been shown and the list shows the chosen student's
 * name.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.layeringTeaching.ClassLayeringEditFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 学生分组: 新建"朗读组", 选人页列出班级学生, 选上李明后分组建成, 分组列表列出它
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StudentGroupListFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void groupWithAStudentIsCreatedAndListed() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_group));
        // 分组读回来 (还没有分组), "加载中"退去
        waitFor(() -> top(activity) instanceof StudentGroupListFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.ll_data_layout).getVisibility() == View.GONE
                && !((StudentGroupListFragment) top(activity)).getLoadingView().isShown());
        // The wait above requires ll_data_layout to be GONE, so the class has no groups yet and
        // the empty-state button is the one on screen.
        Touch.tap(top(activity).getView().findViewById(R.id.empty_new_group));
        waitFor(() -> top(activity) instanceof ClassLayeringEditFragment);
        Touch.type(((EditText) top(activity).getView().findViewById(R.id.et_group_name)), "朗读组");

        Touch.tap(top(activity).getView().findViewById(R.id.rl_add_student));
        waitFor(() -> top(activity) instanceof StudentListSelectFragment && findText(top(activity).getView(), "李明") != null);
        ListView students = (ListView) top(activity).getView().findViewById(R.id.lv_student_list);
        // Takes the first laid-out row; the wait above only proves the name appears somewhere in
        // the list.
        Touch.tap(students.getChildAt(0).findViewById(R.id.student_list_item));
        Touch.tap(top(activity).getView().findViewById(R.id.tv_btn));
        waitFor(() -> top(activity) instanceof ClassLayeringEditFragment);

        Touch.tap(top(activity).getView().findViewById(R.id.tv_bottom_btn));
        // showedToast searches every toast shown so far, so a later toast cannot hide this one.
        waitFor(() -> ShadowToast.showedToast("学生分组创建成功"));
        waitFor(() -> top(activity) instanceof StudentGroupListFragment && findText(top(activity).getView(), "李明") != null);
    }
}
