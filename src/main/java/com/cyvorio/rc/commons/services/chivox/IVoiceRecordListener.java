/*
 * Callbacks for a recording session's start, stop, cancel and error, plus its VoxResult.
 */
package com.cyvorio.rc.commons.services.chivox;

import com.cyvorio.rc.commons.services.voxeval.VoxResult;

public interface IVoiceRecordListener {

    void onRecordStart();

    void onRecordStop();

    void onRecordCancel();

    void onRecordError();

    void onResult(VoxResult result);
}
