/*
 * Acts on the UI the way a finger would: taps, long taps, drags, taps on words in a text, typing
 * and list-row taps. It can also find a view by its text, dump a view tree and screenshot the
 * window. Every touch first goes through assertShown, which lays the view out, scrolls it into
 * view and checks it has size and lies in the window. press then turns the point into screen
 * coordinates, waits until no loading or empty layer covers it, and injects ACTION_DOWN. It
 * returns a Runnable that sends ACTION_UP and asserts the target got the touch. Time moves only
 * when the main looper idles, in 16 ms frames or 100 ms steps, while waitFor polls by wall clock
 * up to LIMIT.
 */
package com.cyvorio.rc.teacher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;

import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * 测试用: 像用户一样点和输入. 只点屏幕上看得见的控件 (显示着, 有宽有高, 在窗口里, 画着用户看得见的东西), 点之前像用户一样把它滚进屏幕;
 * 等后台请求的结果, 条件一成立就不再等
 */
public final class Touch {

    /** 等待的上限: 忙碌的机器上后台请求也要能回来 */
    public static final long LIMIT = 300000;

    private Touch() {
    }

    /** 主线程空转, 直到条件成立, 至多LIMIT */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, while each round moves the looper's own clock on by 100
        // ms. The 20 ms sleep gives background threads real time to answer.
        long end = System.currentTimeMillis() + LIMIT;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A timeout ends in a failed assertion instead of a silent return.
        assertTrue(condition.getAsBoolean());
    }

    /** 用户看得见、点得到这个控件: 必要时先把它滚进屏幕 */
    public static void assertShown(View view) {
        assertNotNull("no such view", view);
        // 等到刚显示的页面排好版 (排版在下一帧, 忙碌的机器上刚显示的控件可能还没有大小), 用户才看得见它
        layOut(view);
        // At most 50 frames of 16 ms, 800 ms of looper time, for a freshly shown view to get a
        // height.
        for (int frame = 0; frame < 50 && view.getHeight() == 0; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Scrolling comes before the checks, so isShown and the visible rect describe the view
        // where the user would see it.
        scrollIntoView(view);
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getClass().getSimpleName() + " " + describe(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(),
                view.getWidth() > 0 && view.getHeight() > 0);
        // getGlobalVisibleRect returns false when no part of the view lies inside its window.
        assertTrue(name + " lies outside the window", view.getGlobalVisibleRect(new Rect()));
    }

    /** 显示着、有大小的控件: 像用户一样把它所在的滚动区滚到它 */
    public static void scrollIntoView(View view) {
        if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            // The rectangle is in the view's own coordinates and covers all of it; passing true
            // asks the parents to scroll at once, without animation.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        }
    }

    /** 等到下一帧排好版: 列表滚动 (setSelection, scrollToPosition) 和刚显示的页面都在下一帧才排 */
    private static void layOut(View view) {
        // Pending posts run first; then up to 50 frames pass until the root no longer asks for
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        for (int frame = 0; frame < 50 && view.getRootView().isLayoutRequested(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** 点一下: 像手指一样在控件中央按下、抬起, 触摸交给那里最上层的窗口和控件 (引导蒙层、对话框盖着的点不到); 不可用的点了没反应 */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** 长按: 按住长按的时长再抬起 (列表先认出按下, 再等长按) */
    public static void longTap(View view) {
        // With a 100 ms tap timeout and a 500 ms long-press timeout, the hold is 700 ms, which
        // hold cuts into 16 ms frames.
        touch(view, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** 点控件里的一点 (fx, fy: 从左上起宽、高的几分之几), 如滚轮上中间那格下面的一格 */
    public static void tapAt(View view, float fx, float fy) {
        assertShown(view);
        // For example, fx 0.5 and fy 0.75 on a 200x100 view press at local point (100, 75).
        hold(press(view, fx * view.getWidth(), fy * view.getHeight()), 0);
    }

    /** 拖: 在控件里的一点 (从它左上起的像素) 按下, 一帧一步移到另一点, 在那里抬起 */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        assertShown(view);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        // Drag points are local, so the view's screen position is added to reach screen
        // coordinates.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        // Eight moves, one frame apart. From x 0 to 80, step 1 is at 10 and step 8 at 80, so the
        // last move already sits on the target before the lift.
        for (int step = 1; step <= 8; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + fromX + (toX - fromX) * step / 8, at[1] + fromY + (toY - fromY) * step / 8, 0));
        }
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0] + toX, at[1] + toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点一段文字里的这几个字 (文字里的链接): 点它们在第一行上的中间 */
    public static void tapText(TextView view, String words) {
        assertShown(view);
        String text = view.getText().toString();
        // Only the first occurrence of the words is tapped.
        int start = text.indexOf(words);
        assertTrue(describe(view) + " does not show " + words, start >= 0);
        android.text.Layout layout = view.getLayout();
        int line = layout.getLineForOffset(start);
        // The end is clipped to the first line's end, so words that wrap are measured only on the
        // line where they start.
        int end = Math.min(start + words.length(), layout.getLineEnd(line));
        // Middle of the words on that line: for example, a start at 40 px and a measured width of
        // 30 px give x = 55.
        float x = layout.getPrimaryHorizontal(start) + view.getPaint().measureText(text, start, end) / 2;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // 链接按这一点对回的字找: 对不回这几个字 (不真实画字时量不出位置) 就点不到链接
        int offset = layout.getOffsetForHorizontal(line, x);
        assertTrue(describe(view) + ": " + x + " is not on " + words + " but at " + offset, offset >= start && offset < end);
        // Layout coordinates become view-local by adding the total padding and removing the
        // scroll.
        hold(press(view, view.getTotalPaddingLeft() - view.getScrollX() + x, view.getTotalPaddingTop() - view.getScrollY() + y), 0);
    }

    private static void touch(View view, long hold) {
        hold(press(view), hold);
    }

    /** 按住时帧照常一帧帧来: 一次跳过整段时长时, 等着下一帧的排版挡住了按下后的点按检查, 它到抬起时才跑, 长按来不及开始 */
    private static void hold(Runnable lift, long hold) {
        // The hold is cut into 16 ms frames with a shorter last one, for example 40 ms becomes 16,
        // 16 and 8. A zero hold lifts at once, without idling.
        for (long held = 0; held < hold; held += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, hold - held)));
        }
        lift.run();
    }

    /**
     * 按住不放 (如按住说话的录音键), 返回抬起. 抬起像设备上一样交给接住按下的窗口: 按住时弹出的窗口 (录音提示框、长按菜单) 拿不走它
     */
    public static Runnable press(View view) {
        return press(view, Float.NaN, Float.NaN);
    }

    /** 在控件里的这一点 (从它左上起; NaN: 它看得见的部分的中央) 按下; 这一点在排好版、滚进屏幕之后才换算到窗口里 */
    private static Runnable press(View view, float localX, float localY) {
        assertShown(view);
        assertTrue(view.getClass().getSimpleName() + " " + describe(view) + " draws nothing a user can see", draws(view));
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // NaN picks the centre of the visible rect, which, like the location from
        // getLocationInWindow, is in window coordinates.
        float inWindowX = Float.isNaN(localX) ? visible.exactCenterX() : at[0] + localX;
        float inWindowY = Float.isNaN(localY) ? visible.exactCenterY() : at[1] + localY;
        assertTrue(describe(view) + ": " + inWindowX + "," + inWindowY + " lies outside its shown part " + visible.toShortString(),
                visible.contains((int) inWindowX, (int) inWindowY));
        int[] window = new int[2];
        view.getRootView().getLocationOnScreen(window);
        // Adding the window's screen position makes the point right for popups and dialogs that
        // are not at 0,0.
        float x = window[0] + inWindowX;
        float y = window[1] + inWindowY;
        // 页面的加载层或空白层盖着这一点时, 用户等它退去再点 (忙碌的机器上后台请求回来得晚; 布置页等奖励的回答时盖着空白层), 页面排好后再找这一点
        if (covered(x, y, view)) {
            // Polls for up to LIMIT. If the cover stays, the press goes ahead, and the final
            // assertion reports what was on top.
            for (long end = System.currentTimeMillis() + LIMIT; covered(x, y, view) && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                java.util.concurrent.locks.LockSupport.parkNanos(20_000_000);
            }
            if (!covered(x, y, view)) {
                // Starts again from scratch, because the layout may have moved the view while the
                // cover was up.
                return press(view, localX, localY);
            }
        }
        // 控件收到了这次触摸 (盖在上面的控件或窗口拿走了触摸就收不到): 暂时在它原有的触摸监听外面包一层
        View.OnTouchListener listener = touchListener(view);
        // A one-element array lets the lambda record the hit.
        boolean[] reached = {false};
        view.setOnTouchListener((v, event) -> {
            reached[0] = true;
            // Passes the event to the original listener, or returns false when there is none, so
            // the view's own touch handling still runs.
            return listener != null && listener.onTouch(v, event);
        });
        // 按下之前这一点上最上层的是什么 (没点到时说明)
        String onTop = onTop(x, y);
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Read right after the down is injected, this decides where the up goes.
        boolean caught = reached[0];
        return () -> {
            MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
            if (caught) {
                up.offsetLocation(-window[0], -window[1]);
                // The up goes straight to the root that took the down, in window-local
                // coordinates, so a window opened during the press cannot take it.
                view.getRootView().dispatchTouchEvent(up);
            } else {
                ShadowUiAutomation.injectInputEvent(up);
            }
            // The original listener is put back whatever the outcome.
            view.setOnTouchListener(listener);
            // 列表的行在按下的样子停留片刻后才算点击
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 16));
            // A disabled view passes without being reached, because View hands touches to its
            // listener only while enabled.
            assertTrue("the touch at " + inWindowX + "," + inWindowY + " in " + view.getClass().getSimpleName() + " " + describe(view)
                    + " went to what lies on top of it:\n" + onTop, reached[0] || !view.isEnabled());
        };
    }

    /** 各窗口里这一点上一层层最上面的控件, 最上层的窗口在后 */
    private static String onTop(float x, float y) {
        StringBuilder out = new StringBuilder();
        // Windows are listed in the order they were added, so later ones lie on top.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            int[] window = new int[2];
            root.getLocationOnScreen(window);
            out.append("window ").append(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle()).append(':');
            // Walks down from the root, taking the topmost child under the point at each level
            // until none contains it.
            for (View at = root; at != null; at = childAt(at, x - window[0], y - window[1])) {
                out.append(' ').append(at.getClass().getSimpleName()).append(' ').append(describe(at))
                        .append(at.isClickable() ? "(clickable)" : "");
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** 这一点上盖着页面的加载层或空白层, 而要点的控件不在那一层里 */
    private static boolean covered(float x, float y, View view) {
        // 控件所在窗口下面的窗口 (弹出窗口下的页面) 里的加载层盖不着它
        java.util.List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Starts at the view's own window, so loading layers in windows beneath it are ignored; if
        // the window is not listed, indexOf gives -1 and all windows are checked.
        for (View root : windows.subList(Math.max(0, windows.indexOf(view.getRootView())), windows.size())) {
            int[] window = new int[2];
            root.getLocationOnScreen(window);
            for (View at = root; at != null; at = childAt(at, x - window[0], y - window[1])) {
                // A loading or empty layer that contains the target, or is the target, does not
                // count as a cover.
                if ((at instanceof LoadingView || at instanceof EmptyView) && !isInside(view, at)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInside(View view, View group) {
        // True when group is the view itself or any of its ancestors.
        return view == group || view.getParent() instanceof View && isInside((View) view.getParent(), group);
    }

    /** 这一点 (窗口里) 上最上层的显示着的子控件 */
    private static View childAt(View at, float x, float y) {
        // Children are checked from last to first, since later children draw on top. A view that
        // is not a ViewGroup starts at -1, so the loop is skipped.
        for (int i = at instanceof ViewGroup ? ((ViewGroup) at).getChildCount() - 1 : -1; i >= 0; i--) {
            View candidate = ((ViewGroup) at).getChildAt(i);
            Rect rect = new Rect();
            if (candidate.isShown() && candidate.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                return candidate;
            }
        }
        return null;
    }

    private static View.OnTouchListener touchListener(View view) {
        try {
            // View keeps its listeners in a ListenerInfo that stays null until a listener is set;
            // any reflection failure becomes an IllegalStateException.
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            if (listeners == null) {
                return null;
            }
            Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return (View.OnTouchListener) touch.get(listeners);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 用户看得见的东西: 文字、图片、背景、自己画的内容, 或显示着的子控件里有 */
    static boolean draws(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Drawable background = view.getBackground();
        // A fully transparent ColorDrawable does not count; any other background does.
        if (background != null && !(background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0)) {
            return true;
        }
        // An empty text still counts when a non-empty hint shows.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null
                && ((TextView) view).getHint().length() > 0)) {
            return true;
        }
        if (view instanceof TextView && Arrays.stream(((TextView) view).getCompoundDrawables()).anyMatch(d -> d != null)
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null) {
            return true;
        }
        // Walks up the class chain and stops at the first android.* class, so only app or library
        // classes that declare onDraw or dispatchDraw count; every View subclass meets
        // android.view.View on the way.
        for (Class<?> type = view.getClass(); !type.getName().startsWith("android."); type = type.getSuperclass()) {
            // 自己画的内容: onDraw, 或画在子控件之下的 dispatchDraw (引导的半透明蒙层)
            for (String draw : new String[]{"onDraw", "dispatchDraw"}) {
                try {
                    type.getDeclaredMethod(draw, Canvas.class);
                    return true;
                } catch (NoSuchMethodException e) {
                    // 再看父类
                }
            }
        }
        // Otherwise the view counts if any child draws something.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (draws(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** 在输入框里输入 */
    public static void type(View view, CharSequence text) {
        if (view instanceof ClearableEditText) {
            // Typing goes into the inner edit text, which is what shows and holds the text.
            view = ((ClearableEditText) view).getEditText();
        }
        assertShown(view);
        ((TextView) view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点列表的第position行: 先把它滚进屏幕 */
    public static void tapItem(AdapterView<?> list, int position) {
        assertShown(list);
        // The list scrolls only when the row is off screen.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            layOut(list);
        }
        // Children are indexed from the first visible row: row 12 with row 10 first visible is
        // child 2.
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** 把整个窗口 (和它上面的对话框) 画成target/screens/name.png (测试类要@GraphicsMode(NATIVE)) */
    public static File screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // 刚打开的窗口 (弹出窗口、对话框) 在它的第一帧才挂上窗口、排好版, 设备上那时才显示: 等它, 还没挂上的不画
        for (int frame = 0; frame < 50 && WindowManagerGlobal.getInstance().getWindowViews().stream()
                .anyMatch(root -> !root.isAttachedToWindow()); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawNow(screen, canvas);
        // 页面之后打开的窗口 (对话框、弹出窗口) 画在它上面, 要调暗后面的先调暗; 宿主把它们都放在 0,0: 像设备上一样按 gravity 和偏移摆放
        java.util.List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Draws only the windows added after the activity's own, in order, so later ones land on
        // top.
        for (View root : windows.subList(windows.indexOf(screen) + 1, windows.size())) {
            if (!root.isAttachedToWindow()) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // For example, a dimAmount of 0.6 gives a black overlay with alpha 153.
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            Rect place = new Rect();
            // Places a window of the root's size inside the screen by its gravity and its x and y
            // offsets.
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()),
                    params.x, params.y, place);
            // 设备的窗口管理把不带 FLAG_LAYOUT_NO_LIMITS 的窗口 (裁剪着的弹出窗口) 挪回屏幕里
            if ((params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
                // Shifts only horizontally. With a 1080 px screen, a place of 900..1200 moves by
                // -120 to 780..1080, and a left edge at -50 moves by +50.
                place.offset(Math.max(-place.left, Math.min(0, screen.getWidth() - place.right)), 0);
            }
            canvas.save();
            canvas.translate(place.left, place.top);
            drawNow(root, canvas);
            canvas.restore();
        }
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** 画在时钟此刻: 时钟停着时窗口的绘制时间还是0, 播完的进场动画会画回它的起点 */
    private static void drawNow(View root, Canvas canvas) throws Exception {
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        // Sets the window's drawing time to the current clock, so animations draw as they are now.
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        root.draw(canvas);
    }

    /**
     * 根下显示着、文字正是text的控件; 列表像用户一样一行行滚过去找, 找到时停在那一行
     */
    public static View find(View view, String text) {
        // Only the view's own visibility is checked here; each child is checked in turn as the
        // search recurses.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact, whole-text match counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Stops at the first match, leaving the list scrolled to that row.
            for (int i = 0; found == null && i < list.getCount(); i++) {
                if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                    list.setSelection(i);
                    layOut(list);
                }
                // setSelection不滚到不可选的行 (标题行): 像用户一样拖过去
                while (list instanceof AbsListView && i > list.getLastVisiblePosition() && list.canScrollVertically(1)) {
                    ((AbsListView) list).scrollListBy(list.getHeight() / 2);
                    layOut(list);
                }
                while (list instanceof AbsListView && i < list.getFirstVisiblePosition() && list.canScrollVertically(-1)) {
                    ((AbsListView) list).scrollListBy(-list.getHeight() / 2);
                    layOut(list);
                }
                // Children are indexed from the first visible row.
                found = find(list.getChildAt(i - list.getFirstVisiblePosition()), text);
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
                // Scrolls only when no holder is bound for that position.
                if (list.findViewHolderForAdapterPosition(i) == null) {
                    list.scrollToPosition(i);
                    layOut(list);
                }
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                // A row that is still unbound after scrolling is skipped.
                found = row == null ? null : find(row.itemView, text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; found == null && i < ((ViewGroup) view).getChildCount(); i++) {
                found = find(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }

    /** 显示着的控件树: 类名、id、位置和大小、文字, 找看不见的控件时读 */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        // Invisible and gone views are left out, together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(describe(view)).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(" at ").append(rect.toShortString())
                .append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }

    private static String describe(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // When the id has no resource name, the hex id is shown instead.
            id = Integer.toHexString(view.getId());
        }
        return id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
