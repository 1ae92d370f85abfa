/*
 * Plays a looping main track and one-shot effects on two MediaPlayers. Requests pass through
 * playRequest, which drops repeated main requests and records the main path. playAsync then locks
 * the chosen player on a new thread and calls startPlayback. suspend sets paused, which keeps the
 * main track from starting or looping, and resume clears it and restarts the recorded path; the
 * sound setting is read once, in the constructor.
 */
package com.cyvorio.rc.teacher.modules.services.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;

public class AudioServiceImpl implements AudioService {

	/**
	 * Built once when the class loads, so the app context must exist by then; concatenation turns
	 * the File into its path string.
	 */
	private static final String filesDirPath = ""
			+ BaseApp.getAppContext().getFilesDir();
	private static final String externalDirPath = ""
			+ Environment.getExternalStorageDirectory();


	/**
	 * 用户设置的音乐开启
	 */
	private boolean soundOn = true;
	/**
	 * 主播放器是否已开始播放
	 */
	private boolean mainStarted = false;

	private boolean paused = false;
	/**
	 * 当前正在播放的路径
	 */
	private String currentPath = "";
	private MediaPlayer mainPlayer;
	private MediaPlayer effectPlayer;

	public AudioServiceImpl() {
		soundOn = AppPreferences.getBoolean("isSoundOn",true);
		mainPlayer = new MediaPlayer();
		effectPlayer = new MediaPlayer();
	}

	@Override
	public void releaseAll() {
		// 停止音乐播放
		mainPlayer.stop();
		effectPlayer.stop();
	}

	@Override
	public void play(String path, boolean isMain) {
		playRequest(path, isMain, false);
	}

	/**
	 * resume is true only when called from resume(), which skips the duplicate check; otherwise
	 * play("a.mp3", true) twice returns early the second time.
	 */
	private void playRequest(String path, boolean isMain, boolean resume) {
		// 重复播放无效
		if (!resume && isMain && !TextUtils.isEmpty(path)
				&& path.equals(currentPath)) {
			return;
		}
		if (isMain) {
			currentPath = path;
		}
		if (!soundOn) {//背景音关闭
			return;
		}
		playAsync(path, isMain);
	}


	@Override
	public void resume() {
		if (!soundOn) {
			return;
		}
		paused = false;
		if (!TextUtils.isEmpty(currentPath)) {
			playRequest(currentPath, true, true);
		}
		
	}

	@Override
	public void suspend() {
		paused = true;
		pause();
	}

	@Override
	public void pause() {
		if (mainPlayer != null && mainPlayer.isPlaying()) {
			mainPlayer.pause();
		}
		if (effectPlayer != null && effectPlayer.isPlaying()) {
			effectPlayer.pause();
		}
		mainStarted = false;
	}

	/**
	 * The lock on each player keeps overlapping requests from interleaving stop, reset and prepare
	 * on that player.
	 */
	private void playAsync(final String path, final boolean isMain) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (isMain) {
						synchronized (mainPlayer) {
							startPlayback(mainPlayer, path, true);
							mainStarted = true;
						}
					} else {
						synchronized (effectPlayer) {
							startPlayback(effectPlayer, path, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 真正开始播放
	 */
	private void startPlayback(final MediaPlayer player, final String path,
			final boolean isLoop) {
		try {
			if (TextUtils.isEmpty(path)) {
				return;
			}
			// Only the main player passes isLoop, so this gate holds back the main track after
			// suspend but leaves effects alone.
			if (paused && isLoop) {
				return;
			}
			player.stop();// 必须要stop一下
			player.reset();

			// App-files, external-storage and http paths go straight to setDataSource; any other
			// path is opened as an APK asset.
			if (path.startsWith(filesDirPath)
					|| path.startsWith(externalDirPath)) {
				player.setDataSource(path);
			} else {
				if (path.startsWith("http")) {
					player.setDataSource(path);
				} else {
					AssetFileDescriptor fd = BaseApp.getAppContext().getAssets()
							.openFd(path);
					player.setDataSource(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getLength());
					fd.close();
				}
			}

			player.prepare();
			player.start();
			if (isLoop) {
				// On completion the same path goes back through playAsync, bypassing playRequest's
				// sound and duplicate checks, so the loop runs until the player is paused or
				// suspend sets paused.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						playAsync(path, true);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
