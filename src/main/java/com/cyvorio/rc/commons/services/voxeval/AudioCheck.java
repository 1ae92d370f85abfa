/*
 * Serializable record of audio quality levels and flags, filled from an evaluation result's
 * audioCheck object.
 */
package com.cyvorio.rc.commons.services.voxeval;

import java.io.Serializable;

/**
 * 语音质量检测的结果
 */
public class AudioCheck implements Serializable {
  public int volume;// 音量值
  public int clipping;// 爆音检测
  public int noise;// 噪音检测
  public int cut;
  public boolean tooShort;//时长太短
  public boolean emptyAudio;//录音为空

  @Override
  public String toString() {
    // Joins each field as name = value in declaration order, with no separator between pairs.
    String s = "";
    s += "volume = " + volume;
    s += "clipping = " + clipping;
    s += "noise = " + noise;
    s += "cut = " + cut;
    s += "tooShort = " + tooShort;
    s += "emptyAudio = " + emptyAudio;
    return s;
  }
}
