/*
 * Plays stamped clips on a primary MediaPlayer and one-off sounds on a secondary one. The stamps
 * of the primary clips form a stack, and the top entry is the clip that plays. Public calls change
 * the stack on the caller's thread and post messages to a private HandlerThread, where
 * dispatchMessage loads and starts the clip, so the blocking prepare never runs on the caller.
 * stop pops the top and can restart the entry below. When a clip completes, the top path is posted
 * again, so it repeats until stopped or replaced. Playback is skipped whenever
 * BukeListenUtils.checkPlayerForPage returns true for the stamp in question.
 */
package com.cyvorio.enmodule.base.service.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.bukelistening.utils.BukeListenUtils;
import com.cyvorio.enmodule.base.bean.AudioServiceBean;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.util.Stack;

public class AudioServiceGradedImpl implements AudioServiceGraded {

    private MediaPlayer primaryPlayer;
    private MediaPlayer secondaryPlayer;

    /**
     * These prefixes are read once, at class load, and mark a local file. A path with neither
     * prefix and no http start is opened as an app asset.
     */
    private static final String filesDirPath = BaseApp.getAppContext().getFilesDir() + "";
    private static final String externalDirPath = Environment.getExternalStorageDirectory() + "";

    /**
     * Read from the "isSoundOn" preference in the constructor and not changed afterwards in this
     * class. When it is false, message 1 and resume do nothing.
     */
    private boolean soundOn = true;
    private Stack<AudioServiceBean> audioStack;

    private Handler handler;

    /**
     * Attached only to primaryPlayer. Completion does not pop the stack, so this posts the same
     * top path again, and with sound on the clip restarts from the beginning.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (isSoundOn()) {
                playTopOfStack();
            }
        }
    };

    public AudioServiceGradedImpl() {
        audioStack = new Stack<>();
        HandlerThread thread = new HandlerThread("audio_thread_graded");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AudioServiceGradedImpl.this.dispatchMessage(msg);
            }
        };
        primaryPlayer = new MediaPlayer();
        primaryPlayer.setOnCompletionListener(completionListener);
        secondaryPlayer = new MediaPlayer();
        soundOn = AppPreferences.getBoolean("isSoundOn", true);
    }

    /**
     * Message 1 plays the top-of-stack path on primaryPlayer and obeys soundOn. Message 2 plays a
     * secondary sound without checking soundOn.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!isSoundOn()) {
                    return;
                }
                playAudio(primaryPlayer, (String) msg.obj, true);
                break;
            case 2:
                playAudio(secondaryPlayer, (String) msg.obj, false);
                break;
        }
    }

    private void playAudio(MediaPlayer player, String audioPath, boolean useMainPlayer) {
        try {
            if (TextUtils.isEmpty(audioPath)) {
                return;
            }
            if (audioStack.size() > 0 && BukeListenUtils.checkPlayerForPage(audioStack.peek().key)) {
                return;
            }
            // stop and reset return the player to the idle state, which setDataSource requires.
            // For the main player, a path of "none" ends here and leaves it silent.
            player.stop();
            player.reset();
            if (TextUtils.equals(audioPath, "none") && useMainPlayer) {
                return;
            }
            if (audioPath.startsWith(filesDirPath) || audioPath.startsWith(externalDirPath)) {
                player.setDataSource(audioPath);
            } else if (audioPath.startsWith("http")) {
                player.setDataSource(audioPath);
            } else {
                // Any other path is treated as an asset. The descriptor is closed once the player
                // has taken its data source.
                AssetFileDescriptor fd = BaseApp.getAppContext().getAssets().openFd(audioPath);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            }
            // prepare blocks until the clip is loaded, and this runs on the handler thread. Any
            // exception is printed and swallowed, so the clip is simply not played.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playTopOfStack() {
        if (audioStack.size() <= 0) {
            return;
        }
        // Removing any pending message 1 means rapid calls play only the latest top. The path is
        // captured now, so a change to the top entry before dispatch is not seen.
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = audioStack.peek().path;
        handler.sendMessage(msg);
    }

    @Override
    public void play(String audioStamp, String audioPath, boolean useMainPlayer) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        // The secondary player accepts an empty stamp because its sounds never enter the stack.
        if (TextUtils.isEmpty(audioStamp) && useMainPlayer) {
            return;
        }
        if(BukeListenUtils.checkPlayerForPage(audioStamp)){
            return;
        }
        if(BukeListenUtils.checkPlayerForPage(audioStamp)){
            return;
        }
        // Example: with stack [A:a.mp3], play("B","b.mp3",true) pushes B and plays b.mp3.
        // play("B","c.mp3",true) then changes B's path and plays c.mp3. Repeating that same call
        // only resumes.
        if (useMainPlayer) {
            // new stamp: push it; same stamp with a new path: replace the path; same stamp and path: resume
            if (audioStack.size() == 0 || audioStack.size() > 0 && !TextUtils.equals(audioStack.peek().key, audioStamp)) {
                audioStack.push(new AudioServiceBean(audioStamp, audioPath, soundOn));
                playTopOfStack();
            } else if (audioStack.size() > 0 && TextUtils.equals(audioStack.peek().key,
                    audioStamp) && !TextUtils.equals(audioStack.peek().path, audioPath)) {
                audioStack.peek().path = audioPath;
                playTopOfStack();
            } else if (audioStack.size() > 0 && TextUtils.equals(audioStack.peek().key,
                    audioStamp) && TextUtils.equals(audioStack.peek().path, audioPath)) {
                resume();
                return;
            }
        } else {
            // A new secondary sound replaces any pending one and never touches the stack.
            handler.removeMessages(2);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = audioPath;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void stopAndPlayPrevious(String audioStamp) {
        stop(audioStamp, true);
    }

    @Override
    public void stop(String audioStamp, boolean playNext) {
        // Both players are paused for any stamp, but the stack is popped only when that stamp is
        // on top. A stamp lower down stays in place.
        secondaryPlayer.pause();
        primaryPlayer.pause();
        if (audioStack.size() > 0 && audioStack.peek() != null && TextUtils.equals(audioStack.peek().key, audioStamp)) {
            audioStack.pop();
        }
        // With playNext false, nothing is restarted, even when an entry remains below.
        if (!playNext) {
            return;
        }
        if (soundOn && audioStack.size() > 0 && audioStack.peek() != null) {
            // Like play, this restarts the previous entry through the handler thread.
            playTopOfStack();
        }
    }

    @Override
    public void pause() {
        primaryPlayer.pause();
        // Clearing isPlaying lets a later resume start the same clip again from where it paused.
        if (audioStack.size() > 0 && audioStack.peek() != null) {
            audioStack.peek().isPlaying = false;
        }
    }

    @Override
    public void resume() {
        if (!soundOn) {
            return;
        }
        if (audioStack.size() > 0 && audioStack.peek() != null && !audioStack.peek().isPlaying) {
            if(BukeListenUtils.checkPlayerForPage(audioStack.peek().key)) {
                return;
            }
            // Calling start on a paused player continues from the paused position instead of
            // reloading the path.
            primaryPlayer.start();
            audioStack.peek().isPlaying = true;
        }
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    @Override
    public void releaseAll() {
        primaryPlayer.stop();
        secondaryPlayer.stop();
        // Once the stack is empty, the next main play pushes a fresh entry, whatever its stamp.
        audioStack.clear();
    }

}
