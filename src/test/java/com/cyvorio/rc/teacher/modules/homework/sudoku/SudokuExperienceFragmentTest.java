/*
 * Plays the sudoku trial contest end to end through the KindsScreens helpers. From the assign tab
 * it opens the in-class test, sudoku and the trial contest, then playArena runs two arenas in
 * turn. Within an arena, tapKey presses digits on the SudokuKeyBoardView, and submit moves the
 * Robolectric clock, taps next and confirms in a dialog. secondsLeft reads the contest clock, and
 * at the end the ScoreInfoBar is drawn to a bitmap and sampled for one right and one wrong
 * segment.
 */
package com.cyvorio.rc.teacher.modules.homework.sudoku;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.player.keyboard.SudokuKeyBoardView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;

/**
 * 数独体验: 随堂测试 → 数独 → 体验比赛 → 擂台一, 再擂台二, 题目显示在数独键盘上方, 一题填对一题填错, 每题确认提交, 比赛钟往下走,
 * 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SudokuExperienceFragmentTest extends KindsScreens {

    /** 数独键盘上按一个键(键以它的数字为tag) */
    private static void tapKey(View page, String key) {
        View view = find(page, SudokuKeyBoardView.class).findViewWithTag(key);
        // Keys are found by a tag equal to their digit; when the tagged view has no click
        // listener, the tap goes to its parent instead.
        Touch.tap((view.hasOnClickListeners() ? view : (View) view.getParent()));
    }

    /** 答题2秒后点"下一题", 在提交确认框 (白底面板上写着直接提交和检查一下) 上点"直接提交"(不足1秒的确认不记录) */
    private void submit(View page) throws Exception {
        // Advancing the Robolectric system clock by two seconds keeps the answer time above the
        // one-second minimum before next is tapped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        // The confirm dialog becomes the new top fragment, so the wait ends once its view exists
        // and is not the question page.
        Touch.waitFor(() -> activity.getTopFragment().getView() != null && activity.getTopFragment().getView() != page);
        ArrayList<View> buttons = new ArrayList<>();
        activity.getTopFragment().getView().findViewsWithText(buttons, "直接提交", View.FIND_VIEWS_WITH_TEXT);
        // 提示框画在白底的面板上, 它的两个按钮都看得见
        View panel = (View) buttons.get(0).getParent();
        Touch.waitFor(() -> panel.getWidth() > 0 && panel.getHeight() > 0);
        Bitmap drawn = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(drawn));
        // Pixel (1, 1) sits just inside the panel's corner and must be opaque white, 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, drawn.getPixel(1, 1));
        Touch.assertShown(find(panel, "检查一下"));
        Touch.assertShown(buttons.get(0));
        settle();
        Touch.screenshot(activity, "sudoku_submit_prompt");
        Touch.tap(buttons.get(0));
    }

    /** 页面里这一类的第一个控件 */
    private static View find(View view, Class<?> type) {
        // Depth-first search in child order. It returns the view itself when it is an instance of
        // type, otherwise the first match among its descendants. It returns null when nothing
        // matches, which includes any non-ViewGroup that is not a match.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 比赛钟上剩下的秒数, 钟走着时它是深灰色(最后10秒才闪) */
    private static int secondsLeft(View page) {
        TextView clock = page.findViewById(R.id.tv_play_homework_cost_time);
        // The clock must be in its color_5e5e5e state, which per the method note changes only in
        // the last 10 seconds. Callers therefore read it while more time is left.
        assertEquals(page.getResources().getColor(R.color.color_5e5e5e), clock.getCurrentTextColor());
        String[] time = clock.getText().toString().split(":");
        // For the text 01:30 the split gives 1 and 30, so the method returns 1*60+30 = 90 seconds;
        // only the first two fields are read.
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    @Test
    public void anArenaTrialIsAnsweredAndShowsItsMarks() throws Exception {
        openAssignTab();
        tap(null, "随堂测试");
        tap("数独");
        tap("体验比赛");
        // 四宫格: 2 3 4 _ 填1, 对; 1 2 _ 4 填2, 错
        playArena("擂台一", "1", "2", "sudoku_match");
        // 比完回到擂台页; 六宫格 1 2 3 4 5 _ 填6, 对; 九宫格 1 2 3 _ 5 6 7 8 9 填5, 错
        playArena("擂台二", "6", "5", "sudoku_arena_two");
    }

    /** 进擂台, 第一题填对, 第二题填错, 每题确认提交; 钟从比赛时间往下走, 得分条一格对一格错, 比完回到擂台页 */
    private void playArena(String arena, String right, String wrong, String shot) throws Exception {
        tap(arena);
        // The arena page is ready once the top fragment's view contains a SudokuKeyBoardView.
        Touch.waitFor(() -> activity.getTopFragment().getView() != null
                && find(activity.getTopFragment().getView(), SudokuKeyBoardView.class) != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // the question shows above the keys
        Touch.assertShown(find(page, QuestionTextView.class));
        settle();
        Touch.screenshot(activity, shot + "_question");
        int started = secondsLeft(page);
        // More than 10 seconds left keeps the clock out of its last-10-second state, so the colour
        // check in secondsLeft also holds on the second read.
        assertTrue(started > 10);
        tapKey(page, right);
        submit(page);
        Touch.assertShown(find(page, QuestionTextView.class));
        tapKey(page, wrong);
        Touch.screenshot(activity, shot + "_second");
        // submit advanced the clock by two seconds, so the time read now must be lower than at the
        // start.
        assertTrue(secondsLeft(page) < started);
        submit(page);

        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // With one right and one wrong answer, the bar is read as two halves at its top row. At a
        // quarter of the width, x falls in the first half, which must be color_main. At three
        // quarters it falls in the second half, which must be 0xFFFF6666.
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
    }
}
