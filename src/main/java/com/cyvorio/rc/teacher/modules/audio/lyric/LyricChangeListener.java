/*
 * Callback that LyricController runs on the UI thread with the newly loaded lyric, which may be
 * null.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric;

import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Lyric;

public interface LyricChangeListener {
	public void onLyricChanged(Lyric lyric);
}
