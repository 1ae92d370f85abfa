/*
 * Snapshot of one Camera.Parameters, taken when the camera opens; later parameter changes are not
 * reflected.
 */
package com.cyvorio.library.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 打开的相机支持的能力
 */
public class CameraOptions {
    private final List<String> flashModes;
    private final int maxZoom;

    CameraOptions(Camera.Parameters params) {
        flashModes = params.getSupportedFlashModes();
        // 0 when zoom is unsupported; CameraView then ignores zoom gestures.
        maxZoom = params.isZoomSupported() ? params.getMaxZoom() : 0;
    }

    public boolean supports(Flash flash) {
        return flashModes != null && flashModes.contains(flash.mode);
    }

    public int getMaxZoom() {
        return maxZoom;
    }
}
