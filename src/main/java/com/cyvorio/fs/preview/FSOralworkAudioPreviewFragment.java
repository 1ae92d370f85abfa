/*
 * Plays one homework audio item through the shared player bus service and mirrors it on a
 * play/pause button, a seek bar, position and length labels and a looping wave animation. Player
 * status changes for this fragment's URL are forwarded as messages to a main-looper Handler, which
 * also runs the fragment's own messages: 11 repeats a progress request every second, 12 seeks to
 * lastPosition and 13 runs a debounced togglePlayback. status is set both by this class as soon as
 * the user acts and by those callbacks, and togglePlayback picks its action from it. Playback
 * starts when the fragment becomes visible and is stopped, with the display reset, when it is
 * hidden.
 */
package com.cyvorio.fs.preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.cyvorio.fs.R;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

import java.text.DecimalFormat;

public class FSOralworkAudioPreviewFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    @AttachViewStrId("tv_position_duration")
    private TextView positionText;
    @AttachViewStrId("tv_position_max")
    private TextView durationText;
    @AttachViewStrId("seek_bar")
    private SeekBar seekBar;
    @AttachViewStrId("btn_audio_play_or_pause")
    private ImageView playPauseButton;
    @AttachViewStrId("lav_audio")
    private LottieAnimationView waveAnimation;

    /**
     * Read from the "info" argument in onCreateImpl; until then setUserVisibleHint does nothing.
     */
    private FSHomeworkAudioInfo audioInfo;
    /**
     * Obtained in onViewCreatedImpl; player calls are wrapped in try/catch and failures are only
     * printed or ignored.
     */
    private PlayerBusService playerBus;

    private DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * 音频播放状态
     * */
    private enum Status{
        /**
         * 空闲
         * */
        IDLE,
        /**
         * 播放
         * */
        PLAYING,
        /**
         * 暂停
         * */
        PAUSE,
        /**
         * 由于其他音频夺取焦点而暂停的
         * */
        PAUSE_BY_OTHER_SONG,
    }

    private Status status = Status.IDLE;
    //音频url
    private String audioUrl;
    //播放进度
    private long position;
    private long duration;
    //播放暂停前进度
    private long lastPosition;
    //正在播放的音频url
    private String playingUrl;
    /**
     * Whether pausePlayback needs to call the player; cleared by that call and by the idle codes.
     */
    private boolean audioPlaying;
    //用户可以拖动进度条
    private boolean userSeeking;
    //拖动进度条后播放
    private boolean seekPending;

    /**
     * Codes other than 11, 12 and 13 come from playStatusListener with the song URL in obj; the
     * fragment's own messages carry no obj, so songUrl is null for them.
     */
    private Handler uiHandler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            String songUrl = (String) msg.obj;
            switch (msg.what){
                // These codes return the button to play for this URL without moving the seek bar
                // or stopping the animation.
                case -1:
                case 6:
                case 8:
                    if(TextUtils.equals(audioUrl, songUrl)) {
                        status = Status.IDLE;
                        playPauseButton.setImageResource(R.drawable.icon_play_small);
                        audioPlaying = false;
                    }
                    break;
                // These codes mark the status as playing without touching the button or animation;
                // audioPlaying is set only for this URL.
                case 1:
                case 2:
                case 3:
                    status = Status.PLAYING;
                    if(TextUtils.equals(audioUrl, songUrl)) {
                        audioPlaying = true;
                    }
                    break;
                // Full start for this URL: requests progress, restarts the one-second refresh
                // loop, shows the pause icon and plays the wave.
                case 4:
                    if(TextUtils.equals(audioUrl, songUrl)) {
                        status = Status.PLAYING;
                        audioPlaying = true;
                        syncPlayerState();
                        startProgressRefresh();
                        playPauseButton.setImageResource(R.drawable.icon_pause_small);
                        waveAnimation.playAnimation();
                    }
                    break;
                case 5:
                    if(TextUtils.equals(audioUrl, songUrl)) {
                        status = Status.PAUSE;
                        playPauseButton.setImageResource(R.drawable.icon_play_small);
                        waveAnimation.pauseAnimation();
                    }
                    break;
                case 7:
                    if(TextUtils.equals(audioUrl, songUrl)) {
                        //播放完成,就将进度置为0
                        status = Status.IDLE;
                        seekPending = false;
                        position = 0;
                        lastPosition = 0;
                        playPauseButton.setImageResource(R.drawable.icon_play_small);
                        // Dropping every pending message also ends the refresh loop and any
                        // pending seek or toggle.
                        uiHandler.removeCallbacksAndMessages(null);
                        waveAnimation.pauseAnimation();
                    }
                    break;
                // Reposts itself every 1000 ms, so the loop runs until the handler's messages are
                // cleared by code 7, by hiding or by destroy.
                case 11:
                    syncPlayerState();
                    Log.i("AudioPreview","msg_refresh");
                    Message obtainMessage = uiHandler.obtainMessage(11);
                    uiHandler.sendMessageDelayed(obtainMessage,1000);
                    break;
                //定位到上次暂停时间
                case 12:
                    try {
                        playerBus.seekTo(lastPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 13:
                    togglePlayback();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * playingUrl is updated for every song reported, before the filter, so progressListener knows
     * whether this fragment's audio was the last one to change.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, int msg) {
            playingUrl = song.getUrl();
            if(TextUtils.equals(playingUrl, audioUrl)){
                Message message = new Message();
                message.what = msg;
                message.obj = song.getUrl();
                uiHandler.sendMessage(message);
            }
        }
    };


    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onPlayProgressChange(long progress, long duration) {
            if(TextUtils.equals(audioUrl, playingUrl)){
                Log.i("AudioPreview", "onPlayProgressChange progress="+progress+",seek="+seekPending);
                // While a seek is pending, each tick cancels and re-posts message 12, so the seek
                // runs 300 ms after the latest tick and the display is not updated; seekPending
                // itself is cleared only by code 7.
                if(seekPending){
                    uiHandler.removeMessages(12);
                    uiHandler.sendEmptyMessageDelayed(12,300);
                }else{
                    updateProgress(progress, duration);
                }
            }
        }
    };


    @Override
    public void setUserVisibleHint(boolean isVIsibleToUser) {
        super.setUserVisibleHint(isVIsibleToUser);
        Log.i("AudioPreview","audio setUserVisibleHint isVIsibleToUser="+isVIsibleToUser);
        if(audioInfo==null){
            Log.i("AudioPreview","audio setUserVisibleHint isVIsibleToUser=return");
            return;
        }
        if (isVIsibleToUser) {
            // Only starts the player; status, button and refresh loop follow from the status
            // callbacks.
            Song mSong = new Song(true, audioInfo.audioUrl,"");
            try {
                playerBus.play(mSong);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // Stopping also clears every handler message, ending the refresh loop, then resets the
            // position label, bar and button; status is not changed here.
            try {
                playerBus.stop();
                uiHandler.removeCallbacksAndMessages(null);
                positionText.setText("00:00");
                seekBar.setProgress(0);
                playPauseButton.setImageResource(R.drawable.icon_play_small);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //刷新进度
    private void updateProgress(long position, long duration) {
        //正在播放中
        if(position>=0&&position<=duration){

            // Ticks outside 0..duration or while status is not PLAYING are ignored, so a paused or
            // idle display keeps its last values.
            if(status==Status.PLAYING) {
                this.position = position;
                this.duration = duration;
                positionText.setText(formatTime((int) position));
                durationText.setText(formatTime((int) duration));
                seekBar.setMax((int) duration);
                // Skipped while the user drags, so the thumb is not pulled back from under the
                // finger; the labels still update.
                if (!userSeeking) {
                    seekBar.setProgress((int) position);
                }
            }
        }

    }

    /**
     * Takes milliseconds: 125000 gives 125 s, that is 2 min 5 s, so "02:05", and 3725000 gives
     * "62:05" since minutes do not wrap into hours.
     */
    private String formatTime(int p) {
        int seconds = p / 1000;
        int sec = seconds % 60;
        int min = seconds / 60;
        String second = timeFormat.format(sec);
        String minute = timeFormat.format(min);
        return minute + ":" + second;
    }

    /**
     * 当点击暂停/播放键时调用，播放状态为结束或播放的是上一条时开始播放，当前为暂停改为播放，当前为播放改为暂停
     */
    public void togglePlayback() {
        // IDLE starts from the beginning, PLAYING pauses, PAUSE resumes and PAUSE_BY_OTHER_SONG
        // restarts the song and then seeks to lastPosition.
        switch (status) {
            case IDLE:
                startPlayback();
                break;
            case PLAYING:
                pausePlayback();
                break;
            case PAUSE:
                resumePlayback();
                break;
            case PAUSE_BY_OTHER_SONG:
                //从暂停处播放
                startPlayWithSeek();
                break;
            default:
                pausePlayback();
                break;
        }

    }

    /**
     * Sets status, flag and pause icon before the player confirms, so the next tap already pauses;
     * an empty URL does nothing.
     */
    public void startPlayback() {
        if(!TextUtils.isEmpty(audioUrl)) {
            status = Status.PLAYING;
            audioPlaying = true;
            playPauseButton.setImageResource(R.drawable.icon_pause_small);
            Song mSong = new Song(true, this.audioUrl, null);
            try {
                playerBus.play(mSong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as startPlayback but sets seekPending, so progress ticks after the restart trigger the
     * delayed seek in message 12.
     */
    public void startPlayWithSeek() {
        if(!TextUtils.isEmpty(audioUrl)) {
            LogUtil.e("AudioSeek", "startPlayWithSeek...mLastPosition = " + lastPosition + " | url = " + audioUrl);//文件地址
            seekPending = true;//定位到上次位置
            status = Status.PLAYING;
            audioPlaying = true;
            playPauseButton.setImageResource(R.drawable.icon_pause_small);
            Song mSong = new Song(true, this.audioUrl, null);
            try {
                playerBus.play(mSong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status is not changed here; only a later status callback sets it.
     */
    private void resumePlayback() {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        // With a seek pending, the song is replayed through startPlayWithSeek and resume is still
        // called afterwards; if resume throws, audioPlaying keeps its old value.
        if(seekPending){
            startPlayWithSeek();
        }
        playPauseButton.setImageResource(R.drawable.icon_pause_small);
        try {
            playerBus.resume();
            audioPlaying = true;
        } catch (Exception e) {

        }
    }

    //暂停播放
    public void pausePlayback() {
        try {
            status = Status.PAUSE;
            playPauseButton.setImageResource(R.drawable.icon_play_small);
            // The player is paused only while audioPlaying is set, so repeated pauses call it
            // once.
            if (audioPlaying) {
                playerBus.pause();
                audioPlaying = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startProgressRefresh() {
        if (uiHandler == null) {
            return;
        }
        // Removing a queued 11 first keeps a single refresh loop even when code 4 arrives
        // repeatedly.
        uiHandler.removeMessages(11);
        uiHandler.sendEmptyMessage(11);
    }

    private void syncPlayerState() {
        try {
            playerBus.requestProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Requires arguments holding an FSHomeworkAudioInfo under "info"; other content fails the
        // cast, and onViewCreatedImpl dereferences the result.
        audioInfo = (FSHomeworkAudioInfo) getArguments().getSerializable("info");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_oralwork_audio, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        audioUrl = audioInfo.audioUrl;
        // The bar and length label start from the stored duration, before the player reports any
        // progress.
        seekBar.setMax((int) audioInfo.duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last progress seen, from the user or from updateProgress, used as the seek target
            // when the drag ends.
            private int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                try {
                    // Seeks once on release; during the drag userSeeking keeps updateProgress off
                    // the bar.
                    playerBus.seekTo(progress);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        durationText.setText(formatTime((int) audioInfo.duration));
        playerBus = (PlayerBusService) getSystemService("player_bus");
        // Registered on the shared observer, so they receive every song's events until
        // onDestroyImpl removes them.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        playerBus.getObserver().addProgressChangeListener(progressListener);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap posts message 13 after 300 ms and cancels any earlier one, so rapid taps
                // give a single toggle.
                uiHandler.removeMessages(13);
                uiHandler.sendEmptyMessageDelayed(13,300);
            }
        });

        // The animation only plays on code 4 and pauses on codes 5 and 7.
        waveAnimation.setScale(0.5f);
        waveAnimation.loop(true);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Pending messages are dropped before the listeners are removed, so queued refreshes do
        // not run against the destroyed fragment.
        uiHandler.removeCallbacksAndMessages(null);
        playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        playerBus.getObserver().removeProgressChangeListener(progressListener);
    }

}
