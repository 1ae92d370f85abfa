/*
 * Adds a microphone animation view to an activity's layout, removes it, and adds it back. After
 * each step the clock moves forward one second, and the test counts running animators: three while
 * the view is attached, none while it is detached.
 */
package com.cyvorio.rc.commons.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * 录音动画：离开窗口后动画停下，回到窗口再动
 */
@RunWith(RobolectricTestRunner.class)
public class HMicrophoneAnimViewTest {

    // 帧随时钟一帧一帧推进
    private static void waitFor(int millis) {
        // 16 ms steps from 0 while t is below millis: 1000 gives 63 steps (t = 0 to 992), or 1008
        // ms in all.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void theBarsStopWhenTheViewLeavesItsWindowAndMoveWhenItComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        HMicrophoneAnimView view = new HMicrophoneAnimView(activity, null);
        root.addView(view);
        waitFor(1000);
        // Three animators are running while the view is attached.
        assertEquals(3, ValueAnimator.getCurrentAnimationsCount());

        root.removeView(view);
        waitFor(1000);
        // Removing the view stops all three.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());

        root.addView(view);
        waitFor(1000);
        // Adding the same view back starts all three again.
        assertEquals(3, ValueAnimator.getCurrentAnimationsCount());
    }
}
