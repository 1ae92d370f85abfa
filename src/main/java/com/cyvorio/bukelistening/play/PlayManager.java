/*
 * Coordinates playback of course sections through a shared player bus service and reports play and
 * finish events to the server. One instance is created lazily from the first Context given to
 * getInstance; its constructor subscribes three listeners to the bus and a local receiver that, on
 * the unload action, detaches them and clears the instance. Callers set the section list and
 * current section, then call play. Bus status callbacks set the playing and paused flags, notify
 * PlayStatusObserver, drive a one-second progress poll, seek to the saved position once prepared
 * and, on completion, save position 0 and may advance. Progress callbacks persist the position.
 */
package com.cyvorio.bukelistening.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.audio.StatusCode;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.database.SectionItem;
import com.cyvorio.bukelistening.database.SectionTable;
import com.cyvorio.bukelistening.dialog.PlayEndDialog;
import com.cyvorio.bukelistening.download.ListenDownloadManager;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayManager {
    private static final String TAG = PlayManager.class.getName();

    /**
     * Cleared by the unload receiver, so the next getInstance builds a fresh manager using
     * whatever Context it is then given.
     */
    private static PlayManager instance;
    /**
     * Set inside getInstance just before construction because the private constructor reads it to
     * look up the "player_bus" service; it is stored exactly as passed.
     */
    private static Context appContext;

    /**
     * Replaced by reference in setSectionList; the position of currentSection within it is cached
     * in currentIndex.
     */
    private List<Section> sectionList = new ArrayList<Section>();
    private Section currentSection;
    private PlayerBusService playerBus;

    /**
     * Taken from SystemClock.elapsedRealtime when status 4 arrives, so wall-clock changes do not
     * affect the measured duration.
     */
    private long playStartTime;//每曲开始播放时间
    /**
     * Set in milliseconds at completion, then immediately overwritten in seconds by
     * notifyServerPause, which is the value sent; for example 95,400 ms elapsed is sent as 95.
     */
    private long listenDuration;//每曲播放时长
    /**
     * Updated by progress callbacks and by seekToLastPosition, and sent as "listenPosition" in the
     * finish report.
     */
    private long listenPosition;//每曲试听位置

    /**
     * Recomputed only when the current section changes and the list is non-empty; 0 when the
     * section is not in the list, so the first section and an unknown one look the same.
     */
    private int currentIndex;
    /**
     * When true, the next poll message returns without rescheduling, which ends the one-second
     * loop; startProgressUpdates clears it.
     */
    private boolean progressPaused = false;
    private boolean playing = false;
    private boolean paused = false;
    private List<OnSectionChangeListener> sectionChangeListeners = new ArrayList<OnSectionChangeListener>();
    /**
     * Last status code accepted from the bus; starts at 1 and is assigned before the switch in
     * statusListener, including codes that have no case.
     */
    private int playStatus = 1;
    /**
     * Set true by play when no downloaded file exists; play does not set it back to false, so it
     * changes again only through setOnlineSource.
     */
    private boolean onlineSource = false;

    /**
     * Requires appContext to be set beforehand; if the "player_bus" service is missing, playerBus
     * stays null and no bus listeners are added, while the local unload receiver is registered
     * either way.
     */
    private PlayManager() {
        paused = false;
        playing = false;
        playStatus = 1;
        playerBus = (PlayerBusService) appContext.getSystemService("player_bus");
        if (playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(statusListener);
            playerBus.getObserver().addProgressChangeListener(progressListener);
            playerBus.getObserver().addSeekCompleteListener(seekListener);
        }

        MsgCenter.registerLocalReceiver(unloadReceiver, new IntentFilter("action_buke_listening_manager_unload"));
    }

    /**
     * Double-checked lazy creation: the outer test skips the lock once built, the inner one keeps
     * two threads from both constructing. The Context argument matters only on the call that
     * creates the instance; later calls ignore it.
     */
    public static PlayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayManager.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new PlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * currentIndex is left as it is until a later setCurrentSection with a different section
     * recomputes it against the new list.
     */
    public void setSectionList(List<Section> sectionList) {
        this.sectionList = sectionList;
    }

    /**
     * For each incoming section, copies its status onto every held section with an equal
     * sectionId; unmatched sections are ignored and none are added. The incoming sectionId must be
     * non-null because equals is called on it.
     */
    public void updateSectionStatus(List<Section> sectionList){
        for (Section section : sectionList) {
            for (Section existSection : this.sectionList) {
                if (section.sectionId.equals(existSection.sectionId)) {
                    existSection.status = section.status;
                }
            }
        }
    }

    public List<Section> getSectionList() {
        return sectionList;
    }

    /**
     * The running session is reported as finished before switching only when status is 4. The
     * switch happens only when no section is current or the id differs, so setting the same
     * section again fires no listeners. Example: list [A, B, C], current A, passing C sets
     * currentIndex to 2 and notifies listeners. The argument must be non-null because its
     * sectionId is read.
     */
    public void setCurrentSection(Section currentSection) {
        int status = getPlayStatus();
        LogUtil.d(TAG, "setCurrentSection status: " + status);
        // 正在播放 (播放完成时已上报)
        if (status == 4) {
            notifyServerPause();
        }

        if (this.currentSection == null || !TextUtils.equals(this.currentSection.sectionId, currentSection.sectionId)) {
            this.currentSection = currentSection;
            if (sectionList != null && sectionList.size() > 0) {
                this.currentIndex = indexOfSection(this.currentSection);
            }
            notifySectionChanged();

        }

    }

    public Section getCurrentSection() {
        return currentSection;
    }

    /**
     * Stops the graded background audio first so the two do not overlap. A downloaded file is
     * played from its local path; otherwise the audio URL is signed with the section id. Song is
     * built with true and the URL for online playback, or false and the local path otherwise. Any
     * exception, including one from a null playerBus, goes to statusObserver.dispatchError. Does
     * nothing without a current section.
     */
    public void play() {
        AudioServiceGraded audioServiceGraded = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        audioServiceGraded.stopAudio();
        LogUtil.d(TAG, "play");
        if (currentSection != null) {
            try {

                String sectionFilePath = ListenDownloadManager.getDownloadedPath(currentSection.sectionId);
                String path;
                if (TextUtils.isEmpty(sectionFilePath)) {
                    onlineSource = true;
                    path = StringUtils.buildSignedUrl(currentSection.sectionId, currentSection.audioUrl);
                } else {
                    path = sectionFilePath;
                }

                Song song = null;
                if (TextUtils.isEmpty(sectionFilePath)) {
                    song = new Song(true, path, "");
                } else {
                    song = new Song(false, "", path);
                }
                playerBus.play(song);
                // The play report is sent as soon as the request reaches the bus, before any
                // status callback confirms playback.
                notifyServerPlay();
            } catch (Exception e) {
                e.printStackTrace();
                statusObserver.dispatchError();
            }
        }
    }

    /**
     * The finish report and the "buke_listen_is_song_playing" preference update happen only while
     * the manager believes it is playing or paused; the bus pause is requested regardless and its
     * failures are only printed.
     */
    public void pause() {
        if (playing || paused) {
            notifyServerPause();
            AppPreferences.setValue("buke_listen_is_song_playing", false);
        }

        try {
            playerBus.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the section id of the record that findLatestForUser returns, or null when there is
     * none.
     */
    public String getRecordedSectionId() {
        SectionTable sectionTable = DataBaseManager.getInstance().getTable(SectionTable.class);
        SectionItem sectionItem = sectionTable.findLatestForUser();
        return sectionItem != null ? sectionItem.sectionId : null;
    }

    /**
     * Stops the graded background audio, sends a play report and asks the bus to resume; bus
     * errors are only printed.
     */
    public void stop() {
        AudioServiceGraded audioServiceGraded = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        audioServiceGraded.stopAudio();
        notifyServerPlay();
        try {
            playerBus.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses first, which reports the finish, and halts the progress poll; it then plays the next
     * index only if one exists and its status is not 0. Example: with 3 sections at index 2, 2 + 1
     * < 3 fails and playback stays paused on the current section.
     */
    public void playNext() {
        pause();
        progressPaused = true;
        LogUtil.d(TAG, "" + currentIndex);
        if (sectionList.size() > 0 && currentIndex + 1 < sectionList.size()) {
            Section section = sectionList.get(currentIndex + 1);
            if (section.status != 0) {
                setCurrentSection(section);
                play();
            }
        }
    }

    /**
     * Mirrors playNext: index 0 has no predecessor, and a predecessor with status 0 is skipped,
     * leaving playback paused.
     */
    public void playPrevious() {
        pause();
        progressPaused = true;
        LogUtil.d(TAG, "" + currentIndex);
        if (currentIndex - 1 >= 0) {
            Section section = sectionList.get(currentIndex - 1);
            if (section.status != 0) {
                setCurrentSection(section);
                play();
            }
        }
    }

    /**
     * Linear search by sectionId with TextUtils.equals, so two null ids count as equal; returns 0
     * when nothing matches.
     */
    private int indexOfSection(Section section) {
        for (int i = 0; i < sectionList.size(); i++) {
            if (TextUtils.equals(sectionList.get(i).sectionId, section.sectionId)) {
                return i;
            }
        }
        return 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Asks the bus to push the current progress only while playing; the answer arrives through
     * progressListener rather than as a return value.
     */
    public void fetchPosition() {
        LogUtil.d(TAG, "fetchPosition");
        try {
            if (playing) {
                playerBus.requestProgress(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the position straight to the bus; any exception is printed and swallowed.
     */
    public void seekTo(long position) {
        try {
            playerBus.seekTo(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isOnlineSource() {
        return onlineSource;
    }

    public void setOnlineSource(boolean onlineSource) {
        this.onlineSource = onlineSource;
    }

    /**
     * Null at index 0 or when the index is outside the list; unlike playPrevious it ignores
     * section status.
     */
    public Section getPreviousSection() {
        if (currentIndex > 0 && currentIndex < sectionList.size()) {
            return sectionList.get(currentIndex - 1);
        }
        return null;
    }

    /**
     * Null for the last index or when out of range; with 3 sections only indexes 0 and 1 have a
     * next, and an empty list gives null for every index.
     */
    public Section getNextSection() {
        if (currentIndex >= 0 && currentIndex < sectionList.size() - 1) {
            return sectionList.get(currentIndex + 1);
        }
        return null;
    }

    // 1: 每秒刷新播放进度; 2: 跳转到上次播放位置
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // What 1 reschedules itself one second later, so the poll continues until
            // progressPaused is set; what 2 restores the saved position. Both run on the main
            // looper, whichever thread posts them.
            switch (msg.what) {
                case 1:
                    if (progressPaused) {
                        return;
                    }
                    fetchPosition();
                    // Rescheduling after each fetch keeps a single message queued;
                    // startProgressUpdates removes queued ones first, so a restart does not double
                    // the rate.
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);
                    break;
                case 2:
                    seekToLastPosition();
                    break;
                default:
                    break;
            }
        }
    };

    private ProgressChangeListener progressListener = new ProgressChangeListener() {

        // Each update writes a SectionItem with the position and the current elapsedRealtime
        // through saveOrUpdate, so with one-second polling this means about one database write per
        // second while playing; duration is not used.
        @Override
        public void onPlayProgressChange(long position, long duration) {
            LogUtil.d(TAG, "onPlayProgressChange: " + position);
            // 保存当前的播放位置
            if (currentSection != null) {
                listenPosition = position;
                SectionItem sectionItem = new SectionItem(currentSection.courseId, currentSection.sectionId, currentSection.audioUrl, listenPosition, SystemClock.elapsedRealtime());
                DataBaseManager.getInstance().getTable(SectionTable.class).saveOrUpdate(sectionItem);
            }
        }
    };

    /**
     * Both callbacks are empty; it is added in the constructor and removed on unload along with
     * the other two listeners.
     */
    private SeekCompleteListener seekListener = new SeekCompleteListener() {
        @Override
        public void onSeekComplete(boolean success) {

        }

        @Override
        public void onSeekTo(long position) {

        }
    };

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            if (currentSection == null) {
                return;
            }
            if (song != null && !TextUtils.isEmpty(song.getUrl())) {
                String suffix = "";
                if (song.getUrl().contains("?")) {
                    suffix = song.getUrl().split("\\?")[0];
                }
                if (!TextUtils.equals(suffix, currentSection.audioUrl)) {
                    return;
                }
            }
            LogUtil.d("PlayManager", "status: " + status);
            playStatus = status;
            // Both flags are cleared for every accepted status, so only codes 4 and 2 leave one of
            // them true.
            playing = false;
            paused = false;
            switch (status) {
                case -1:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(-1));
                    progressPaused = true;
                    statusObserver.dispatchError();
                    break;
                case 0:
                    progressPaused = true;
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(0));
                    break;
                case 1:
                    progressPaused = true;
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(1));
                    break;
                case 2:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(2));
                    paused = true;
                    progressPaused = true;
                    statusObserver.dispatchPause();
                    break;
                case 3:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(3));
                    statusObserver.dispatchPrepared();

                    // The seek is posted to the handler rather than done inline, so it runs on the
                    // main looper after this callback returns.
                    handler.sendEmptyMessage(2);
                    break;
                case 4:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(4));
                    playing = true;
                    playStartTime = SystemClock.elapsedRealtime();

                    statusObserver.dispatchPlay();
                    startProgressUpdates();
                    break;
                case 5:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(5));
                    progressPaused = true;
                    statusObserver.dispatchStop();
                    break;
                case 6:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(6));
                    break;
                case 7:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(7));
                    progressPaused = true;
                    statusObserver.dispatchComplete();
                    listenDuration = SystemClock.elapsedRealtime() - playStartTime;
                    notifyServerPause();

                    recordPlayComplete();
                    // After reporting and storing position 0, status 1 auto-advances; status 2
                    // plays an end prompt chosen by the user's sex field, where "1" selects the
                    // girl clip and anything else, including no user, the boy clip; other statuses
                    // stop here.
                    if (currentSection.status == 1) {
                        playNext();
                    } else if (currentSection.status == 2) {
                        AudioServiceGraded audioServiceGraded =
                                (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
                        UserItem userItem = Utils.findCurrentUserItem();
                        if (userItem != null && TextUtils.equals(userItem.sex, "1")) {
                            audioServiceGraded.play(PlayEndDialog.class.getName(), "music/buke_listen/buke_listen_free_end_girl.mp3", false);
                        } else {
                            audioServiceGraded.play(PlayEndDialog.class.getName(), "music/buke_listen/buke_listen_free_end_boy.mp3", false);
                        }
                    }
                    break;
                case 8:
                    LogUtil.d(TAG, "status: " + StatusCode.getStatusName(8));
                    break;
                default:
                    break;
            }

        }
    };
    private PlayStatusObserver statusObserver = new PlayStatusObserver();

    /**
     * Undoes every registration the constructor made and clears instance so later getInstance
     * calls build a new manager; the fields of this object are left as they are.
     */
    private BroadcastReceiver unloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("action_buke_listening_manager_unload")) {
                    playerBus.getObserver().removePlayStatusChangeListener(statusListener);
                    playerBus.getObserver().removeProgressChangeListener(progressListener);
                    playerBus.getObserver().removeSeekCompleteListener(seekListener);
                    MsgCenter.unregisterLocalReceiver(unloadReceiver);
                    instance = null;
                }
            }
        }
    };

    /**
     * Prefers the locally saved position for this section and falls back to the section's
     * listenTime only when there is no row and the value is positive. A stored 0, written on
     * completion, therefore restarts the section rather than using listenTime.
     */
    public void seekToLastPosition() {
        LogUtil.d(TAG, "seekToLastPosition");
        if (currentSection != null) {
            SectionTable sectionTable = DataBaseManager.getInstance().getTable(SectionTable.class);
            SectionItem sectionItem = sectionTable.findBySectionId(currentSection.sectionId);
            LogUtil.d(TAG, "seekToLastPosition sectionId: " + currentSection.sectionId);
            if (sectionItem != null) {
                try {
                    LogUtil.d(TAG, "db last position: " + sectionItem.position);
                    listenPosition = sectionItem.position;
                    playerBus.seekTo(sectionItem.position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (currentSection.listenTime > 0) {
                    try {
                        playerBus.seekTo(currentSection.listenTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * These four pass-throughs let other components observe the bus directly; they need a non-null
     * playerBus.
     */
    public void addProgressListener(ProgressChangeListener l) {
        playerBus.getObserver().addProgressChangeListener(l);
    }

    public void removeProgressListener(ProgressChangeListener l) {
        playerBus.getObserver().removeProgressChangeListener(l);
    }

    public void addSeekCompleteListener(SeekCompleteListener l) {
        playerBus.getObserver().addSeekCompleteListener(l);
    }

    public void removeSeekCompleteListener(SeekCompleteListener l) {
        playerBus.getObserver().removeSeekCompleteListener(l);
    }

    /**
     * The section is captured before the thread starts, so a later section change does not alter
     * what is reported. The thread logs a "bktsj_bfsc" event with "hasbought" set to "1" for
     * status 1 and "0" otherwise, then posts the section id to the begin-play URL; an empty id
     * only logs the event. Each call starts a new thread.
     */
    public void notifyServerPlay() {
        final Section current = getCurrentSection();
        if (current != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "notifyServerPlay");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("hasbought", current.status == 1 ? "1" : "0");
                    BoxLogUtils.logEventWithParams("bktsj_bfsc", map, false);
                    if (!TextUtils.isEmpty(current.sectionId)) {
                        String url = OnlineServices.beginPlayUrl(current.sectionId);
                        try {
                            JSONObject params = OnlineServices.getUmengService();
                            params.put("sectionId", current.sectionId);
                            new DataAcquirer<BaseObject>().post(url, params.toString(), new BaseObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
        }
    }

    /**
     * listenDuration is computed in whole seconds on the calling thread, for example start 10,000
     * ms and now 70,500 ms gives 60. The thread reads listenDuration and listenPosition when it
     * runs, not at call time. sign is the MD5 of the section id, the epoch seconds and a fixed
     * suffix, and the same seconds value is sent as "timeStamp".
     */
    public void notifyServerPause() {
        final Section current = getCurrentSection();
        if (current != null) {
            listenDuration = (SystemClock.elapsedRealtime() - playStartTime) / 1000;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "notifyServerPause");
                    if (!TextUtils.isEmpty(current.sectionId)) {
                        String url = OnlineServices.finishPlayUrl(current.sectionId);
                        try {
                            JSONObject params = OnlineServices.getUmengService();
                            params.put("sectionId", current.sectionId);
                            params.put("listenTime", listenDuration);
                            params.put("listenPosition", listenPosition);
                            long time = System.currentTimeMillis() / 1000;
                            String sign = MD5Util.md5(current.sectionId + time + "SIGN_SALT_PLACEHOLDER");
                            params.put("timeStamp", time);
                            params.put("sign", sign);
                            new DataAcquirer<BaseObject>().post(url, params.toString(), new BaseObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Overwrites this section's row with position 0, so a later seekToLastPosition for it seeks to
     * the start.
     */
    private void recordPlayComplete() {

        //播放完成，音频位置置为0
        SectionItem sectionItem = new SectionItem(currentSection.courseId, currentSection.sectionId, currentSection.audioUrl, 0, SystemClock.elapsedRealtime());
        LogUtil.d(TAG, "recordPlayComplete: " + sectionItem.toString());
        DataBaseManager.getInstance().getTable(SectionTable.class).saveOrUpdate(sectionItem);
    }

    /**
     * Clears progressPaused and replaces any queued poll with one due a second later; called when
     * status 4 arrives.
     */
    public void startProgressUpdates() {
        progressPaused = false;
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    public void addSectionChangeListener(OnSectionChangeListener listener){
        if(sectionChangeListeners != null){
            this.sectionChangeListeners.add(listener);
        }
    }

    /**
     * List.remove drops only the first occurrence of a duplicated listener.
     */
    public void removeSectionChangeListener(OnSectionChangeListener listener){
        if(sectionChangeListeners != null && sectionChangeListeners.contains(listener)){
            this.sectionChangeListeners.remove(listener);
        }
    }

    /**
     * Calls listeners synchronously in the order they were added, on the caller's thread; adding
     * or removing a listener from inside the callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void notifySectionChanged(){
        for(OnSectionChangeListener listener : sectionChangeListeners){
            listener.onSectionChanged();
        }
    }

    /**
     * Shared observer for the higher-level events raised in statusListener and play; listeners for
     * those register here, not on the bus.
     */
    public PlayStatusObserver getStatusObserver(){
        return statusObserver;
    }

    public interface OnSectionChangeListener{
        // 曲目变更通知
        public void onSectionChanged();
    }
}
