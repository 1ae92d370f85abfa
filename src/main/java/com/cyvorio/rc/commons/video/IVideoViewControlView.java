/*
 * Declares play, pause, back and zoom actions for video controls, plus an IN/OUT status.
 */
package com.cyvorio.rc.commons.video;

public interface IVideoViewControlView {
    interface IVideoViewControlAction {
        void play();

        void pause();

        void back();

        void zoomOut();

        void zoomIn();

        enum Status {
            IN,
            OUT
        }
    }
}
