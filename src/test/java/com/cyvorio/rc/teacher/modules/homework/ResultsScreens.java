/*
 * Wraps an AppDriver for results-screen tests. The constructor logs a seeded user in and blocks
 * until the main fragment is on top; the other methods find views by exact text under the top
 * fragment and tap them. Lookup first checks views already visible in the window, then falls back
 * to Touch.find for lists and then to custom-drawn question text. Every interaction ends with
 * idle(), which advances the paused main looper by 200 ms so posted work and short animations run
 * before the next lookup. It also drives WebView pages: it fetches each page itself and passes
 * titles and links to the page's clients.
 */
package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.fragment.BaseSubFragment;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** 练习结果各页的点按: 启动后停在练习列表, 按文字找视图, 点它或它所在行里的某个视图 */
public class ResultsScreens {

    /**
     * Public so tests can use app.shown, app.top and app.activity directly.
     */
    public final AppDriver app;

    /** 种子教师在登录页登录 */
    public ResultsScreens() throws Exception {
        this("10001");
    }

    /** 这位老师在登录页登录 (10021 钱程: 练习结果各种题型的老师, 班级五年级1班) */
    ResultsScreens(String userId) throws Exception {
        app = new AppDriver();
        JSONObject user = server.Store.find("users", "userId", userId);
        // The login credentials are read from the store's users table for the given id.
        app.logIn(user.getString("mobile"), user.getString("password"));
        AppDriver.waitFor(() -> app.activity.getTopFragment() instanceof MainFragment);
    }

    public void idle() {
        // Advances only the main looper's clock by a fixed 200 ms and runs everything that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public View waitFor(String text) throws InterruptedException {
        // Polls until Touch.LIMIT has passed. Each pass sleeps 50 ms of real time, idles 200 ms of
        // looper time, and looks up the top fragment again because it may change between passes.
        long end = System.currentTimeMillis() + Touch.LIMIT;
        View view;
        while ((view = find(app.activity.getTopFragment().getView(), text)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        // On timeout the failure message names the top fragment and every visible text under it,
        // joined by '|'.
        assertNotNull(app.activity.getTopFragment().getClass().getSimpleName() + " shows " + text + ", not in "
                + texts(app.activity.getTopFragment().getView()), view);
        return view;
    }

    static String texts(View view) {
        // Null, invisible and gone subtrees contribute nothing, so the message lists only what a
        // user could read.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** 像用户一样先看屏幕上的, 屏幕上没有再一行行滚列表去找 */
    static View find(View view, String text) {
        // Visible views are checked first so the lookup scrolls a list only when the text is not
        // already on screen.
        View found = onScreen(view, text);
        found = found != null ? found : Touch.find(view, text);
        return found != null ? found : findQuestionText(view, text);
    }

    /** 窗口里看得见的、文字 (或题目文字) 正是text的控件 (不滚动) */
    private static View onScreen(View view, String text) {
        // getGlobalVisibleRect is false for a view clipped entirely out of the window, so its
        // subtree is skipped.
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || view instanceof CYSinglePageView && findQuestionText(view, text) == view) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = onScreen(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** 题目文字视图 (自己排版, 不是 TextView) 里显示着的这段文字 */
    private static View findQuestionText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A question view that has no builder yet is skipped, so the text lookup can stay pending
        // until it is built.
        if (view instanceof CYSinglePageView && ((CYSinglePageView) view).getBuilder() != null
                && text.equals(((CYSinglePageView) view).getBuilder().getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findQuestionText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Taps the view, or the nearest parent that takes taps. */
    public void tap(View view) throws InterruptedException {
        KindsScreens.settle(view);
        // The climb stops at a view with a click listener, at a row whose parent is an
        // AdapterView, or at the root.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            Touch.tap(view);
        } else {
            // With no listener found, the view is treated as a list row and tapped as an item
            // click at its position in the list.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            Touch.tapItem(list, list.getPositionForView(view));
        }
        idle();
    }

    /** Taps the view of this id in the row (or screen) that shows the given view. */
    void tap(View shown, int id) throws InterruptedException {
        tap(inRow(shown, id));
    }

    /** The view of this id in the row (or screen) that shows the given view. */
    static View inRow(View shown, int id) {
        View row = shown;
        // findViewById also matches the view itself, so the climb stops at the first ancestor, or
        // the view itself, that holds the id.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /**
     * 页签换页后: ViewPager 在绘制时滑动, 每次看一眼屏幕 (截图, 测试类要 @GraphicsMode(NATIVE)), 直到这个视图滑进窗口;
     * 在页里屏幕下面的, 像用户一样把页里的列表滚到它
     */
    public void slideTo(View view, String screen) throws InterruptedException {
        // Each poll takes a screenshot, because drawing is what advances the pager's slide, and
        // then scrolls the view toward the window.
        Touch.waitFor(() -> {
            try {
                Touch.screenshot(app.activity, screen);
            } catch (Exception e) {
                // The screenshot's checked exception is wrapped because the polled lambda cannot
                // throw it.
                throw new IllegalStateException(e);
            }
            Touch.scrollIntoView(view);
            return view.getGlobalVisibleRect(new Rect());
        });
    }

    /** 返回键: 页面的退出动画 (250 ms) 走完后它才离开页面栈, 它的视图在下一帧才离开窗口: 像用户一样等它滑走 */
    public void back() throws InterruptedException {
        BaseSubFragment page = app.activity.getTopFragment();
        // The back key goes through the activity's onKeyDown, as a hardware key press would.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 300 ms covers the 250 ms exit animation before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The wait ends once the old page is no longer marked finished or is no longer added.
        Touch.waitFor(() -> !page.isFinished() || !page.isAdded());
    }

    /**
     * 打开的网页加载: Robolectric 的 WebView 不取页面, 由测试代它从替身服务器取回网页页面打开的网址 (页面参数里的网址加上
     * 公共参数, 如 WebFragment 所做; 页面上调的脚本也经 loadUrl), 把页面标题交给页面的 WebChromeClient (标题栏显示它); 返回页面
     */
    public String loadPage() throws Exception {
        WebView page = webView(app.activity.getTopFragment().getView());
        // The URL is the page argument plus the common parameters added by OnlineServices, the
        // same address the fragment would load.
        String url = OnlineServices.appendCommonParams(app.activity.getTopFragment().getArguments().getString(WebFragment.WEBURL));
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // 7 is the length of "<title>". For "<title>Ab</title>" this gives indices 7 to 9,
            // which is "Ab". A page lacking either tag makes substring throw.
            shadowOf(page).getWebChromeClient().onReceivedTitle(page, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
            idle();
            return html;
        }
    }

    /** 页面上点了这个链接, 如同页面脚本所做 */
    public void pageOpens(String link) {
        WebView page = webView(app.activity.getTopFragment().getView());
        // The link goes straight to the page's WebViewClient, as if the page script had navigated
        // to it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        idle();
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView found, or null if there is none.
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = webView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
