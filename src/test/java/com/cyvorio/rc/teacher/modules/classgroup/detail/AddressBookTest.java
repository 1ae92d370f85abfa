/*
 * Walks the address book on a class detail screen. A student row opens the family page, where
 * remark names are set for the student and the parent through the shared remark helper. A teacher
 * row opens the teacher page with a call confirmation. Screenshots are taken after ClassJobs.idle
 * so pending layout and drawing are done.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;

import android.view.View;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 班级详情的通讯录: 点李明一行进家庭资料, 给李明和他家长各起备注名 (先试一个字, 不足两字被拦下);
 * 回到通讯录点老师一行进老师资料, 看到她的班级, 点打电话弹出确认
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddressBookTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void familyAndTeacherRowsOpenTheirPages() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        ClassContentFragment detail = ClassJobs.openClass(activity, "K20001");
        Touch.scrollIntoView(findText(detail.getView(), "李明"));
        Touch.screenshot(activity, "address_book");
        Touch.tap(findText(detail.getView(), "李明"));
        waitFor(() -> top(activity) instanceof FamilyInformationFragment && findText(top(activity).getView(), "李明家长") != null);
        View page = top(activity).getView();
        ClassJobs.idle();
        Touch.screenshot(activity, "family_info");

        Touch.tap(page.findViewById(R.id.tv_remark));
        // A one-character name is below the two-character minimum, so the toast must appear and
        // the dialog stays for a second try.
        remark(activity, "明");
        waitFor(() -> ShadowToast.showedToast("姓名必须2-10个字之间"));
        remark(activity, "小明");
        // page is the view captured before the dialogs; the wait checks that it now shows the
        // remark and the original name as a nickname.
        waitFor(() -> top(activity) instanceof FamilyInformationFragment && findText(page, "小明") != null
                && findText(page, "昵称：李明") != null);
        // The parent row is reached through the parent's name text, so its own remark button is
        // tapped and not the student's.
        Touch.tap(((View) findText(page, "李明家长").getParent()).findViewById(R.id.tv_remark));
        remark(activity, "明爸");
        waitFor(() -> top(activity) instanceof FamilyInformationFragment && findText(page, "明爸") != null
                && findText(page, "昵称：李明家长") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "family_info_remarks");

        ClassJobs.back(activity);
        // Identity with detail shows that back returned to the same fragment instance, not a new
        // one.
        waitFor(() -> top(activity) == detail && findText(detail.getView(), "王芳") != null);
        Touch.tap(findText(detail.getView(), "王芳"));
        waitFor(() -> top(activity) instanceof TeacherInformationFragment && findText(top(activity).getView(), "三年级1班") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "teacher_info");
        Touch.tap(findText(top(activity).getView(), "打电话"));
        waitFor(() -> findText(top(activity).getView(), "要拨打\"王芳\"的电话吗?") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "teacher_call");
        Touch.tap(findText(top(activity).getView(), "取消"));
        waitFor(() -> top(activity) instanceof TeacherInformationFragment);
    }

    /** 备注框弹出后写上名字, 点确认 */
    private static void remark(MainActivity activity, String name) throws Exception {
        // Waits for both the input and the confirm text, since the dialog appears only after the
        // tap that opens it.
        waitFor(() -> top(activity).getView().findViewById(R.id.result_text) != null
                && findText(top(activity).getView(), "确认") != null);
        ClearableEditText box = (ClearableEditText) top(activity).getView().findViewById(R.id.result_text);
        Touch.type(box, name);
        // Confirm is found by its text on the top fragment's view, the same view that holds the
        // input.
        Touch.tap(findText(top(activity).getView(), "确认"));
    }
}
