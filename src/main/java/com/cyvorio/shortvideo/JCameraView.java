/*
 * Camera capture view: a SurfaceView preview with a tip label and three overlay buttons. Holding
 * the record button past LONG_PRESS_MS starts MediaRecorder recording with a running timer in the
 * tip; releasing stops it and reports the file, first frame, duration and start time. A shorter
 * tap takes a picture instead. The host must call onResume and onPause to open and release the
 * camera, and the preview starts from whichever of onResume or surfaceCreated finds both the
 * camera and the surface ready.
 */
package com.cyvorio.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.shortvideo.listener.ClickListener;
import com.cyvorio.shortvideo.listener.ErrorListener;
import com.cyvorio.shortvideo.listener.JCameraListener;

import java.io.File;
import java.util.Locale;

/**
 * 拍摄界面：相机预览，按下录制键开始录像、松开结束，轻点拍照；左键返回，右键由调用者决定
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Hold threshold in milliseconds; releasing earlier takes a picture instead of recording.
     */
    private static final int LONG_PRESS_MS = 500;

    private final SurfaceView surfaceView;
    private final TextView tipView;
    private final TextView recordButton;
    /**
     * Bound to the main looper so the posted runnables may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Camera camera;
    private MediaRecorder recorder;
    private String saveVideoPath;
    /**
     * Bits per second passed to setVideoEncodingBitRate; the default is 1,600,000, that is 1.6
     * Mbps.
     */
    private int mediaQuality = 1600000;
    /**
     * Kept so stopRecord can restore the label after the timer has replaced it.
     */
    private String tip = "";
    private File videoFile;
    private long recordStart;
    private boolean recording;

    private JCameraListener jCameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    /**
     * Posted on ACTION_DOWN and removed on UP or CANCEL, so only holds longer than LONG_PRESS_MS
     * ever start recording.
     */
    private final Runnable startRecording = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    private final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Example: 75 s elapsed gives "01:15"; minutes are not capped and use more digits past
            // 99.
            long seconds = (System.currentTimeMillis() - recordStart) / 1000;
            tipView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Reschedules itself each second until stopRecord removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The surface is added first so the label and buttons draw above the preview.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        recordButton = button(context, "按住录像", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.postDelayed(startRecording, LONG_PRESS_MS);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(startRecording);
                    if (recording) {
                        stopRecord();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        capture();
                    }
                }
                // Returning true keeps the UP and CANCEL events coming after DOWN.
                return true;
            }
        });
        button(context, "返回", Gravity.BOTTOM | Gravity.LEFT).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        button(context, "确定", Gravity.BOTTOM | Gravity.RIGHT).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick();
                }
            }
        });
    }

    private TextView button(Context context, String text, int gravity) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // Black at alpha 0x80, about half transparent.
        button.setBackgroundColor(0x80000000);
        // 16 dp converted to pixels with the screen density.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setTip(String tip) {
        this.tip = tip;
        tipView.setText(tip);
    }

    /** 录像的码率 */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(ClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void onResume() {
        if (camera == null) {
            try {
                camera = Camera.open();
                // If the surface is not ready yet, surfaceCreated starts the preview later.
                if (surfaceView.getHolder().getSurface().isValid()) {
                    startPreview(surfaceView.getHolder());
                }
            } catch (RuntimeException e) {
                // Cleared so the next onResume tries to open the camera again.
                camera = null;
                onError();
            }
        }
    }

    public void onPause() {
        if (recording) {
            stopRecord();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // A fixed 90 degree turn for portrait display; it does not follow device rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            onError();
        }
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The preview halts after takePicture, so it is restarted; the null check covers
                // onPause releasing the camera before this callback arrives.
                if (camera != null) {
                    startPreview(surfaceView.getHolder());
                }
                // Decodes the JPEG bytes; null data or a failed decode skips the callback
                // silently.
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && jCameraListener != null) {
                    jCameraListener.onCaptureSuccess(bitmap);
                }
            }
        });
    }

    private void startRecord() {
        if (camera == null) {
            return;
        }
        // Each recording gets a new file named with the current time in milliseconds.
        videoFile = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            // Unlocking hands the camera to MediaRecorder; releaseRecorder locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs sources before the output format, and the format before encoders
            // and bit rate, all before prepare; reordering throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoEncodingBitRate(mediaQuality);
            // Matches the 90 degree preview so the saved video plays upright in portrait.
            recorder.setOrientationHint(90);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Failure at any step releases the recorder and relocks the camera; recording stays
            // false, so a later release takes a picture instead.
            releaseRecorder();
            onError();
            return;
        }
        recording = true;
        recordStart = System.currentTimeMillis();
        // Posted right away so the label shows 00:00 at once.
        handler.post(updateTime);
    }

    private void stopRecord() {
        // Cleared first so a later touch or onPause does not stop the same recording twice.
        recording = false;
        handler.removeCallbacks(updateTime);
        tipView.setText(tip);
        // Milliseconds from the moment start() returned until now.
        long duration = System.currentTimeMillis() - recordStart;
        boolean saved;
        try {
            recorder.stop();
            saved = true;
        } catch (RuntimeException e) {
            // 录制太短时没有数据
            saved = false;
        }
        // Releasing relocks the camera before the file is deleted or reported, so preview and
        // pictures work again.
        releaseRecorder();
        if (!saved) {
            videoFile.delete();
            onError();
            return;
        }
        if (jCameraListener != null) {
            // The thumbnail may be null when no frame can be read; the file is still reported.
            jCameraListener.onRecordSuccess(videoFile.getAbsolutePath(), firstFrame(videoFile), duration, recordStart);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Takes back the camera that unlock handed to MediaRecorder.
            camera.lock();
        }
    }

    private static Bitmap firstFrame(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            // Time 0 in microseconds, the start of the video.
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // 已经取到或取不到第一帧，释放失败不影响结果
            }
        }
    }

    private void onError() {
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera may open only later, in which case onResume starts the preview instead.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview stops; the camera stays open until onPause releases it.
            camera.stopPreview();
        }
    }
}
