/*
 * Plays keyed background loops and one-shot effects through two MediaPlayer instances, with play
 * requests posted to a dedicated handler thread. Loop requests are kept on a stack of
 * AudioServiceBean entries keyed by gameId; the top entry is the one that plays, and stopping it
 * falls back to the entry beneath. Looping comes from the completion listener re-posting the top
 * entry's path, not from the player itself. Subclasses supply shouldBlock, which can veto a key
 * both when a request arrives and when a queued source is about to play.
 */
package com.cyvorio.rc.commons.services.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.util.Stack;

public abstract class AudioServiceGradedImpl implements AudioServiceGraded {
    private Handler mAudioHandler;
    /**
     * Prefixes that playSource uses to tell absolute file paths from asset names; the empty-string
     * concatenation turns each File into its path text.
     */
    private static final String filesDirPath = "" + BaseApp.getAppContext().getFilesDir();
    private static final String externalDirPath = "" + Environment.getExternalStorageDirectory();
    private MediaPlayer bgPlayer;
    private MediaPlayer effectPlayer;
    /**
     * Loaded from the "isSoundOn" preference in the constructor and only read afterwards in this
     * class.
     */
    private boolean soundOn = true;//主开关，是否开声音
    /**
     * Set by pauseAudio and cleared by playAudio's loop branch and by resumeAudio; while it is
     * set, queued loop messages are dropped.
     */
    private boolean paused = false;
    private Stack<AudioServiceBean> playStack = new Stack<>();//播放的音乐栈

    private final static int MSG_TYPE_PLAY_AUDIO_IN_LOOP = 1;
    private final static int MSG_TYPE_PLAY_AUDIO_ONCE = 2;


