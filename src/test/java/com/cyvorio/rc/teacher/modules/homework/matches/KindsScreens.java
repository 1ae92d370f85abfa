package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.coretext.CYPageView;
import com.solsabex.framework.app.widget.LoadingView;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import server.Store;

/**
 * 布置作业的测试共用: 登录后到布置页, 等屏幕上 (或弹出的窗口里) 显示某段字并点它, 等某页到顶, 发布后在作业页找发布的作业
 */
@Config(qualifiers = "w360dp-h640dp")
public abstract class KindsScreens {

    public MainActivity activity;

    /** The shown view whose text is the given one, looked for also in the rows that lists' adapters make. */
    public static View find(View view, String text) {
        return Touch.find(view, text);
    }

    /** The view with the text on the top screen (in the row or panel that shows the other text when one is given), once it shows. */
    public View shows(String row, String text) throws Exception {
        View[] found = {null};
        try {
            Touch.waitFor(() -> (found[0] = lookUp(row, text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(activity.getTopFragment() + " shows no " + text + " (toast "
                    + ShadowToast.getTextOfLatestToast() + ")\n" + Touch.dump(activity.getWindow().getDecorView()));
        }
        return found[0];
    }

    public View shows(String text) throws Exception {
        return shows(null, text);
    }

    /** What the user looks at: a pop-up window that shows, then the top screen. */
    private View lookUp(String row, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View found = popup != null && popup.isShowing() ? lookUp(popup.getContentView(), row, text) : null;
        return found != null ? found : lookUp(activity.getTopFragment().getView(), row, text);
    }

    private static View lookUp(View screen, String row, String text) {
        View view = find(screen, row == null ? text : row);
        while (row != null && view != null && find(view, text) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return row == null || view == null ? view : find(view, text);
    }

    /**
     * Taps the view with the text, in the row (or panel) that shows the other text when one is given, once it lies in
     * the window: a list's row by the list, another view by its nearest clickable parent.
     */
    public void tap(String row, String text) throws Exception {
        shows(row, text);
        try {
            Touch.waitFor(() -> inWindow(lookUp(row, text)) || frame(activity.getWindow().getDecorView()));
        } catch (AssertionError e) {
            try {
                Touch.assertShown(lookUp(row, text));
            } catch (AssertionError shown) {
                throw new AssertionError(shown.getMessage() + "\n" + Touch.dump(activity.getWindow().getDecorView()));
            }
        }
        settle();
        View clickable = lookUp(row, text);
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View
                && !(clickable.getParent() instanceof AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        View target = clickable;
        try {
            if (!target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                tapThroughGuides(() -> Touch.tapItem(list, list.getPositionForView(target)));
            } else {
                tapThroughGuides(() -> Touch.tap(target));
            }
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + Touch.dump(activity.getWindow().getDecorView()));
        }
    }

    public void tap(String text) throws Exception {
        tap(null, text);
    }

    /** 改题 of the question's row, then the choice in its menu. */
    protected void revise(View question, String choice) throws Exception {
        while (question.findViewById(R.id.tv_revise) == null) {
            question = (View) question.getParent();
        }
        Touch.tap(question.findViewById(R.id.tv_revise));
        tap(choice);
    }

    /**
     * A drawn frame moves what scrolls on its own (a pager sliding to the tapped tab); nothing is drawn here, so each
     * view computes its scroll.
     */
    private static boolean frame(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            frame(((ViewGroup) view).getChildAt(i));
        }
        return false;
    }

    /** The user sees the view (a page that has slid in, a row scrolled to). */
    public static boolean inWindow(View view) {
        if (view == null) {
            return false;
        }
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
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The header shown over the question's row, or null when the row shows none. */
    public static String headerOver(View question) {
        while (!(question.getParent() instanceof ListView)) {
            question = (View) question.getParent();
        }
        View title = question.findViewById(R.id.tv_title);
        return title.isShown() ? ((TextView) title).getText().toString() : null;
    }

    public View top(int id) {
        return activity.getTopFragment().getView().findViewById(id);
    }

    /** Taps the view of the top screen once it lies in the window. */
    public void tap(int id) throws Exception {
        try {
            Touch.waitFor(() -> inWindow(top(id)));
        } catch (AssertionError e) {
            throw new AssertionError(activity.getTopFragment() + " shows no " + id + ": " + e.getMessage() + " (toast "
                    + ShadowToast.getTextOfLatestToast() + ")\n" + Touch.dump(activity.getWindow().getDecorView()));
        }
        settle();
        try {
            tapThroughGuides(() -> Touch.tap(top(id)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + Touch.dump(activity.getWindow().getDecorView()));
        }
    }

    /** Taps away the guides that screens have laid over the window, as a user does before going on. */
    public void guidesGo() {
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        while (window.getChildCount() > 1) {
            Touch.tap(window.getChildAt(window.getChildCount() - 1));
        }
    }

    /**
     * Taps as a user does where a screen lays guides over the window (GuideBuilder's masks, which close at a touch):
     * first the guides, then the view; once more when a guide came over the window while the tap was on its way.
     */
    private void tapThroughGuides(Runnable tap) {
        guidesGo();
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        boolean[] guided = {false};
        window.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                guided[0] = true;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        try {
            tap.run();
        } catch (AssertionError e) {
            if (!guided[0]) {
                throw e;
            }
            tapThroughGuides(tap);
        } finally {
            window.setOnHierarchyChangeListener(null);
        }
    }

    public void settle() throws InterruptedException {
        settle(activity.getWindow().getDecorView());
    }

    /**
     * The user looks at the window of the view a moment before tapping: the screen draws, what scrolls or lays out on
     * its own comes to rest, a loading view that lies over it goes, and a first-time guide that comes over it is tapped
     * away (the next may follow it).
     */
    public static void settle(View inWindow) throws InterruptedException {
        ViewGroup decor = (ViewGroup) inWindow.getRootView();
        for (int look = 0; look < 10; look++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            frame(decor);
            Touch.waitFor(() -> !loading(decor));
            View guide = null;
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i).getClass().getName().startsWith(GuideBuilder.class.getName())) {
                    guide = decor.getChildAt(i);
                }
            }
            if (guide == null) {
                return;
            }
            Touch.tap(guide);
        }
    }

    private static boolean loading(View view) {
        if (view instanceof LoadingView) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The list of the top screen, once it shows rows. */
    @SuppressWarnings("unchecked")
    public <T extends AdapterView<?>> T listed(int id) throws Exception {
        try {
            // a list's header views are rows before its items come back: wait for an item
            Touch.waitFor(() -> {
                View list = top(id);
                return list instanceof AdapterView && ((AdapterView<?>) list).getChildCount() > 0
                        && (!(list instanceof ListView) || ((ListView) list).getCount()
                        > ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount())
                        // 布置页拿到哪些班有道具后重画班级各行, 重画时点的行不算: 等它来了再点
                        && (id != R.id.assign_select_class_listview
                        || ((com.cyvorio.rc.teacher.modules.database.bean.ClassItem) ((ListView) list).getItemAtPosition(((ListView) list).getHeaderViewsCount())).isProp != null);
            });
        } catch (AssertionError e) {
            throw new AssertionError(activity.getTopFragment() + " lists nothing in " + id + " (toast "
                    + ShadowToast.getTextOfLatestToast() + ")\n" + Touch.dump(activity.getWindow().getDecorView()));
        }
        return (T) top(id);
    }

    /**
     * Waits until a shown question of the top screen has the text (a list is scrolled row by row to it, as a user
     * would), and scrolls it into the window: the question views draw it (no TextView), and the kind tests run on the
     * default graphics, which measure the drawn page without height. Returns the page (under native graphics it has a
     * height: Touch.assertShown).
     */
    public View written(String text) throws Exception {
        View[] page = {null};
        try {
            Touch.waitFor(() -> (page[0] = written(activity.getTopFragment().getView(), text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(activity.getTopFragment() + " shows no question " + text + ":" + pages(activity.getWindow().getDecorView()));
        }
        Touch.scrollIntoView(page[0]);
        return page[0];
    }

    private static String pages(View view) {
        String found = view instanceof CYPageView ? "\n" + view.isShown() + " " + view.getHeight() + " "
                + (((CYPageView) view).getPageBlock() == null ? null : ((CYPageView) view).getPageBlock().getTextEnv().getText()) : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += pages(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    protected static View written(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof CYPageView && ((CYPageView) view).getPageBlock() != null
                && text.equals(((CYPageView) view).getPageBlock().getTextEnv().getText())) {
            return view;
        }
        View found = null;
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; found == null && i < list.getCount(); i++) {
                if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                    list.setSelection(i);
                    for (int frame = 0; frame < 50 && list.isLayoutRequested(); frame++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    }
                }
                found = written(list.getChildAt(i - list.getFirstVisiblePosition()), text);
            }
        }
        for (int i = 0; found == null && !(view instanceof AbsListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = written(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Turns the wheel of the top screen one step on, as a finger tapping below its middle does. */
    protected void turn(int wheelId) throws Exception {
        Touch.waitFor(() -> inWindow(top(wheelId)));
        NumberPicker wheel = (NumberPicker) top(wheelId);
        int first = wheel.getValue();
        Touch.tapAt(wheel, 0.5f, 5 / 6f);
        Touch.waitFor(() -> {
            wheel.computeScroll();
            return wheel.getValue() == first + 1;
        });
    }

    /** Waits for the screen to be the top one. */
    public void shown(Class<?> screen) throws Exception {
        try {
            // 页面连同它的视图 (视图在页面登上栈顶之后才建好)
            Touch.waitFor(() -> screen.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null);
        } catch (AssertionError e) {
            throw new AssertionError(activity.getTopFragment() + " shows, not " + screen.getSimpleName() + " (toast "
                    + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    /** Waits until the view of the top screen reads the text. */
    public void reads(int id, String text) throws Exception {
        TextView view = (TextView) top(id);
        try {
            Touch.waitFor(() -> text.equals(view.getText().toString()));
        } catch (AssertionError e) {
            assertEquals(text, view.getText().toString());
        }
    }

    public void openAssignTab() throws Exception {
        activity = Teacher.start();
        Teacher.openTab(activity, "布置");
    }

    /** Waits for the page that tells the homework was published. */
    protected void waitForNotification() throws Exception {
        shown(HomeworkNotificationFragment.class);
    }

    /**
     * Publishes (tapping 确定 when the page asks first), checks that the page telling it was published shows the given
     * texts, that the homework is kept for each of the classes with its questions and deadline, and listed on the
     * homework tab.
     */
    protected void publishAndFind(String name, boolean confirm, int classes, int questions, String... notice) throws Exception {
        tap(R.id.tv_btn);
        if (confirm) {
            tap("确定");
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
        // 首页上可能已弹出在线配置的弹框, 首页在页面栈里即可
        Touch.waitFor(() -> activity.getSubFragments().stream().anyMatch(screen -> screen instanceof MainFragment));
        View main = activity.getSubFragments().stream().filter(screen -> screen instanceof MainFragment).findFirst().get().getView();
        try {
            Touch.waitFor(() -> find(main.findViewById(R.id.homework_refreshlayout), name) != null);
        } catch (AssertionError e) {
            throw new AssertionError("the homework tab shows " + name);
        }
    }

    /** 字在身后的底色上读得清: 字色与它自己 (或最近的有底的父控件) 按当前状态的底色对比度至少 4.5 */
    public static void readable(TextView text) {
        View back = text;
        while (back.getBackground() == null) {
            back = (View) back.getParent();
        }
        Drawable fill = back.getBackground().getCurrent();
        int color = fill instanceof ColorDrawable ? ((ColorDrawable) fill).getColor()
                : ((GradientDrawable) fill).getColor().getColorForState(back.getDrawableState(), 0);
        assertTrue(text.getText() + " on " + Integer.toHexString(color),
                ColorUtils.calculateContrast(text.getCurrentTextColor(), color) >= 4.5);
    }

    /** 页底的栏在顶上一页的最下面, 装着这些字, 它们读得清 */
    public void footHolds(int bar, int... words) {
        View foot = top(bar), page = activity.getTopFragment().getView();
        int[] footAt = new int[2], pageAt = new int[2];
        foot.getLocationInWindow(footAt);
        page.getLocationInWindow(pageAt);
        assertEquals(pageAt[1] + page.getHeight(), footAt[1] + foot.getHeight());
        for (int id : words) {
            Touch.assertShown(top(id));
            View in = top(id);
            while (in != foot && in.getParent() instanceof View) {
                in = (View) in.getParent();
            }
            assertEquals(foot, in);
            readable((TextView) top(id));
        }
    }

    @After
    public void close() {
        if (activity != null) {
            activity.finish();
        }
    }
}
