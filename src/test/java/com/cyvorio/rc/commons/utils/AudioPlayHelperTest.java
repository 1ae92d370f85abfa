/*
 * Replaces the graded background-audio service with a stub that records its calls, then pauses and
 * resumes through AudioPlayHelper and checks the call order.
 */
package com.cyvorio.rc.commons.utils;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.solsabex.framework.service.BaseServiceManager;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 背景音：暂停后恢复，接着播放
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayHelperTest {

    @Test
    public void resumingPlaysThePausedBackgroundAudioAgain() {
        final List<String> calls = new ArrayList<>();
        // 记下背景音服务收到的调用
        BaseServiceManager services = (BaseServiceManager) BaseApp.getApp().getServiceManager();
        // The existing service is removed first, so the stub is the one registered under this
        // name.
        services.removeService("srv_bg_audio_graded");
        services.addService("srv_bg_audio_graded", new AudioServiceGraded() {
            @Override
            public void pauseAudio() {
                calls.add("pause");
            }

            @Override
            public void resumeAudio() {
                calls.add("resume");
            }

            @Override
            public boolean isSoundOn() {
                // The stub reports the sound as on.
                return true;
            }

            @Override
            public void releaseAll() {
            }
        });
        AudioPlayHelper.pauseBackgroundAudio();
        AudioPlayHelper.resumeBackgroundAudio();
        // The helper reached the service in order: one pause, then one resume.
        assertEquals(Arrays.asList("pause", "resume"), calls);
    }
}
