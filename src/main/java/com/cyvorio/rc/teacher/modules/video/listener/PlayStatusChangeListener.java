/*
 * Single callback that receives each status code passed to notifyStatus.
 */
package com.cyvorio.rc.teacher.modules.video.listener;

public interface PlayStatusChangeListener {
  public void onStatusChanged(int status);
}
