/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.cyvorio.rc.commons.video.listener;

public interface PlayBufferingListener {
}
