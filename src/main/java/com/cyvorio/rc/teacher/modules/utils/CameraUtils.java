/*
 * Static helpers for the android.hardware.Camera preview. They choose a preview size for a view,
 * turn on continuous picture focus when it is offered, and compute the display rotation from the
 * camera's mounting angle and the screen rotation.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * 相机预览的方向和尺寸
 */
public class CameraUtils {

    /**
     * 与视图宽高比最接近的尺寸，比例相同时取高度与视图最接近的。
     * 相机尺寸按横屏给出，视图为竖屏时按高宽比比较。
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Comparing the long side with the short side makes the result independent of orientation,
        // e.g. a 1080x1920 view and a 1920x1080 size both give about 1.78.
        int viewLong = Math.max(width, height);
        int viewShort = Math.min(width, height);
        double targetRatio = viewShort == 0 ? 0 : (double) viewLong / viewShort;
        Camera.Size optimal = null;
        double minRatioDiff = Double.MAX_VALUE;
        double minHeightDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double ratioDiff = Math.abs(ratio - targetRatio);
            double heightDiff = Math.abs(Math.min(size.width, size.height) - viewShort);
            // Ratios within 0.01 of the best so far count as a tie, and then the size whose short
            // side is closest to the view's wins. For that 1080x1920 view, 1920x1080 beats
            // 1280x720 because its short side differs by 0 instead of 360.
            if (ratioDiff < minRatioDiff - 0.01 || (Math.abs(ratioDiff - minRatioDiff) <= 0.01 && heightDiff < minHeightDiff)) {
                optimal = size;
                minRatioDiff = ratioDiff;
                minHeightDiff = heightDiff;
            }
        }
        return optimal;
    }

    /**
     * 相机支持时设为连续对焦，不支持时保留原对焦模式
     */
    public static void setContinuousPictureFocus(Camera.Parameters parameters) {
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * 预览画面需要旋转的角度，使其与屏幕方向一致
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's angle is mirrored. For example, orientation 270 with no screen
            // rotation gives 90, while a back camera at 90 with the screen at 90 gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
