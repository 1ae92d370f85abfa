package com.cyvorio.rc.teacher.modules.homework.kinds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.EnSelectPaperTestFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImplTest;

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
 * 其他作业类型 (b)：英语的期中复习发布给选好的两个班级，语文的班级阅读、个性阅读发布给一个班级；发布的练习出现在练习页
 */
@RunWith(RobolectricTestRunner.class)
public class PaperAndReadingKindsBTest {

    private MainActivity activity;

    private void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given one, looked for also in the rows that lists' adapters make. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; found == null && i < list.getAdapter().getCount(); i++) {
                found = find(list.getAdapter().getView(i, null, list), text);
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; found == null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                found = find(holder.itemView, text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; found == null && i < ((ViewGroup) view).getChildCount(); i++) {
                found = find(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }

    private View waitFor(String text) throws Exception {
        View view = null;
        for (long end = System.currentTimeMillis() + 10000; view == null && System.currentTimeMillis() < end; ) {
            idle(100);
            view = find(activity.getTopFragment().getView(), text);
        }
        assertNotNull(activity.getTopFragment() + " shows " + text, view);
        return view;
    }

    /** Waits for the page that tells the homework was published. */
    private void waitForNotification() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !(activity.getTopFragment() instanceof HomeworkNotificationFragment)
                && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
    }

    private void tap(String text) throws Exception {
        View view = waitFor(text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(300);
    }

    private void tap(int id) throws Exception {
        activity.getTopFragment().getView().findViewById(id).performClick();
        idle(300);
    }

    /** The logged-in teacher's assign tab. */
    private void openAssignTab() throws Exception {
        server.StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginServiceImplTest.logIn("10001");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 20000; !(activity.getTopFragment() instanceof MainFragment)
                && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        ((MainFragment) activity.getTopFragment()).selectTab(1);
    }

    /** Publishes (the English page publishes at once), and checks the homework is kept per class and listed on the homework tab. */
    private void publishAndFind(String name, int classes, int questions) throws Exception {
        tap(R.id.tv_btn);
        waitForNotification();
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", name);
        assertEquals(classes, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(questions, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
        }
        while (!(activity.getTopFragment() instanceof MainFragment)) {
            activity.getTopFragment().finish();
            idle(300);
        }
        ((MainFragment) activity.getTopFragment()).selectTab(0);
        waitFor(name);
    }

    /** The English book list is fetched by the first visit to the English daily homework, as a teacher's first use does. */
    private void fetchEnglishBooks() throws Exception {
        tap("英语基础练习");
        idle(2000);
        activity.getTopFragment().finish();
    }

    @Test
    public void termPaperIsPreviewedAndPublishedToTheChosenClasses() throws Exception {
        openAssignTab();
        fetchEnglishBooks();
        tap("期中复习");
        // a kind of test that is not open yet does nothing when tapped
        tap("单元测试");
        assertTrue(activity.getTopFragment() instanceof EnSelectPaperTestFragment);
        tap("期中测试");
        waitFor("期中测试卷（二）");
        tap("期中测试卷（一）");
        waitFor("共2道题");
        tap(R.id.tv_btn_next);
        assertTrue(activity.getTopFragment() instanceof EnSelectClassFragment);
        publishAndFind("期中测试卷（一）", 2, 2);
    }

    /** Ticks the article's box in its row. */
    private void tick(String article) throws Exception {
        View row = waitFor(article);
        while (row.findViewById(R.id.stratify_read_article_item_selector) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.stratify_read_article_item_selector).performClick();
        idle(300);
    }

    @Test
    public void classReadingTakesAtMostThreeArticlesAndIsPublishedToItsClass() throws Exception {
        openAssignTab();
        tap("班级阅读");
        tap("三年级1班");
        waitFor("520 L");
        tick("小猫钓鱼");
        tick("乌鸦喝水");
        tick("龟兔赛跑");
        tick("狐狸和葡萄");
        assertEquals("每次最多选择3篇文章", ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_btn_next);
        assertTrue(activity.getTopFragment() instanceof SelectClassFragment);
        // the tap on publish asks first; the name shows the first nine characters of the titles
        tap(R.id.tv_btn);
        tap("确定");
        waitForNotification();
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "小猫钓鱼、乌鸦喝水...");
        assertEquals(1, homeworks.size());
        assertEquals("20001", homeworks.get(0).getString("classId"));
        assertEquals(3, homeworks.get(0).getInt("questionNum"));
        while (!(activity.getTopFragment() instanceof MainFragment)) {
            activity.getTopFragment().finish();
            idle(300);
        }
        ((MainFragment) activity.getTopFragment()).selectTab(0);
        waitFor("小猫钓鱼、乌鸦喝水...");
    }

    @Test
    public void personalReadingOfTwoArticlesIsPublishedToItsClass() throws Exception {
        openAssignTab();
        tap("个性阅读");
        tap("三年级2班");
        waitFor("400-550 L");
        // one to three articles: at one the count can't go down, at three it can't go up
        View screen = activity.getTopFragment().getView();
        assertFalse(screen.findViewById(R.id.reduce).isEnabled());
        tap(R.id.add);
        tap(R.id.add);
        assertFalse(screen.findViewById(R.id.add).isEnabled());
        tap(R.id.reduce);
        tap(R.id.next);
        assertTrue(activity.getTopFragment() instanceof SelectClassFragment);
        tap(R.id.tv_btn);
        tap("确定");
        waitForNotification();
        List<JSONObject> homeworks = Store.where("homeworks", "questionType", "1001");
        assertEquals(1, homeworks.size());
        assertEquals("20002", homeworks.get(0).getString("classId"));
        assertEquals("个性阅读", homeworks.get(0).getString("homeworkName"));
        while (!(activity.getTopFragment() instanceof MainFragment)) {
            activity.getTopFragment().finish();
            idle(300);
        }
        ((MainFragment) activity.getTopFragment()).selectTab(0);
        // in the homework tab's own list (the assign tab has a tile of that name too)
        View found = null;
        for (long end = System.currentTimeMillis() + 10000; found == null && System.currentTimeMillis() < end; ) {
            idle(100);
            found = find(activity.getTopFragment().getView().findViewById(R.id.homework_refreshlayout), "个性阅读");
        }
        assertNotNull(found);
    }
}
