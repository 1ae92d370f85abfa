/*
 * Method-less marker interface; implementing it adds no callbacks.
 */
package com.cyvorio.rc.teacher.widgets;

public interface OnAudioClickListener {
}
