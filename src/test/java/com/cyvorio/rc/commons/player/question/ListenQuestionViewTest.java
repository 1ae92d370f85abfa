/*
 * Puts a timed listening question into an activity's layout and reports its audio as finished on
 * the shared player bus. The view is then removed from the layout before its 5-second wait runs
 * out. The test checks that the view's next-click listener never fires.
 */
package com.cyvorio.rc.commons.player.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.service.audio.PlayerBusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 听力题: 限时题播完后等几秒自动到下一题
 */
@RunWith(RobolectricTestRunner.class)
public class ListenQuestionViewTest {

    @Test
    public void aTimedQuestionLeftBeforeItsWaitDoesNotMoveOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        // A one-element array lets the anonymous listener count calls.
        final int[] nextClicks = {0};
        ListenQuestionView.ListenQuestionInfo info = new ListenQuestionView.ListenQuestionInfo();
        info.index = 1;
        info.total = 2;
        info.maxPlays = 1;
        // duration 5 is the 5-second wait that the 6-second idle below outlasts.
        info.duration = 5;
        ListenQuestionView view = new ListenQuestionView(RuntimeEnvironment.getApplication());
        // A next button is given before binding.
        view.setNextButton(new TextView(activity));
        view.setNextClickListener(new IQuestionView.NextClickListener() {
            @Override
            public void onNextClick() {
                nextClicks[0]++;
            }
        });
        page.addView(view.bindQuestion(info));
        // 画出一帧, 题目才进到窗口里
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 音频播完, 5秒后自动下一题; 学生在这之前离开了这页
        PlayerBusService playerBus = (PlayerBusService) RuntimeEnvironment.getApplication().getSystemService("player_bus");
        playerBus.getObserver().notifyPlayStatusChange(null, 7);
        // The view leaves the layout before its wait ends.
        page.removeView(view);
        // 6 s is more than the 5 s wait, so any pending move to the next question would have run
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, nextClicks[0]);
    }
}
