/*
 * Callback contract for zoom in, zoom out and back, plus a two-value zoom state.
 */
package com.cyvorio.chmodule.widgets.video;

public interface IVideoViewControlView {
    
     interface IVideoViewControlAction {
        enum Status {
            IN, OUT
        }

        void zoomIn();
        void zoomOut();
        void back();

    }

}
