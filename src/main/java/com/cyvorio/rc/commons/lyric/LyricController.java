/*
 * Holds one shared lyric for the app. loadLyric parses a file through LyricParser, stores the
 * result, and posts a task to the UI thread that passes the stored lyric to each registered
 * listener. clearLyric drops the lyric without notifying anyone, and getLyric reads the field
 * directly.
 */
package com.cyvorio.rc.commons.lyric;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.lyric.bean.Lyric;

import java.io.File;
import java.util.Vector;

public class LyricController {

  private static LyricController instance;

  private LyricController() {}

  public static LyricController getInstance() {
    if (instance == null) {
      instance = new LyricController();
    }
    return instance;
  }

  // 歌词监听器
  private Vector<LyricChangeListener> listeners = new Vector<LyricChangeListener>();

  // 歌词信息
  Lyric lyric;

  /** 清除歌词 */
  public synchronized void clearLyric() {
    this.lyric = null;
  }

  /**
   * 加载歌词
   *
   * @param file
   *            歌词文件
   */
  public synchronized void loadLyric(final File file) {

    // A null or missing file still notifies listeners, with null, so they see the lyric removed.
    if (file == null || !file.exists()) {
      this.lyric = null;
    } else {
      LyricParser parser = new LyricParser();
      this.lyric = parser.parseFile(file);
    }

    // 在主线程通知监听器
    UiThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        for (LyricChangeListener l : listeners) {
          try {
            // The task reads the field when it runs, not when it was posted, so a clearLyric or
            // loadLyric in between changes what listeners receive.
            l.onLyricChanged(lyric);
          } catch (Exception e) {
            LogUtil.e("LyricController", e);
          }
        }
      }
    });
  }

  /**
   * 获取歌词信息
   *
   * @return 歌词
   */
  public Lyric getLyric() {
    return lyric;
  }

}
