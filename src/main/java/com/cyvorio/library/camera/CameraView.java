/*
 * Owns one android.hardware.Camera and a full-size SurfaceView for its preview. The preview starts
 * at whichever comes last, start opening the camera or the surface being created, and camera and
 * surfaceReady track both. surfaceDestroyed stops the preview but keeps the camera open. capturing
 * blocks a second shot until the JPEG callback, a failed takePicture or stop clears it. While
 * SCROLL_HORIZONTAL maps to ZOOM, touch moves change the zoom.
 */
package com.cyvorio.library.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 后置相机的预览：start打开、stop释放，capturePicture拍照后把JPEG交给CameraListener；
 * 水平滑动按mapGesture的设定缩放
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Map<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private Camera camera;
    private CameraOptions options;
    private Flash flash = Flash.OFF;
    private boolean playSounds = true;
    private boolean capturing;
    /** 预览的画面已建好（surfaceCreated 到 surfaceDestroyed 之间） */
    private boolean surfaceReady;
    private float lastX;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Zoom by horizontal slide is on by default; mapGesture with NONE turns it off.
        gestures.put(Gesture.SCROLL_HORIZONTAL, GestureAction.ZOOM);
    }

    public void mapGesture(Gesture gesture, GestureAction action) {
        gestures.put(gesture, action);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
        // The mode is stored even when the camera is closed or lacks it, and start applies it once
        // the camera opens.
        if (camera != null && options.supports(flash)) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(flash.mode);
            camera.setParameters(params);
        }
    }

    /** 打开相机；已打开或打不开时什么也不做 */
    public void start() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Camera.open throws when the camera is unavailable, for example when another process
            // holds it. start then leaves the view closed and notifies no listener.
            camera = null;
            return;
        }
        options = new CameraOptions(camera.getParameters());
        setFlash(flash);
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
        // 相机打开的消息随后才到，和打开它的调用不在同一步里
        post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) {
                    listener.onCameraOpened(options);
                }
            }
        });
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset even when no camera was open, so a shot cut short by stop doesn't block the next
        // one.
        capturing = false;
    }

    public void destroy() {
        stop();
        // With the listeners dropped, an opened notice still queued by start reaches no one.
        listeners.clear();
    }

    /**
     * @return 是否开始拍照；相机未打开或上一张还没拍完时为false
     */
    public boolean capturePicture() {
        if (camera == null || capturing) {
            return false;
        }
        capturing = true;
        // playSounds is read when the shot starts; with no shutter callback, nothing is played.
        Camera.ShutterCallback shutter = playSounds ? new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
        } : null;
        try {
            camera.takePicture(shutter, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    capturing = false;
                    // The platform stops the preview to take a picture, so the preview is
                    // restarted before listeners get the data.
                    c.startPreview();
                    for (CameraListener listener : listeners) {
                        listener.onPictureTaken(data);
                    }
                }
            });
        } catch (RuntimeException e) {
            capturing = false;
            return false;
        }
        return true;
    }

    /**
     * 拍出的照片需要顺时针旋转的角度
     */
    public int getOritation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        return info.orientation;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setDisplayOrientation(getOritation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure releases the camera, so camera is null afterwards and start can open it
            // again.
            stop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to normal touch handling when no camera is open, zoom isn't mapped, or the
        // camera can't zoom.
        if (camera == null || gestures.get(Gesture.SCROLL_HORIZONTAL) != GestureAction.ZOOM || options.getMaxZoom() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Camera.Parameters params = camera.getParameters();
            // Zoom steps scale with the share of the width moved. With width 1080 and maxZoom 30,
            // a 72 px move right gives 72 * 30 / 1080 = 2 steps; moving left gives negative steps.
            int step = (int) ((event.getX() - lastX) * options.getMaxZoom() / Math.max(1, getWidth()));
            // lastX isn't updated for a zero step, so small moves add up until they reach a whole
            // step.
            if (step == 0) {
                return true;
            }
            params.setZoom(Math.max(0, Math.min(options.getMaxZoom(), params.getZoom() + step)));
            camera.setParameters(params);
        }
        // Down events also reach this line and set the start point for the first move.
        lastX = event.getX();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
