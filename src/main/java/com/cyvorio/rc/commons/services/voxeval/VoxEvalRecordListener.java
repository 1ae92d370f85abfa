/*
 * Callbacks sent during a recording: volume updates, the start, and the end with an error id, a
 * flag, the file path and the result.
 */
package com.cyvorio.rc.commons.services.voxeval;

/**
 * 录音监听
 */
public interface VoxEvalRecordListener {
  /** 录音音量（出错时为错误码）；默认不处理 */
  default void onRecordVolume(int volList) {
  }
  void onRecordStart();
  void onRecordEnd(int errorId, boolean auto, String recordPath, VoxResult result);
}
