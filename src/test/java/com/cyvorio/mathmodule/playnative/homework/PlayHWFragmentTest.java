package com.cyvorio.mathmodule.playnative.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvorio.mathmodule.R;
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
 * 数学假期关卡试做: 如假期作业关卡页那样打开数学作答页 (数独关), 一题答对一题答错, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayHWFragmentTest {

    /** 数字键盘上按一个键(键以它的字为tag) */
    private static void tapKey(View page, String key) {
        View view = page.findViewById(R.id.rl_play_common_keyboard).findViewWithTag(key);
        Touch.tap((view.hasOnClickListeners() ? view : (View) view.getParent()));
    }

    @Test
    public void aHolidayLevelIsAnsweredAndShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        ((UIFragmentHelper) from.getUIFragmentHelper()).openMathPlayScene("8101", 0, "params_from_homework", 1, 1, null);
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewById(R.id.tv_play_common_next) != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // 数独 2 3 4 _: 填1, 对
        tapKey(page, "1");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        // 数独 1 2 _ 4: 填2, 错
        tapKey(page, "2");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
    }
}
