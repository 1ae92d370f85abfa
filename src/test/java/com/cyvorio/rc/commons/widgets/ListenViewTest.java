/*
 * Checks that a listening question's view reports a finished play only for its own audio. Every
 * clip lasts 500 ms, and the question allows one play. The view is first attached to an activity.
 * Another clip then plays through the shared player bus, and during that time the status listener
 * must stay silent. After that, the listener must record exactly one "finished".
 */
package com.cyvorio.rc.commons.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvorio.rc.commons.player.question.ListenQuestionView;
import com.cyvorio.rc.teacher.Touch;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 听力题：本题的音频按次数播放，播完才算听完
 */
@RunWith(RobolectricTestRunner.class)
public class ListenViewTest {

    @Test
    public void anotherClipOnTheSharedPlayerIsNotCountedAsAPlay() throws Exception {
        // 宿主的MediaPlayer: 每段音频0.5秒
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ListenQuestionView.ListenQuestionInfo question = new ListenQuestionView.ListenQuestionInfo();
        question.audioUrl = "http://127.0.0.1:9/listen.mp3";
        // One allowed play means the listener should report once: a miscounted foreign clip would
        // make it report before the question's own audio has played.
        question.maxPlays = 1;
        ListenView view = new ListenView(RuntimeEnvironment.getApplication());
        view.setData(question);
        // Callbacks are appended in order, so the list records both which callback ran and how
        // many times.
        final List<String> heard = new ArrayList<>();
        view.setStatusListener(new ListenView.PlayStatusListener() {
            @Override
            public void onPlayFinished() {
                heard.add("finished");
            }

            @Override
            public void onPlayError() {
                heard.add("error");
            }
        });
        // The view goes into an activity's window before the other clip starts, so it is in place
        // while that clip runs.
        Robolectric.setupActivity(Activity.class).setContentView(view);

        // 第一题3秒后才播; 这之前别处的一段音频播完, 不算本题听过
        PlayerBusService playerBus = (PlayerBusService) RuntimeEnvironment.getApplication().getSystemService("player_bus");
        playerBus.play(new Song(true, "http://127.0.0.1:9/other.mp3", null));
        // Twenty rounds of 100 ms move the looper clock on by 2 s, four times the 500 ms clip but
        // still short of the 3 s before the question plays; the 20 ms sleeps give background
        // threads real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(heard.isEmpty());
        // 本题的音频播完一遍, 才听完
        Touch.waitFor(() -> !heard.isEmpty());
        // Comparing with a one-element list also rules out a second "finished" or any "error".
        assertEquals(Collections.singletonList("finished"), heard);
    }
}
