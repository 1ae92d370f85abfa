/*
 * Declares no methods, so implementing it adds no required behaviour.
 */
package com.cyvorio.rc.commons.services.chivox;

public interface VoiceRecordStateListener {
}
