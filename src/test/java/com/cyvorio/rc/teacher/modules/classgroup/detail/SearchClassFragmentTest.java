/*
 * Robolectric UI tests for joining another teacher's class by its class code, driving the app on a
 * 360x640 dp screen. Each test walks the screens through the shared helpers: it taps a view, then
 * waits until the expected fragment is on top or the expected text appears, and only then reads
 * views and asserts. The first test follows one application from search to the message center. The
 * second checks that a failed search clears earlier results. The third joins as a different
 * teacher, approves the request over HTTP on the test server's endpoint, and then relaunches the
 * app to see the joined class.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.messagecenter.MessageCenterFragment;
import com.cyvorio.rc.teacher.modules.dialog.TeacherApplyJoinOtherClassSuccessDialog;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 加入班级: 王芳按班级号找班, 没有的号找不到; 找到李华的四年级1班 (有三个学生) 申请加入, 看到等李华审核;
 * 学校其他班级里有李华的三个四年级班; 消息中心里是她等李华审核的申请
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchClassFragmentTest {

    /**
     * Runs after every test, passing or failing, so the next test starts from a freshly opened app
     * and not from whatever screen this one ended on.
     */
    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void aClassOfTheSchoolIsFoundByItsCodeAndApplied() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // The create button opens a dialog offering join or create; the join entry in that dialog
        // leads to the search screen.
        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_join_class);
        waitFor(() -> top(activity) instanceof SearchClassFragment);
        // The search screen's root view is kept, so later lookups for results and the applied
        // state stay scoped to this screen even while a dialog is on top.
        View screen = top(activity).getView();
        ClearableEditText code = (ClearableEditText) screen.findViewById(R.id.invite_teachers_phone_edit);
        // A code that matches no class comes first, so the test sees the empty-result text before
        // a successful search.
        Touch.type(code, "K29999");
        Touch.tap(screen.findViewById(R.id.query_btn));
        waitFor(() -> findText(screen, "没有找到相关班级") != null);

        // The code is typed in lower case here, while other tests use an upper-case K; the wait
        // below expects the class to be found anyway.
        Touch.type(code, "k20003");
        Touch.tap(screen.findViewById(R.id.query_btn));
        waitFor(() -> findText(screen, "四年级1班") != null);
        // The parent of the class-name text is taken as the result row, so the administrator,
        // students and join button are read from that row and not from another result.
        View row = (View) findText(screen, "四年级1班").getParent();
        assertEquals("李华", ((TextView) row.findViewById(R.id.admin_name_text)).getText().toString());
        // The student names are joined with the enumeration comma, and a name that occurs twice is
        // listed twice, so three students give three entries.
        assertEquals("陈静、陈静、刘洋", ((TextView) row.findViewById(R.id.student_names_text)).getText().toString());
        Touch.screenshot(activity, "search-class");
        Touch.tap(row.findViewById(R.id.join_class_btn));
        waitFor(() -> top(activity) instanceof TeacherApplyJoinOtherClassSuccessDialog);
        assertEquals("您加入四年级1班的请求已提交，需要等待李华的审核通过。",
                ((TextView) top(activity).getView().findViewById(R.id.apply_desc)).getText().toString());
        ClassJobs.tapInDialog(activity, R.id.apply_confirm_tv);
        // Once the confirm dialog is dismissed, the search screen must be on top again and the row
        // must show the applied label in place of the join button.
        waitFor(() -> top(activity) instanceof SearchClassFragment && findText(screen, "已申请") != null);

        Touch.tap(screen.findViewById(R.id.already_exist_class_btn));
        // The existing-classes button opens the school class list; the wait requires both the
        // fragment and a loaded third-grade-four class before asserting the second one.
        waitFor(() -> top(activity) instanceof SchoolClassFragment && findText(top(activity).getView(), "四年级3班") != null);
        assertNotNull(findText(top(activity).getView(), "四年级2班"));
        // 按年级筛: 选三年级, 四年级的班不再列出; 再选四年级, 又列出
        View school = top(activity).getView();
        Touch.tap(school.findViewById(R.id.select_grade_btn));
        waitFor(() -> top(activity) instanceof SelectGradeDialog);
        Touch.screenshot(activity, "select-grade");
        Touch.tap(findText(top(activity).getView(), "三年级"));
        // The filter has taken effect only when the fourth-grade class has disappeared and the
        // grade button's label reads the chosen grade; both are checked so the test does not pass
        // on a stale list.
        waitFor(() -> top(activity) instanceof SchoolClassFragment && findText(school, "四年级3班") == null
                && "三年级".equals(((TextView) school.findViewById(R.id.select_grade_btn)).getText().toString()));
        Touch.tap(school.findViewById(R.id.select_grade_btn));
        waitFor(() -> top(activity) instanceof SelectGradeDialog);
        Touch.tap(findText(top(activity).getView(), "四年级"));
        waitFor(() -> top(activity) instanceof SchoolClassFragment && findText(school, "四年级3班") != null);
        // 一路返回首页 (学校班级页, 加入班级页, 加入或新建的弹框)
        waitFor(() -> {
            // The condition may be evaluated more than once, so it goes back one screen only while
            // the main fragment is not yet on top; it never goes past the main screen.
            if (!(top(activity) instanceof com.cyvorio.rc.teacher.modules.main.MainFragment)) {
                ClassJobs.back(activity);
            }
            return top(activity) instanceof com.cyvorio.rc.teacher.modules.main.MainFragment;
        });
        // The new-apply entry on the main screen opens the message center, where the pending
        // application made above must be listed.
        Touch.tap(activity.findViewById(R.id.ll_new_apply));
        waitFor(() -> top(activity) instanceof MessageCenterFragment
                && findText(top(activity).getView(), "我申请加入四年级1班, 等待李华老师审核") != null);
    }

    /** 找到四年级1班后再找没有的班级号: 先前找到的班不再列着, 写着没有找到 */
    @Test
    public void aSearchFindingNothingClearsTheEarlierClasses() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_join_class);
        waitFor(() -> top(activity) instanceof SearchClassFragment);
        View screen = top(activity).getView();
        ClearableEditText code = (ClearableEditText) screen.findViewById(R.id.invite_teachers_phone_edit);
        Touch.type(code, "K20003");
        Touch.tap(screen.findViewById(R.id.query_btn));
        waitFor(() -> findText(screen, "四年级1班") != null);
        Touch.type(code, "K29999");
        Touch.tap(screen.findViewById(R.id.query_btn));
        waitFor(() -> findText(screen, "没有找到相关班级") != null);
        assertNull(findText(screen, "四年级1班"));
    }

    @Test
    public void aJoinedClassIsListedForTheJoiningTeacherAndOpens() throws Exception {
        // 钱程在登录页登录, 按班级号找到王芳的三年级1班, 申请加入
        MainActivity activity = Teacher.logIn("10021");
        Teacher.openTab(activity, "班级");
        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_join_class);
        waitFor(() -> top(activity) instanceof SearchClassFragment);
        View screen = top(activity).getView();
        Touch.type((ClearableEditText) screen.findViewById(R.id.invite_teachers_phone_edit), "K20001");
        Touch.tap(screen.findViewById(R.id.query_btn));
        waitFor(() -> findText(screen, "三年级1班") != null);
        Touch.tap(((View) findText(screen, "三年级1班").getParent()).findViewById(R.id.join_class_btn));
        waitFor(() -> top(activity) instanceof TeacherApplyJoinOtherClassSuccessDialog);
        ClassJobs.tapInDialog(activity, R.id.apply_confirm_tv);
        // The app is closed here so the approval below reaches the server while this teacher's
        // session is not on screen.
        ClassJobs.close();

        // 王芳在她的手机上同意 (消息中心的"同意"发出的请求)
        String applyId = server.Store.find("applies", "applicantId", "10021").getString("applyId");
        // This is the request the message center's agree action sends, made directly with the
        // approving teacher's token and status 1; only a 200 response is accepted.
        HttpURLConnection agree = (HttpURLConnection) new URL(server.StandInServer.url()
                + "/teacher/class/checked-teacher-join-class?token=10001&applyId=" + applyId + "&status=1").openConnection();
        assertEquals(200, agree.getResponseCode());

        // 钱程再打开应用: 班级页里有他加入的三年级1班, 点开是它的详情
        MainActivity again = new AppDriver().activity;
        waitFor(() -> top(again) instanceof com.cyvorio.rc.teacher.modules.main.MainFragment);
        Teacher.openTab(again, "班级");
        // The class list shows each class with its class-code label, so finding the code text
        // proves the approved class is now in this teacher's list.
        waitFor(() -> findText(top(again).getView(), "班级号:K20001") != null);
        Touch.screenshot(again, "joined-class-list");
        ClassJobs.openClass(again, "K20001");
        // The detail screen counts as open only when its title is the class name and a member of
        // that class is shown.
        waitFor(() -> "三年级1班".equals(((TextView) top(again).getView().findViewById(R.id.tv_title)).getText().toString())
                && findText(top(again).getView(), "张丽") != null);
        Touch.screenshot(again, "joined-class");
    }
}
