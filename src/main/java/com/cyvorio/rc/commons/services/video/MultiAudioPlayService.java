/*
 * Declares an audio playback contract: immediate or queued play from a path plus an offline path,
 * stopping, left and right volume, segment play, and a listener for progress against total.
 */
package com.cyvorio.rc.commons.services.video;

import com.solsabex.framework.service.BaseService;

/**
 * 支持多路播放的音频播放服务
 */
public interface MultiAudioPlayService extends BaseService {
  void play(String path, String offlinePath, boolean defaultChannel);

  void playQueued(String path, String offlinePath, boolean defaultChannel);

  void stopPlay();

  void setVolume(float leftVolume, float rightVolume, boolean defaultChannel);

  void playSegment(int start, int end, boolean defaultChannel);

  void setProcessUpdateListener(OnProcessUpdateListener listener);

  /**
   * Receives the current progress together with the total.
   */
  interface OnProcessUpdateListener {
    void onProcessUpdate(int curProcess, int allProcess);
  }
}
