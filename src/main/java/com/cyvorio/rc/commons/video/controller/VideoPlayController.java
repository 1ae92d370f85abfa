/*
 * Holds the playback status for subclasses; setStatus stores a value and then dispatches it, and
 * dispatchStatus does nothing while no status listener is set.
 */
package com.cyvorio.rc.commons.video.controller;

import com.cyvorio.base.video.observer.PlayStatusChangeListener;

public abstract class VideoPlayController {


    private PlayStatusChangeListener statusListener;

    protected int status = 0; //播放状态


    protected void setStatus(int status) {
        this.status = status;
        dispatchStatus(status);
    }

    public void  dispatchStatus(int status){
        if(statusListener!=null){
            statusListener.onStatusChange(status);
        }
    }
}
