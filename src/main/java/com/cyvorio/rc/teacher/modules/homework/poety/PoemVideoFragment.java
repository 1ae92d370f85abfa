/*
 * Shows a poem answer as either audio or video. Audio (mediaType 2) plays through a platform
 * MediaPlayer; any other mediaType plays video through an IjkVideoView wrapped in
 * VideoIJKPlayController. onViewCreatedImpl reads a serializable PoemModule from
 * "poem_video_info", builds the views and both players, and calls startPlayback; later resumes
 * call it again. A main-looper Handler re-sends message 1 every second to refresh the circular
 * progress view. For video, checkNetworkState gates starts: without a network, or on mobile data
 * with the video uncached, it shows a state panel whose callbacks start playback later.
 * restartOnPlay decides whether those later starts restart from the beginning or resume.
 */
package com.cyvorio.rc.teacher.modules.homework.poety;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.rc.commons.widgets.CircleImageView;
import com.cyvorio.rc.commons.widgets.VideoStateView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.VideoCacheUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 古诗视频答案展示，包含视频和语音两种
 */
public class PoemVideoFragment extends BaseUIFragment<UIFragmentHelper> {

    private ImageView placeImage;
    private CircleImageView progressView;
    private ImageView replayButton;
    private VideoStateView stateView;
    private IjkVideoView videoView;
    private TextView poemText;
    private View guideView;
    private View containerView;
    private VideoPlayController playController;
    private ImageView statusIcon;
    private LottieAnimationView audioLottie;
    private ImageView audioIcon;

    private MediaPlayer mediaPlayer;

    private OnlinePoemReadInfo.PoemModule poemModule = null;
    /**
     * Set true when the video controller reports status 3, false when the network check blocks
     * playback; resumeVideo re-sets the path only while this is false.
     */
    private boolean prepared = false;
    /**
     * Mirrors mediaType: false for audio (mediaType 2), true otherwise, and picks the player used
     * by toggle, replay and progress.
     */
    private boolean videoMode = false;
    /**
     * The first onResumeImpl after creation is skipped, because onViewCreatedImpl has already
     * started playback.
     */
    private boolean resumed = false;
    /**
     * Each handled message 1 queues the next one a second later, so a chain runs until
     * cancelProgressUpdate removes all pending messages.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateProgress();
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_question_poem, null);
    }

    @Override
    public void onViewCreatedImpl(final View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The title is set straight from the module, so the argument must hold a PoemModule
            // under this key.
            poemModule = (OnlinePoemReadInfo.PoemModule) arguments.getSerializable("poem_video_info");
            getUIFragmentHelper().getBoxTitleBar().setTitle(poemModule.title);
        } else {
            finish();
            return;
        }
        if (poemModule.mediaType == 2) {
            videoMode = false;
            view.findViewById(R.id.iv_audio).setVisibility(View.VISIBLE);
        } else {
            videoMode = true;
            view.findViewById(R.id.iv_audio).setVisibility(View.GONE);
        }
        poemText = (TextView) view.findViewById(R.id.tv_poem);
        guideView = view.findViewById(R.id.tv_guide);
        containerView = view.findViewById(R.id.sl_container);
        stateView = (VideoStateView) view.findViewById(R.id.v_VideoState);
        videoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
        // All listeners are attached before any video path is set, so the first status changes are
        // reported.
        playController = new VideoIJKPlayController(videoView);
        playController.setPlayStatusChangeListener(videoStatusListener);
        playController.setPlayBufferingListener(bufferingListener);
        playController.setPlayErrorListener(errorListener);
        videoView.setOnErrorListener(videoErrorListener);
        progressView = (CircleImageView) view.findViewById(R.id.tv_proces);
        replayButton = (ImageView) view.findViewById(R.id.iv_replay);
        placeImage = (ImageView) view.findViewById(R.id.iv_place);
        statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        audioLottie = (LottieAnimationView) view.findViewById(R.id.lav_audio);
        audioIcon = (ImageView) view.findViewById(R.id.iv_audio);
        // Tapping the play panel pauses or resumes whichever player matches videoMode.
        view.findViewById(R.id.fl_play_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        // Video replays from the start behind the network check; audio rewinds and restarts.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMode) {
                    replay();
                } else {
                    resetAudio();
                }
            }
        });
        stateView.setCallBackListener(stateCallback);
        ImageFetcher.getInstance().loadImage(poemModule.coverUrl, placeImage, R.drawable.ic_poem_answer_default);
        if (poemModule.mediaType == 2) {
            videoMode = false;
            audioLottie.setVisibility(View.VISIBLE);
        } else {
            videoMode = true;
            audioLottie.setVisibility(View.GONE);
        }
        placeImage.setVisibility(View.VISIBLE);
        // For answerType 1 or 2 the guide view replaces the text container; other types show the
        // poem content as text.
        if (poemModule.answerType == 1 || poemModule.answerType == 2) {
            guideView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
            poemText.setText(poemModule.content);
        }
        progressView.setImageUrl(poemModule.imageUrl);
        // Created in both modes and released in onDestroyViewImpl; in video mode it only serves as
        // the fallback in updateProgress.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the progress view is set to the full duration, so it shows as
                // complete rather than at the last one-second tick.
                showPausedUi();
                progressView.setMaxValue(mediaPlayer.getDuration());
                progressView.setprogress(mediaPlayer.getDuration());
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Completes the asynchronous prepare started in prepareAudio.
                startAudio();
            }
        });
        startPlayback();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (!resumed) {
            resumed = true;
        } else {
            startPlayback();
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Opened without arguments, the page finishes before any player is created.
        if (playController == null) {
            return;
        }
        // Stops the progress chain and both players. The reset puts the MediaPlayer back to idle,
        // so the next startPlayback must go through prepareAudio again. The cover is shown again
        // until video status 2 hides it.
        cancelProgressUpdate();
        playController.stop();
        placeImage.setVisibility(View.VISIBLE);
        mediaPlayer.reset();
        if (audioLottie != null) {
            audioLottie.cancelAnimation();
            audioLottie.destroyDrawingCache();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Entry point for each start from creation or resume. In video mode it sets the path and
     * clears restartOnPlay, and resumes only when checkNetworkState reports nothing blocking.
     */
    private void startPlayback() {
        // mediaType 为 2 时是语音，其余为视频
        if (poemModule.mediaType == 2) {
            prepareAudio(poemModule.audioUrl);
        } else {
            playController.setVideoPath(poemModule.videoUrl);
            restartOnPlay = false;
            if (!checkNetworkState()) {
                resumeVideo();
            }
        }
    }

