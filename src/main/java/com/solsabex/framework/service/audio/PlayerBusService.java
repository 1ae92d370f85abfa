/*
 * Declares playback control, two seekTo overloads and a progress request, and exposes the observer
 * through which playback events reach listeners; releaseAll comes from BaseService.
 */
package com.solsabex.framework.service.audio;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.BaseService;

/**
 * 播放器总线（"player_bus"）：播放控制，事件经 PlayerBusServiceObserver 分发到主线程。
 */
public interface PlayerBusService extends BaseService {

    void play(Song song);

    void pause();

    void resume();

    void stop();

    void seekTo(long position);

    void seekTo(int position);

    /** 取当前进度并通知 ProgressChangeListener */
    void requestProgress(boolean immediately);

    PlayerBusServiceObserver getObserver();
}
