/*
 * Callbacks that report which audio item is playing, its progress, and resets of playback state.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

/**
 * 音频播放状态变化
 */
interface OnAudioStatusChangeListener {

    void setPlayingId(String id);

    void resetPlayingState(String errorId);

    void resetAudioProgress(String id);

    void updateAudioProgress(String id, int progress, int duration);
}
