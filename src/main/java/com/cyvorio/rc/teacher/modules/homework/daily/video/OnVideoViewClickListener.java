package com.cyvorio.rc.teacher.modules.homework.daily.video;

/**
 * Callbacks for taps on the play and pause buttons.
 */
public interface OnVideoViewClickListener {

    void onPauseClick();

    void onPlayClick();
}
