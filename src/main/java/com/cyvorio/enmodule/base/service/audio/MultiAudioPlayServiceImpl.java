/*
 * Plays audio on two MediaPlayers through a private HandlerThread in two steps. play posts a
 * message that only loads and prepares the clip, and playQueued posts one that starts the prepared
 * player. Starting the primary player also begins a 500 ms loop (message 0). Each tick reports the
 * position and playState to the listener and stops playback once the segment end set by
 * playSegment is passed. The calls are meant to run in the order play, optionally playSegment to
 * seek, then playQueued. stopPlay ends the loop and pauses both players.
 */
package com.cyvorio.enmodule.base.service.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.video.MultiAudioPlayService;

public class MultiAudioPlayServiceImpl implements MultiAudioPlayService {

    /**
     * Set to 1 when a player starts and to 2 by stopPlay. It is passed to the listener with each
     * progress report.
     */
    private int playState;
    private MultiAudioPlayService.OnProcessUpdateListener processUpdateListener;

    private MediaPlayer primaryPlayer;
    private MediaPlayer secondaryPlayer;
    private static final String filesDirPath = BaseApp.getAppContext().getFilesDir() + "";
    private static final String externalDirPath = Environment.getExternalStorageDirectory() + "";
    private boolean useMainPlayer;
    /**
     * The segment end, in milliseconds of primaryPlayer; -1 turns the end check off. playSegment
     * sets it, and stopPlay and releaseAll reset it.
     */
    private int stopPosition;

    private Handler handler;

    public MultiAudioPlayServiceImpl() {
        HandlerThread thread = new HandlerThread("audio_thread_graded");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MultiAudioPlayServiceImpl.this.dispatchMessage(msg);
            }
        };
        primaryPlayer = new MediaPlayer();
        secondaryPlayer = new MediaPlayer();
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // The next tick is scheduled before checkStopPosition runs. If that check calls
            // stopPlay, its removeMessages(0) cancels the tick just posted, and the loop ends.
            case 0:
                if (processUpdateListener != null) {
                    processUpdateListener.onProcessUpdate(primaryPlayer.getCurrentPosition(), playState);
                }
                handler.sendEmptyMessageDelayed(0, 500);
                checkStopPosition();
                break;
            // Only a primary start begins the progress loop, so secondary sounds are never
            // reported.
            case 1:
                playState = 1;
                startPlayer(primaryPlayer, (String) msg.obj, true);
                handler.sendEmptyMessageDelayed(0, 500);
                break;
            case 2:
                playState = 1;
                startPlayer(secondaryPlayer, (String) msg.obj, false);
                break;
            case 3:
                prepareAudio(primaryPlayer, (String) msg.obj, true);
                break;
            case 4:
                prepareAudio(secondaryPlayer, (String) msg.obj, false);
                break;
        }
    }

    /**
     * Example: with stopPosition 5000, a tick at position 5200 stops playback. The check also
     * stops playback once the position reaches the duration.
     */
    private void checkStopPosition() {
        if (stopPosition != -1) {
            if (primaryPlayer.getCurrentPosition() > stopPosition ||
                    primaryPlayer.getDuration() <= primaryPlayer.getCurrentPosition()) {
                stopPlay();
            }
        }
    }

    /**
     * Resets the player and loads the path without starting it. Local files and http URLs use
     * setDataSource(String), and any other path is opened as an asset. If this fails, the
     * exception is printed and the player stays reset.
     */
    private void prepareAudio(MediaPlayer player, String audioPath, boolean useMainPlayer) {
        try {
            if (TextUtils.isEmpty(audioPath)) {
                return;
            }
            player.stop();
            player.reset();
            if (audioPath.startsWith(filesDirPath) || audioPath.startsWith(externalDirPath)) {
                player.setDataSource(audioPath);
            } else if (audioPath.startsWith("http")) {
                player.setDataSource(audioPath);
            } else {
                AssetFileDescriptor fd = BaseApp.getAppContext().getAssets().openFd(audioPath);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts whatever was last prepared into this player. Any exception is printed and ignored.
     */
    private void startPlayer(MediaPlayer player, String audioPath, boolean useMainPlayer) {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopPlay();
        }
    };

    @Override
    public void setProcessUpdateListener(OnProcessUpdateListener listener) {
        this.processUpdateListener = listener;
    }

    /**
     * Only prepares. Removing a pending message 3 or 4 first means the latest path wins when calls
     * arrive faster than the handler thread handles them.
     */
    @Override
    public void play(String audioStamp, String audioPath, boolean useMainPlayer) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        if (TextUtils.isEmpty(audioStamp) && useMainPlayer) {
            return;
        }
        if (useMainPlayer) {
            handler.removeMessages(3);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = audioPath;
            handler.sendMessage(msg);
        } else {
            handler.removeMessages(4);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = audioPath;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void playQueued(String audioStamp, String audioPath, boolean useMainPlayer) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        if (TextUtils.isEmpty(audioStamp) && useMainPlayer) {
            return;
        }
        if (useMainPlayer) {
            handler.removeMessages(1);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = audioPath;
            handler.sendMessage(msg);
        } else {
            handler.removeMessages(2);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = audioPath;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void stopPlay() {
        stopPosition = -1;
        playState = 2;
        if(processUpdateListener != null){
            processUpdateListener.onProcessUpdate(primaryPlayer.getCurrentPosition(),playState);
        }
        handler.removeMessages(0);
        secondaryPlayer.pause();
        primaryPlayer.pause();
    }

    @Override
    public void setVolume(float volLeft, float volRight, boolean useMainPlayer) {
        if (useMainPlayer) {
            primaryPlayer.setVolume(volLeft, volRight);
        } else {
            secondaryPlayer.setVolume(volLeft, volRight);
        }
    }

    @Override
    public void playSegment(int startPosition, int stopPosition, boolean useMainPlayer) {
        this.stopPosition = stopPosition;
        this.useMainPlayer = useMainPlayer;
        if (useMainPlayer) {
            primaryPlayer.seekTo(startPosition);
        } else {
            secondaryPlayer.seekTo(startPosition);
        }
    }

    @Override
    public void releaseAll() {
        // Turns off the segment end check and stops both players. Unlike stopPlay, it sends no
        // final report.
        stopPosition = -1;
        primaryPlayer.stop();
        secondaryPlayer.stop();
        primaryPlayer.getCurrentPosition();
    }

}
