/*
 * Runs a full-screen, portrait video recorder around a JCameraView and reports the outcome to an
 * optional FSCameraRecordListener. onViewCreatedImpl sets up the view with the save path from the
 * short-video service and with its error and capture callbacks. Resume and pause are forwarded
 * from the fragment lifecycle, so cameraView must exist before onResumeImpl runs. A finished
 * recording reaches the listener as video path, saved first-frame image path, duration and id. The
 * fragment then closes itself, as it also does after a still capture or a tap on the left control.
 */
package com.cyvorio.fs.video;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.shortvideo.JCameraView;
import com.cyvorio.shortvideo.ShortVideoService;
import com.cyvorio.shortvideo.listener.ClickListener;
import com.cyvorio.shortvideo.listener.ErrorListener;
import com.cyvorio.shortvideo.listener.JCameraListener;
import com.cyvorio.shortvideo.util.FileUtil;

public class FSCameraRecorderFragment extends BaseUIFragment{

    private JCameraView cameraView;

    /**
     * Stays null until setRecordListener is called; until then, errors and results are dropped
     * instead of reported.
     */
    private FSCameraRecordListener recordListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_fragment_record_video2, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        //全屏显示
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置手机竖屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cameraView = (JCameraView)view.findViewById(R.id.jcameraview);

        //设置视频保存路径
        ShortVideoService shortVideoService = (ShortVideoService) getSystemService("service_short_video");
        // Recordings are written under the path that the short-video service reports.
        cameraView.setSaveVideoPath(shortVideoService.getVideoSavePath());
        cameraView.setTip("00:00");
        cameraView.setMediaQuality(2000000);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                if (recordListener != null) {
                    recordListener.onRecordError();
                }
            }
        });

        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void onCaptureSuccess(Bitmap bitmap) {
                // A still capture closes the fragment without calling the listener, and the bitmap
                // goes unused.
                FSCameraRecorderFragment.this.finish();
            }

            @Override
            public void onRecordSuccess(String url, Bitmap firstFrame, long duration, long videoId) {
                // The first frame is written to an image file through FileUtil under the "JCamera"
                // name, so the listener receives a path instead of a bitmap.
                String imagePath = FileUtil.saveBitmap("JCamera", firstFrame);
                if (recordListener != null) {
                    recordListener.onRecordFinished(url, imagePath, duration, videoId);
                }
                FSCameraRecorderFragment.this.finish();
            }
        });

        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                FSCameraRecorderFragment.this.finish();
            }
        });

        cameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {

            }
        });

    }

    /**
     * Must be set before a recording ends for its result to be delivered; a later call replaces
     * any earlier listener.
     */
    public void setRecordListener(FSCameraRecordListener listener) {
        recordListener = listener;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Keeps the camera view's resume and pause in step with the fragment's own.
        cameraView.onResume();
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        cameraView.onPause();
    }
}
