/*
 * Each constant carries the Camera.Parameters flash-mode string that CameraView checks and passes
 * to setFlashMode.
 */
package com.cyvorio.library.camera;

import android.hardware.Camera;

/**
 * 闪光灯模式
 */
public enum Flash {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    /** 常亮 */
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    final String mode;

    Flash(String mode) {
        this.mode = mode;
    }
}