    public AudioServiceGradedImpl() {
        HandlerThread thread = new HandlerThread("audio_thread_graded");
        thread.start();
        // handleAudioMessage runs on this looper, so the synchronous prepare() blocks the audio
        // thread rather than the caller.
        mAudioHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleAudioMessage(msg);
            }
        };

        bgPlayer = new MediaPlayer();
        // Only the background player gets the completion listener; the effect player plays each
        // source once.
        bgPlayer.setOnCompletionListener(completionListener);

        effectPlayer = new MediaPlayer();

        soundOn = AppPreferences.getBoolean("isSoundOn", true);
    }


    /**
     * Each time a background source finishes, the current stack top is queued again, which is what
     * makes loop audio repeat; with sound off, playback stops after one pass.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (isSoundOn()) {
                playTop();
            }
        }
    };


    private void handleAudioMessage(Message msg) {
        switch (msg.what) {
            case MSG_TYPE_PLAY_AUDIO_IN_LOOP:
                // Loop messages are dropped while sound is off or paused; effect messages below
                // are not checked against either flag.
                if (!isSoundOn() || paused) {
                    return;
                }
                playSource(bgPlayer, (String) msg.obj, true);
                break;
            case MSG_TYPE_PLAY_AUDIO_ONCE:
                playSource(effectPlayer, (String) msg.obj, false);
                break;
        }
    }

    /**
     * @param isLoop      是否循环
     */
    private void playSource(MediaPlayer mediaPlayer, String path, boolean isLoop) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // If the current top key is blocked, the request is ignored before the player is
            // touched, for effects as well as loops.
            if (playStack.size() > 0 && shouldBlock(playStack.peek().key)) {
                return;
            }

            // stop and reset return the player to its idle state, which setDataSource requires.
            mediaPlayer.stop();
            mediaPlayer.reset();
            // For a loop, the path "none" leaves the background player reset and silent, so a key
            // can hold the stack top without any sound.
            if (TextUtils.equals(path, "none")&&isLoop) {
                return;
            }

            // Paths under the app files directory or external storage, and those starting with
            // "http", go to setDataSource directly; anything else is opened as an asset.
            if (path.startsWith(filesDirPath) || path.startsWith(externalDirPath)) {
                mediaPlayer.setDataSource(path);
            } else if (path.startsWith("http")) {
                mediaPlayer.setDataSource(path);
            } else {
                // The descriptor is closed in finally once its offset and length have been handed
                // to the player.
                AssetFileDescriptor afd = BaseApp.getAppContext().getAssets().openFd(path);
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            }
            // Any failure here or above is printed and the request is dropped.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放栈顶的背景音乐
     */
    private void playTop() {
        // An empty stack queues nothing.
        if (playStack.size() <= 0) {
            return;
        }

        // Removing pending loop messages keeps only the newest request; the path is read from the
        // top at send time.
        mAudioHandler.removeMessages(MSG_TYPE_PLAY_AUDIO_IN_LOOP);
        Message msg = new Message();
        msg.what = MSG_TYPE_PLAY_AUDIO_IN_LOOP;
        msg.obj = playStack.peek().path;
        mAudioHandler.sendMessage(msg);
    }

    /**
     * Subclass hook that vetoes a key; playAudio, playSource and resumeAudio all consult it.
     */
    public abstract boolean shouldBlock(String gameId);


    /**
     * 播放声音
     *
     * @param gameId       与stopAudio匹配
     * @param isLoopAudio  是否为背景音
     * @param resPath      音频路径
     */
    @Override
    public void playAudio(String gameId, String resPath, boolean isLoopAudio) {
        //path为空，不播放
        if(TextUtils.isEmpty(resPath)){
            return;
        }
        //背景音，音频key不能为空，音乐效果无所谓
        if(TextUtils.isEmpty(gameId) && isLoopAudio){
            return;
        }

        if (shouldBlock(gameId)) {
            return;
        }

        if (shouldBlock(gameId)) {
            return;
        }

        // A loop request clears paused and then works on the stack top: a different key is pushed,
        // the same key with a new path has its path replaced, and the same key and path is simply
        // re-queued. For example, with top A:"a.mp3", playAudio("B", "b.mp3", true) pushes B and
        // plays b.mp3; a later playAudio("B", "c.mp3", true) swaps B's path to c.mp3 without
        // pushing again.
        if (isLoopAudio) {
            paused = false;
            if (playStack.size() == 0 || (playStack.size() > 0 && !TextUtils.equals(playStack.peek().key, gameId))) {
                playStack.push(new AudioServiceBean(gameId, resPath, soundOn));
            } else {
                if (playStack.size() > 0 && TextUtils.equals(playStack.peek().key, gameId) && !TextUtils.equals(playStack.peek().path, resPath)) {
                    playStack.peek().path = resPath;
                } else if (playStack.size() > 0 && TextUtils.equals(playStack.peek().key, gameId) && TextUtils.equals(playStack.peek().path, resPath)) {
                    playTop();
                    return;
                } else {
                    return;
                }
            }
            playTop();
        } else {
            // Only the newest pending effect is kept; an effect already playing is cut off when
            // playSource stops the effect player.
            mAudioHandler.removeMessages(MSG_TYPE_PLAY_AUDIO_ONCE);
            Message msg = new Message();
            msg.what = MSG_TYPE_PLAY_AUDIO_ONCE;
            msg.obj = resPath;
            mAudioHandler.sendMessage(msg);
        }
    }

    /**
     * Stops the key and falls back to the next loop on the stack.
     */
    @Override
    public void stopByKey(String gameId) {
        stopAudio(gameId, true);
    }

    /**
     * 停止播放
     *
     * @param gameId     与playAudio匹配
     * @param autoRemove 是否自动播放下一条
     */
    @Override
    public void stopAudio(String gameId, boolean autoRemove) {
        // Runs on the caller's thread, not the audio thread: pending loop messages are cancelled,
        // the effect is paused and the background player is reset.
        mAudioHandler.removeMessages(MSG_TYPE_PLAY_AUDIO_IN_LOOP);
        effectPlayer.pause();
        bgPlayer.stop();
        bgPlayer.reset();

        // The stack is popped only when gameId matches the top; stopping a key lower down silences
        // playback but leaves the stack unchanged.
        if (playStack.size() > 0 && playStack.peek() != null) {
            if (TextUtils.equals(playStack.peek().key, gameId)) {//移除当前
                playStack.pop();
            }
        }

        // With autoRemove and sound on, the new top is played directly through playSource on this
        // thread; for example, stack [A, B] and stopAudio("B", true) pops B and starts A's path.
        if (autoRemove) {
            if (soundOn && playStack.size() > 0 && playStack.peek() != null) {
                playSource(bgPlayer, playStack.peek().path, true);
            }
        }
    }

    @Override
    public void pauseAudio() {
        // pause keeps the background player's position so resumeAudio can continue from it, and
        // marking the top as not playing is what lets resumeAudio restart it.
        paused = true;
        mAudioHandler.removeMessages(MSG_TYPE_PLAY_AUDIO_IN_LOOP);
        //只是停止声音
        bgPlayer.pause();
        if (playStack.size() > 0 && playStack.peek() != null) {
            playStack.peek().isPlaying = false;
        }
    }

    @Override
    public void resumeAudio() {
        paused = false;
        if (!soundOn) {
            return;
        }
        // Only a top entry marked as not playing is resumed, and only when shouldBlock allows its
        // key; start continues the paused player rather than preparing the source again.
        if (playStack.size() > 0 && playStack.peek() != null && !playStack.peek().isPlaying) {
            if (shouldBlock(playStack.peek().key)) {
                return;
            } else {
                //恢复声音
                bgPlayer.start();
                playStack.peek().isPlaying = true;
            }
        }
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    @Override
    public void releaseAll() {
        // Stops both players and empties the stack, so the next loop request starts a fresh stack.
        bgPlayer.stop();
        effectPlayer.stop();
        playStack.clear();
    }
}
