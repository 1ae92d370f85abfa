/*
 * Plays one audio url at a time through the app's shared player bus service and mirrors its state
 * in a bound ImageView and an optional status listener. Player status events are ignored unless
 * they belong to currentUrl; matching events are posted to the UI thread, where they update
 * isPlaying, notify the listener and switch the icon between idle, preparing and playing. Tapping
 * the icon toggles playback. Because bindIcon may be called after events have arrived, lastStatus
 * keeps the latest code so a newly bound view can be drawn to match. release unregisters from the
 * player and stops it.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.StatusCode;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.reading.FileUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

public class EnRoleAudioPlayHelper {
    private PlayerBusService playerBus;

    private ImageView iconView;
    private String currentUrl;
    /**
     * -2 means no status has been seen for the current url; no case in bindIcon matches it, so the
     * icon is left as it is.
     */
    private int lastStatus = -2;

    private CurrentAudioPlayStatusListener statusListener;

    private AnimationDrawable voiceAnimation;
    private AnimationDrawable prepareAnimation;

    /**
     * True from preparing until an error or completion; togglePlay uses it to choose between pause
     * and play.
     */
    private boolean isPlaying;
    /**
     * While true, a playing event pauses the player again instead of showing the playing
     * animation.
     */
    private boolean paused;


    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // A null or empty currentUrl makes every event be ignored, as does a song with a
            // different url.
            if (TextUtils.isEmpty(currentUrl) || song == null || !song.getUrl().equals(currentUrl)) {
                LogUtil.d("StatusCode", StatusCode.getStatusName(status) + " PlayStatusChangeListener: return");
                return;
            }
            // Stored before the switch, so bindIcon can redraw from it later even when no view is
            // bound now.
            lastStatus = status;
            LogUtil.d("StatusCode", StatusCode.getStatusName(status) + " url: " + currentUrl);
            switch (status) {
                // Loading states already set isPlaying, so a tap during loading pauses rather than
                // starting a second play.
                case 0:
                case 2:
                case 3:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isPlaying = true;
                            notifyPrepared();
                            showPreparing();
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the player starts after setPaused(true), it is paused again and
                            // the icon keeps its current image.
                            if (paused) {
                                pausePlayback();
                            } else {
                                isPlaying = true;
                                notifyPlaying();
                                showPlaying();
                            }
                        }
                    });
                    break;
                case 5:
                case 6:
                // Codes 5, 6 and 8 are handled as failures: the icon returns to idle and onError
                // is called.
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isPlaying = false;
                            notifyError();
                            showIdle();
                        }
                    });
                    break;
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isPlaying is cleared after the listener has run (it may still stop
                            // the finished player), so the next tap replays.
                            notifyCompleted();
                            isPlaying = false;
                            showIdle();
                        }
                    });
                    break;
                case -1:
                    // -1 shows a network toast and is then handled like the other failures.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(App.getAppContext(), "网络异常，请稍后重试");
                            isPlaying = false;
                            notifyError();
                            showIdle();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The status listener is registered at once, so every instance needs release to unregister it.
     * The casts require both drawables to be animation lists.
     */
    @SuppressLint("WrongConstant")
    public EnRoleAudioPlayHelper(Context context) {
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);

        voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_voice_origin_play_anim);
        prepareAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_en_voice_prepare_anim);
    }

    /**
     * A null view is ignored and the previous one stays bound. For example, lastStatus 4 shows the
     * playing animation, while 7 and -2 leave the image unchanged.
     */
    public void bindIcon(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        iconView = imageView;
        iconView.setOnClickListener(new MyClickListener());
        switch (lastStatus) {
            case -1:
            case 5:
            case 6:
            case 8:
                showIdle();
                break;
            case 0:
            case 2:
            case 3:
                showPreparing();
                break;
            case 4:
                showPlaying();
                break;
            default:
                break;
        }
    }

    /**
     * Changing the url resets lastStatus so a reused view does not show the previous url's state.
     * Setting the same url keeps it, and playback is not started here.
     */
    public void setCurrentUrl(String url) {
        if (!TextUtils.equals(url, currentUrl)) {
            lastStatus = -2;
        }
        currentUrl = url;
    }

    /**
     * An empty url is reported as an error with a toast and an idle icon, without any call to the
     * player.
     */
    public void playUrl(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtil.showToast(App.getAppContext(), "音频错误");
            isPlaying = false;
            notifyError();
            showIdle();
            return;
        }
        currentUrl = audioUrl;
        startPlayback();
    }

    /**
     * This call does not change isPlaying; only status events, reset, release and the empty-url
     * path do.
     */
    public void togglePlay() {
        if (isPlaying) {
            LogUtil.d("StatusCode", "pauseVoice");
            pausePlayback();
        } else {
            LogUtil.d("StatusCode", "playNetSong");
            startPlayback();
        }
    }

    //暂停
    private void pausePlayback() {
        if (playerBus != null) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //播放
    private void startPlayback() {
        if (!TextUtils.isEmpty(currentUrl)) {
            Song song;
            // A downloaded file is played from its final path; otherwise the url is streamed.
            if (EnAudioDownloadHelper.getInstance().isAudioCached(currentUrl)) {
                LogUtil.d("StatusCode", "AudioExist in local file");
                song = new Song(false, currentUrl, FileUtils.getAudioFilePath(currentUrl));
            } else {
                song = new Song(true, currentUrl, "");
            }
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //准备播放动画
    private void showPreparing() {
        if (prepareAnimation != null) {
            if (!prepareAnimation.isRunning()) {
                prepareAnimation.start();
            }
            // voiceAnimation is stopped so that only the preparing animation runs.
            if (voiceAnimation.isRunning()) {
                voiceAnimation.stop();
            }
            if (iconView != null) {
                // The image is cleared before the animation is set, so the view takes the drawable
                // as a new one even when it was already showing it.
                iconView.setImageDrawable(null);
                iconView.setImageResource(0);
                iconView.setImageDrawable(prepareAnimation);
            }
        }
    }

    //播放动画
    private void showPlaying() {
        LogUtil.d("StatusCode", "mAnimationDrawable setImageDrawable");
        if (voiceAnimation != null && !voiceAnimation.isRunning()) {
            voiceAnimation.start();
        }
        if (prepareAnimation != null && prepareAnimation.isRunning()) {
            prepareAnimation.stop();
        }
        if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView.setImageResource(0);
            iconView.setImageDrawable(voiceAnimation);
        }
    }

    //闲时状态
    private void showIdle() {
        if (voiceAnimation != null && voiceAnimation.isRunning()) {
            LogUtil.d("StatusCode", "mAnimationDrawable stop");
            voiceAnimation.stop();
        }
        if (prepareAnimation != null && prepareAnimation.isRunning()) {
            LogUtil.d("StatusCode", "mAnimationPrepareDrawable stop");
            prepareAnimation.stop();
        }
        if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView.setImageResource(0);
            // Both animations are stopped and the static play icon is shown.
            iconView.setImageResource(R.drawable.icon_voice_play_origin_useable);
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            LogUtil.d("StatusCode", "onClick");
            // Toggles first, then records analytics events for every tap.
            togglePlay();

            UmengUtils.onEvent(EventConsts.clickPlayButton);
            BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.clickPlayAudio);
        }
    }

    //当前声音播放完成
    private void notifyCompleted() {
        if (statusListener != null) {
            statusListener.onCompleted();
        }
    }

    //当前音频播放错误
    private void notifyError() {
        if (statusListener != null) {
            statusListener.onError();
        }
    }

    //当前音频播放中
    private void notifyPlaying() {
        if (statusListener != null) {
            statusListener.onPlaying();
        }
    }

    //准备播放当前音频
    private void notifyPrepared() {
        if (statusListener != null) {
            statusListener.onPrepared();
        }
    }

    /**
     * Only one listener is kept; null is allowed, because each notify method checks for it.
     */
    public void setStatusListener(CurrentAudioPlayStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    //重置状态
    public void reset() {
        isPlaying = false;
        showIdle();
    }

    /**
     * Passing false does not resume playback; it only lets later playing events show the playing
     * animation again.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (this.paused) {
            //播放器保持暂停
            pausePlayback();
        }
    }

    public void release() {
        if (playerBus != null) {
            // The listener is removed before pausing, so the pause and releaseAll below do not
            // trigger UI updates through it.
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
        paused = true;
        isPlaying = false;
        showIdle();

        try {
            if (playerBus != null) {
                playerBus.pause();
                playerBus.releaseAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks come from status events on the UI thread, except the one from playUrl with an
     * empty url, which runs on the caller's thread.
     */
    public interface CurrentAudioPlayStatusListener {
        void onPrepared();

        void onPlaying();

        void onError();

        void onCompleted();
    }
}
