/*
 * Plays timed segments of one audio URL through the app's player_bus service and reports the end
 * of each segment on the EventBus. play turns an IndexInfo into millisecond offsets, loads the
 * song only when the URL has changed since the last load, and seeks. The seek-complete listener
 * then resumes playback, starts a 200 ms progress-request loop and arms a countdown that stops the
 * player after the segment's length. A stop status from the player ends the loop and posts
 * PlayAudioCompletedEvent unless suppressCompleted is set. One shared instance lives until release
 * unregisters its listeners and clears it.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.modules.homework.preview.event.PlayAudioCompletedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayAudioManager {

    private static final String TAG = "PlayAudioManager";

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance builds a fresh
     * manager with newly registered listeners.
     */
    private static PlayAudioManager instance;
    /**
     * When true, a stop status from the player does not post PlayAudioCompletedEvent; stopPlayback
     * resets it to false.
     */
    public boolean suppressCompleted;

    public class AudioTimeInfo {
    }

    /**
     * Segment bounds in milliseconds within the loaded file, computed by applyIndexInfo.
     */
    private long startOffset;
    private long endOffset;
    public boolean isPlaying;
    /**
     * Cleared by applyIndexInfo when a segment starts; set by stopPlayback and finishPreAudio.
     */
    public boolean isFinished;
    /**
     * True once the current audioUrl has been given to the player; setAudioUrl clears it when the
     * URL changes, so the next play loads the new song.
     */
    public boolean isSongLoaded;
    private Song currentSong;
    /**
     * Segment now playing; this is the IndexInfo that PlayAudioCompletedEvent carries.
     */
    private IndexInfo currentIndexInfo;
    private IndexInfo prevIndexInfo;
    private IndexInfo nextIndexInfo;
    private String audioUrl;
    private List<AudioTimeInfo> audioTimeInfos;
    PlayerBusService playerBus;
    private long currentPosition;
    /**
     * endOffset minus startOffset; the countdown that stops the player runs for this many
     * milliseconds.
     */
    private long durationMs;
    public int playIndex;
    /**
     * Held for callers through the setter and getter; stopPlayback clears it.
     */
    private IndexInfo pendingIndexInfo;
    private CountDownTimer countDownTimer;

    /**
     * Runs on the main looper. Message 0 seeks to startOffset. Message 1 requests a progress
     * update and reschedules itself every 200 ms until refreshStopped is set.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message aMsg) {
            switch (aMsg.what) {
                case 0: {
                    try {
                        LogUtil.d(TAG, "seekTO:" + startOffset);
                        playerBus.seekTo(startOffset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 1: {
                    // The flag ends the loop even if a message 1 is delivered after stopRefresh;
                    // without it, that message would schedule the next one again.
                    if(refreshStopped){
                        return;
                    }
                    setPlayerPaused();
                    // 每 200ms 刷新一次
                    Message msg = refreshHandler.obtainMessage(1);
                    refreshHandler.sendMessageDelayed(msg, 200);
                    break;
                }
            }
        }
    };
    /**
     * Set by stopRefresh and cleared by startRefresh; read by the 200 ms loop.
     */
    private boolean refreshStopped;

    /**
     * Callbacks are ignored while no audioUrl is set. Status 4 marks playback as running, and
     * statuses 5, 6 and 7 are all handled as the end of the segment.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song song, int i) {

            if (TextUtils.isEmpty(audioUrl)) {
                return;
            }
            switch (i) {
                case 3:
                    LogUtil.d(TAG,"status_prepared");
                    break;

                case 4:
                    isPlaying = true;
                    break;

                case 5:
                case 6:
                case 7:

                    LogUtil.d(TAG, "playstatus:" + i);
                    // The loop and isPlaying are updated before the suppress check, so a
                    // suppressed stop still ends the progress requests.
                    stopRefresh();
                    isPlaying = false;
                    if(suppressCompleted) {
                        return;
                    }
                    EventBus.getDefault().post(new PlayAudioCompletedEvent(currentIndexInfo));
                    break;

            }
        }


    };

    /**
     * Carries on from play's seekTo; nothing happens while no audioUrl is set.
     */
    private SeekCompleteListener seekCompleteListener = new SeekCompleteListener() {
        @Override
        public void onSeekStart(long l) {
            LogUtil.d(TAG, "onSeekStart:" + l);
        }

        @Override
        public void onSeekComplete(boolean b) {
            if (TextUtils.isEmpty(audioUrl)) {
                return;
            }
            startRefresh();

            // play sets isSongLoaded right after its first seekTo, so this resume also covers the
            // first segment of a newly loaded song.
            if (isSongLoaded) {
                try {
                    playerBus.resume();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 片段时长结束后停止播放
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The 1 ms interval only drives the logging in onTick. With durationMs 2500, stop is
            // called 2.5 s after the seek completes. A zero or negative durationMs makes
            // CountDownTimer finish at once.
            countDownTimer = new CountDownTimer(durationMs, 1) {

                public void onTick(long millisUntilFinished) {
                    LogUtil.d(TAG, "seconds remaining: " + millisUntilFinished);
                }

                public void onFinish() {
                    LogUtil.d(TAG, "done!");

                    try {
                        playerBus.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            countDownTimer.start();
        }
    };

    private ProgressChangeListener progressListener = new ProgressChangeListener() {

        @Override
        public void onProgressChange(long pos, long duration) {
            LogUtil.d(TAG, "position:" + pos);

            LogUtil.d(TAG, "playtime:" + (endOffset - startOffset));

            currentPosition = pos;
        }
    };


    /**
     * Looks up the player service under the name player_bus. If the lookup returns null, no
     * listeners are registered.
     */
    private PlayAudioManager() {

        audioTimeInfos = new ArrayList<>();
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        if (playerBus != null) {
            playerBus.getObserver().addProgressChangeListener(progressListener);
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().addSeekCompleteListener(seekCompleteListener);
        }
    }

    /**
     * Creates the shared instance on the first call; the context argument is not read, and the
     * constructor uses BaseApp's application context.
     */
    public static PlayAudioManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayAudioManager();
        }

        return instance;
    }



    /**
     * TextUtils.equals treats two nulls as equal. Any other change, including to or from null,
     * clears isSongLoaded so that play reloads.
     */
    public void setAudioUrl(String audioUrl) {

        if(!TextUtils.equals(this.audioUrl,audioUrl)){
            isSongLoaded=false;
        }
        this.audioUrl = audioUrl;
    }

    /**
     * Resets the session by cancelling the countdown and clearing suppressCompleted, playIndex and
     * pendingIndexInfo. If audio is running it stops the player, which leaves posting to the
     * status listener; otherwise it posts the completion event and ends the refresh loop here.
     * Nothing is posted if no song was ever played.
     */
    public void stopPlayback() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        suppressCompleted = false;
        isFinished = true;
        playIndex=0;
        pendingIndexInfo = null;
        if (playerBus != null) {
            try {
                if(currentSong!=null){
                    if(isPlaying) {
                        playerBus.stop();
                    }else{
                        EventBus.getDefault().post(new PlayAudioCompletedEvent(currentIndexInfo));
                        stopRefresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One segment: pageIndex, index and subIndex locate it, and the three times are in seconds.
     * applyIndexInfo subtracts offsetSeconds from both ends to get positions within the audio
     * file.
     */
    public static class IndexInfo {
        public IndexInfo(int pageIndex, int index, int subIndex, double startSeconds, double endSeconds,double offsetSeconds) {
            this.index = index;
            this.pageIndex = pageIndex;
            this.subIndex = subIndex;
            this.endSeconds = endSeconds;
            this.startSeconds = startSeconds;
            this.offsetSeconds = offsetSeconds;
        }

        public int index;
        public int pageIndex;
        public int subIndex;
        public double endSeconds;
        public double startSeconds;
        public double offsetSeconds;
    }

    public IndexInfo getNextIndexInfo() {
        return nextIndexInfo;
    }

    public IndexInfo getPrevIndexInfo() {
        return prevIndexInfo;
    }

    /**
     * Unlike stopPlayback, this stops the player whenever the service exists, without checking
     * isPlaying and without resetting playIndex, pendingIndexInfo or suppressCompleted.
     */
    public void finishPreAudio() {

        isFinished = true;
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (playerBus != null) {
                LogUtil.d(TAG, "finishPreAudio");
                playerBus.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPendingIndexInfo(IndexInfo info){
        pendingIndexInfo = info;
    }

    public IndexInfo getPendingIndexInfo(){
        return pendingIndexInfo;
    }

    /**
     * Asks the player service for a progress report through requestProgress(true); any exception
     * is printed and ignored.
     */
    private void setPlayerPaused() {
        try {
            playerBus.requestProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches end in seekTo, and playback plus the segment timer continue in
     * seekCompleteListener. Exceptions are printed and swallowed; the offsets from applyIndexInfo
     * stay in place.
     */
    public void play(IndexInfo info) {
        try {
            applyIndexInfo(info);
            if (!isSongLoaded) {
                currentSong =
                        new Song(false, "", audioUrl);
                LogUtil.d("timemillion", "playsong:" + System.currentTimeMillis());
                playerBus.play(currentSong);
                // isSongLoaded is set only after play and seekTo return, so a failure here leaves
                // it false and the next call loads the song again.
                playerBus.seekTo(startOffset);
                isSongLoaded = true;
            }else{
                playerBus.seekTo(startOffset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each time is cut to whole milliseconds before the subtraction. Example: startSeconds 12.5,
     * endSeconds 15.0 and offsetSeconds 10.0 give startOffset 2500, endOffset 5000 and durationMs
     * 2500.
     */
    private void applyIndexInfo(IndexInfo info) {

        startOffset = (long) (info.startSeconds * 1000.0) - (long) (info.offsetSeconds * 1000.0);
        endOffset = (long) (info.endSeconds * 1000.0) - (long) (info.offsetSeconds * 1000.0);
        durationMs = endOffset - startOffset;
        isFinished = false;
        currentIndexInfo = info;
    }

    /**
     * Removing any pending message 1 before sending a new one keeps a single refresh loop running
     * when seeks complete repeatedly.
     */
    private void startRefresh() {
        if (refreshHandler == null) {
            return;
        }
        refreshStopped = false;
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessage(1);
    }

    public void stopRefresh() {
        if (refreshHandler == null) {
            return;
        }

        refreshStopped=true;
        LogUtil.d(TAG, "stopRefresh");
        refreshHandler.removeMessages(1);
    }


    /**
     * Cancels the timer, stops the player if a song was ever played, unregisters all three
     * listeners and clears queued handler messages. Clearing instance means the next getInstance
     * builds and registers a new manager, and a reference kept to this one no longer receives
     * player callbacks.
     */
    public void release() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (playerBus != null) {
            try {
                if(currentSong!=null){
                    playerBus.stop();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().removeProgressChangeListener(progressListener);
            playerBus.getObserver().removeSeekCompleteListener(seekCompleteListener);
        }


        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
            refreshHandler.removeMessages(0);
        }

        instance = null;
    }
}
