package com.solsabex.framework.service.audio;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.BaseService;

/**
 * 播放器总线（"player_bus"）：播放控制，事件经 PlayerBusServiceObserver 分发到主线程。
 * 同一操作的几个名字（如 play 与 a(Song)）行为相同。
 */
public interface PlayerBusService extends BaseService {

    void play(Song song);

    void a(Song song);

    void pause();

    void b();

    void resume();

    void stop();

    void stopPlay();

    void reset();

    void a();

    void seekTo(long position);

    void seekTo(int position);

    void a(long position);

    void a(int position);

    /** 取当前进度并通知 ProgressChangeListener */
    void requestProgress(boolean immediately);

    void requestPosition(boolean immediately);

    void updateProgress(boolean immediately);

    void refreshProgress(boolean immediately);

    void refreshProgress();

    void a(boolean immediately);

    PlayerBusServiceObserver getObserver();

    PlayerBusServiceObserver e();

    PlayerBusServiceObserver getStatusObserver();

    PlayerBusServiceObserver getPlayStatusObserver();

    PlayerBusServiceObserver getPlayStatusManager();

    PlayerBusServiceObserver getPlayStatusNotifier();

    PlayerBusServiceObserver getStatusNotifier();

    PlayerBusServiceObserver getPlayerBusListener();

    PlayerBusServiceObserver getPlayerBusServiceObserver();

    PlayerBusServiceObserver getPlayerObserver();

    PlayerBusServiceObserver getListenerManager();
}
