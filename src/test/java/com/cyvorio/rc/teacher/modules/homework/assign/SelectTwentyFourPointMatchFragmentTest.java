/*
 * Plays a trial 24-point match from the match setup page. The default grade and difficulty must
 * show, and the trial button opens the match page. One right and one wrong expression are entered
 * on the 24-point keyboard, then the clock and the score bar are checked. Keys are found by tag
 * through keyBoard() and withTag(), both depth-first walks of the view tree. submit() advances
 * Robolectric's system clock two seconds before moving on, and secondsLeft() waits for the clock
 * text and turns "m:ss" into seconds.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.player.keyboard.TwentyFourPointKeyBoardView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/**
 * 24点体验: 选年级难度后点"体验比赛", 24点键盘上一题算对(1×2×3×4)一题算错(6+6+2+2), 比赛钟从体验时间往下走, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectTwentyFourPointMatchFragmentTest {

    /** 依次按24点键盘上的键(键以它的数字或运算符为tag; 同一数字有两个键时按还没用过的那个) */
    private static void tap(View page, String... keys) {
        // Each key is looked up afresh, because the keyboard changes state after every tap.
        for (String key : keys) {
            ArrayList<View> found = new ArrayList<>();
            withTag(keyBoard(page), key, found);
            for (View view : found) {
                // The tag may sit on an inner view; in that case its parent is the clickable key.
                View button = view.hasOnClickListeners() ? view : (View) view.getParent();
                // A selected key has already been used in the expression, so the second "6" lands
                // on the unused one. When every match is selected, no tap is made for that key.
                if (!button.isSelected()) {
                    Touch.tap(button);
                    break;
                }
            }
        }
    }

    /**
     * A pre-order walk checks a view before its children, so matches come in layout order.
     */
    private static void withTag(View view, String tag, ArrayList<View> found) {
        if (tag.equals(view.getTag())) {
            found.add(view);
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withTag(((ViewGroup) view).getChildAt(i), tag, found);
        }
    }

    /** 答题2秒后点"下一题", 有提交确认框时点"直接提交" */
    private static void submit(MainActivity activity, View page) throws Exception {
        // Moves Robolectric's system clock two seconds, so the answer has taken time before 下一步 is
        // tapped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        ArrayList<View> buttons = new ArrayList<>();
        activity.getTopFragment().getView().findViewsWithText(buttons, "直接提交", View.FIND_VIEWS_WITH_TEXT);
        // The confirm dialog is optional: when no 直接提交 text is shown, nothing more is tapped.
        if (!buttons.isEmpty()) {
            Touch.tap(buttons.get(0));
        }
    }

    /** 比赛钟显示后上面剩下的秒数, 钟走着时它是深灰色(最后10秒才闪) */
    private static int secondsLeft(View page) throws Exception {
        TextView clock = page.findViewById(R.id.tv_play_homework_cost_time);
        // The clock text has no colon until it has been formatted.
        Teacher.waitFor(() -> clock.getText().toString().contains(":"));
        assertEquals(page.getResources().getColor(R.color.color_5e5e5e), clock.getCurrentTextColor());
        String[] time = clock.getText().toString().split(":");
        // "1:58" gives 1 × 60 + 58 = 118 seconds; only the first two fields are read.
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    /**
     * Depth-first search returning the first TwentyFourPointKeyBoardView, or null when the tree
     * holds none yet.
     */
    private static View keyBoard(View view) {
        if (view instanceof TwentyFourPointKeyBoardView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = keyBoard(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aTrialIsAnsweredAndShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        ((BaseUIFragment<?>) activity.getTopFragment()).showFragment(
                BaseUIFragment.newFragment(activity, SelectTwentyFourPointMatchFragment.class));
        Teacher.waitFor(() -> activity.getTopFragment() instanceof SelectTwentyFourPointMatchFragment
                && activity.getTopFragment().getView() != null);
        View select = activity.getTopFragment().getView();
        Teacher.waitFor(() -> "简单".equals(((TextView) select.findViewById(com.cyvorio.rc.teacher.R.id.tv_difficulty_level)).getText().toString()));
        assertEquals("三年级上册", ((TextView) select.findViewById(com.cyvorio.rc.teacher.R.id.tv_grade_name)).getText().toString());
        Touch.tap(select.findViewById(com.cyvorio.rc.teacher.R.id.tv_experience_competition));
        // The match page replaces the setup page, so the wait is for a top view that holds the
        // keyboard.
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null && keyBoard(activity.getTopFragment().getView()) != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // 钟从体验时间(两题各1分钟)开始
        int started = secondsLeft(page);
        // Two questions at one minute each start the clock at 120; the lower bound leaves room for
        // the time that passes before the clock is read.
        assertTrue(started > 100 && started <= 120);
        // 1 × 2 × 3 × 4 = 24, the right answer.
        tap(page, "1", "×", "2", "×", "3", "×", "4");
        submit(activity, page);
        // The next question is up once a key tagged "6" is on the keyboard.
        Teacher.waitFor(() -> keyBoard(page).findViewWithTag("6") != null);
        // 6 + 6 + 2 + 2 = 16, a wrong answer.
        tap(page, "6", "+", "6", "+", "2", "+", "2");
        // 答了一题, 钟往下走了
        assertTrue(secondsLeft(page) < started);
        Touch.screenshot(activity, "point24_trial_clock");
        submit(activity, page);

        // The bar is drawn into a bitmap so that the colours of its two marks can be read.
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // A quarter of the way across lies in the first mark (the right answer); three quarters
        // across lies in the second (the wrong answer).
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
    }
}
