/*
 * Declares the speech evaluation service: it is initialized with a Context, records against a
 * reference answer or RefText for a chosen VoxType while reporting to a VoxEvalRecordListener, and
 * replays the recording to a VoxEvalReplayListener. It also exposes state checks, a user id, a
 * timeout and a record limit.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.content.Context;

import com.chivox.cube.pattern.RefText;
import com.solsabex.framework.service.BaseService;

/**
 * 语音评测服务类
 */
@SuppressWarnings("ALL")
public interface VoxEvalService extends BaseService {
  /**
   * Evaluation modes; the score utilities branch on en_pred_score, cn_word_score and enSentLines.
   */
  enum VoxType {
    en_word_score, en_sent_score, cn_word_score, cn_sent_score, cn_pho_score, cn_sent_raw, en_strn_exam, en_pred_score, en_word_child, en_sent_child, enWordRaw, enSentRaw, enParagraphScore, enSentLines, cnSentChild,cnWordChild
  }

  void init(Context context);

  void startRecord(Context context, VoxType type, long audioID, String refAnswer, VoxEvalRecordListener listener);

    void startRecord(Context context, VoxType type, String refAnswer, VoxEvalRecordListener listener);

    void startRecord(Context context, VoxType type, long audioID,RefText refText, VoxEvalRecordListener listener);

  void startReplay(Context context, VoxEvalReplayListener listener);

  boolean isInitialized();

  void setUserId(String userId);

  boolean isRecording();

  void stopRecord();

  void stopReplay();

  boolean isReplaying();

  void setTimeout(int timeout);

  void setRecordLimit(long timeLimit);
}
