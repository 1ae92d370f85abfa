/*
 * Contract for playing a main track or an effect, pausing both, suspending playback and resuming
 * the main track.
 */
package com.cyvorio.rc.teacher.modules.services.audio;

import com.solsabex.framework.service.BaseService;

public interface AudioService extends BaseService {
	
	void play(String path, boolean isLoop);
	
	/**
	 * 报暂停，并停止播放主播放器
	 */
	void suspend();
	
	/***
	 * 暂停音效暂停播放
	 */
	void pause();
	
	/**
	 * 报继续
	 */
	void resume();

    // 调用方使用的其他名称
}
