/*
 * Records a short video from camera 0 while a button is held and offers it for preview and
 * publishing. Pressing the record view starts a MediaRecorder on the camera, a 30-second progress
 * animation and a one-second tick counter. Releasing it, or reaching 30 ticks, stops the recorder,
 * and recordFinished decides whether the clip is kept. A kept clip is played back in a VideoView,
 * and a first-frame thumbnail is saved as a JPEG. Publishing hands the video path, thumbnail path
 * and tick count to a PictureSelectFragment parent. The camera is opened when the fragment becomes
 * visible and released when it is hidden, on error or on reset.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.CameraUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the camera focus and picture callbacks, the surface lifecycle callbacks and click
 * handling itself, so it passes this to the camera, the surface holders and the views.
 */
public class VideoRecordFragment extends BaseUIFragment<UIFragmentHelper> implements Camera.AutoFocusCallback, Camera.PictureCallback, SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Shared, public output folder for recorded clips under external storage; cleanOldFiles prunes
     * it each time the fragment becomes visible.
     */
    public static String videoDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/RCTeacherVideo/";

    private SurfaceHolder surfaceHolder;
    private SurfaceHolder previewHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceView;

    private VideoView videoView;
    private TextView recordText;
    private TextView videoPlayText;
    private View videoPlayView;
    private ImageView startImage;
    private RelativeLayout playLayout;
    private BoxTitleBar titleBar;

    private View publishLayout;
    private View videoPublishView;
    private View videoCancelView;
    private ProgressBar progressBar;
    private ImageView resultImage;
    private TextView timeText;
    private ImageView recordImage;
    private LinearLayout recordLayout;

    private Animation blinkAnimation;

    private ValueAnimator progressAnimator;

    private int screenWidth;

    /**
     * Read by stopRecording: true means the clip is kept and previewed, false means the recorder
     * is released without a preview.
     */
    private boolean recordFinished;
    /**
     * Counts timer ticks, not measured time; it is shown during recording and in preview, and
     * passed to the parent as the duration. Only resetRecord and the rejected-press branch set it
     * back to zero.
     */
    private int recordSeconds = 0;

    /**
     * Set by saveBitmap; when it is null, submitVideo passes an empty string as the thumbnail
     * path.
     */
    private File thumbnailFile;
    private int displayOrientation;
    /**
     * Rebuilt by each initDefaults call with a millisecond timestamp as the name, so each reset
     * records to a new file.
     */
    private String videoPath;

    /**
     * Folder for thumbnail JPEGs from createImageFile, also pruned by cleanOldFiles.
     */
    private StringBuilder cameraDirBuilder = new StringBuilder(DirContext.getSubDir(DirContext.getAppDir(), "camera").toString());

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_record_video, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        videoPlayText = (TextView) view.findViewById(R.id.tv_video_play);
        videoPlayView = view.findViewById(R.id.videoPlay);
        videoPlayView.setOnClickListener(this);

        videoView = (VideoView) view.findViewById(R.id.videoView);
        startImage = (ImageView) view.findViewById(R.id.img_start);

        playLayout = (RelativeLayout) view.findViewById(R.id.relative);
        playLayout.setOnClickListener(this);

        publishLayout = view.findViewById(R.id.publish_layout);
        videoPublishView = view.findViewById(R.id.video_publish);
        videoPublishView.setOnClickListener(this);
        videoCancelView = view.findViewById(R.id.video_cancel);
        videoCancelView.setOnClickListener(this);

        resultImage = (ImageView) view.findViewById(R.id.result);

        recordText = (TextView) view.findViewById(R.id.rec);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        recordLayout = (LinearLayout) view.findViewById(R.id.ll_rec);
        recordImage = (ImageView) view.findViewById(R.id.image_rec);

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Orientation for camera id 0, applied to every camera this class opens, because all of
        // them use id 0.
        displayOrientation = CameraUtils.getCameraDisplayOrientation(getActivity(), 0);

        progressBar = (ProgressBar) view.findViewById(R.id.pb);

        // initDefaults needs surfaceView already looked up, because it registers the preview
        // holder on it.
        initDefaults();
        setListeners();
    }

    protected void setListeners() {
        // Holding the record view drives the whole recording cycle. Returning false leaves the
        // event unconsumed, so the view's own touch and click handling still runs.
        videoPlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops a scrolling parent from taking the gesture while the button is
                        // held, so a sideways drag does not cancel recording.
                        getRootView().getParent().requestDisallowInterceptTouchEvent(true);
                        showRecordingState();
                        // Animates from 0 to 1000 over 30 s, matching the recorder's 30 s limit;
                        // at 15 s the bar receives about 500.
                        progressAnimator = ValueAnimator.ofFloat(0f, 1000f);
                        progressAnimator.setDuration(30 * 1000);
                        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float value = (Float) animation.getAnimatedValue();
                                progressBar.setProgress(value.intValue());
                            }
                        });
                        progressAnimator.start();
                        recordImage.startAnimation(blinkAnimation);
                        // post() runs the first tick almost at once, so recordSeconds is 1 right
                        // after the press, 2 one second later, and so on.
                        handler.post(timerTask);
                        // Starts after the UI and timers, so a failure shows the error dialog over
                        // the recording state.
                        beginRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A press that ends at three ticks or fewer is rejected. recordFinished
                        // is set false, so stopRecording() releases the recorder without showing
                        // the preview. The parent is left disallowing touch interception, because
                        // only the accepted branch clears it.
                        if (recordSeconds <= 3) {
                            recordFinished = false;
                            progressBar.setVisibility(View.GONE);
                            recordLayout.setVisibility(View.GONE);
                            recordSeconds = 0;
                            ToastUtil.showToast(getActivity(), "请至少录制3秒钟");
                        } else {
                            // Re-enables parent interception so the page can scroll again once a
                            // clip is accepted.
                            recordFinished = true;
                            getRootView().getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        // Called on both branches; recordFinished, set just above, picks between
                        // previewing and discarding.
                        stopRecording();
                        progressAnimator.cancel();
                        blinkAnimation.cancel();
                        handler.removeCallbacks(timerTask);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // When playback ends, the thumbnail, play icon and duration text come back in place of the
        // video.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.GONE);
                resultImage.setVisibility(View.VISIBLE);
                startImage.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Prepares the output folder, a fresh video path, the preview holder and the blinking
     * animation; resetRecord calls it again so the next take gets a new file.
     */
    protected void initDefaults() {
        File parentDir = new File(videoDir);
        if (!parentDir.exists()) {
            // mkdir creates only the last folder level and its result is not checked; a failed
            // create shows up later as a recorder error.
            parentDir.mkdir();
        }
        // The name is millisecond-based, for example "1700000000000.mp4", so cleanOldFiles' name
        // sort roughly follows age.
        videoPath = videoDir + System.currentTimeMillis() + ".mp4";
        if (new File(videoPath).exists()) {
            new File(videoPath).delete();
        }
        // The recorder's preview surface comes from this holder, so startRecording depends on it
        // being set here.
        previewHolder = surfaceView.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Fades from opaque to invisible in 500 ms and reverses without end, so the record icon
        // blinks about once a second until it is cancelled.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setFillAfter(true); // 动画执行完后是否停留在执行完的状态
        blinkAnimation.setFillBefore(true); // 动画执行完后是否回到执行前的状
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

    }

    /**
     * Becoming visible sets up the title bar, opens and previews the camera, and prunes old files.
     * Becoming hidden releases the camera so other screens can open it.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            setupTitleBar();
            // openCamera returns null on any failure; the later openCameraIfNeeded call then tries
            // a plain open without the parameter setup.
            camera = openCamera();
            if (camera != null) {
                startPreview();
                camera.setDisplayOrientation(displayOrientation);
                camera.lock();
            }
            if (isInited()) {
                openCameraIfNeeded();
            }

            // Pruning runs on every show, keeping each folder to at most ten recent files.
            cleanOldFiles(videoDir);
            cleanOldFiles(cameraDirBuilder.toString());

        } else {
            // Releases only the camera; an unfinished recorder is left to stopRecording or
            // showErrorDialog.
            releaseCamera();
        }
    }

    /**
     * Uses the parent's title bar only when the parent is a BaseUIFragment; otherwise titleBar
     * stays unset.
     */
    private void setupTitleBar() {
        BaseSubFragment parent = getParent();
        if (parent != null && parent instanceof BaseUIFragment) {
            BaseUIFragment fragment = (BaseUIFragment) parent;
            UIFragmentHelper uiFragmentHelper = (UIFragmentHelper) fragment
                    .getUIFragmentHelper();
            titleBar = uiFragmentHelper.getBoxTitleBar();
            titleBar.setTitle("小视频");
            TextView rightView = titleBar.getRightTextView();
            rightView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens camera 0 only when the stored tab index is 2 and no camera is held yet; any failure
     * leaves camera null.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int index = AppPreferences.getInt("select_tab_position", 0);
        if (index == 2) {
            if (camera == null) {
                try {
                    camera = Camera.open(0);
                    if (Build.VERSION.SDK_INT >= 17) {
                        camera.enableShutterSound(true);
                    }
                } catch (Throwable e) {
                    camera = null;
                }
            }
        }
    }

    /**
     * Applies sizes for the actual surface dimensions and restarts the preview. It does nothing
     * unless the tab index is 2 and a camera is open.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        int index = AppPreferences.getInt("select_tab_position", 0);
        if (index == 2) {
            if (camera == null) {
                return;
            }
        } else {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        CameraUtils.setContinuousPictureFocus(parameters);
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        // The preview size is chosen from the camera's supported list to suit the surface size
        // passed to this callback.
        Camera.Size size = CameraUtils.getOptimalSize(sizeList, width, height);
        parameters.setPreviewSize(size.width, size.height);
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        // When the camera lists no picture sizes, the preview size is used as the picture size.
        if (pictureSizes.size() > 0) {
            Camera.Size pictureSize = CameraUtils.getOptimalSize(pictureSizes, width, height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        } else {
            parameters.setPictureSize(size.width, size.height);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation);
        camera.cancelAutoFocus();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
        }
        camera.startPreview();
    }

    /**
     * The surface is going away, so the camera is released; surfaceCreated or a later visibility
     * change opens it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

    }

    /**
     * Opens camera 0 and sets JPEG format, continuous focus and sizes fitted to surfaceView's
     * current size. Any exception returns null instead of a half-set camera.
     */
    private Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open(0);
            if (Build.VERSION.SDK_INT >= 17) {
                camera.enableShutterSound(true);
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            CameraUtils.setContinuousPictureFocus(parameters);
            List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
            // surfaceView may not be laid out yet, in which case these sizes are 0; surfaceChanged
            // then sets the sizes again from the real surface size.
            Camera.Size size = CameraUtils.getOptimalSize(sizeList, surfaceView.getWidth(), surfaceView.getHeight());
            parameters.setPreviewSize(size.width, size.height);
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            if (pictureSizes.size() > 0) {
                Camera.Size pictureSize = CameraUtils.getOptimalSize(pictureSizes, surfaceView.getWidth(), surfaceView.getHeight());
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            } else {
                parameters.setPictureSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation);
            camera.cancelAutoFocus();
        } catch (Exception e) {
            camera = null;
        }
        return camera;
    }


    /**
     * 开始录像，录音
     */
    protected void startRecording() {

        // Assumes camera is non-null; a NullPointerException here is caught as a RuntimeException
        // and shows the error dialog.
        try {
            // The camera must be unlocked before MediaRecorder can take it over with setCamera;
            // the sources must then be set before the profile.
            camera.unlock();

            // Step 1: Unlock and set camera to MediaRecorder
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);

            // Step 2: Set sources
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // Step 3: Set a cProfile
            CamcorderProfile cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            // Keeps the 480p encoder settings but forces an MPEG-4 container to match the .mp4
            // file name. CamcorderProfile.get throws if 480p is unsupported, which leads to the
            // error dialog.
            cProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

            mediaRecorder.setProfile(cProfile);

            // The same 30-second cap as the tick timer and the progress animation.
            mediaRecorder.setMaxDuration(30 * 1000);
            mediaRecorder.setOutputFile(videoPath);

            // Preview
            mediaRecorder.setPreviewDisplay(previewHolder.getSurface());

            // Writes a 90-degree rotation into the file so players show portrait clips upright.
            mediaRecorder.setOrientationHint(90);

            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                @Override
                public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                }
            });

            // Runtime recorder errors go to showErrorDialog, which also frees the recorder and the
            // camera.
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int i, int i1) {
                    showErrorDialog();
                }
            });

            // Prepare mediaRecorder
            mediaRecorder.prepare();
            // prepare() must succeed before start(); a failure in either is handled by the catch
            // blocks below.
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showErrorDialog();
        } catch (IOException e) {
            e.printStackTrace();
            showErrorDialog();
        } catch (RuntimeException e) {
            e.printStackTrace();
            showErrorDialog();
        } catch (Throwable e) {
            showErrorDialog();
            e.printStackTrace();
        }
    }

    /**
     * Makes the preview surface visible, then starts the recorder; any throwable ends in the error
     * dialog.
     */
    @SuppressLint("NewApi")
    private void beginRecord() {
        try {
            surfaceView.setVisibility(View.VISIBLE);
            startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showErrorDialog();
        } catch (RuntimeException e) {
            e.printStackTrace();
            showErrorDialog();
        } catch (Throwable e) {
            showErrorDialog();
            e.printStackTrace();
        }
    }

    /**
     * 停止录音或者录像
     */
    private void stopRecording() {
        // Does nothing when no recorder exists, for example after showErrorDialog has already
        // released it.
        if (mediaRecorder != null) {
            try {
                // The listeners are cleared before stop() so a late error callback cannot open the
                // error dialog during teardown. If stop() throws, which can happen when almost no
                // data was recorded, the recorder is still released and the field cleared.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.stop(); // stop the recording
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                // Only an accepted clip is previewed, thumbnailed and announced; a rejected press
                // ends after the recorder is released.
                if (recordFinished) {
                    showPreviewState();
                    videoView.setVideoPath(videoPath);
                    // The frame extractor is used on API 10 and later; older versions show and
                    // save the bundled placeholder image instead.
                    if (Build.VERSION.SDK_INT >= 10) {
                        Bitmap bitmap = createVideoThumbnail(videoPath);
                        resultImage.setImageBitmap(bitmap);
                        saveBitmap(bitmap);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_thumbnail);
                        resultImage.setImageBitmap(bitmap);
                        saveBitmap(bitmap);
                    }
                    // Asks the friend fragment to hide its bottom controls while the preview is on
                    // screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("bottom_operate", "hide_bottom");
                    notifyFriendsDataChange(bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }

    }

    /**
     * Shows an unsupported-device message and tears down the recorder and camera. After this,
     * clicks that need the camera get a toast until the camera is reopened.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("该设备暂不支持视频录制");
        builder.setTitle("出错啦");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is shown before cleanup, so it appears even if the cleanup below throws.
        builder.create().show();
        // After an error, stop() is called without reset(). It may throw if the recorder never
        // started, which is the prepare()/start() failure path, so that is caught and release()
        // still runs.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop(); // stop the recording
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // Releasing the camera here means a new recording needs resetRecord or a visibility change
        // to open it again.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Created on the thread that builds the fragment, so timerTask runs on the UI thread and may
     * touch views.
     */
    Handler handler = new Handler();
    /**
     * A one-second tick that updates the counter and force-finishes the take at 30 ticks.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            recordSeconds++;
            recordText.setText(recordSeconds + "");
            // Reschedules before the limit check; removeCallbacks below cancels this post on the
            // final tick.
            handler.postDelayed(this, 1000);
            // 30 ticks is about 29 s after the press, because the first tick runs at once; this
            // beats the recorder's own 30 s cap.
            if (recordSeconds == 30) {
                recordFinished = true;
                getRootView().getParent().requestDisallowInterceptTouchEvent(false);
                progressAnimator.cancel();
                blinkAnimation.cancel();
                stopRecording();
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * After a focus attempt, successful or not, a picture is taken with this fragment as the JPEG
     * callback.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (this.camera != null) {
            this.camera.takePicture(null, null, this);

        }
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {

    }

    /**
     * Routes clicks from the surface, the playback area, and the cancel and publish buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows a loading view and starts autofocus; onAutoFocus then takes the picture.
            case R.id.video:
                if (camera == null) {
                    ToastUtil.showToast(getActivity(), "相机异常,请检查相机设置");
                    return;
                }
                getUIFragmentHelper().getBoxLoadingView().showLoading();
                if (camera != null) {
                    camera.autoFocus(this);
                }
                break;

            // Toggles playback of the recorded clip, swapping the thumbnail for the video view.
            case R.id.relative:
                videoView.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.GONE);
                videoView.requestFocus();
                if (videoView.isPlaying()) {
                    videoView.pause();
                    startImage.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    startImage.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                }
                break;
            // Tells the friend fragment to show its bottom controls again, then returns to the
            // record state.
            case R.id.video_cancel:
                Bundle bundle = new Bundle();
                bundle.putString("bottom_operate", "show_bottom");
                notifyFriendsDataChange(bundle);
                resetRecord();
                break;

            // Publishing needs a network; on a non-Wi-Fi connection the user must confirm before
            // the upload.
            case R.id.video_publish:
                if (!NetworkHelpers.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), "网络连接异常，请稍候再试");
                    return;
                }
                if (!NetworkHelpers.isWifiConnected(getActivity())) {
                    DialogUtils.showMessageDialog(getActivity(), "当前为移动网络，上传耗费流量，是否继续", "是", "否", "",
                            new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int button) {
                                    // Button 0 is the confirm choice here; any other button only
                                    // closes the dialog.
                                    if (button == 0) {
                                        submitVideo();
                                    }
                                    dialog.dismiss();
                                }
                            }).show(this);
                    return;
                }
                submitVideo();
                break;
        }
    }

    /**
     * Passes the clip to the parent only when the parent is a PictureSelectFragment; otherwise
     * nothing happens.
     */
    private void submitVideo() {
        if (!TextUtils.isEmpty(videoPath)) {
            BaseSubFragment parentFragment = getParent();
            if (parentFragment != null && parentFragment instanceof PictureSelectFragment) {
                ((PictureSelectFragment) parentFragment).onMediaRecorded(videoPath, thumbnailFile == null ? "" : thumbnailFile.getPath(), recordSeconds);
            }
        }
    }

    /**
     * Restores the record layout, zeroes the counter, gets a new video path from initDefaults, and
     * reopens the camera the same way setVisibleToUser does.
     */
    private void resetRecord() {
        recordSeconds = 0;
        playLayout.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        publishLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        videoPlayView.setVisibility(View.VISIBLE);
        videoPlayText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);

        videoView.pause();
        releaseCamera();
        // Registers the preview holder's callback again as well as building the new path.
        initDefaults();
        setupTitleBar();
        // Opens the camera after releaseCamera, so the instance is fresh and the recorder has
        // unlocked nothing on it.
        camera = openCamera();
        if (camera != null) {
            startPreview();
            camera.setDisplayOrientation(displayOrientation);
            camera.lock();
        }
        if (isInited()) {
            openCameraIfNeeded();
        }
    }

    /**
     * Visibility for an active take: the record indicator and progress bar are shown, and the
     * publish and playback areas are hidden.
     */
    protected void showRecordingState() {
        publishLayout.setVisibility(View.GONE);
        videoPlayView.setVisibility(View.VISIBLE);
        videoPlayText.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Switches to the preview layout and starts playback at once. It uses titleBar, so
     * setupTitleBar must already have found one.
     */
    protected void showPreviewState() {
        videoPlayView.setVisibility(View.GONE);
        videoPlayText.setVisibility(View.GONE);
        publishLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        // Sets the duration text, for example "12秒" after 12 ticks; starting playback below hides
        // it until a pause or completion.
        timeText.setText(recordSeconds + "秒");
        titleBar.setTitle("预览");
        progressBar.setVisibility(View.GONE);

        videoView.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.GONE);
        videoView.requestFocus();
        if (videoView.isPlaying()) {
            videoView.pause();
            startImage.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            startImage.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }

    }

    /**
     * Fallback open of camera 0 with no parameter setup; it does nothing when a camera is already
     * held.
     */
    private void openCameraIfNeeded() {
        if (camera == null) {
            try {
                camera = Camera.open(0);
                if (Build.VERSION.SDK_INT >= 17) {
                    camera.enableShutterSound(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                camera = null;
            }
        }
    }

    /**
     * Builds a thumbnail path in the camera folder, for example img_1700000000000_0042.jpg,
     * without creating the file.
     */
    private File createImageFile() {
        String timeStamp = System.currentTimeMillis() + "";
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        // Math.random() * 1000 gives 0 to 999 after the cast, padded to four digits, so 42 becomes
        // "0042".
        String random = decimalFormat.format((int) (Math.random() * 1000));
        String imageFileName = "img_" + timeStamp + "_" + random + ".jpg";
        File image = new File(cameraDirBuilder.toString(), imageFileName);
        return image;
    }

    /**
     * Stops the preview before release and nulls the field, so later null checks reopen the
     * camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Binds the camera to the surface holder; if that throws, the exception is logged and the
     * preview is not started.
     */
    private void startPreview() {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the frame at time 0 of the file, or null if reading fails; the stream and the
     * retriever are closed in every case.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    protected Bitmap createVideoThumbnail(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(url);
            // The retriever reads through the open file descriptor, which is why the stream stays
            // open until the finally block.
            retriever.setDataSource(inputStream.getFD());
            bitmap = retriever.getFrameAtTime(0);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // release() is wrapped on its own so a failure there cannot hide the bitmap already
            // read.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a new thumbnail path. A null bitmap writes
     * nothing and leaves thumbnailFile unchanged.
     */
    public void saveBitmap(Bitmap mBitmap) {
        if (null != mBitmap) {
            thumbnailFile = createImageFile();
            try {
                if (thumbnailFile != null) {
                    if (thumbnailFile.exists()) {
                        thumbnailFile.delete();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
                    try {
                        // The stream is closed in finally, so a failed compress or flush does not
                        // leak it.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                    LogUtil.e("jdoe", "保存图片");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prunes the files in one folder. Walking the name-sorted list from the end, it deletes any
     * file older than seven days and every file after the first ten, whatever its age. Subfolders
     * are neither deleted nor counted.
     */
    public static void cleanOldFiles(String dir) {
        File file = new File(dir);
        File[] files = file.listFiles();
        // listFiles() returns null when the directory does not exist
        if (files == null) {
            return;
        }
        // File names built here start with a millisecond timestamp, so among names of equal
        // length, the last in sort order are the newest.
        Arrays.sort(files);
        int count = 0;
        for (int i = files.length - 1; i >= 0; i--) {
            File f = files[i];
            if (f.isFile()) {
                // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which fits in an int. count > 9 means
                // the 11th file visited, and each file after it, is deleted.
                if (System.currentTimeMillis() - f.lastModified() > 7 * 24 * 3600 * 1000 || count > 9) {
                    f.delete();
                }
                count++;
            }
        }
    }

    /**
     * Lists PictureSelectFragment as the only friend type, the one the bottom_operate bundles are
     * meant for.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle startArgs) {
        Class[] tags = new Class[1];
        tags[0] = PictureSelectFragment.class;
        return tags;
    }

    /**
     * On resume, this toggles the clip: playback starts if it was stopped, and pauses if it was
     * already playing.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                startImage.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            } else {
                videoView.start();
                startImage.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Pauses playback when the fragment pauses; onResumeImpl starts it again.
     */
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (videoView != null) {
            videoView.pause();
        }
    }
}
