/*
 * CameraView calls these on each registered listener, after opening and after every capture.
 */
package com.cyvorio.library.camera;

/**
 * 相机事件，按需覆盖
 */
public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    /** JPEG数据 */
    public void onPictureTaken(byte[] jpeg) {
    }
}
