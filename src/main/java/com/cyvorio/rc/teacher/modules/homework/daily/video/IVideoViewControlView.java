/*
 * Contract between the video fragment and its playback control views: the fragment hands each
 * control the shared player, a zoom status, an action callback and a status listener, then drives
 * play, pause, resume and release through it.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

/**
 * 控制视频播放的View
 */
public interface IVideoViewControlView {

    void setVideoView(IjkVideoView videoView);

    void setZoomStatus(IVideoViewControlAction.Status status);

    void setOnVideoViewClickListener(OnVideoViewClickListener listener);

    void setControlAction(IVideoViewControlAction iAction);

    void setOnStatusChangeListener(IStatusChangeListener statusChangeListener);

    void play();

    void pause();

    void setVisibility(int visibility);

    void setDefaultImg(String defaultImg);

    void setup(String title);

    void release();

    void resume();

    /**
     * 控制视频播放的Action
     */
    interface IVideoViewControlAction {

        void exitFullScreen();

        void enterFullScreen();

        void back();

        /**
         * The fragment marks its landscape control OUT and its portrait control IN.
         */
        enum Status {
            IN,OUT
        }
    }
}
