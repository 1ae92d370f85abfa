package com.cyvorio.rc.teacher.modules.homework.matches;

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
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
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
 * 随堂测试的数独比赛：从布置页的卡片设置两道数独，不选班级时被拒绝，再发给两个班级；比赛按班级存入练习表
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuMatchTest {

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

    private void tap(String text) throws Exception {
        View view = null;
        for (long end = System.currentTimeMillis() + 10000; view == null && System.currentTimeMillis() < end; ) {
            idle(100);
            view = find(activity.getTopFragment().getView(), text);
        }
        assertNotNull(activity.getTopFragment() + " shows " + text, view);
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

    @Test
    public void sudokuMatchOfTwoGamesIsRefusedWithoutClassAndCreatedForTwoClasses() throws Exception {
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
        tap("随堂测试");
        tap(R.id.item_2);
        tap(R.id.add_question);
        tap(R.id.create_sudoku);
        ((EditText) activity.getTopFragment().getView().findViewById(R.id.matches_name_edit)).setText("周五数独赛");
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        ListView classes = activity.getTopFragment().getView().findViewById(R.id.class_listview);
        classes.performItemClick(null, 0, 0);
        classes.performItemClick(null, 1, 1);
        tap(R.id.tv_btn);
        tap("确认");
        idle(2000);

        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
        List<JSONObject> matches = Store.where("homeworks", "homeworkType", 51);
        assertEquals(2, matches.size());
        for (JSONObject match : matches) {
            assertEquals("周五数独赛", match.getString("homeworkName"));
            assertEquals(2, match.getInt("questionNum"));
            assertTrue(match.getLong("endTime") > match.getLong("pubTime"));
        }
    }
}
