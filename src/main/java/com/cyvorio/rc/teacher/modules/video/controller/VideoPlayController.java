/*
 * Base for video controllers: it keeps the current status code, lets subclasses change it through
 * updateStatus, and forwards each change to at most one PlayStatusChangeListener, doing nothing
 * when none is set.
 */
package com.cyvorio.rc.teacher.modules.video.controller;

import com.cyvorio.rc.teacher.modules.video.listener.PlayStatusChangeListener;

public abstract class VideoPlayController {
  protected int status=0;
  private PlayStatusChangeListener statusListener;
  public abstract void setVideoPath(String videoPath);
  public abstract void play();
  protected void updateStatus(int state){
    this.status=state;
    notifyStatus(status);
  }

  public void setStatusChangeListener(PlayStatusChangeListener statusListener){
    this.statusListener=statusListener;
  }

  public void notifyStatus(int status){
    if(statusListener!=null){
      statusListener.onStatusChanged(status);
    }
  }
}
