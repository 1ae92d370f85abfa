/*
 * Callbacks fired when playback of a recording starts, stops or completes.
 */
package com.cyvorio.rc.commons.services.chivox;

public interface IVoiceReplayListener {

    void onReplayStart();

    void onReplayStop();

    void onReplayComplete();
}
