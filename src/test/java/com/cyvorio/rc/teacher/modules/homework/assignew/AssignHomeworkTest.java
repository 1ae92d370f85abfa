package com.cyvorio.rc.teacher.modules.homework.assignew;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChDictationAssignFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImplTest;

import com.solsabex.framework.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 布置作业：从布置页选择题目、预览，发布给两个班级，截止时间为默认的次日 22:00；发布的作业按班级存入练习表
 */
@RunWith(RobolectricTestRunner.class)
public class AssignHomeworkTest {

    MainActivity activity;

    void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given one, looked for also in the rows that lists' adapters make. */
    static View find(View view, String text) {
        return Touch.find(view, text);
    }

    void tap(String text) throws Exception {
        tap(null, text);
    }

    /** Taps the view with the text, in the row (or panel) that shows the other text when one is given. */
    void tap(String row, String text) throws Exception {
        View view = null;
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (view == null && System.currentTimeMillis() < end) {
            idle(100);
            view = find(activity.getTopFragment().getView(), row == null ? text : row);
            while (row != null && view != null && find(view, text) == null) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            view = row == null || view == null ? view : find(view, text);
        }
        assertNotNull(activity.getTopFragment() + " shows " + text, view);
        View clickable = view;
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        Touch.tap(clickable);
        idle(300);
    }

    void tap(int id) throws Exception {
        Touch.tap(activity.getTopFragment().getView().findViewById(id));
        idle(300);
    }

    /** The logged-in teacher's assign tab; the teacher has seen the guides of maths packages and dictation before. */
    void openAssignTab() throws Exception {
        AppPreferences.setValue("math_basic_guide10001", true);
        AppPreferences.setValue("assign_chinese_dictation_guide10001", true);
        activity = Teacher.start();
        Teacher.openTab(activity, "布置");
    }

    /** Leaves the result page for the homework tab, which lists the published homework by its name. */
    private void assertInHomeworkTab(String name) throws Exception {
        activity.getTopFragment().finish();
        idle(500);
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        Teacher.openTab(activity, "作业");
        View row = null;
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (row == null && System.currentTimeMillis() < end) {
            idle(200);
            row = find(activity.getTopFragment().getView(), name);
        }
        assertNotNull("homework tab shows " + name, row);
    }

    @Test
    public void chineseDictationOfTwoSectionsIsPreviewed() throws Exception {
        openAssignTab();
        tap("听写默写");
        tap("1 春夏秋冬");
        tap("2 姓氏歌");
        tap("下一步");
        idle(1000);

        // the book of the dictation mode is found, its sections load, and their words are listed
        assertTrue(activity.getTopFragment() instanceof ChDictationAssignFragment);
        View screen = activity.getTopFragment().getView();
        assertNotNull(find(screen, "1 春夏秋冬"));
        assertNotNull(find(screen, "2 姓氏歌"));
        assertNotNull(find(screen, "词语"));

        // one word left out; the other two are published to both classes with the default deadline
        tap("冬");
        tap(R.id.assign_count_text);
        List<JSONObject> seeded = Store.where("homeworks", "subject", "1");
        tap("确认布置");
        tap("确定");
        idle(2000);
        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
        List<JSONObject> homeworks = Store.where("homeworks", "subject", "1");
        homeworks.removeAll(seeded);
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(2, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
        }
        assertInHomeworkTab(homeworks.get(0).getString("homeworkName"));
    }

    @Test
    public void englishDailySectionsAreChosenForTwoClasses() throws Exception {
        openAssignTab();
        // the first visit fetches the book list in the background; the second shows the book's sections
        tap("英语基础练习");
        idle(2000);
        activity.getTopFragment().finish();
        tap("英语基础练习");
        tap("Unit 1 Hello");
        tap("Unit 2 Colours");
        tap(R.id.tv_btn_next);

        // both classes are chosen, so the question types of the two sections are asked for and shown as tabs
        assertTrue(activity.getTopFragment() instanceof EnSelectTypeFragment);
        idle(1000);
        View screen = activity.getTopFragment().getView();
        assertNotNull(find(screen, "词汇"));
        assertNotNull(find(screen, "句子"));
        // the picture question type is chosen for the words of both units, previewed and published
        tap("Unit 1 Hello", "看图选词");
        tap("Unit 2 Colours", "看图选词");
        tap("点击预览习题");
        idle(1000);
        assertTrue(activity.getTopFragment() instanceof com.cyvorio.rc.teacher.modules.homework.assign.NewPreviewAndEditQuestionFragment);
        assertNotNull(find(activity.getTopFragment().getView(), "已选择4道习题"));
        tap(R.id.tv_btn_next);
        tap("确认布置");
        idle(2000);

        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "Unit 1 Hello、Unit 2 Colours");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals("2", homework.getString("subject"));
            assertEquals(4, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
        }
        assertInHomeworkTab("Unit 1 Hello、Unit 2 Colours");
    }

    @Test
    public void mathsHomeworkIsChosenPreviewedAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("基础训练");
        tap("2 比多少");
        tap("1 数一数");
        // both classes are chosen at first; with none chosen the next step is refused
        tap("三年级1班");
        tap("三年级2班");
        tap("下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap("三年级1班");
        tap("三年级2班");
        tap("下一步");
        tap("比多少 基础", "选入");
        tap("数一数 基础", "选入");
        tap("浏览习题");
        idle(2000);
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        idle(2000);

        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
        assertNotNull(find(activity.getTopFragment().getView(), "三年级1班,三年级2班"));
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "1 数一数、2 比多少");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(4, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
        }
        assertInHomeworkTab("1 数一数、2 比多少");
    }

    @Test
    public void chineseBasicPackagesOfTwoSectionsArePublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("基础练习");
        // the daily book is fetched, shown with its first term, and its sections are listed
        tap("1 秋天");
        tap("2 小小的船");
        assertNotNull(find(activity.getTopFragment().getView(), "一年级上(语文一年级)"));
        tap("下一步");
        assertTrue(activity.getTopFragment() instanceof SelectChinesePackageFragment);

        // a package of each section is chosen, previewed and published to both classes
        tap("秋天 字词练习\n共 2 题", "选入");
        tap("小小的船 字词练习\n共 2 题", "选入");
        assertNotNull(find(activity.getTopFragment().getView(), "已选4道题"));
        tap("浏览练习");
        idle(2000);
        assertTrue(activity.getTopFragment() instanceof com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment);
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        idle(2000);
        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "1 秋天、2 小小的船");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(4, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
        }
        assertInHomeworkTab("1 秋天、2 小小的船");
    }

    @Test
    public void chineseRecitePackagesArePublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("朗读背诵");
        tap("3 江南");
        tap("4 画");
        // with no class chosen the next step is refused
        tap("三年级1班");
        tap("三年级2班");
        tap("下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap("三年级1班");
        tap("三年级2班");
        tap("下一步");
        assertTrue(activity.getTopFragment() instanceof SelectChinesePackageFragment);

        tap("朗读《江南》\n共 1 题", "选入");
        tap("背诵《画》\n共 1 题", "选入");
        tap("浏览练习");
        idle(2000);
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        idle(2000);
        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "3 江南、4 画");
        assertEquals(2, homeworks.size());
        assertEquals(2, homeworks.get(0).getInt("questionNum"));
        assertInHomeworkTab("3 江南、4 画");
    }
}
