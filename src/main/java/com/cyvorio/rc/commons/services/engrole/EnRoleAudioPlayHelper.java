/*
 * Plays one audio url through the shared player_bus service and mirrors its progress on a bound
 * ImageView with preparing, playing and idle drawables. startPlaying plays the cached file when
 * EnAudioDownloadHelper reports one, otherwise builds a Song from the url alone. Player status
 * events come back through playStatusListener, which keeps only those for audioUrl, stores the
 * code in status and posts flag, listener and icon updates to the UI thread. A click on the view
 * calls togglePlay, which picks stop or start from the playing flag; setStopRequested and release
 * stop the player, and release also unregisters the listener.
 */
package com.cyvorio.rc.commons.services.engrole;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.HashMap;

public class EnRoleAudioPlayHelper {
    private String audioUrl;
    /**
     * When true, playback that reaches status 4 is stopped at once instead of being shown as
     * playing.
     */
    private boolean stopRequested;
    /**
     * True after statuses 0, 2, 3, 4 and 7, false after 5, 6, 8 and -1 or an empty url; togglePlay
     * reads it to choose stop or start.
     */
    private boolean playing;
    protected AnimationDrawable prepareAnimation;
    private ImageView imageView;
    private CurrentAudioPlayStatusListener statusListener;
    protected AnimationDrawable playAnimation;
    protected Drawable idleDrawable;
    /**
     * Last status reported for audioUrl; the initial -2 matches no case in bindImageView, so a
     * freshly bound view keeps its icon.
     */
    protected int status = -2;
    private String questionId;
    private PlayerBusService playerBus;

