/*
 * Walks through inviting a teacher from a class row's invite dialog by subject and search, and
 * inviting students from the class detail through the share chooser. The first test checks the
 * invite record written to the server Store and the share prompt when a search finds nobody. It
 * also checks that a later search hides the empty view again. The second test reads the text
 * handed to the chooser intent.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 邀请老师: 在班级页的"邀请"里选老师、选语文, 搜到李华并邀请他教语文; 搜一个不存在的名字则看到分享邀请.
 * 邀请学生: 班级详情的"邀请"里选学生, 分享到微信的是学生的邀请链接
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InviteTeachersFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherIsFoundAndInvitedForChinese() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        waitFor(() -> findText(top(activity).getView(), "班级号:K20001") != null);
        // The invite button sits in the class row, which is the parent of the class-code text.
        Touch.tap(((View) findText(top(activity).getView(), "班级号:K20001").getParent()).findViewById(R.id.tv_invite));
        ClassJobs.tapInDialog(activity, R.id.rl_invite_teacher);
        // The subject panel is the grandparent of the math item, and a translationY of 0 means its
        // slide-in has ended, so the screenshot shows it in place.
        View subjects = (View) top(activity).getView().findViewById(R.id.ll_math).getParent().getParent();
        waitFor(() -> subjects.getTranslationY() == 0);
        Touch.screenshot(activity, "invite-teacher-subjects");
        ClassJobs.tapInDialog(activity, R.id.ll_chinese);
        waitFor(() -> top(activity) instanceof InviteTeachersFragment);

        ClearableEditText query = (ClearableEditText) top(activity).getView().findViewById(R.id.invite_teachers_phone_edit);
        Touch.type(query, "李华");
        Touch.tap(top(activity).getView().findViewById(R.id.retrieval_btn));
        waitFor(() -> findText(top(activity).getView(), "13800000011") != null);
        // The row is found by the teacher's phone number, and that row's invite button is tapped.
        Touch.tap(((View) findText(top(activity).getView(), "13800000011").getParent()).findViewById(R.id.have_invited));
        waitFor(() -> ShadowToast.showedToast("邀请成功"));
        // The Store must now hold an invite for teacher 10011 in class 20001, with subject "2" for
        // the subject picked in the dialog.
        JSONObject invite = server.Store.find("invites", "teacherId", "10011");
        assertEquals("20001", invite.getString("classId"));
        assertEquals("2", invite.getString("subject"));

        Touch.type(query, "赵老师");
        Touch.tap(top(activity).getView().findViewById(R.id.retrieval_btn));
        // The prompt is looked up from the window's decor view, so it is found even outside the
        // fragment's own view.
        waitFor(() -> findText(activity.getWindow().getDecorView(), "分享班级邀请老师") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "invite-teacher-nobody");
        // 搜索框和确定不被空白层盖住: 再搜一次李华
        Touch.type(query, "13800000011");
        Touch.tap(top(activity).getView().findViewById(R.id.retrieval_btn));
        waitFor(() -> findText(top(activity).getView(), "李华") != null);
        Touch.screenshot(activity, "invite-teacher-again");
        assertFalse(((InviteTeachersFragment) top(activity)).getEmptyView().isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classDetailInvitesStudentsWithTheStudentLink() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        ClassJobs.openClass(activity, "K20001");
        // 班级的成员回来后再点邀请
        waitFor(() -> findText(top(activity).getView(), "张丽") != null);
        Touch.tap(findText(top(activity).getView(), "邀请"));
        // 弹框滑进屏幕后再点
        waitFor(() -> findText(top(activity).getView(), "邀请学生") != null
                && findText(top(activity).getView(), "邀请学生").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.screenshot(activity, "invite-member");
        Touch.tap(findText(top(activity).getView(), "邀请学生"));
        // The share panel is looked up from the decor view, and it must be on screen before it is
        // tapped.
        waitFor(() -> findText(activity.getWindow().getDecorView(), "微信") != null
                && findText(activity.getWindow().getDecorView(), "微信").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.screenshot(activity, "invite-student-share");
        Touch.tap(findText(activity.getWindow().getDecorView(), "微信"));
        // The started activity is a chooser, and the shared text sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a mismatch shows what was shared. It must
        // carry a token, classCode=K20001 between "&" signs, and inviteType=1.
        assertTrue(text, text.contains(server.StandInServer.url() + "/h5/invite/student?token=")
                && text.contains("&classCode=K20001&") && text.contains("&inviteType=1"));
    }
}
