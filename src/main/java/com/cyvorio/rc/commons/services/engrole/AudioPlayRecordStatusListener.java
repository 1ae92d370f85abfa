/*
 * Callback that receives the new playback status code each time it changes.
 */
package com.cyvorio.rc.commons.services.engrole;

public interface AudioPlayRecordStatusListener {
    /**
     * 当播放的状态改变时
     */
    void onPlayStatusChanged(int currentStatus);
}
