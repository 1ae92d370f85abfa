/*
 * Shows an AI homework video inside a frame that swaps between a loading indicator, an error panel
 * with a reload link, and the player with its control bar. A delegate, set through
 * setVideoPlayerDelegate, decides whether to play a local file or download it. This view listens
 * to the download manager for its own task to finish, then loads the file into a fresh
 * IjkVideoView. In DO_PLAY mode the control bar stays hidden, and play and pause taps on the
 * controls are forwarded to the registered status listener.
 */
package com.cyvorio.rc.commons.ai.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.ai.services.AIHomeworkService;
import com.cyvorio.rc.commons.video.IStatusChangeListener;
import com.cyvorio.rc.commons.video.IVideoViewControlView;
import com.cyvorio.rc.commons.video.VideoViewControlViewImpl;

public class AIVideoPlayerView extends FrameLayout implements View.OnClickListener {
    private FrameLayout mVideoHolder;
    private VideoViewControlViewImpl mControlView;
    public IjkVideoView videoView;
    private View mLoadingView;
    private View mErrorLayout;
    public boolean autoPlay = true;

    private TextView mReloadText;
    private ImageView mLoadingAnim;
    private String videoUrl;
    private AIVideoPlayerDelegate delegate;
    private Activity activity;
    public static final String TAG = "AIVideoPlayerView";
    private OnAIVideoPlayStatusListener statusListener;

    private AIHomeworkService.AIMode aiMode;

    /**
     * Inflates nothing and leaves the child views null; only the attribute constructor, used by
     * layout inflation, builds the layout.
     */
    public AIVideoPlayerView(@NonNull Context context) {
        super(context);
    }

