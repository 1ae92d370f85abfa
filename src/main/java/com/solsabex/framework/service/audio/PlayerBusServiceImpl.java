/*
 * Sends playback commands to a bound media service as Messenger messages and turns the service's
 * replies into observer notifications. Messages created while no service Messenger exists wait in
 * pending and are flushed, after a registration message, once the connection arrives. The replyTo
 * Messenger on each message routes answers to a main-looper Handler, so observer callbacks arrive
 * on the main thread. bound holds the bindService result, letting releaseAll unbind once and play
 * bind again afterwards.
 */
package com.solsabex.framework.service.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.MediaService;
import com.solsabex.framework.audio.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器总线：绑定 MediaService，经 Messenger 发送命令（0 播放，1 暂停，2 继续，3 seek，4 取进度，
 * 5 释放）；服务的事件在主线程交给 PlayerBusServiceObserver。绑定完成前的命令排队等待。
 */
public class PlayerBusServiceImpl implements PlayerBusService {

    private final Context context;
    private final PlayerBusServiceObserver observer = new PlayerBusServiceObserver();
    /**
     * Commands awaiting a connection, kept in the order they were issued.
     */
    private final List<Message> pending = new ArrayList<Message>();
    /**
     * Null before connection, after disconnection, after a RemoteException and after releaseAll;
     * send queues whenever it is null.
     */
    private Messenger service;
    private boolean bound;

    /** 服务发回的事件（obj 为 Bundle）与进度（arg1 位置，arg2 时长） */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; replies with any other what value are dropped.
            if (msg.what != 0) {
                return;
            }
            if (msg.obj instanceof Bundle) {
                onEvent((Bundle) msg.obj);
            } else {
                observer.notifyProgressChange(msg.arg1, msg.arg2);
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // A what -1 message carrying replyTo goes out before the queued commands, so the
            // service has the reply Messenger first.
            Message hello = Message.obtain(null, -1);
            hello.replyTo = client;
            send(hello);
            // The queue is copied and cleared before sending because send appends to pending again
            // if the service is lost mid-flush, which would modify a list being iterated.
            List<Message> queued = new ArrayList<Message>(pending);
            pending.clear();
            for (Message message : queued) {
                send(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the Messenger is dropped; bound stays true, so later commands queue until
            // onServiceConnected runs again.
            service = null;
        }
    };

    public PlayerBusServiceImpl(Context context) {
        this.context = context;
        // Binding starts at construction, so commands issued right away are queued until
        // onServiceConnected.
        bound = context.bindService(new Intent(context, MediaService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void onEvent(Bundle data) {
        Song song = (Song) data.getSerializable("song");
        // Event 101 forwards the status; event 102 with status 0 reports the reached position,
        // with any other status the boolean result; other event codes are ignored.
        switch (data.getInt("event")) {
            case 101:
                observer.notifyPlayStatusChange(song, data.getInt("status"));
                break;
            case 102:
                if (data.getInt("status") == 0) {
                    observer.notifySeekComplete(data.getLong("position"));
                } else {
                    observer.notifySeekResult(data.getBoolean("result"));
                }
                break;
            default:
                break;
        }
    }

    private void send(Message message) {
        if (service == null) {
            pending.add(message);
            return;
        }
        try {
            service.send(message);
        } catch (RemoteException e) {
            // A failed send drops the Messenger so following commands queue; the failed message
            // itself is not retried.
            service = null;
        }
    }

    private void command(int what, int arg1, Bundle data) {
        // The command code travels in what and an int argument in arg1; replyTo is set on every
        // command so the service can answer any of them.
        Message message = Message.obtain(null, what, arg1, 0);
        message.replyTo = client;
        if (data != null) {
            message.setData(data);
        }
        send(message);
    }

    @Override
    public void play(Song song) {
        if (song != null) {
            // releaseAll 解绑后再播放时重新绑定
            if (!bound) {
                // Binds again after releaseAll; the new connection flushes what was queued
                // meanwhile.
                bound = context.bindService(new Intent(context, MediaService.class), connection, Context.BIND_AUTO_CREATE);
            }
            Bundle data = new Bundle();
            data.putSerializable("song", song);
            command(0, 0, data);
        }
    }

    @Override
    public void pause() {
        command(1, 0, null);
    }

    @Override
    public void resume() {
        command(2, 0, null);
    }

    /** 停止：释放播放器 */
    @Override
    public void stop() {
        command(5, 0, null);
    }

    @Override
    public void seekTo(long position) {
        // Listeners hear the seek start locally, before the command reaches the service.
        observer.notifySeekStart(position);
        command(3, (int) position, null);
    }

    @Override
    public void seekTo(int position) {
        seekTo((long) position);
    }

    @Override
    public void requestProgress(boolean immediately) {
        Bundle data = new Bundle();
        data.putBoolean("immediately", immediately);
        command(4, 0, data);
    }

    @Override
    public PlayerBusServiceObserver getObserver() {
        return observer;
    }

    @Override
    public void releaseAll() {
        // stop runs first so the release command can go out while connected; without a connection
        // it is queued and then discarded by the clear below.
        stop();
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
        service = null;
        pending.clear();
    }
}
