/*
 * Declares the background-audio service: play, stop, pause and resume each come under two names
 * whose default bodies call each other. An implementation must therefore override one name of
 * every pair, or the call recurses until the stack overflows. The two-argument playAudio passes an
 * empty string as the first argument, and isSoundOn is the single abstract method.
 */
package com.cyvorio.rc.commons.services;

import com.solsabex.framework.service.BaseService;

/**
 * @desc 优化作业后台播放音频的服务
 * 背景音按 key（场景）入栈，栈顶的在播放。两种实现各用一套方法名（playAudio/play、stopAudio/stop 等），
 * 另一套名字默认转到已实现的那一套；stopByKey、stopAndPlayPrevious、stopAudio() 也转到这些方法。
 */

public interface AudioServiceGraded extends BaseService {
  default void playAudio(String audioPath, String audioType, boolean loop) {
    play(audioPath, audioType, loop);
  }

  default void play(String key, String path, boolean loop) {
    playAudio(key, path, loop);
  }

  default void playAudio(String audioPath, boolean loop) {
    playAudio("", audioPath, loop);
  }

  /** 停止 key 的声音，playNext 时接着播放栈中前一个 */
  default void stopAudio(String key, boolean playNext) {
    stop(key, playNext);
  }

  default void stop(String key, boolean playNext) {
    stopAudio(key, playNext);
  }

  default void stopByKey(String key) {
    stopAudio(key, true);
  }

  default void stopAndPlayPrevious(String key) {
    stopByKey(key);
  }

  default void pauseAudio() {
    pause();
  }

  default void pause() {
    pauseAudio();
  }

  /** 不指定 key 时停下当前的声音 */
  default void stopAudio() {
    pauseAudio();
  }

  default void resumeAudio() {
    resume();
  }

  default void resume() {
    resumeAudio();
  }

  boolean isSoundOn();
}
