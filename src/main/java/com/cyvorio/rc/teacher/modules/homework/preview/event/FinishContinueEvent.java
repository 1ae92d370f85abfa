/*
 * Event with no fields; posting an instance is itself the whole signal.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.event;

public class FinishContinueEvent {

	public FinishContinueEvent() {

	}

}