    /**
     * Returns true when it blocked playback and showed the state panel, false when playback may go
     * ahead. For example, on mobile data with a cached video neither branch matches, so it returns
     * false and playback continues.
     */
    private boolean checkNetworkState() {
        boolean handled = true;
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            stateView.setVisibility(View.VISIBLE);
            stateView.showNetworkError();
            statusIcon.setVisibility(View.VISIBLE);
            prepared = false;
        } else if (!VideoCacheUtil.isCached(poemModule.videoUrl) && NetworkHelpers.isMobileNetwork(getContext())) {
            stateView.setVisibility(View.VISIBLE);
            stateView.showNotWifiState();
            statusIcon.setVisibility(View.VISIBLE);
            prepared = false;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Starts true. replay and video status 5 set it; startPlayback and togglePlay in video mode
     * clear it. It is read only by the state panel callbacks.
     */
    private boolean restartOnPlay = true;

    /**
     * Stops current playback first, marks the next start as a restart, and leaves the restart to
     * the state panel when the network check blocks.
     */
    private void replay() {
        if (playController != null && playController.isPlaying()) {
            playController.stop();
        }
        restartOnPlay = true;
        if (checkNetworkState()) {
            return;
        }
        startVideo();
    }

    /**
     * Rewinds to the beginning and starts again through startAudio, so the playing UI and progress
     * are refreshed too.
     */
    private void resetAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
        startAudio();
    }

