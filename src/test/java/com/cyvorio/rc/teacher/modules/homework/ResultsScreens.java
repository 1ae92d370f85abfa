package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.solsabex.framework.database.DataBaseManager;

import java.time.Duration;

/** 练习结果各页的点按: 启动后停在练习列表, 按文字找视图, 点它或它所在行里的某个视图 */
public class ResultsScreens {

    public final AppDriver app;

    /** 老师已登录 (上次登录存下的用户), 启动时闪屏页缓存班级 */
    public ResultsScreens() throws Exception {
        this("10001");
    }

    /** 这位老师已登录 (10021 钱程: 练习结果各种题型的老师, 班级五年级1班) */
    ResultsScreens(String userId) throws Exception {
        server.StandInServer.start();
        OnlineLoginInfo login = new OnlineLoginInfo();
        login.parse(server.StandInServer.ok(server.Store.find("users", "userId", userId)));
        DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(login.userItem);
        app = new AppDriver();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public View waitFor(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        View view;
        while ((view = find(app.activity.getTopFragment().getView(), text)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(app.activity.getTopFragment().getClass().getSimpleName() + " shows " + text + ", not in "
                + texts(app.activity.getTopFragment().getView()), view);
        return view;
    }

    static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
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
    public void tap(View view) {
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
    void tap(View shown, int id) {
        View row = shown;
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(id));
    }

    public void back() {
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
