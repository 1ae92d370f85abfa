/*
 * Holds the current parsed lyric in one lazily created shared instance and tells registered
 * listeners when it changes. loadLyric parses the file synchronously on the calling thread. It
 * then posts a UI-thread task that hands the lyric to every listener, logging and skipping any
 * listener that throws.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Lyric;

import java.io.File;
import java.util.Vector;

public class LyricController {
	private static LyricController instance;
	private Vector<LyricChangeListener> listeners = new Vector<LyricChangeListener>();

	private LyricController() {
	}

	public static LyricController getInstance() {
		if (instance == null) {
			instance = new LyricController();
		}
		return instance;
	}

	Lyric lyric;

	public synchronized void clearLyric() {
		lyric = null;
	}

	public synchronized void loadLyric(final File lyricFile) {
		if (lyricFile != null && lyricFile.exists()) {
			lyric = new LyricParser().parse(lyricFile);
		} else {
			lyric = null;
		}
		// The task reads the field when it runs, so a clearLyric or loadLyric call before then
		// changes what listeners receive.
		UiThreadHandler.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (LyricChangeListener listener : listeners) {
					try {
						listener.onLyricChanged(lyric);
					} catch (Exception e) {
						LogUtil.e("LyricController", e);
					}
				}
			}
		});
	}

	public Lyric getLyric() {
		return lyric;
	}

	public void addLyricChangeListener(LyricChangeListener listener) {
		// Null listeners and listeners already registered are ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeLyricChangeListener(LyricChangeListener listener) {
		listeners.remove(listener);
	}
}
