/*
 * Event carrying a segment number and an index, both set once through the constructor.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.event;

public class PlayAudioEvent {
    public int segment;
    public int index;

	public PlayAudioEvent(int segment, int index) {
		this.segment = segment;
        this.index = index;
	}

}
