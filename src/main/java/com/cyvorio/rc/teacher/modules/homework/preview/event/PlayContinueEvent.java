/*
 * Event with public segment and index fields; the empty constructor leaves both zero until they
 * are assigned directly.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.event;

public class PlayContinueEvent {

	public int segment;
	public int index;


	public PlayContinueEvent() {

	}

}
