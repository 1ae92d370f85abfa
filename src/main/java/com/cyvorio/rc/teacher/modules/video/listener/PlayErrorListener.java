/*
 * Declares no methods; implementing it requires and provides nothing.
 */
package com.cyvorio.rc.teacher.modules.video.listener;

public interface PlayErrorListener {
}
