/*
 * Logs in as a teacher whose class has duplicate student names. Opening that class brings up two
 * dialogs in turn: one to remove the surplus account, one to remind an unconfirmed student. Each
 * dialog is located through inDialog, and results are checked both on screen and directly in
 * server.Store.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.dialog.DuplicateNameDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 重名学生: 李华的四年级1班有两个陈静 (一个有家长绑定) 和没确认的刘洋. 班级详情先弹移除: 取消勾选后不能移除,
 * 移除的是没绑定家长的那个陈静; 重新读到的名单再弹提醒刘洋, 提醒后记下
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DuplicateNamesTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    /** 重名弹框里显示这段文字的控件 */
    private static TextView inDialog(MainActivity activity, String text) throws Exception {
        // A one-element array lets the lambda hand back the found view, since it cannot assign a
        // local variable.
        TextView[] found = new TextView[1];
        waitFor(() -> {
            // Scans the fragments held by the top fragment's manager for a DuplicateNameDialog
            // with a view; the wait retries until one contains the text.
            for (Fragment fragment : top(activity).getFragmentManager().getFragments()) {
                if (fragment instanceof DuplicateNameDialog && fragment.getView() != null) {
                    found[0] = ClassJobs.findText(fragment.getView(), text);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theSurplusAccountIsRemovedThenTheUnconfirmedOneReminded() throws Exception {
        MainActivity activity = Teacher.logIn("10011");
        Teacher.openTab(activity, "班级");
        ClassJobs.openClass(activity, "K20003");
        View name = (View) inDialog(activity, "陈静").getParent();
        assertEquals("(2个账号)", ((TextView) name.findViewById(R.id.tv_item_class_num)).getText().toString());
        TextView confirm = (TextView) name.getRootView().findViewById(R.id.tv_dialog_confirm);
        // The count in parentheses is the number of accounts marked for removal, one to start
        // with.
        assertEquals("移除（1）", confirm.getText().toString());
        // The first tap unmarks the only marked account, which must disable the button; the second
        // tap marks it again.
        Touch.tap(name);
        assertFalse(confirm.isEnabled());
        Touch.tap(name);
        Touch.tap(confirm);
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        // Account 40012 is gone while 40011 is still in class 20003, so exactly one of the pair
        // was removed.
        assertEquals(null, server.Store.find("students", "studentId", "40012"));
        assertEquals("20003", server.Store.find("students", "studentId", "40011").getString("classId"));

        View liu = (View) inDialog(activity, "刘洋").getParent();
        assertEquals("(1个账号)", ((TextView) liu.findViewById(R.id.tv_item_class_num)).getText().toString());
        Touch.tap(liu.getRootView().findViewById(R.id.tv_dialog_confirm));
        waitFor(() -> ShadowToast.showedToast("提示成功"));
        assertTrue(server.Store.find("students", "studentId", "40013").optBoolean("noticed"));
        // The student count is read from the class detail screen after both dialogs are done.
        waitFor(() -> "2".equals(((TextView) top(activity).getView().findViewById(R.id.tv_num_student)).getText().toString()));
    }
}
