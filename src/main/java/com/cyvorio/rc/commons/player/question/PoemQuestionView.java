/*
 * Shows one poem module as a question page that plays either a video through the IJK controller or
 * an audio clip through an Android MediaPlayer, chosen by the module's mediaType, with header and
 * guide text chosen by its type. loadPoem is the entry point: it sets the mode, fills the texts,
 * starts audio preparation or video playback, collapses the bound container to 1 px and may ask
 * for the next question on its own. Player callbacks, taps and the network overlay all lead to
 * onPlayStarted and onPlayPaused, which flip the status icon and the audio animation and start or
 * stop a one-second main-thread progress loop. The flags isVideoMode, isCompleted, hasStarted and
 * detached are shared by these paths to decide between restarting, resuming and staying paused.
 * bindViews must run before loadPoem, and release ends the audio player for good.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlinePoemReadInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.widgets.CircleImageView;
import com.cyvorio.rc.commons.widgets.VideoStateView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PoemQuestionView extends RelativeLayout implements IQuestionView {

    private static final String TAG = "PoemQuestionView";

    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    private TextView headerView; //标题提示
    /**
     * Module from the last loadPoem; playback, network checks and the play/pause UI read its urls
     * and mediaType, so they require loadPoem to have run.
     */
    private OnlinePoemReadInfo.PoemModule poemModule = null;
    private TextView poemText; //诗文内容
    private TextView guideText;
    private View poemContainer; //诗文滚动层
    private VideoStateView videoStateView; //视频提示层
    private IjkVideoView videoView;
    private VideoPlayController videoController;
    private CircleImageView progressView; //播放进度条
    private ImageView replayButton;
    private ImageView placeholderImage; //播放提示图片
    private ImageView statusIcon; //播放状态
    private ImageView nextButton; //下一题
    /**
     * Set from the second bindViews argument, cast to ViewGroup; it must not be null when
     * loadPoem, release or detach run.
     */
    private ViewGroup container;
    private CYSinglePageView.Builder builder;
    /**
     * Becomes true once the video reports playing, and false whenever checkNetworkState holds
     * playback back; while false, resumeVideo sets the data source again before playing.
     */
    private boolean hasStarted = false;
    /**
     * False only for mediaType 2 (audio); every other mediaType, including 0, takes the video
     * path.
     */
    private boolean isVideoMode = false;

    private LottieAnimationView audioAnimView;
    private ImageView audioIcon;
    private MediaPlayer mediaPlayer;
    private boolean detached = false;

    private IndexChangeListener indexListener;

    private NextClickListener nextListener;

    private View titleView;

    /**
     * Message 1 drives the progress loop: each delivery refreshes the ring and reposts itself a
     * second later, until stopProgressTimer removes the pending ones. Running on the main looper
     * lets updateProgress touch views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateProgress();
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Buttons of the state overlay. Refresh re-runs checkNetworkState and stops if playback is
     * still blocked; continue skips that check, so it plays even on a mobile network with an
     * uncached video.
     */
    private VideoStateView.CallBackListener videoStateCallback = new VideoStateView.CallBackListener() {

        @Override
        public void onRefresh() {
            if (isVideoMode) {
                if (checkNetworkState()) {
                    return;
                }
                // isCompleted true means start over from the beginning with playVideo; false means
                // continue where playback stopped.
                if (isCompleted) {
                    playVideo();
                } else {
                    resumeVideo();
                }
            } else {
                startAudio();
            }
        }

        @Override
        public void onCancel() {
            videoStateView.setVisibility(GONE);
        }

        @Override
        public void onContinuePlay() {
            if (isVideoMode) {
                if (isCompleted) {
                    playVideo();
                } else {
                    resumeVideo();
                }
            } else {
                startAudio();
            }
        }
    };

    /**
     * Starts true so a first play goes through playVideo; loadPoem and togglePlay set it false,
     * and the completed status and resetAndPlay set it true again.
     */
    private boolean isCompleted = true;
    /**
     * Handled codes: 1 shows the loading overlay, 2 hides the placeholder image, 3 marks
     * hasStarted and runs onPlayStarted, 4 runs onPlayPaused, 5 marks completion; any other code
     * is ignored. Each branch posts its view work through UiThreadHandler instead of touching
     * views in the callback.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChanged(int status) {
            switch (status) {
                case 1: //缓冲中
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("*****", "STATUS_BUFFING");
                            videoStateView.setVisibility(View.VISIBLE);
                            videoStateView.showLoading();
                        }
                    });
                    break;
                case 4: //暂停
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPlayPaused();
                        }
                    });
                    break;
                case 3: //播放中
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("*****", "STATUS_PLAYING");
                            hasStarted = true;
                            onPlayStarted();
                        }
                    });
                    break;
                case 2: //准备完毕
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("*****", "STATUS_PREPARED");
                            placeholderImage.setVisibility(GONE);
                        }
                    });
                    break;
                case 5: //播放完毕
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isCompleted = true;
                            // Fills the ring by setting progress to the full duration; the max
                            // comes from the last progress tick.
                            progressView.setprogress(videoView.getDuration());
                            onPlayPaused();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Audio end: the UI is paused first, then max and progress are both set to the duration so the
     * ring ends full, e.g. a 42000 ms clip gives 42000 of 42000.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onPlayPaused();
            progressView.setMaxValue(mediaPlayer.getDuration());
            progressView.setprogress(mediaPlayer.getDuration());
        }
    };

    private PlayBufferingListener bufferingListener = new PlayBufferingListener() {
        @Override
        public void onBuffering(float v) {
        }
    };

    private PlayErrorListener errorListener = new PlayErrorListener() {

        @Override
        public void onPlayError(int i, int i1) {
        }
    };

    private IMediaPlayer.OnErrorListener ijkErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            // Errors are always reported as handled (true); a log line is only written when a
            // network is present, and the paused or network error state is shown on the UI thread.
            if (NetworkHelpers.isNetworkAvailable(getContext())) {
                LogUtil.e(TAG, "视频为空，请联系老师！");
            }
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showPlayError();
                }
            });
            return true;
        }
    };

    /**
     * Inflates and wires every child at once, so all view fields are non-null after construction;
     * container and headerView come later from bindViews.
     */
    public PoemQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        super(context);
        paragraphStyle = style;
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_question_poem, this);
        poemText = (TextView) findViewById(R.id.tv_poem);
        guideText = (TextView) findViewById(R.id.tv_guide);
        poemContainer = findViewById(R.id.sl_container);
        videoStateView = (VideoStateView) findViewById(R.id.v_VideoState);
        videoView = (IjkVideoView) findViewById(R.id.bvv_video_player_view);
        // The controller wraps the same IjkVideoView, so status changes come through the
        // controller while errors come straight from the view's own listener.
        videoController = new VideoIJKPlayController(videoView);
        videoController.setPlayStatusChangeListener(playStatusListener);
        videoController.setPlayBufferingListener(bufferingListener);
        videoController.setPlayErrorListener(errorListener);
        videoView.setOnErrorListener(ijkErrorListener);
        progressView = (CircleImageView) findViewById(R.id.tv_proces);
        replayButton = (ImageView) findViewById(R.id.iv_replay);
        placeholderImage = (ImageView) findViewById(R.id.iv_place);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nextListener is called without a null check, so setNextClickListener must run
                // before this button can be tapped.
                nextListener.onNextClick();
            }
        });
        // A tap anywhere on the play panel toggles between play and pause.
        findViewById(R.id.fl_play_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });

        // Replay restarts from zero: video through resetAndPlay, which stops and rechecks the
        // network, audio by seeking the MediaPlayer back to 0.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoMode) {
                    resetAndPlay();
                } else {
                    replay();
                }
            }
        });
        videoStateView.setCallBackListener(videoStateCallback);

        // One MediaPlayer serves every audio module shown in this view; prepareAudio resets it per
        // module.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A view detached while preparing stays paused, as detach pauses a playing one.
                if (!detached) {
                    startAudio();
                }
            }
        });
        // Returning true marks the error handled, which for MediaPlayer means the completion
        // listener is not called afterwards.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showPlayError();
                return true;
            }
        });

        audioAnimView = (LottieAnimationView) findViewById(R.id.lav_audio);
        audioIcon = (ImageView) findViewById(R.id.iv_audio);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public View getView(Object o) {
        // The object must be a PoemModule; any other type throws ClassCastException.
        return loadPoem((OnlinePoemReadInfo.PoemModule) o);
    }

    /**
     * Order matters: the mode flag is set before the type branches read isVideoMode for the guide
     * text, and poemModule is stored before checkNetworkState and resumeVideo read its video url.
     */
    public View loadPoem(OnlinePoemReadInfo.PoemModule poemModule) {
        if (indexListener != null) {
            indexListener.onIndexChanged(0, 0, true);
        }

        this.poemModule = poemModule;
        ImageFetcher.getInstance().loadImage(poemModule.coverImage, placeholderImage, R.drawable.ic_poem_video_place_default);
        // mediaType 2 is audio and shows the animation view; any other value hides it and uses
        // video.
        if (poemModule.mediaType == 2) {
            isVideoMode = false;
            audioAnimView.setVisibility(VISIBLE);
        } else {
            isVideoMode = true;
            audioAnimView.setVisibility(GONE);
        }
        placeholderImage.setVisibility(View.VISIBLE);

        // type picks the layout: 1 hides guide and poem text, 2 shows the guide only, 3 shows
        // guide and poem text, and any other value shows the poem text with the module title as
        // header.
        if (poemModule.type == 1) { //诗人介绍
            guideText.setVisibility(GONE);
            poemContainer.setVisibility(GONE);
            if (headerView != null) {
                headerView.setText("诗人介绍");
            }
        } else if (poemModule.type == 2) { //诗词背景
            guideText.setVisibility(VISIBLE);
            if (isVideoMode) {
                guideText.setText("视频结束后，开始答题");
            } else {
                guideText.setText("音频结束后，开始答题");
            }
            poemContainer.setVisibility(GONE);
            if (headerView != null) {
                headerView.setText("诗词背景");
            }
        } else if (poemModule.type == 3) { //诗词跟读
            guideText.setVisibility(VISIBLE);
            if (isVideoMode) {
                guideText.setText("视频结束后，开始跟读");
            } else {
                guideText.setText("音频结束后，开始跟读");
            }
            poemContainer.setVisibility(VISIBLE);
            poemText.setText(poemModule.text);
            if (headerView != null) {
                headerView.setText("诗词跟读");
            }
        } else {
            guideText.setVisibility(GONE);
            poemContainer.setVisibility(VISIBLE);
            poemText.setText(poemModule.text);
            if (headerView != null) {
                headerView.setText(poemModule.title);
            }
        }
        progressView.setImageUrl(poemModule.authorImage);
        if (poemModule.mediaType == 2) {
            prepareAudio(poemModule.audioUrl);
        } else {
            videoController.setDataSource(poemModule.videoUrl);
            // Marked not completed so a later refresh or continue resumes rather than restarts;
            // playback starts at once only when checkNetworkState finds no reason to hold back,
            // otherwise the overlay waits for the user.
            isCompleted = false;
            if (!checkNetworkState()) {
                resumeVideo();
            }
        }
        // Collapses the bound container to 1 px while this page shows; release and
        // onDetachedFromWindow set it back to WRAP_CONTENT.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = 1;
        container.setLayoutParams(layoutParams);

        autoNextIfNeeded(poemModule);
        return this;
    }

    /**
     * Arguments map by position: the first is kept as titleView, the second becomes container, and
     * the third is the TextView that loadPoem writes the header text into.
     */
    public void bindViews(TextView headerView, View titleView, TextView footerView) {
        this.titleView = headerView;
        this.container = (ViewGroup) titleView;
        this.headerView = footerView;
    }

    /**
     * This page collects no answer: next never advances internally, the score is 0, the answer is
     * empty and isRight is always true.
     */
    @Override
    public boolean next() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public boolean isRight() {
        return true;
    }

    /**
     * Restores the container height and shows the placeholder again, stops the video and frees the
     * MediaPlayer, then ends the progress loop and the audio animation.
     */
    @Override
    public void release() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(layoutParams);

        placeholderImage.setVisibility(View.VISIBLE);
        try {
            videoController.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopProgressTimer();

        if (audioAnimView != null) {
            audioAnimView.cancelAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    /**
     * Unlike release, this pauses the MediaPlayer instead of freeing it, so the same view can play
     * again after it is reattached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(layoutParams);
        try {
            videoController.stop();
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopProgressTimer();
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        nextListener = listener;
    }

    @Override
    public void addKeyBoard(View keyboard) {
    }

    /**
     * Reports an inner keyboard, while keyboards passed to addKeyBoard and key input are ignored.
     */
    @Override
    public boolean isInnerKeyBoard() {
        return true;
    }

    @Override
    public void onKeyDown(String keymap, boolean delete) {
    }

    /**
     * 重置并开始播放
     */
    private void resetAndPlay() {
        // isCompleted is forced true before the network check, so even when playback is held back
        // the overlay buttons will later restart from the beginning.
        if (videoController != null && videoController.isPlaying()) {
            videoController.stop();
        }
        isCompleted = true;
        if (checkNetworkState()) {
            return;
        }
        playVideo();
    }

    /**
     * Pauses, seeks to 0, then starts again through startAudio, which also restarts the animation
     * and the progress loop.
     */
    private void replay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
        startAudio();
    }

    private void prepareAudio(String url) {
        try {
            // reset returns the player to idle so a new data source can be set for each module.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; playback starts from the prepared listener, and any
            // failure shows the paused or network error state.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            showPlayError();
        }
    }

    /**
     * Always switches the UI to paused; the network error overlay is added only when no network is
     * available, so other failures leave just the status icon showing.
     */
    private void showPlayError() {
        onPlayPaused();
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            videoStateView.setVisibility(View.VISIBLE);
            videoStateView.showNetworkError();
        }
    }

    /**
     * An exception from start is printed and swallowed, and onPlayStarted is then skipped, so the
     * UI stays as it was.
     */
    private void startAudio() {
        try {
            mediaPlayer.start();
            onPlayStarted();
            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void autoNextIfNeeded(OnlinePoemReadInfo.PoemModule module) {
        // Module type 48 never skips on its own.
        if (module.type == 48) {
            return;
        }

        // A module with mediaType 0 asks for the next question 100 ms after loading; nextListener
        // must already be set by then.
        if (module.mediaType == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextListener.onNextClick();
                }
            }, 100);
        }
    }

    /**
     * Returns true when playback must wait: no network at all, or a video not in the cache while
     * on a mobile network. Both cases show the overlay and status icon and clear hasStarted. A
     * cached video plays on mobile data without asking.
     */
    private boolean checkNetworkState() {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) { //没网
            videoStateView.setVisibility(View.VISIBLE);
            videoStateView.showNetworkError();
            statusIcon.setVisibility(View.VISIBLE);
            hasStarted = false;
            return true;
        }

        if (!VideoCacheUtil.isCached(poemModule.videoUrl) &&
                NetworkHelpers.isMobileNetwork(getContext())) { //非wifi
            videoStateView.setVisibility(View.VISIBLE);
            videoStateView.showNotWifiState();
            statusIcon.setVisibility(View.VISIBLE);
            hasStarted = false;
            return true;
        }
        return false;
    }

    /**
     * Restarts from the start: a playing video just seeks to 0, while a stopped one gets its data
     * source set again before play.
     */
    private void playVideo() {
        if (videoController != null) {
            if (videoController.isPlaying()) {
                videoController.seekTo(0);
            } else {
                videoController.setDataSource(poemModule.videoUrl);
                videoController.play();
            }
            startProgressTimer();
        }
    }

    /**
     * Does nothing while playing. Otherwise it reuses the loaded source once the video has
     * reported playing, so play continues from where it paused, and sets the source afresh before
     * that.
     */
    private void resumeVideo() {
        if (videoController != null) {
            if (!videoController.isPlaying()) {
                if (!hasStarted) {
                    videoController.setDataSource(poemModule.videoUrl);
                }
                videoController.play();
                startProgressTimer();
            }
        }
    }

    /**
     * Max and progress are both in the player's time units, so a 60000 ms clip at position 15000
     * shows the ring a quarter full.
     */
    private void updateProgress() {
        if (isVideoMode) {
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
     * In video mode any tap clears isCompleted, so later overlay buttons resume instead of
     * restarting; video start is gated by checkNetworkState, while audio starts without a network
     * check.
     */
    private void togglePlay() {
        if (isVideoMode) {
            isCompleted = false;
            if (videoController != null) {
                if (videoController.isPlaying()) {
                    videoController.pause();
                    onPlayPaused();
                } else {
                    if (!checkNetworkState()) {
                        resumeVideo();
                        onPlayStarted();
                    }
                }
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    onPlayPaused();
                } else {
                    startAudio();
                    onPlayStarted();
                }
            }
        }
    }

    /**
     * Reads poemModule, so it needs loadPoem to have run; the animation and icon swap only for
     * mediaType 2.
     */
    private void onPlayStarted() {
        statusIcon.setVisibility(View.GONE);
        videoStateView.setVisibility(View.GONE);
        startProgressTimer();

        if (poemModule.mediaType == 2) {
            audioAnimView.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.GONE);
            audioAnimView.playAnimation();
        }
    }

    /**
     * Shows the status icon, hides the overlay and ends the progress loop; for audio it swaps the
     * animation back to the still icon.
     */
    private void onPlayPaused() {
        statusIcon.setVisibility(View.VISIBLE);
        videoStateView.setVisibility(View.GONE);
        stopProgressTimer();

        if (poemModule.mediaType == 2) {
            audioIcon.setVisibility(View.VISIBLE);
            audioAnimView.setVisibility(View.GONE);
            if (audioAnimView != null) {
                audioAnimView.cancelAnimation();
            }
        }
    }

    private void startProgressTimer() {
        // Sends message 1 at once, so the ring updates immediately and then every second.
        handler.obtainMessage(1).sendToTarget();
    }

    private void stopProgressTimer() {
        // Removes every pending message 1, which ends the loop because each tick only reposts from
        // inside handleMessage.
        handler.removeMessages(1);
    }

}
