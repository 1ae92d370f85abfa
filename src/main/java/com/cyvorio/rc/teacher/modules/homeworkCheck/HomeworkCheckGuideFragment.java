/*
 * Shows a guide video before the teacher photographs homework. At creation it records the guide as
 * shown and reads the cover URL, video URL and length from preferences. When the view is built, it
 * plays the file already saved under the video directory if its download task is finished and the
 * file is non-empty. Otherwise it queues a download and plays the file when a matching task
 * completes. Player status callbacks drive setState, which swaps the visible views, and the
 * handler runs a one-second "skip" countdown while the video plays. Tapping the countdown label
 * opens ShootFragment and closes this screen.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.cyvorio.scanthing.utils.DirContext;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.video.controller.NativeVideoPlayController;
import com.cyvorio.rc.teacher.modules.video.controller.VideoPlayController;
import com.cyvorio.rc.teacher.modules.video.listener.PlayStatusChangeListener;

import java.io.File;

/**
 * 用作引导作业检查的拍照界面
 */
public class HomeworkCheckGuideFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @AttachViewId(R.id.id_video_view)
    private VideoView videoView;
    @AttachViewId(R.id.id_video_img)
    private ImageView videoImg;

    @AttachViewId(R.id.id_guide_back)
    private View guideBack;
    @AttachViewId(R.id.id_repeat)
    private View repeat;
    @AttachViewId(R.id.id_video_time)
    private TextView videoTime;
    @AttachViewId(R.id.id_loading)
    private View loadingView;

    /**
     * Wraps videoView; play and finish events come back through playStatusListener, which drives
     * both setState and the countdown handler.
     */
    private VideoPlayController videoPlayController;
    /**
     * Looked up from the manager by taskId in onViewCreatedImpl; null when the manager holds no
     * task for that id.
     */
    private Task downloadTask;

    /**
     * 视频封面地址
     */
    private String videoImgUrl;

    /**
     * 视频地址
     */
    private String videoUrl = "";

    /**
     * 视频下载的taskId
     */
    private String taskId = "";

    /**
     * 视频的本地保存地址
     */
    private String videoPath = "";

    /**
     * 视频播放状态
     */
    private int state = -1;

    /**
     * 引导视频时长
     */
    private int videoDuration = 0;

    /**
     * 已经跳过时长
     */
    private int skipTime = 0;

    /**
     * Points to the same guide_video.mp4 as videoPath; the File is used for the existence and
     * length check and as the download target, and the string is given to the player.
     */
    private File videoFile;

    /**
     * 视频加载动画
     */
    private Animation animation;

    private LinearInterpolator linearInterpolator;

    /**
     * Built in onViewCreatedImpl; its single-tap callback is what lets the user reveal the back
     * button while the video plays.
     */
    private GestureDetector gestureDetector;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_guide_back:
                // 退出教程引导界面
                videoView.stopPlayback();
                finish();
                break;
            case R.id.id_video_time:
                // 拍作业
                showFragment(newFragment(getActivity(), ShootFragment.class));
                finish();
                break;
            case R.id.id_repeat:
                // 再看一遍
                videoPlayController.play();
                // skipTime was already zeroed by the completion message, so the label restarts
                // from the full length and ticks down again once playback reports status 3.
                videoTime.setText("跳过" + videoDuration + "S");
                break;
        }
    }

    /**
     * Acts only while playing (state 0). After playback the back button is forced visible, and
     * while loading it is forced gone, so taps change nothing in those states.
     */
    private void toggleGuideBack() {
        if (state == 0) {
            guideBack.setVisibility(guideBack.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChanged(int status) {
            switch (status) {
                case 3:
                    // 视频播放中
                    setState(0);
                    // Starts the one-second tick chain; each tick reschedules itself in the
                    // handler.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 5:
                    // 播放完成
                    setState(1);
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * Message 0 counts played seconds and message 1 resets the count. For example, with
     * videoDuration 15, three ticks give skipTime 3 and the label "跳过12S". Once skipTime passes
     * 15, the label stays at "跳过0S" while ticks continue.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // 计数器计数
                    skipTime++;
                    if (skipTime <= videoDuration) {
                        videoTime.setText("跳过" + (videoDuration - skipTime) + "S");
                    }
                    // Rescheduling is unconditional, so the chain stops only when message 1 or
                    // onDestroyImpl clears pending messages.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    // 重置计时器
                    skipTime = 0;
                    videoTime.setText("跳过" + videoDuration + "S");
                    // Drops the pending tick so the countdown halts until playback starts again.
                    handler.removeMessages(0);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The flag is set as soon as the fragment is created, whether or not the video is ever
        // watched.
        PreferencesController.putBoolean("is_photo_guide_showed", true);
        videoImgUrl = PreferencesController.getString("guide_cover");

        videoUrl = PreferencesController.getString("guide_video");

        // Treated as seconds: the countdown subtracts one per 1000 ms tick and shows the result
        // with an "S" suffix.
        videoDuration = PreferencesController.getInt("guide_video_length");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_homework_photo_check_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        guideBack.setOnClickListener(this);
        videoTime.setOnClickListener(this);
        repeat.setOnClickListener(this);

        ImageUtil.displayImage(videoImgUrl, videoImg, R.drawable.image_previewer_book);

        videoPlayController = new NativeVideoPlayController(videoView);
        videoPlayController.setStatusChangeListener(playStatusListener);

        videoFile = new File(DirContext.getVideoDir() + "/guide_video.mp4");

        videoPath = DirContext.getVideoDir() + "/guide_video.mp4";

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // Returning true on down makes onTouchEvent report the down as handled, so the touch
            // listener keeps receiving the rest of the gesture and single taps can be confirmed.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    // Sets the tap listener again on each touch; only a confirmed single tap has
                    // an effect, which is toggling the back button.
                    gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            toggleGuideBack();
                            return true;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            return false;
                        }
                    });
                }
                // Returning the detector's result consumes the events it handles, so the
                // VideoView's own touch handling does not get them.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The linear interpolator keeps the loading spinner turning at a constant speed instead of
        // easing in and out.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);

        // The task id is derived from the video URL, so the same URL finds the same saved task
        // across visits.
        taskId = DownloadManager.getInstance().getTaskId(videoUrl);
        downloadTask = DownloadManager.getInstance().getTask(taskId);

        // 任务状态 6 表示已下载完成
        if (downloadTask == null || downloadTask.c() != 6 || !videoFile.exists() || videoFile.length() <= 0) {
            // The listener is registered only on the download path; onDestroyImpl removes it in
            // either case.
            DownloadManager.getInstance().addTaskListener(taskListener);
            // addTask returns a finished task as it is, so one whose file is gone is removed first.
            if (downloadTask != null && downloadTask.c() == 6) {
                DownloadManager.getInstance().removeTask(taskId);
            }
            try {
                // Downloads into videoFile, the same location later handed to the player as
                // videoPath.
                DownloadManager.getInstance().addTask(taskId, "urltask", videoUrl,
                        videoFile.getAbsolutePath());
            } catch (Throwable throwable) {
            }
        } else {
            // The saved file is present and non-empty, so playback starts without downloading.
            videoPlayController.setVideoPath(videoPath);
            videoPlayController.play();
        }
        // Runs after play() on both paths, so the loading view shows until the player reports
        // status 3 and setState(0) replaces it.
        setState(2);
        videoTime.setText("跳过" + videoDuration + "S");
    }

    /**
     * Stores the state read by toggleGuideBack and sets visibility for all five views plus the
     * spinner. Values other than 0, 1 and 2 only update the field.
     */
    private void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                // 视频播放中
                videoImg.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoTime.setVisibility(View.VISIBLE);
                repeat.setVisibility(View.GONE);
                // Hidden rather than gone while playing; a single tap on the video shows it again
                // through toggleGuideBack.
                guideBack.setVisibility((View.INVISIBLE));

                setLoadingVisible(false);
                break;
            case 1:
                // 视频播放结束
                videoImg.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                videoTime.setVisibility(View.VISIBLE);
                repeat.setVisibility(View.VISIBLE);
                guideBack.setVisibility(View.VISIBLE);
                setLoadingVisible(false);
                break;
            case 2:
                // 视频正在加载中
                videoImg.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                videoTime.setVisibility(View.VISIBLE);
                repeat.setVisibility(View.GONE);
                guideBack.setVisibility(View.GONE);
                setLoadingVisible(true);
                break;
        }
    }

    /**
     * Receives callbacks from the shared DownloadManager; only completion is handled.
     */
    private Task.TaskListener taskListener = new Task.TaskListener() {
        @Override
        public void onReady(Task task) {

        }

        @Override
        public void onStart(Task task, long current, long total) {

        }

        @Override
        public void onComplete(Task task, int errorCode) {
            // Completions of other tasks are ignored; only a task whose a() equals videoUrl is
            // acted on.
            if (videoUrl.equals(task.a())) {
                // A non-zero errorCode leaves the screen in the loading state with the spinner
                // running; nothing here retries.
                if (errorCode == 0) {
                    // 播放视频
                    videoPlayController.setVideoPath(videoPath);
                    videoPlayController.play();
                }
            }
        }

        @Override
        public void onProgress(Task task, long current, long total) {

        }
    };

    /**
     * Starts the rotation when shown and clears it when hidden, so the animation does not keep
     * running on a gone view.
     */
    private void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            loadingView.startAnimation(animation);
        } else {
            loadingView.clearAnimation();
        }
    }

    @Override
    public void onDestroyImpl() {
        // The listener is removed here because it holds this fragment; pending handler messages
        // are cleared here as well.
        DownloadManager.getInstance().removeTaskListener(taskListener);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyImpl();
    }
}