    /**
     * MediaPlayer only accepts setDataSource after a reset. prepareAsync() returns at once, and
     * the prepared listener starts the audio. Failures are only logged.
     */
    private void prepareAudio(String url) {
        try {
            try {
                // The catch lets reset and setDataSource go ahead when stop is not valid in the
                // player's current state.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the MediaPlayer, then switches the UI to playing and starts the progress chain;
     * failures are only logged.
     */
    private void startAudio() {
        try {
            mediaPlayer.start();
            showPlayingUi();
            scheduleProgressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A playing video is rewound with seekTo(0) instead of being reloaded; otherwise the path is
     * set again and playback starts from the beginning.
     */
    private void startVideo() {
        if (playController != null) {
            if (playController.isPlaying()) {
                playController.seekTo(0);
            } else {
                playController.setVideoPath(poemModule.videoUrl);
                playController.start();
            }
            scheduleProgressUpdate();
        }
    }

    /**
     * Does nothing while the video is playing; the path is reloaded only when the controller has
     * not reported preparation.
     */
    private void resumeVideo() {
        if (playController != null && !playController.isPlaying()) {
            if (!prepared) {
                playController.setVideoPath(poemModule.videoUrl);
            }
            playController.start();
            scheduleProgressUpdate();
        }
    }

    /**
     * Reads duration and position from the video view in video mode, or from the MediaPlayer
     * otherwise, skipping the update when that player is null.
     */
    private void updateProgress() {
        if (videoMode) {
            if (videoView != null) {
                progressView.setMaxValue(videoView.getDuration());
                progressView.setprogress(videoView.getCurrentPosition());
            }
        } else {
            if (mediaPlayer != null) {
                progressView.setMaxValue(mediaPlayer.getDuration());
                progressView.setprogress(mediaPlayer.getCurrentPosition());
            }
        }
    }

    /**
     * In video mode any toggle clears restartOnPlay, and resuming is blocked by the network check.
     * In audio mode playback resumes from the paused position through startAudio.
     */
    private void togglePlay() {
        if (videoMode) {
            restartOnPlay = false;
            if (playController != null) {
                if (playController.isPlaying()) {
                    playController.pause();
                    showPausedUi();
                } else {
                    if (checkNetworkState()) {
                        return;
                    }
                    resumeVideo();
                    showPlayingUi();
                }
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showPausedUi();
                } else {
                    startAudio();
                    showPlayingUi();
                }
            }
        }
    }

    /**
     * Hides the status icon and state panel and keeps the progress chain running; the animation
     * swap applies to audio only.
     */
    private void showPlayingUi() {
        statusIcon.setVisibility(View.GONE);
        stateView.setVisibility(View.GONE);
        scheduleProgressUpdate();
        if (poemModule.mediaType == 2) {
            audioLottie.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.GONE);
            audioLottie.playAnimation();
        }
    }

    /**
     * Cancelling the progress chain leaves the bar at its last position; the status icon becomes
     * visible again.
     */
    private void showPausedUi() {
        statusIcon.setVisibility(View.VISIBLE);
        stateView.setVisibility(View.GONE);
        cancelProgressUpdate();
        if (poemModule.mediaType == 2) {
            audioIcon.setVisibility(View.VISIBLE);
            audioLottie.setVisibility(View.GONE);
            if (audioLottie != null) {
                audioLottie.cancelAnimation();
            }
        }
    }

    private void scheduleProgressUpdate() {
        // Sent without delay, so the first refresh happens at once and the handler chains the
        // rest.
        uiHandler.obtainMessage(1).sendToTarget();
    }

    private void cancelProgressUpdate() {
        uiHandler.removeMessages(1);
    }

    /**
     * onContinuePlay runs the network check before starting; onRefresh does not. Both restart or
     * resume video according to restartOnPlay, and both start audio directly.
     */
    private VideoStateView.CallBackListener stateCallback = new VideoStateView.CallBackListener() {
        @Override
        public void onContinuePlay() {
            if (videoMode) {
                if (checkNetworkState()) {
                    return;
                }
                if (restartOnPlay) {
                    startVideo();
                } else {
                    resumeVideo();
                }
            } else {
                startAudio();
            }
        }

        @Override
        public void onCancel() {
            stateView.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            if (videoMode) {
                if (restartOnPlay) {
                    startVideo();
                } else {
                    resumeVideo();
                }
            } else {
                startAudio();
            }
        }
    };

    /**
     * Every branch posts to the UI thread, since the controller may report from another thread.
     * Status 2 hides the cover, status 3 marks the video as prepared, and status 5 marks the next
     * panel start as a restart.
     */
    private PlayStatusChangeListener videoStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(int state) {
            switch (state) {
                case 1:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateView.setVisibility(View.VISIBLE);
                            stateView.showLoading();
                        }
                    });
                    break;
                case 2:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            placeImage.setVisibility(View.GONE);
                        }
                    });
                    break;
                case 3:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            prepared = true;
                            showPlayingUi();
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPausedUi();
                        }
                    });
                    break;
                case 5:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            restartOnPlay = true;
                            // The progress view is filled to the full duration, matching the audio
                            // completion handler.
                            progressView.setprogress(videoView.getDuration());
                            showPausedUi();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private PlayBufferingListener bufferingListener = new PlayBufferingListener() {
        @Override
        public void onBufferingUpdate(float percent) {

        }
    };

    private PlayErrorListener errorListener = new PlayErrorListener() {
        @Override
        public void onError(int what, int extra) {

        }
    };

    private IMediaPlayer.OnErrorListener videoErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // A toast appears only while a network is available; returning true reports the error
            // as handled by this listener.
            if (NetworkHelpers.isNetworkAvailable(getContext())) {
                ToastUtils.showShortToast(getContext(), "视频为空，请联系老师！");
            }
            return true;
        }
    };
}
