package com.cyvorio.rc.teacher.modules.homework.sudoku;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.player.keyboard.SudokuKeyBoardView;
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
 * 数独体验: 数独体验页点"擂台1", 数独键盘上一题填对一题填错, 每题确认提交, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SudokuExperienceFragmentTest {

    /** 数独键盘上按一个键(键以它的数字为tag) */
    private static void tapKey(View page, String key) {
        View view = sudokuKeyBoard(page).findViewWithTag(key);
        Touch.tap((view.hasOnClickListeners() ? view : (View) view.getParent()));
    }

    /** 答题2秒后点"下一题", 在提交确认框上点"直接提交"(不足1秒的确认不记录) */
    private static void submit(MainActivity activity, View page) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null && activity.getTopFragment().getView() != page);
        ArrayList<View> buttons = new ArrayList<>();
        activity.getTopFragment().getView().findViewsWithText(buttons, "直接提交", View.FIND_VIEWS_WITH_TEXT);
        Touch.tap(buttons.get(0));
    }

    private static View sudokuKeyBoard(View view) {
        if (view instanceof SudokuKeyBoardView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = sudokuKeyBoard(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anArenaTrialIsAnsweredAndShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        ((BaseUIFragment<?>) activity.getTopFragment()).showFragment(
                (SudokuExperienceFragment) BaseUIFragment.newFragment(activity, SudokuExperienceFragment.class));
        Teacher.waitFor(() -> activity.getTopFragment() instanceof SudokuExperienceFragment
                && activity.getTopFragment().getView() != null);
        Touch.tap(activity.getTopFragment().getView().findViewById(com.cyvorio.rc.teacher.R.id.id_arena_1));
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && sudokuKeyBoard(activity.getTopFragment().getView()) != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // 2 3 4 _: 填1, 对
        tapKey(page, "1");
        submit(activity, page);
        // 1 2 _ 4: 填2, 错
        tapKey(page, "2");
        submit(activity, page);

        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
    }
}
