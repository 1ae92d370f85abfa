/*
 * Looks up the graded background-audio service by the name "srv_bg_audio_graded" from the
 * application context and either stops or resumes it; when the lookup yields null, both methods
 * return without doing anything.
 */
package com.cyvorio.rc.commons.utils;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

/**
 * 音频播放工具类
 */

public class AudioPlayHelper {

    public static void pauseBackgroundAudio() {
        AudioServiceGraded bgAudioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        if (bgAudioService != null) {
            bgAudioService.stopAudio();
        }
    }

    public static void resumeBackgroundAudio() {
        AudioServiceGraded bgAudioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        if (bgAudioService != null) {
            bgAudioService.resumeAudio();
        }
    }
}
