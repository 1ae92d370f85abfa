/*
 * Event posted by PlayAudioManager when a segment's playback ends or is stopped, carrying that
 * segment's IndexInfo.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.event;

import com.cyvorio.rc.teacher.modules.homework.preview.utils.PlayAudioManager;

public class PlayAudioCompletedEvent {
    public PlayAudioManager.IndexInfo indexInfo;

    public PlayAudioCompletedEvent(PlayAudioManager.IndexInfo i) {
        indexInfo = i;
    }
}