    public AIVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.play_ai_video_layout_m, this);
        initViews();
    }

    public void initViews() {
        mVideoHolder = (FrameLayout) findViewById(R.id.video_holder);
        mControlView = (VideoViewControlViewImpl) findViewById(R.id.video_control);
        mLoadingView = findViewById(R.id.loading);
        mErrorLayout = findViewById(R.id.ll_error_layout);
        mReloadText = (TextView) findViewById(R.id.tv_video_reload);
        mLoadingAnim = (ImageView) findViewById(R.id.loading_anim);
        mReloadText.setOnClickListener(this);
        mControlView.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        mControlView.setup(null);
        // Only play and pause events are forwarded, and only when a listener is set; the other
        // callbacks do nothing.
        mControlView.setOnStatusChangeListener(new IStatusChangeListener() {
            @Override
            public void onPlay() {
                if (statusListener != null) {
                    statusListener.onPlayClicked();
                }
            }

            @Override
            public void onFullScreenChanged(boolean isFullScreen) {

            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onPause() {
                if (statusListener != null) {
                    statusListener.onPauseClicked();
                }
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onError() {
            }
        });
    }


    public void setActivity(Activity activity) {
        this.activity = activity;

    }

    /**
     * The delegate and AI mode must be set before this call: the delegate is used without a null
     * check and the mode is read here.
     */
    public void setVideoUrl(String videoUrl) {
        showLoading();
        this.videoUrl = videoUrl;
        // Releases the previous player and clears the holder, so only one IjkVideoView is attached
        // at a time.
        if (videoView != null) {
            videoView.release(true);
            videoView = null;
            mVideoHolder.removeAllViews();
        }
        videoView = new IjkVideoView(getContext());

        videoView.setRender(2);
        mVideoHolder.addView(videoView);
        mControlView.setVideoView(videoView);
        // setVideoUrl on the delegate must come first, since playOrDownload reads the task id it
        // derives.
        delegate.setVideoUrl(videoUrl);
        delegate.playOrDownload();
        // In DO_PLAY the control bar is hidden and its touch handling is disabled.
        if (aiMode == AIHomeworkService.AIMode.DO_PLAY) {
            mControlView.setTouchDisEnable(true);
            mControlView.setVisibility(View.GONE);
        }
        mControlView.hideZoomButton();
    }


    public void setVideoPlayerDelegate(AIVideoPlayerDelegate delegate) {
        this.delegate = delegate;
        // Registers on the download manager from getInstance; release removes the listener, so
        // each delegate set here needs a matching release.
        this.delegate.getDownloadManager().addTaskListener(taskListener);
    }

    public AIVideoPlayerDelegate getmVideoPlayerDelegate() {
        return delegate;
    }

    public void pauseVideo() {
        // Calls start on the control view; startPlayback relies on this to begin playing.
        mControlView.start();
    }

    public void resumeVideo() {
        // Calls pause on the control view, the opposite of pauseVideo.
        mControlView.pause();
    }

    public void release() {
        mControlView.reset();
        delegate.getDownloadManager().removeTaskListener(taskListener);
    }


    public void showVideo() {
        showPlayerView();
    }

    public void showPlayerView() {
        hideLoading();
        mErrorLayout.setVisibility(View.GONE);
        // The control bar stays hidden in DO_PLAY; other modes show it.
        if (aiMode != AIHomeworkService.AIMode.DO_PLAY) {
            mControlView.setVisibility(View.VISIBLE);
        }
    }

    public void onDownloadFailed() {
        // Keeps the loading view up and asks the delegate to drop a stale task; retryDownload adds
        // no new task, so a download restarts only on the next playOrDownload.
        showLoading();
        mControlView.setVisibility(View.GONE);
        delegate.retryDownload();
    }


    /**
     * Each callback first drops events for tasks other than this view's current file, because the
     * listener hears every task of the manager; UI work is posted through UiThreadHandler.
     */
    private Task.TaskListener taskListener = new Task.TaskListener() {
        @Override
        public void onTaskAdded(Task task) {

        }

        @Override
        public void onComplete(Task task, final int status) {
            if (task == null || !TextUtils.equals(task.getTaskId(),
                    delegate.getFileName(videoUrl))) {
                return;
            }
            LogUtil.d(TAG, "onComplete " + status);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Status 0 loads the downloaded file and plays it when autoPlay is set,
                    // otherwise just shows the player; status 2 goes through onDownloadFailed; any
                    // other status shows the error panel.
                    if (status == 0) {
                        videoView.setVideoPath(delegate.getLocalPath());
                        if (autoPlay) {
                            startPlayback();
                        } else {
                            showVideo();
                        }
                    } else if (status == 2) {
                        onDownloadFailed();
                    } else {
                        showErrorLayout();
                    }

                }
            });


        }

        @Override
        public void onStart(Task task, long total, long now) {
            if (task == null || !TextUtils.equals(task.getTaskId(),
                    delegate.getFileName(videoUrl))) {
                return;
            }
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });

        }

        @Override
        public void onProgress(Task task, long total, long now) {
            if (task == null || !TextUtils.equals(task.getTaskId(),
                    delegate.getFileName(videoUrl))) {
                return;
            }
            if (task.isDownloading()) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        // The loading image's drawable must be an AnimationDrawable or null, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingAnim.getDrawable();
        if (animationDrawable != null) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingAnim.getDrawable();
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }

    }

    /**
     * Showing the error panel also stops the loading animation and hides the controls; its reload
     * link calls playOrDownload again.
     */
    private void showErrorLayout() {
        mErrorLayout.setVisibility(View.VISIBLE);
        hideLoading();
        mControlView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        // Reload acts only once a delegate is set.
        if (view.getId() == R.id.tv_video_reload) {
            if (delegate != null) {
                delegate.playOrDownload();
            }
        }
        view.getId();


    }

    public void startPlayback() {
        // Shows the player first, then starts playback through pauseVideo, which calls start on
        // the controls.
        showPlayerView();
        pauseVideo();
    }

    public void setAiMode(AIHomeworkService.AIMode aiMode) {
        // Read by setVideoUrl and showPlayerView, so set it before loading a video.
        this.aiMode = aiMode;
    }


    /**
     * Implemented by the host to hear play and pause taps from the control bar.
     */
    public interface OnAIVideoPlayStatusListener {
        void onPlayClicked();

        void onPauseClicked();
    }

    public void setOnAIVideoPlayStatusListener(OnAIVideoPlayStatusListener listener) {
        this.statusListener = listener;
    }
}
