/*
 * Event carrying an index and a count, both set through the constructor.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.event;

public class PlayNextAudioEvent {
    public int index;
    public int count;

    public PlayNextAudioEvent(int index,int count) {
      this.index=index;
        this.count=count;
    }


}
