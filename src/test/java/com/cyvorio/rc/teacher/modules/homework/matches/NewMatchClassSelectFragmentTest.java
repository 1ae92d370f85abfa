/*
 * Opens the match detail screen straight from a bundle, starts its trial, and answers one question
 * right and one wrong on the trial's number keypad. It then draws the score bar into a bitmap and
 * checks the colour of each half. Each step waits for the next screen to be on top before it looks
 * up views in it.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 速算比赛体验: 如速算比赛列表那样打开比赛详情, 点"体验比赛", 一题答对一题答错, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewMatchClassSelectFragmentTest {

    /** 数字键盘上按一个键(键以它的字为tag) */
    private static void tapKey(View page, String key) {
        // A key is found by its text tag inside the keyboard layout; if the tagged view has no
        // click listener, its parent is tapped instead, so the tap reaches whichever of the two
        // handles it.
        View view = page.findViewById(R.id.rl_play_common_keyboard).findViewWithTag(key);
        Touch.tap((view.hasOnClickListeners() ? view : (View) view.getParent()));
    }

    @Test
    public void aSpeedMatchTrialIsAnsweredAndShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", "0");
        bundle.putInt("homework_type", 9);
        bundle.putInt("match_type", 3);
        bundle.putSerializable("matchId", "9101");
        ((BaseUIFragment<?>) activity.getTopFragment()).showFragment((NewMatchClassSelectFragment) Fragment.instantiate(
                activity, NewMatchClassSelectFragment.class.getName(), bundle));
        // showFragment does not attach the view at once, so the test waits until the new fragment
        // is on top and has a view before it looks up the trial button.
        Teacher.waitFor(() -> activity.getTopFragment() instanceof NewMatchClassSelectFragment && activity.getTopFragment().getView() != null);
        Touch.tap(activity.getTopFragment().getView().findViewById(com.cyvorio.rc.teacher.R.id.experience_btn));
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewById(R.id.tv_play_common_next) != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // 6 + 2 = 8: 对
        tapKey(page, "8");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        // 8 - 3 = 6: 错
        tapKey(page, "6");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        // With two questions the bar has two cells: its top row is sampled at a quarter and at
        // three quarters of the width, the middle of each cell, against color_main and then the
        // fixed colour literal.
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
    }
}
