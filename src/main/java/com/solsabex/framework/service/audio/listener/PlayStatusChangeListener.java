/*
 * onPlayStatusChange forwards to onStatusChange by default; overriding onPlayStatusChange without
 * calling super bypasses onStatusChange.
 */
package com.solsabex.framework.service.audio.listener;

import com.solsabex.framework.audio.bean.Song;

/**
 * 播放状态变化，status 取值见 StatusCode。覆盖其中一个方法即可。
 */
public abstract class PlayStatusChangeListener {

    public void onPlayStatusChange(Song song, int status) {
        onStatusChange(song, status);
    }

    public void onStatusChange(Song song, int status) {
    }
}
