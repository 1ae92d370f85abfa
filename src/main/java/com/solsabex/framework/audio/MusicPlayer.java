package com.solsabex.framework.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.audio.player.BasePlayer;

/**
 * 基于 MediaPlayer 的播放器，所有操作在给定 Looper 的线程上执行
 */
public class MusicPlayer extends BasePlayer {

    private final Handler handler;
    private MediaPlayer mediaPlayer;
    private Song currentSong;

    public MusicPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public void play(final Song song) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doPlay(song);
            }
        });
    }

    private void doPlay(Song song) {
        releasePlayer();
        currentSong = song;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setStatus(STATUS_PREPARED);
                mp.start();
                setStatus(STATUS_PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setStatus(STATUS_COMPLETED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (httpErrorListener != null && currentSong != null && currentSong.isOnline()) {
                    httpErrorListener.onHttpError(what);
                }
                setStatus(STATUS_ERROR);
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(mp.getCurrentPosition());
                }
            }
        });
        try {
            mediaPlayer.setDataSource(song.getDataSource());
            setStatus(STATUS_INITED);
            setStatus(STATUS_BUFFING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setStatus(STATUS_ERROR);
        }
    }

    public void pause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && status == STATUS_PLAYING) {
                    mediaPlayer.pause();
                    setStatus(STATUS_PAUSE);
                }
            }
        });
    }

    public void resume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && status == STATUS_PAUSE) {
                    mediaPlayer.start();
                    setStatus(STATUS_PLAYING);
                }
            }
        });
    }

    public void seekTo(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = mediaPlayer != null && (status == STATUS_PLAYING || status == STATUS_PAUSE
                        || status == STATUS_PREPARED || status == STATUS_COMPLETED);
                if (ok) {
                    mediaPlayer.seekTo(position);
                }
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekResult(ok);
                }
            }
        });
    }

    /** immediately 为 false 时不在播放/暂停状态返回 0 */
    public long getPosition(boolean immediately) {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || (!immediately && status != STATUS_PLAYING && status != STATUS_PAUSE)) {
            return 0;
        }
        try {
            return mp.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getDuration() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || status < STATUS_PREPARED) {
            return 0;
        }
        try {
            return mp.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                releasePlayer();
                // 没播过的播放器不报状态：状态总带着它所属的歌
                if (currentSong != null) {
                    setStatus(STATUS_RELEASE);
                }
            }
        });
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
