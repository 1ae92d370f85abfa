package com.cyvorio.rc.teacher.modules.homework.kinds;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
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
 * 其他作业类型 (b)：语文的汉语乐园、文学园地、诗词风韵和数学的AI课，从布置页的卡片到发布给两个班级，发布的练习出现在练习页
 */
@RunWith(RobolectricTestRunner.class)
public class OtherKindsBTest {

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

    /** Confirms the publish, and checks the homework is kept per class and listed on the homework tab. */
    private void publishAndFind(String name, int questions) throws Exception {
        tap(R.id.tv_btn);
        tap("确定");
        waitForNotification();
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", name);
        assertEquals(2, homeworks.size());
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

    @Test
    public void riddlesOfASectionAreRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("汉语乐园");
        tap("元宵灯谜");
        tap(R.id.fl_next);
        assertTrue(activity.getTopFragment() instanceof SelectClassFragment);
        waitFor("三年级2班");
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        ListView classes = activity.getTopFragment().getView().findViewById(R.id.assign_select_class_listview);
        classes.performItemClick(null, 0, 0);
        classes.performItemClick(null, 1, 1);
        publishAndFind("元宵灯谜", 2);
    }

    @Test
    public void literaryPieceIsPreviewedRefusedWithoutNameAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("文学园地");
        waitFor("低年级(童话)");
        waitFor("丑小鸭");
        tap("小马过河");
        waitFor("小马过河");
        tap(R.id.rl_bottom);
        assertTrue(activity.getTopFragment() instanceof SelectClassFragment);
        waitFor("三年级2班");
        EditText name = activity.getTopFragment().getView().findViewById(R.id.et_first_panal_content);
        name.setText("");
        tap(R.id.tv_btn);
        assertEquals("请输入练习名称", ShadowToast.getTextOfLatestToast());
        name.setText("小马过河阅读");
        publishAndFind("小马过河阅读", 2);
    }

    @Test
    public void poemModulesAreRefusedUnchosenAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("诗词风韵");
        waitFor("春晓");
        waitFor("静夜思");
        ((GridView) activity.getTopFragment().getView().findViewById(R.id.gv)).performItemClick(null, 0, 0);
        idle(300);
        waitFor("想一想");
        tap(R.id.tv_btn);
        assertEquals("您还没有选择习题", ShadowToast.getTextOfLatestToast());
        tap(R.id.all_select);
        tap(R.id.tv_btn);
        assertTrue(activity.getTopFragment() instanceof SelectClassFragment);
        waitFor("三年级2班");
        publishAndFind("静夜思", 3);
    }

    /** Taps the view with the text inside the row that shows the other text. */
    private void tapIn(String row, String text) throws Exception {
        View view = waitFor(row);
        while (find(view, text) == null) {
            view = (View) view.getParent();
        }
        view = find(view, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(300);
    }

    @Test
    public void aiLessonsOfAUnitAreRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        AppPreferences.setValue("KEY_SHOW_AI_GUIDE_FRAGMENT", true);
        openAssignTab();
        tap("AI课");
        tap("时、分、秒");
        tap("三年级1班");
        tap("三年级2班");
        tap(R.id.tv_btn_next);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap("三年级1班");
        tap("三年级2班");
        tap(R.id.tv_btn_next);
        tapIn("认识秒", "选入");
        tapIn("时间的计算", "选入");
        tap(R.id.tv_btn_next);
        assertTrue(activity.getTopFragment() instanceof SelectClassFragment);
        publishAndFind("时、分、秒", 2);
    }
}
