/*
 * Checks the countdown view with a 3-second base. Each test builds a view through create, which
 * appends every tick value to the shared ticks list. Time is then driven by idling the main
 * looper. The first tick arrives as soon as counting starts, so [2] is seen before any time
 * passes, and five idled seconds are more than the three needed to reach 0.
 */
package com.cyvorio.rc.teacher.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 验证码倒计时：开始后每秒减一，到 0 结束；中途停止则回到起始秒数
 */
@RunWith(RobolectricTestRunner.class)
public class ChronometerViewTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Long> ticks = new ArrayList<>();

    private ChronometerView create() {
        ChronometerView view = new ChronometerView(RuntimeEnvironment.getApplication());
        view.setBaseSeconds(3);
        view.setOnTickChangeListener(new ChronometerView.OnTickChangeListener() {
            @Override
            public void onTickChanged(ChronometerView chronometerView, long seconds) {
                ticks.add(seconds);
            }
        });
        return view;
    }

    @Test
    public void theCountdownEndsAtZero() {
        ChronometerView view = create();
        view.startCountdown();
        assertTrue(view.isCounting());
        assertEquals("[2]", ticks.toString());

        // Idling past the end also proves nothing follows 0: from base 3 the values are 2, 1, 0
        // and then counting stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[2, 1, 0]", ticks.toString());
        assertFalse(view.isCounting());
    }

    @Test
    public void stoppingResetsToTheBaseSeconds() {
        ChronometerView view = create();
        view.startCountdown();
        view.stopCountdown();
        assertFalse(view.isCounting());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Stopping reports the base, 3, once more, and the idle after it shows no further ticks
        // were still queued.
        assertEquals("[2, 3]", ticks.toString());
    }
}
