package com.cyvorio.rc.commons.services.voxeval;

/**
 * 录音监听
 */
public interface VoxEvalRecordListener {
  void onRecordVolume(int volList);
  void onRecordStart();
  /**
   * result may be null when the recording ended without an evaluation.
   */
  void onRecordEnd(int errorId, boolean auto, String recordPath, VoxResult result);
}