    @SuppressLint("WrongConstant")
    public EnRoleAudioPlayHelper(Context context) {
        // The status listener registered here stays on the shared player until release removes it.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        this.playAnimation = (AnimationDrawable) context.getResources().getDrawable(
                R.drawable.icon_voice_origin_play_anim);
        this.prepareAnimation = (AnimationDrawable) context.getResources().getDrawable(
                R.drawable.icon_en_voice_prepare_anim);
        this.idleDrawable = context.getResources().getDrawable(R.drawable.icon_voice_play_origin_useable);
    }

    /**
     * 绑定界面上的图标
     */
    public void bindImageView(ImageView imageView) {
        // A null view is ignored and any earlier bound view stays in use.
        if (imageView == null) {
            return;
        }
        this.imageView = imageView;
        this.imageView.setOnClickListener(new MyClickListener());
        // Redraws a newly bound view from the last status: -1 and 5 to 8 show idle, 0, 2 and 3
        // preparing, 4 playing.
        switch (status) {
            case -1:
            case 5:
            case 6:
            case 7:
            case 8:
                showIdleState();
                break;
            case 0:
            case 2:
            case 3:
                showPreparingState();
                break;
            case 4:
                showPlayingState();
                break;
            default:
                break;
        }
    }

    /**
     * 设置音频url
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setQuestionId(String qId) {
        questionId = qId;
    }

    /**
     * 播放指定url
     */
    public void playUrl(String url) {
        // An empty url leaves audioUrl unchanged and reports stopped with the idle icon, without
        // touching the player.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShortToast(BaseApp.getAppContext(), "音频地址为空");
            playing = false;
            notifyStopped();
            showIdleState();
            return;
        }
        // Stored first so startPlaying and the status filter both use the new url.
        audioUrl = url;
        startPlaying();
    }

    public void togglePlay() {
        if (this.playing) {
            LogUtil.d("StatusCode", "pauseVoice");
            stopPlaying();
        } else {
            LogUtil.d("StatusCode", "playNetSong");
            startPlaying();
        }
    }

    public void stopPlaying() {
        if (playerBus != null) {
            // Exceptions from the player are printed and swallowed, so callers carry on.
            try {
                this.playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void startPlaying() {
        // An empty audioUrl does nothing and notifies no one.
        if (!TextUtils.isEmpty(audioUrl)) {
            Song song;
            // A cached file is played from its local path; otherwise the Song gets true and an
            // empty path. audioUrl is passed either way, and status events are matched against
            // audioUrl by url.
            if (EnAudioDownloadHelper.getInstance().isAudioCached(audioUrl)) {
                LogUtil.d("StatusCode", "AudioExist in local file");
                song = new Song(false, this.audioUrl, FileUtils.getCacheFilePath(audioUrl));
            } else {
                song = new Song(true, this.audioUrl, "");
            }
            try {
                this.playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showPreparingState() {
        // Runs only when prepareAnimation exists, and expects playAnimation to be set, as both
        // constructors do.
        if (prepareAnimation != null) {
            if (!prepareAnimation.isRunning())
                prepareAnimation.start();
            if (playAnimation.isRunning())
                playAnimation.stop();

            if (imageView != null) {
                imageView.setImageDrawable(null);
                imageView.setImageResource(0);
                imageView.setImageDrawable(prepareAnimation);
            }
        }
    }

    private void showPlayingState() {
        LogUtil.d("StatusCode", "mAnimationDrawable setImageDrawable");
        if (playAnimation != null && !playAnimation.isRunning())
            playAnimation.start();
        if (prepareAnimation != null && prepareAnimation.isRunning())
            prepareAnimation.stop();
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(0);
            imageView.setImageDrawable(playAnimation);
        }
    }

    /**
     * Stops both animations before swapping in the static icon, so neither keeps running unseen.
     */
    public void showIdleState() {
        if (playAnimation != null && playAnimation.isRunning()) {
            LogUtil.d("StatusCode", "mAnimationDrawable stop");
            playAnimation.stop();
        }
        if (prepareAnimation != null && prepareAnimation.isRunning()) {
            LogUtil.d("StatusCode", "mAnimationPrepareDrawable stop");
            prepareAnimation.stop();
        }
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(0);
            imageView.setImageDrawable(idleDrawable);
        }
    }

    private void notifyPaused() {
        if (statusListener != null) {
            statusListener.onPaused();
        }
    }

    private void notifyStopped() {
        if (statusListener != null) {
            statusListener.onStopped();
        }
    }

    private void notifyPlaying() {
        if (statusListener != null) {
            statusListener.onPlaying();
        }
    }

    private void notifyPreparing() {
        if (statusListener != null) {
            statusListener.onPreparing();
        }
    }

    /**
     * 设置当前语音播放状态监听
     */
    public void setStatusListener(CurrentAudioPlayStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onPlayStatusChange(Song song, int statusCode) {
            // The player reports every song; events for another url, or before any url is set, are
            // dropped.
            if (TextUtils.isEmpty(audioUrl) || song == null || !song.getUrl().equals(audioUrl)) {
                LogUtil.d("StatusCode",
                        StatusCode.getStatusName(statusCode) + " PlayStatusChangeListener: return");
                return;
            }
            // Status is recorded on the reporting thread before posting, so bindImageView sees the
            // new code even before the UI update runs.
            status = statusCode;
            LogUtil.d("StatusCode",
                    StatusCode.getStatusName(statusCode) + " url: " + audioUrl);
            // Each branch posts its flag, listener and icon changes to the UI thread, so callbacks
            // and view updates run there.
            switch (statusCode) {
                case 0:
                case 2:
                case 3:
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            playing = true;
                            notifyPreparing();
                            showPreparingState();
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Covers a stop requested while the song was still preparing: the
                            // first status 4 stops it.
                            if (stopRequested) {
                                stopPlaying();
                            } else {
                                playing = true;
                                notifyPlaying();
                                showPlayingState();
                            }
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            playing = false;
                            notifyStopped();
                            showIdleState();
                        }
                    });
                    break;
                case 7:
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Paused keeps playing true but shows the idle icon, so the next click
                            // calls stopPlaying rather than playing again.
                            playing = true;
                            notifyPaused();
                            showIdleState();
                        }
                    });
                    break;
                case -1:
                    // Status -1 logs an event with the question id and url, then returns the icon
                    // and listener to the stopped state.
                    HashMap<String, String> map = new HashMap<>();
                    // A null id or url is logged as the text null through the string
                    // concatenation.
                    map.put("questionId", questionId + "");
                    map.put("playUrl", song.getUrl() + "");
                    BoxLogUtils.logEventWithParams("8038", map, false);
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            playing = false;
                            notifyStopped();
                            showIdleState();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private class MyClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View clicker) {
            // The click is passed to VdsAgent before togglePlay runs.
            VdsAgent.onClick(this, clicker);
            LogUtil.d("StatusCode", "onClick");
            togglePlay();
        }
    }

    /**
     * 播放状态监听
     */
    public interface CurrentAudioPlayStatusListener {
        void onPaused();

        void onPreparing();

        void onPlaying();

        void onStopped();
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Only the flag and icon reset; status and the player are left, so bindImageView still
        // draws from the last status.
        playing = false;
        showIdleState();
    }

    /**
     * 停止加载和播放
     */
    public void setStopRequested(boolean requested) {
        // Passing false only clears the flag; nothing is restarted.
        stopRequested = requested;
        if (stopRequested) {
            stopPlaying();
        }
    }

    /**
     * 资源释放
     */
    public void release() {
        // Unregistering first keeps the stop below from reaching this helper through
        // playStatusListener; the shared player is then stopped and releaseAll called.
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
        stopRequested = true;
        playing = false;
        showIdleState();
        try {
            if (playerBus != null) {
                playerBus.stop();
                playerBus.releaseAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
