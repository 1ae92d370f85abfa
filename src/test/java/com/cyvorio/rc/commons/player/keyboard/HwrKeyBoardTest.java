/*
 * Drives the whole teacher app from start to a holiday math level answered by handwriting. The
 * test opens the "我的" tab so the city setting is read and stored, then dismisses the first-visit
 * hint. Next it opens the play scene through the top fragment's helper and waits for the
 * handwriting switch to show. Tapping the switch replaces the number pad with the drawing pad; the
 * test draws a vertical stroke with synthetic touch events and submits it. Finally it draws the
 * score bar into a bitmap and checks one pixel.
 */
package com.cyvorio.rc.commons.player.keyboard;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 手写键盘: 老师的城市开放了手写, 数学假期关卡里可手写的题, 点手写切换键, 在手写板上写一竖, 识别为1填入, 答对
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HwrKeyBoardTest {

    @Test
    public void aHolidayLevelIsAnsweredWithTheHandwritingKeyboard() throws Exception {
        MainActivity activity = Teacher.start();
        // 按城市开放手写: "我的"页的菜单说老师学校所在的城市开放了 (isCityGray), 存给做题页; 默认仍是数字键盘
        Teacher.openTab(activity, "我的");
        TextView grade = activity.findViewById(com.cyvorio.rc.teacher.R.id.profile_grade_text);
        // The grade text shows the expected label only once the profile has loaded.
        Teacher.waitFor(() -> "见习教师".equals(grade.getText().toString()));
        // "我的"页第一次打开时的提示, 点它关掉
        Teacher.waitFor(() -> Touch.find(activity.getWindow().getDecorView(), "您可以更改任教学科啦~") != null);
        View guide = Touch.find(activity.getWindow().getDecorView(), "您可以更改任教学科啦~");
        // The found view is the hint's text, which has no click listener of its own; the loop
        // climbs to the nearest ancestor that has one, so the tap lands on it.
        while (!guide.hasOnClickListeners()) {
            guide = (View) guide.getParent();
        }
        Touch.tap(guide);
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        ((UIFragmentHelper) from.getUIFragmentHelper()).openMathPlayScene("8102", 0, "params_from_homework", 1, 1, null);
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewById(R.id.tv_play_common_hwr) != null);
        // The switch exists before it is shown; the test waits until it becomes visible.
        Teacher.waitFor(() -> activity.getTopFragment().getView().findViewById(R.id.tv_play_common_hwr).getVisibility() == View.VISIBLE);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // 点手写切换键, 数字键盘换成手写板
        assertNull(page.findViewById(R.id.gesture));
        Touch.tap(page.findViewById(R.id.tv_play_common_hwr));
        Teacher.waitFor(() -> page.findViewById(R.id.gesture) != null);
        View pad = page.findViewById(R.id.gesture);
        Touch.assertShown(pad);
        long t = SystemClock.uptimeMillis();
        // Down at (150, 20), then 20 moves every 10 ms that go down 8 px each while x wobbles
        // between 149 and 151, then up at (150, 180) after 220 ms. For example, i = 1 gives (150,
        // 28), i = 2 gives (151, 36) and i = 3 gives (149, 44).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 20, 0));
        for (int i = 1; i <= 20; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 150 + (i % 3) - 1, 20 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 150, 180, 0));
        Touch.screenshot(activity, "player_handwriting_pad");
        // Tapping next submits what was written.
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        // Native graphics mode lets the score bar actually render into this bitmap. The top middle
        // pixel must be the main colour after the answer is submitted.
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 2, 0));
    }
}
