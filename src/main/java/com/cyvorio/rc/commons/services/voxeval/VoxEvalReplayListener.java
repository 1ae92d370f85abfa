/*
 * Callbacks for replaying a recording: progress percent, start and end.
 */
package com.cyvorio.rc.commons.services.voxeval;

/**
 * 语音回放监听
 */
public interface VoxEvalReplayListener {
  void onReplayProgress(int percent);

  void onReplayStart();

  void onReplayEnd();
}
