/*
 * Bound service that runs a MusicPlayer on its own background thread and takes commands from
 * clients as Messenger messages. onCreate starts the thread and the player, and onBind hands out a
 * Messenger whose handler runs on that same thread, so commands run in arrival order and never on
 * the main thread. A client registers a reply Messenger by sending what -1 or -2. From then on,
 * play-state, seek and HTTP-error events are pushed to it as what 0 messages carrying a Bundle.
 * Position queries (what 4) are answered on the replyTo of the query itself.
 */
package com.solsabex.framework.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.audio.player.BasePlayer;

/**
 *
 *  作为MediaPlayerService.
 *
 */
public class MediaService extends Service {
    /**
     * Created in onCreate; its looper drives both the command handler and the player.
     */
    private HandlerThread playerThread = null;

    /**
     * Set from the replyTo of the last -1 or -2 message; until one arrives, the player listeners
     * send nothing.
     */
    private Messenger replyMessenger;// 进程间通信就靠它了
    /**
     * Created lazily on the first bind and reused afterwards, so all bound clients share one
     * handler and queue.
     */
    private Messenger serviceMessenger;

    private MusicPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        if (serviceMessenger == null) {
            // This relies on onCreate having started playerThread; the handler then takes commands
            // one at a time on that thread.
            serviceMessenger = new Messenger(new Handler(playerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleCommand(msg);
                }
            });
        }

        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playerThread = new HandlerThread("mediaplayer");
        playerThread.start();
        // The player shares the command looper, so player callbacks and commands do not run at the
        // same time.
        player = new MusicPlayer(playerThread.getLooper());
        player.setOnPlayStateChangeListener(playStateListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setOnHttpErrorListener(httpErrorListener);
    }

    /**
     * quitSafely needs API 18; it lets messages that are already due finish before the loop stops.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerThread != null && playerThread.getLooper() != null) {
            playerThread.getLooper().quitSafely();
        }
    }

    /**
     * Dispatch by what: 0 plays the serialized "song", 1 pauses, 2 resumes, 3 seeks to arg1, 4
     * answers with position and duration, 5 releases the player, -1 and -2 register the reply
     * Messenger and acknowledge it; other codes are ignored.
     */
    private void handleCommand(Message message) {
        switch (message.what) {
            case 0:
                // The Bundle arrives from another process; giving it this app's class loader lets
                // the Song class be resolved when the data is unparcelled.
                message.getData().setClassLoader(getClassLoader());// 关键，不要忘记设置一个classloader
                Song song = (Song)message.getData().getSerializable("song");
                playSong(song);
                break;
            case 1:
                pausePlayback();
                break;
            case 2:
                resumePlayback();
                break;

            case -1:
                // A later registration replaces the earlier one, so only the most recent client
                // receives events.
                replyMessenger = message.replyTo;
                try {
                    notifyReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case -2:
                replyMessenger = message.replyTo;
                try {
                    notifyDone();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                if (player != null) {
                    try {
                        // arg1 carries the target position; exceptions are printed and swallowed,
                        // so a bad seek does not stop the handler thread.
                        player.seekTo(message.arg1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 4:
                try {
                    message.getData().setClassLoader(getClassLoader());// 关键，不要忘记设置一个classloader
                    boolean immediately = false;
                    if (message.getData() != null) {
                        // Defaults to false when the client gives no "immediately" flag.
                        immediately = message.getData().getBoolean("immediately", false);

                    }
                    // The reply keeps what at 0 and puts the values in arg1 and arg2, so the long
                    // position and duration are cut down to int.
                    Message reMsg = new Message();
                    reMsg.arg1 = (int)player.getPosition(immediately);
                    reMsg.arg2 = (int)player.getDuration();
                    // The answer goes to this query's replyTo, not to the registered
                    // replyMessenger, so any caller can ask without registering.
                    message.replyTo.send(reMsg);

                    break;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // force release player,
                if (player != null) {
                    // The player reference is kept after release.
                    player.release();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The acknowledgement echoes what -1 and carries the reply Messenger as its replyTo; nothing
     * is sent when none is registered.
     */
    private void notifyReady() throws RemoteException {
        Message msg = new Message();
        msg.what = -1;
        msg.replyTo = replyMessenger;
        if (replyMessenger != null) {
            replyMessenger.send(msg);
        }
    }

    private void notifyDone() throws RemoteException {
        Message msg = new Message();
        msg.what = -2;
        msg.replyTo = replyMessenger;
        if (replyMessenger != null) {
            replyMessenger.send(msg);
        }
    }

    private void resumePlayback() {
        if (player != null) {
            player.resume();
        }
    }

    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    private void playSong(final Song song) {
        if (player != null) {
            player.play(song);
        }
    }

    /**
     * Every state change is sent as what 0 with a status Bundle built from the current song; a
     * Bundle is used because obj must be Parcelable to cross processes.
     */
    private BasePlayer.OnPlayStateChangeListener playStateListener = new BasePlayer.OnPlayStateChangeListener() {
        @Override
        public void onPlayStateChange(int status) {
            if (replyMessenger != null) {
                try {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = MediaPlayServiceHelper.buildStatusBundle(player.getCurrentSong(), status);
                    replyMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private BasePlayer.OnSeekCompleteListener seekCompleteListener = new BasePlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(long position) {
            if (replyMessenger != null) {
                try {
                    // Seek events use event code 102; status 0 with a position marks a completed
                    // seek.
                    Bundle data = MediaPlayServiceHelper.buildEventBundle(player.getCurrentSong(), 102);
                    data.putInt("status", 0); // 成功的话
                    data.putLong("position", position);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = data;
                    replyMessenger.send(msg);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }


        @Override
        public void onSeekResult(boolean success) {
            if (replyMessenger != null) {
                try {
                    Bundle data = MediaPlayServiceHelper.buildEventBundle(player.getCurrentSong(), 102);
                    // Status 1 with a boolean result reports whether the seek succeeded, which
                    // lets clients tell it apart from the completion event above.
                    data.putInt("status", 1);
                    data.putBoolean("result", success);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = data;
                    replyMessenger.send(msg);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    private BasePlayer.OnHttpErrorListener httpErrorListener = new BasePlayer.OnHttpErrorListener() {
        @Override
        public void onHttpError(int statusCode) {
            if (replyMessenger != null) {
                try {
                    // HTTP failures use event code 103 and carry the server status code under
                    // "statusCode".
                    Bundle data = MediaPlayServiceHelper.buildEventBundle(player.getCurrentSong(), 103);
                    data.putInt("statusCode", statusCode);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = data;
                    replyMessenger.send(msg);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
}
