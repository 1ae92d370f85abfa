/*
 * Plays chosen segments of one audio file through the player bus service, one IndexInfo at a time,
 * and reports to DotReadObserver listeners when a segment is done. playFrom turns an IndexInfo
 * into millisecond bounds and seeks to the start. The seek-complete listener then resumes
 * playback, starts progress polling and arms a timer that pauses the player after the segment's
 * length. The status listener reacts to that pause by replaying the segment until the repeat count
 * runs out, or by notifying listeners. The state is shared by the methods and the three player
 * callbacks.
 */
package com.cyvorio.rc.commons.player.dotread;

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
import com.solsabex.framework.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class DotReadManager {
    private static final String TAG = "DotReadManager";
    private static DotReadManager instance;
    private static Context appContext;
    private int pendingIndex = -1;
    private PlayerBusService playerBus;
    private String songPath;
    /**
     * Last elapsed time in milliseconds reported by the progress listener; resume uses it to work
     * out how much of the segment is left.
     */
    private long currentPosition;
    /**
     * Segment bounds in milliseconds within the audio file, set by prepareIndex; periodDuration is
     * their difference.
     */
    private long startTime;
    private long endTime;
    private long periodDuration;
    private int dotIndex;
    /**
     * While true, the status listener returns early, so a paused segment is neither replayed nor
     * reported.
     */
    private boolean paused;

    private IndexInfo startInfo;
    public boolean interrupted;
    private int playStatus;
    private DotReadObserver observer;
    private IndexInfo pendingInfo, currentInfo;
    private IndexInfo lastInfo;
    private List<AudioTimeInfo> timeInfos = new ArrayList<>();

    /**
     * A new path clears playerInited, so the next playFrom builds and plays a new Song before
     * seeking instead of only seeking in the old one.
     */
    public void setSongPath(String songPath) {
        if (!TextUtils.equals(this.songPath, songPath)) {
            playerInited = false;
            this.songPath = songPath;
        }
    }

    public void setDotIndex(int dotIndex) {
        this.dotIndex = dotIndex;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The timer is cancelled first so it cannot fire onFinish while paused; resume arms a new one.
     */
    public void pause() {
        paused = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (playerBus != null) {
                playerBus.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void resume() {
        paused = false;
        try {
            startRefresh();
            playerBus.resume();
            // The timer covers only what remains of the segment: with endTime 5000 and a last
            // reported position of 4200, the player is paused after 800 ms.
            countDownTimer = new CountDownTimer(endTime - currentPosition, 1) {

                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    LogUtil.d(TAG, "done!");
                    try {
                        playerBus.pause();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IndexInfo getPendingInfo() {
        return pendingInfo;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public IndexInfo getCurrentInfo() {
        return currentInfo;
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    public int getPendingIndex() {
        return pendingIndex;
    }

    public void setCurrentInfo(IndexInfo info) {
        this.currentInfo = info;
    }

    /**
     * Listens to player state changes: value 4 marks the playback as interrupted, and values 5 and
     * 7 end the current pass over the segment.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song s, int playState) {
            switch (playState) {
                case 4:
                    interrupted = true;
                    break;
                case 5:
                case 7:
                    // Value 7 also cancels the pending timer, so it cannot pause a later pass.
                    if (playState == 7) {
                        cancelTimer();
                    }
                    LogUtil.d(TAG, "playstatus:" + playState);
                    stopRefresh();
                    interrupted = false;
                    if (paused) {
                        return;
                    }
                    // When playStatus is 2 the segment repeats: with a repeat count of 3, the
                    // first two ends seek back to startTime and the third, at 0, notifies
                    // listeners. A stop() call sets stopped and ends the repeats early.
                    if (getPlayStatus() == 2) {
                        againCount--;
                        if (againCount==0||stopped){
                            observer.notifyIndexStart(currentInfo);
                        }else {
                            try {
                                playerBus.seekTo(startTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        observer.notifyIndexStart(currentInfo);
                    }

                    break;
                default:
                    break;
            }
        }
    };
    private CountDownTimer countDownTimer;

    /**
     * A completed seek starts a new pass. The old timer is cancelled first so it cannot pause this
     * pass early, and a fresh timer of periodDuration pauses the player at the segment's end.
     */
    private SeekCompleteListener seekListener = new SeekCompleteListener() {

        @Override
        public void onSeekComplete(boolean isBtnSeeking) {
            cancelTimer();
            startRefresh();
            if (playerInited) {
                try {
                    playerBus.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            countDownTimer = new CountDownTimer(periodDuration, 1) {

                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    LogUtil.d(TAG, "done!");
                    try {
                        playerBus.pause();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            countDownTimer.start();

        }

        @Override
        public void onSeekPositionChange(long l) {
        }
    };


    /**
     * Keeps currentPosition in step with the player; the reports are requested every 200 ms by the
     * refresh handler.
     */
    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onProgressChange(long TimeElapsed, long TimeDuration) {
            currentPosition = TimeElapsed;

        }
    };
    public boolean stopped;

    public void setStartInfo(IndexInfo start) {
        this.startInfo = start;
    }

    public class AudioTimeInfo {
    }

    /**
     * Polling loop: each message 1 asks the player for progress and schedules the next message 200
     * ms later. refreshPaused makes a message that is already queued end the loop.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshPaused) {
                        return;
                    }
                    playerPlay();
                    Message message = refreshHandler.obtainMessage(1);
                    refreshHandler.sendMessageDelayed(message, 200);
                    break;

            }
        }
    };
    private boolean refreshPaused;
    private boolean playerInited;
    private Song currentSong;
    private int againCount;

    private DotReadManager() {
        // Repeat count from preferences, defaulting to 1, which means a single pass; prepareIndex
        // reloads it for each segment.
        againCount = AppPreferences.getInt("pref_again_num", 1);
        observer = new DotReadObserver();
        // The listeners are registered only when the service is found; other calls to playerBus
        // sit inside try blocks.
        playerBus = (PlayerBusService) appContext.getSystemService("player_bus");
        if (playerBus != null) {
            playerBus.getObserver().addProgressChangeListener(progressListener);
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().addSeekCompleteListener(seekListener);
        }
    }

    /**
     * appContext is set only when the first instance is built, and the constructor reads it. Later
     * calls ignore their context until release() clears the instance.
     */
    public static DotReadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DotReadManager.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new DotReadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets stopped so the status listener notifies instead of repeating. If the player was not
     * interrupted, the end is reported right away; otherwise it is only paused.
     */
    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        paused = false;
        stopped = true;
        dotIndex = 0;
        lastInfo = null;
        if (playerBus != null) {
            try {
                if (currentSong != null) {
                    if (interrupted) {
                        playerBus.pause();
                    } else {
                        observer.notifyIndexStart(currentInfo);
                        stopRefresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getDotIndex() {
        return dotIndex;
    }

    public int getPlayStatus() {
        return playStatus;
    }


    public void setPendingInfo(IndexInfo pendingInfo) {
        // Keeps startInfo as the earlier of the two by section, then index. For example, with
        // start (2,3) and pending (1,5), pending becomes (2,3) and start becomes (1,5). startInfo
        // must be set before this call.
        if (pendingInfo.section < getStartInfo().section || (pendingInfo.section == getStartInfo().section && pendingInfo.index < getStartInfo().index)) {
            this.pendingInfo = getStartInfo();
            setStartInfo(pendingInfo);
        } else {
            this.pendingInfo = pendingInfo;
        }
    }

    public IndexInfo getStartInfo() {
        return startInfo;
    }


    public void notifyIndexEnd(IndexInfo info) {
        observer.notifyIndexEnd(info);
    }

    private void playerPlay() {
        try {
            playerBus.requestProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the first play, or after setSongPath changes the path, the song is started and then
     * seeked; later segments of the same file only seek. The seek-complete listener takes over
     * from there.
     */
    public void playFrom(IndexInfo info) {
        try {
            prepareIndex(info);
            LogUtil.d("timemillion", "playsong:" + System.currentTimeMillis() + "->mIndex:" + info.index + "->isPlayerInited:" + playerInited + "->playperiod:" + periodDuration);
            if (!playerInited) {
                currentSong = new Song(false, "", songPath);
                playerBus.play(currentSong);
                playerBus.seekTo(startTime);

                playerInited = true;
            } else {
                playerBus.seekTo(startTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareIndex(IndexInfo info) {
        // Each product is cast separately before subtracting the offset. For example, start 12.5
        // s, end 15.0 s and offset 10.0 s give startTime 2500, endTime 5000 and periodDuration
        // 2500.
        startTime = (long) (info.startSeconds * 1000) - (long) (info.offsetSeconds * 1000);
        endTime = (long) (info.endSeconds * 1000) - (long) (info.offsetSeconds * 1000);
        periodDuration = endTime - startTime;
        reloadAgainCount();
        stopped = false;
        currentInfo = info;
    }

    public void reloadAgainCount() {
        againCount = AppPreferences.getInt("pref_again_num", 1);
    }

    private void startRefresh() {
        if (refreshHandler == null) {
            return;
        }
        refreshPaused = false;
        // Removing queued messages first keeps a single polling loop even when startRefresh is
        // called again while one is running.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessage(1);
    }

    private void stopRefresh() {
        if (refreshHandler == null) {
            return;
        }
        refreshPaused = true;
        LogUtil.d(TAG, "stopRefresh");
        refreshHandler.removeMessages(1);
    }

    public void setPlayerInited(boolean playerInited) {
        this.playerInited = playerInited;
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Undoes the constructor: cancels the timer, pauses the player, removes the three listeners,
     * releases the service and drops queued polling messages.
     */
    public void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (playerBus != null) {
            try {
                LogUtil.d(TAG, "ondestroy");
                if (currentSong != null) {
                    LogUtil.d(TAG, "ondestroy_pause");
                    playerBus.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().removeProgressChangeListener(progressListener);
            playerBus.getObserver().removeSeekCompleteListener(seekListener);
            playerBus.releaseAll();
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
        }
        // Clearing the singleton makes the next getInstance build a new manager with its context.
        instance = null;
    }

    /**
     * One playable segment: times are in seconds within the audio, and offsetSeconds is subtracted
     * from both start and end to get positions in the file.
     */
    public static class IndexInfo {
        public int index;
        public int section;
        public double endSeconds;
        public double startSeconds;

        public double offsetSeconds;


        public int order;

        /**
         * Leaves the times and order at zero, so it only identifies a position, as
         * setPendingInfo's comparisons need.
         */
        public IndexInfo(int section, int index) {

            this.section = section;
            this.index = index;
        }

        public IndexInfo(int order, int section, int index, double start, double end, double m) {

            this.section = section;
            this.order = order;
            this.index = index;
            this.endSeconds = end;
            this.startSeconds = start;
            this.offsetSeconds = m;
        }
    }

    public DotReadObserver getObserver() {
        return observer;
    }

    private IParentPageListener parentPageListener;

    public void setParentPageListener(IParentPageListener parentPageListener) {
        this.parentPageListener = parentPageListener;
    }

    public IParentPageListener getParentPageListener() {
        return parentPageListener;
    }

    public interface IParentPageListener {
        void onPageStart();

        void onPageChanged(int pagePosition);

        void onPageFinish();

        void onPageBack();
    }

    public interface DotReadListener {
        void onIndexStart(IndexInfo info);

        void onIndexEnd(IndexInfo info);
    }
}
