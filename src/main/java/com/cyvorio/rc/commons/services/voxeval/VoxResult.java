/*
 * Serializable holder for one evaluation: the score utilities fill overall, colorNote, appraise,
 * phoneScores and audioCheck from the result JSON, and the other fields carry the type, the raw
 * text, the audio locations and ids.
 */
package com.cyvorio.rc.commons.services.voxeval;

import com.solsabex.framework.bean.KeyValuePair;

import java.io.Serializable;
import java.util.List;

/**
 * 语音评测结果
 */
public class VoxResult implements Serializable {
  public VoxEvalService.VoxType voxType;
  public String resultText;
  public String audioUrl;
  public String audioPath;   // 本地录音文件
  public int entryType;
  public int overall;
  public int integrity;
  public String colorNote;
  public String appraise;
  public String recordId;
  public List<KeyValuePair> phoneScores;
  public AudioCheck audioCheck;

  /**
   * Prints only the audio URL, result text, overall, colorNote, appraise and recordId.
   */
  @Override
  public String toString() {
    return "VoxResult{" +
        "audioUrl='" + audioUrl + '\'' +
        ", result=" + resultText +
        ", overall=" + overall +
        ", colorNote=" + colorNote +
        ", appraise=" + appraise +
        ", recordId=" + recordId +
        '}';
  }
}
