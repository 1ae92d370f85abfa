package com.cyvorio.rc.teacher.modules.homework.daily.video;

/**
 * Callbacks for a tap on the video and for the full-screen toggle.
 */
public interface OnVideoViewClickListener {

    void onVideoClicked();

    void onFullscreenToggled();
}
