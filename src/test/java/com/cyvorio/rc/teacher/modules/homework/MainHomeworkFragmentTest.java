package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.solsabex.framework.database.DataBaseManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 练习列表到报告: 种子里班级 20001 的两份练习, 两名学生都交了"两位数加减法", "表内乘法"只有一人交
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class MainHomeworkFragmentTest {

    private MainActivity activity;

    @Test
    public void publishedHomeworkShowsItsResultsAndIsDeleted() throws Exception {
        server.StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // 登录后 LoginServiceImpl 把登录应答里的用户存进 UserTable
        OnlineLoginInfo login = new OnlineLoginInfo();
        login.parse(server.StandInServer.ok(server.Store.find("users", "userId", "10001")));
        DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(login.userItem);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 列表: 每份练习的名字和 交/总 人数
        View later = waitFor("表内乘法");
        waitFor("两位数加减法");
        tap(later, R.id.homework_content_layout);
        tap(waitFor("一键提醒提交"));
        back();
        tap(waitFor("表内乘法"), R.id.homework_content_layout);
        waitFor("已提醒");
        back();

        tap(waitFor("两位数加减法"), R.id.homework_content_layout);
        waitFor("75");
        tap(waitFor("张丽"));
        waitFor("基础训练");
        waitFor("1/2道正确");

        // 语音评语: 录两秒 (麦克风录下的声音写进录音文件), 发表
        tap(activity.getTopFragment().getView().findViewById(R.id.rl_bottom));
        tap(activity.getTopFragment().getView().findViewById(R.id.recorder_control));
        File[] recordings = DirContext.getRecordDir().listFiles();
        Files.write(recordings[recordings.length - 1].toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0x3c});
        Thread.sleep(2100);
        tap(activity.getTopFragment().getView().findViewById(R.id.recorder_control));
        tap(activity.getTopFragment().getView().findViewById(R.id.add_comment_icon_publish));
        tap(waitFor("确认"));
        waitFor("2\"");
        back();

        // 答题统计: 第2题两人中一人答对
        tap(waitFor("50%"), R.id.rate_progress);
        tap(waitFor("平均正确率：50%"));
        waitFor("平均正确率50%");
        ViewGroup choices = activity.getTopFragment().getView().findViewById(R.id.ll_qs_container);
        assertEquals("0人 1人 1人", count(choices, 0) + " " + count(choices, 1) + " " + count(choices, 2));
        back();
        back();
        back();

        // 删除后列表里只剩另一份练习
        tap(waitFor("表内乘法"), R.id.homework_delete_btn);
        tap(waitFor("确定"));
        long end = System.currentTimeMillis() + 15000;
        while (find(activity.getTopFragment().getView(), "表内乘法") != null && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(find(activity.getTopFragment().getView(), "表内乘法"));
        waitFor("两位数加减法");
    }

    private static String count(ViewGroup choices, int i) {
        return ((TextView) choices.getChildAt(i).findViewById(R.id.tv_count)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private View waitFor(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        View view;
        while ((view = find(activity.getTopFragment().getView(), text)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull("screen shows " + text, view);
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that takes taps. */
    private void tap(View view) {
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /** Taps the view of this id in the row (or screen) that shows the given view. */
    private void tap(View shown, int id) {
        View row = shown;
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(id));
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
