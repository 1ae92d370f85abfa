package com.cyvorio.rc.teacher.modules.homework.matches;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.MathNineMatchNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImplTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 其他作业类型：从布置页的卡片走到发布，每种一次被代码拒绝的小错
 */
@RunWith(RobolectricTestRunner.class)
public class OtherKindsTest {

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

    private View shows(String text) throws Exception {
        View view = null;
        for (long end = System.currentTimeMillis() + 10000; view == null && System.currentTimeMillis() < end; ) {
            idle(100);
            view = find(activity.getTopFragment().getView(), text);
        }
        assertNotNull(activity.getTopFragment() + " shows " + text, view);
        return view;
    }

    /** Taps the view with the text, in the row that shows the other text when one is given. */
    private void tap(String row, String text) throws Exception {
        View view = shows(row == null ? text : row);
        while (row != null && find(view, text) == null) {
            view = (View) view.getParent();
        }
        view = row == null ? view : find(view, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(300);
    }

    private View top(int id) {
        return activity.getTopFragment().getView().findViewById(id);
    }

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

    private void tap(int id) throws Exception {
        top(id).performClick();
        idle(300);
    }

    /** Back to the main tabs from the notice page; the homework tab lists the published homework by its name. */
    private void homeworkTabShows(String name) throws Exception {
        tap(R.id.back);
        for (long end = System.currentTimeMillis() + 5000; !(activity.getTopFragment() instanceof MainFragment)
                && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        ((MainFragment) activity.getTopFragment()).selectTab(0);
        shows(name);
    }

    @After
    public void close() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Test
    public void speedMatchCannotBeJoinedWithoutClassAndIsJoinedByTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "九九速算");
        tap("三年级口算挑战赛", "加入");
        shows("三年级组");
        assertFalse(top(R.id.rl_bottom).isEnabled());
        ListView classes = (ListView) top(R.id.lv_available_class);
        classes.performItemClick(null, 0, 0);
        classes.performItemClick(null, 1, 1);
        assertTrue(top(R.id.rl_bottom).isEnabled());
        top(R.id.rl_bottom).performClick();
        idle(1500);

        assertTrue(activity.getTopFragment() instanceof MathNineMatchNotificationFragment);
        shows("三年级1班,三年级2班");
        shows("2道");
        List<JSONObject> joined = Store.where("homeworks", "matchId", "9101");
        assertEquals(2, joined.size());
        assertEquals("三年级口算挑战赛", joined.get(0).getString("homeworkName"));
        homeworkTabShows("三年级口算挑战赛");
    }

    @Test
    public void twentyFourPointMatchWithAOneLetterNameIsRefusedAndIsCreatedForTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "随堂测试");
        tap(R.id.item_3);
        shows("三年级上册");
        tap(R.id.tv_create_match);
        ((EditText) top(R.id.matches_name_edit)).setText("赛");
        ListView classes = (ListView) top(R.id.class_listview);
        classes.performItemClick(null, 0, 0);
        classes.performItemClick(null, 1, 1);
        tap(R.id.tv_btn);
        assertEquals("比赛名称在2-10个字符", ShadowToast.getTextOfLatestToast());
        ((EditText) top(R.id.matches_name_edit)).setText("周五24点赛");
        tap(R.id.tv_btn);
        tap(null, "确认");
        idle(1500);

        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
        List<JSONObject> matches = Store.where("homeworks", "homeworkType", 52);
        assertEquals(2, matches.size());
        assertEquals(5, matches.get(0).getInt("questionNum"));
        homeworkTabShows("周五24点赛");
    }
}
