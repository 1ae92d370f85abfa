/*
 * Adapts an IjkVideoView to the VideoPlayController API. Each control call is forwarded to the
 * view and then sets the matching status. The view's prepared, completion and error callbacks,
 * wired once in the constructor, drive the other statuses, so the status listener hears changes
 * from both calls and the player.
 */
package com.cyvorio.base.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 用 IjkVideoView 播放
 */
public class VideoIJKPlayController extends VideoPlayController {

    private final IjkVideoView videoView;

    public VideoIJKPlayController(IjkVideoView videoView) {
        this.videoView = videoView;
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // If start was called during preparation, the view has already started the player
                // before this callback, so isPlaying is true and PREPARED is followed at once by
                // PLAYING.
                setStatus(STATUS_PREPARED);
                if (videoView.isPlaying()) {
                    setStatus(STATUS_PLAYING);
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                setStatus(STATUS_COMPLETED);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                notifyError(what, extra);
                // Returning true reports the error as handled; the view passes this answer back to
                // the player.
                return true;
            }
        });
    }

    @Override
    public void setDataSource(String path) {
        videoView.setVideoPath(path);
        setStatus(STATUS_PREPARING);
    }

    @Override
    public void start() {
        videoView.start();
        // PLAYING is set even while the view is still preparing; in that case the view only
        // records the request and starts once prepared.
        setStatus(STATUS_PLAYING);
    }

    @Override
    public void pause() {
        videoView.pause();
        setStatus(STATUS_PAUSED);
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
        setStatus(STATUS_IDLE);
    }

    @Override
    public void release() {
        videoView.release(true);
        setStatus(STATUS_IDLE);
    }

    @Override
    public void seekTo(int position) {
        // Seeking leaves the status unchanged.
        videoView.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }
}
