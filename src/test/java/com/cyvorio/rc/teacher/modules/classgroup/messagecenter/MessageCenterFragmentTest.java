/*
 * Walks a teacher through the message center from the classes tab, acts on each request row by
 * tapping its own buttons, then checks the effects elsewhere: the class detail counts, and the
 * class group on the communication tab's message page. Each tap is followed by a waitFor on a
 * visible result before the next step. The row and handled helpers find a request by its title
 * text and judge it processed once its operate bar is no longer shown. closeApp runs after the
 * test.
 */
package com.cyvorio.rc.teacher.modules.classgroup.messagecenter;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 消息中心: 同意王小虎的入班申请, 忽略附有同名学生提示的刘洋的申请, 确认同意周敏老师入班, 再提醒李华审核我的申请;
 * 处理过的申请不再显示操作按钮, 三年级1班随后有两位老师
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessageCenterFragmentTest {

    @After
    public void closeApp() {
        // JUnit runs this after every test, including one that failed, so a failed test does not
        // leave its app open for the next.
        ClassJobs.close();
    }

    /** 标题为 title 的那一行 */
    private static View row(MainActivity activity, String title) {
        // findText gives the title's text view, and its direct parent is taken as the row, so the
        // title must sit directly in the row layout. If the title is not found, findText gives
        // null and getParent throws.
        return (View) findText(top(activity).getView(), title).getParent();
    }

    private static boolean handled(MainActivity activity, String title) {
        // isShown is also false when any ancestor is hidden, so either way the row no longer
        // offers agree or ignore.
        return !row(activity, title).findViewById(R.id.ll_message_operate).isShown();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requestsAreAgreedIgnoredAndTheAdminReminded() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // The new-application entry is on the class list screen, so the list must have loaded
        // before it can be tapped.
        waitFor(() -> findText(top(activity).getView(), "班级号:K20001") != null);
        Touch.tap(top(activity).getView().findViewById(R.id.ll_new_apply));
        // Both parts are needed: the message center must be on top, and its list must hold the
        // first request before rows are looked up.
        waitFor(() -> top(activity) instanceof MessageCenterFragment
                && findText(top(activity).getView(), "王小虎申请加入三年级1班") != null);

        // Agreeing to a student's request needs no confirmation, so the test only waits until the
        // row loses its buttons.
        Touch.tap(row(activity, "王小虎申请加入三年级1班").findViewById(R.id.tv_message_agree));
        waitFor(() -> handled(activity, "王小虎申请加入三年级1班"));

        View liu = row(activity, "刘洋申请加入三年级2班");
        // This request carries a same-name hint: the duplicate-student line shows the existing
        // student's name and phone number.
        assertEquals("刘洋 13900000009", ((TextView) liu.findViewById(R.id.tv_message_double_student)).getText().toString());
        Touch.tap(liu.findViewById(R.id.tv_message_ignore));
        waitFor(() -> handled(activity, "刘洋申请加入三年级2班"));

        Touch.tap(row(activity, "周敏老师申请加入三年级1班").findViewById(R.id.tv_message_agree));
        // Agreeing to a teacher's request opens a confirmation first, and idle lets it appear
        // before its agree button is tapped.
        ClassJobs.idle();
        Touch.tap(findText(top(activity).getView(), "我同意"));
        // Checking that the message center is on top shows the confirmation has closed.
        waitFor(() -> top(activity) instanceof MessageCenterFragment && handled(activity, "周敏老师申请加入三年级1班"));

        // The teacher's own pending request offers an apply-again button instead of agree or
        // ignore.
        Touch.assertShown(row(activity, "我申请加入四年级3班, 等待李华老师审核").findViewById(R.id.tv_message_apply_again));
        Touch.screenshot(activity, "message_center_remind");
        Touch.tap(row(activity, "我申请加入四年级3班, 等待李华老师审核").findViewById(R.id.tv_message_apply_again));
        assertEquals("已通过短信提醒TA", ShadowToast.getTextOfLatestToast());
        // After the reminder SMS the button becomes disabled.
        waitFor(() -> !row(activity, "我申请加入四年级3班, 等待李华老师审核").findViewById(R.id.tv_message_apply_again).isEnabled());

        ClassJobs.back(activity);
        ClassJobs.openClass(activity, "K20001");
        // The count is polled because the detail fills in after it opens. It reads 2 once the
        // agreed teacher has joined, and the student count reads 3.
        waitFor(() -> "2".equals(((TextView) top(activity).getView().findViewById(R.id.tv_num_teacher)).getText().toString()));
        assertEquals("3", ((TextView) top(activity).getView().findViewById(R.id.tv_num_student)).getText().toString());
        assertEquals(View.VISIBLE, findText(top(activity).getView(), "王小虎").getVisibility());

        // 王小虎的家长随他进了班群: 沟通的消息页读到班群
        ClassJobs.back(activity);
        Teacher.openTab(activity, "沟通");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page 1 of the communication pager holds the message list.
        pager.setCurrentItem(1);
        waitFor(() -> {
            // 消息页滑进来 (宿主不画帧, 由这里推动翻页的动画)
            pager.computeScroll();
            ListView groups = (ListView) activity.findViewById(R.id.lv_message);
            // The loop guards against the list or its adapter not existing yet, and waitFor reruns
            // it until an item's text starts with the class name.
            for (int i = 0; groups != null && groups.getAdapter() != null && i < groups.getAdapter().getCount(); i++) {
                if (String.valueOf(groups.getAdapter().getItem(i)).startsWith("三年级1班")) {
                    // getGlobalVisibleRect is false while the list is still off screen, so a match
                    // only counts once the pager has scrolled it into view.
                    return groups.getGlobalVisibleRect(new android.graphics.Rect());
                }
            }
            return false;
        });
    }
}
