/*
 * Drives the Chinese answering screen from the teacher app's main activity. It opens a holiday
 * level through UIFragmentHelper.openChPlayScene and answers one question right and one wrong by
 * tapping tagged options. It then draws the ScoreInfoBar into a bitmap to read the colour of each
 * mark. It also checks that the draft-paper views are hidden and that the back control leaves the
 * screen.
 */
package com.cyvorio.chmodule.playnative.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 语文假期关卡试做: 如假期关卡页那样打开语文作答页, 一题选对一题选错, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayChHWFragmentTest {

    @Test
    public void aHolidayLevelTrialShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        // 与ExpandHomeworkDetailItemFragment.openLevel打开语文关卡相同
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        ((UIFragmentHelper) from.getUIFragmentHelper()).openChPlayScene("8301", 1, "params_from_homework",
                "question_type_ch_holiday_outdoor_teacher", 0, 7, null);
        // The screen fills in after opening. The option tagged A appearing means the first
        // question has rendered.
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewWithTag("A") != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // 小草绿了: 选A, 对
        Touch.tap(page.findViewWithTag("A"));
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        // 公园: 选A(工), 错
        Touch.tap(page.findViewWithTag("A"));
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        // NATIVE graphics mode makes draw produce real pixels that can be sampled.
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // With two marks, a quarter of the width lies in the first segment and three quarters in
        // the second. The first must be the main colour and the second the colour asserted for a
        // wrong answer.
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
        // 草稿纸和它的清空、关闭只在打开草稿时才在
        assertEquals(false, page.findViewById(R.id.dpv_play_homework).isShown() || page.findViewById(R.id.tv_play_homework_draft_clear).isShown()
                || page.findViewById(R.id.iv_play_homework_draft_close).isShown());
        Touch.screenshot(activity, "ch_player_marks");
        // 左上的返回写着返回, 点了离开作答页
        Object player = activity.getTopFragment();
        Touch.tap(Touch.find(page, "返回"));
        Teacher.waitFor(() -> activity.getTopFragment() != player);
    }
}
