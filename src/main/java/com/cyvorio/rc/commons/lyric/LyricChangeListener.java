package com.cyvorio.rc.commons.lyric;

import com.cyvorio.rc.commons.lyric.bean.Lyric;

/** 歌词改变监听 */
public interface LyricChangeListener {

  /**
   * 歌词改变
   *
   * @param lyric
   *            改变后的歌词
   */
  public void onLyricChanged(Lyric lyric);

}
