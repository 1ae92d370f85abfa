/*
 * Runs the default Handler processing, then forwards every message to the held controller, whose
 * handleMessage acts only on what 1.
 */
package com.cyvorio.rc.commons.video.controller;

import android.os.Handler;
import android.os.Message;

class VideoMessageHandler extends Handler {
    NativeVideoPlayController controller;
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        controller.handleMessage(msg);
    }
}
