package com.solsabex.framework.service.audio;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.solsabex.framework.audio.MusicPlayer;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.audio.player.BasePlayer;

/**
 * 播放器总线：MusicPlayer 在自己的线程上播放，事件回到主线程通知订阅者
 */
public class PlayerBusServiceImpl implements PlayerBusService {

    private final HandlerThread playerThread;
    private final MusicPlayer player;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlayerBusServiceObserver observer = new PlayerBusServiceObserver();

    public PlayerBusServiceImpl(Context context) {
        playerThread = new HandlerThread("player_bus");
        playerThread.start();
        player = new MusicPlayer(playerThread.getLooper());
        player.setOnPlayStateChangeListener(new BasePlayer.OnPlayStateChangeListener() {
            @Override
            public void onPlayStateChange(final int status) {
                final Song song = player.getCurrentSong();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.notifyPlayStatusChange(song, status);
                    }
                });
            }
        });
        player.setOnSeekCompleteListener(new BasePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(long position) {
            }

            @Override
            public void onSeekResult(final boolean success) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.notifySeekComplete(success);
                    }
                });
            }
        });
    }

    @Override
    public void play(Song song) {
        if (song != null) {
            player.play(song);
        }
    }

    @Override
    public void a(Song song) {
        play(song);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void b() {
        pause();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void stopPlay() {
        stop();
    }

    @Override
    public void reset() {
        stop();
    }

    @Override
    public void a() {
        stop();
    }

    @Override
    public void seekTo(long position) {
        player.seekTo((int) position);
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }

    @Override
    public void a(long position) {
        seekTo(position);
    }

    @Override
    public void a(int position) {
        seekTo(position);
    }

    @Override
    public void requestProgress(boolean immediately) {
        final long position = player.getPosition(immediately);
        final long duration = player.getDuration();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.notifyProgressChange(position, duration);
            }
        });
    }

    @Override
    public void requestPosition(boolean immediately) {
        requestProgress(immediately);
    }

    @Override
    public void updateProgress(boolean immediately) {
        requestProgress(immediately);
    }

    @Override
    public void refreshProgress(boolean immediately) {
        requestProgress(immediately);
    }

    @Override
    public void refreshProgress() {
        requestProgress(false);
    }

    @Override
    public void a(boolean immediately) {
        requestProgress(immediately);
    }

    @Override
    public PlayerBusServiceObserver getObserver() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver e() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getStatusObserver() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getPlayStatusObserver() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getPlayStatusManager() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getPlayStatusNotifier() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getStatusNotifier() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getPlayerBusListener() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getPlayerBusServiceObserver() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getPlayerObserver() {
        return observer;
    }

    @Override
    public PlayerBusServiceObserver getListenerManager() {
        return observer;
    }

    @Override
    public void releaseAll() {
        player.release();
    }
}
