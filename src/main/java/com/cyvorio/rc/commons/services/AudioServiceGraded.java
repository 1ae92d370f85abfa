package com.cyvorio.rc.commons.services;

import com.solsabex.framework.service.BaseService;

/**
 * @desc 优化作业后台播放音频的服务
 */

public interface AudioServiceGraded extends BaseService {
  /**
   * Overload that also takes an audio type alongside the path and loop flag.
   */
  void playAudio(String audioPath, String audioType, boolean loop);

  void playAudio(String audioPath, boolean loop);

  void setAudioSource(String audioSourcePath);

  void pauseAudio();

  void stopAudio();
}
