/*
 * Contract for a control overlay bound to an IjkVideoView: callers attach the video view, an
 * action callback and a status listener, call setup with a URL, and then drive start, pause and
 * release. The nested IVideoViewControlAction takes zoom and back requests, and its Status enum
 * gives the IN or OUT value passed to setZoomStatus.
 */
package com.cyvorio.enmodule.widgets.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

public interface IVideoViewControlView {
    void setControlAction(IVideoViewControlAction action);

    void setVideoView(IjkVideoView v);

    void setZoomStatus(IVideoViewControlAction.Status status);

    void start();

    void pause();

    void setVisibility(int visibility);

    void setup(String videoUrl);

    void release();

    void setOnStatusChangeListener(IStatusChangeListener l);

    interface IVideoViewControlAction {
        enum Status {
            IN,
            OUT
        }

        void zoomOut();

        void zoomIn();

        void back();
    }
}
