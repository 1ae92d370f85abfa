/*
 * Callback for a finished video recording or a recording error.
 */
package com.cyvorio.fs.video;

public interface FSCameraRecordListener {
    void onRecordFinished(String videoPath, String imagePath, long duration, long videoId);

    void onRecordError();
}
