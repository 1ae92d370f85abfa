/*
 * Checks that the count-down view calls its listener only when a count-down runs to the end, and
 * not when it is cancelled first.
 */
package com.cyvorio.enmodule.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * 倒计时: 数完才告诉监听者; 中途取消 (如换题) 的不算数完
 */
@RunWith(RobolectricTestRunner.class)
public class TimerCountDownViewTest {

    @Test
    public void onlyACountDownThatRunsOutIsReportedFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimerCountDownView view = new TimerCountDownView(activity);
        // A one-element array serves as a counter the lambda can change, since captured locals
        // must be effectively final.
        int[] finished = {0};
        view.setOnCountDownListener(() -> finished[0]++);

        view.startCountDown();
        view.cancelCountDown();
        // Five simulated seconds pass after the cancel; the test assumes one count-down ends
        // within that time, so a listener call here would mean the cancel did not stop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, finished[0]);

        view.startCountDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, finished[0]);
    }
}
