/*
 * Plain event object pairing a page index with a Source value, either FROM_CATEGARY or
 * FROM_PLAY_AUDIO.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.event;

public class ChangePageEvent {
    public int pageIndex;
    public Source source;

    public ChangePageEvent(int index, Source s) {
        pageIndex = index;
        source = s;
    }

    public enum Source {
        FROM_CATEGARY,
        FROM_PLAY_AUDIO
    }
}
