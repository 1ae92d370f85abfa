/*
 * Playback callbacks: start, completion with a Bundle and a message of type T, and error with a
 * message.
 */
package com.cyvorio.rc.commons.player.utils;

import android.os.Bundle;

/**
 * 播放事件回调
 */

public interface PlayListener<T> {

    public void onStart();

    public void onComplete(Bundle bundle, T msg);

    public void onError(T msg);

}
