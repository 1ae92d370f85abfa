/*
 * Declares an empty listener type with no methods, so implementing it adds no behavior.
 */
package com.cyvorio.fs.teacher.detail;

public interface FSOnAudioStatusChangeListener {
}
