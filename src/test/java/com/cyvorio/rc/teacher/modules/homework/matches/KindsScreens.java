package com.cyvorio.rc.teacher.modules.homework.matches;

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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImplTest;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Store;

/**
 * 其他作业类型的测试共用: 启动到布置页, 按字找控件(也在列表的行里找)并点它, 重启后在作业页找发布的作业
 */
public abstract class KindsScreens {

    protected MainActivity activity;

    protected void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given one, looked for also in the rows that lists' adapters make. */
    protected static View find(View view, String text) {
        return Touch.find(view, text);
    }

    protected View shows(String text) throws Exception {
        View view = null;
        for (long end = System.currentTimeMillis() + Touch.LIMIT; view == null && System.currentTimeMillis() < end; ) {
            idle(100);
            view = find(activity.getTopFragment().getView(), text);
        }
        assertNotNull(activity.getTopFragment() + " shows " + text, view);
        return view;
    }

    /** Taps the view with the text, in the row that shows the other text when one is given. */
    protected void tap(String row, String text) throws Exception {
        View view = shows(row == null ? text : row);
        while (row != null && find(view, text) == null) {
            view = (View) view.getParent();
        }
        view = row == null ? view : find(view, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        View tapped = view;
        Touch.waitFor(() -> inWindow(tapped) || frame(activity.getWindow().getDecorView()));
        Touch.tap(view);
        idle(300);
    }

    /** A drawn frame moves what scrolls on its own (a pager sliding to the tapped tab); nothing is drawn here, so each view computes its scroll */
    private static boolean frame(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            frame(((ViewGroup) view).getChildAt(i));
        }
        return false;
    }

    /** The user sees the view (a page that slides in) */
    private static boolean inWindow(View view) {
        try {
            Touch.assertShown(view);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The web page on the top screen goes to the url, as its own link does (Robolectric's WebView runs no page script). */
    protected void pageOpens(String url) throws Exception {
        WebView page = webView(activity.getTopFragment().getView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle(300);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected View top(int id) {
        return activity.getTopFragment().getView().findViewById(id);
    }

    protected void openAssignTab() throws Exception {
        activity = Teacher.start();
        Teacher.openTab(activity, "布置");
    }

    protected void tap(int id) throws Exception {
        Touch.tap(top(id));
        idle(300);
    }

    /** Waits for the page that tells the homework was published. */
    protected void waitForNotification() throws Exception {
        for (long end = System.currentTimeMillis() + Touch.LIMIT; !(activity.getTopFragment() instanceof HomeworkNotificationFragment)
                && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        assertTrue(activity.getTopFragment() instanceof HomeworkNotificationFragment);
    }

    /**
     * Publishes (tapping 确定 when the page asks first), checks that the page telling it was published shows the given
     * texts, that the homework is kept for each of the classes with its questions and deadline, and listed on the
     * homework tab.
     */
    protected void publishAndFind(String name, boolean confirm, int classes, int questions, String... notice) throws Exception {
        tap(R.id.tv_btn);
        if (confirm) {
            tap(null, "确定");
        }
        waitForNotification();
        for (String text : notice) {
            shows(text);
        }
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", name);
        assertEquals(classes, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(questions, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
        }
        homeworkTabShows(name);
    }

    /** The app started again: the list of its homework tab lists the published homework by its name. */
    protected void homeworkTabShows(String name) throws Exception {
        activity.finish();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + Touch.LIMIT; !(activity.getTopFragment() instanceof MainFragment)
                && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        View found = null;
        for (long end = System.currentTimeMillis() + Touch.LIMIT; found == null && System.currentTimeMillis() < end; ) {
            idle(100);
            found = find(top(R.id.homework_refreshlayout), name);
        }
        assertNotNull("the homework tab shows " + name, found);
    }

    @After
    public void close() {
        if (activity != null) {
            activity.finish();
        }
    }
}
