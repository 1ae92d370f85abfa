/*
 * Builds the Bundles that carry player events. Each bundle holds a numeric event and the
 * serializable song, and a status bundle also carries the status value.
 */
package com.solsabex.framework.audio;

import android.os.Bundle;

import com.solsabex.framework.audio.bean.Song;

/**
 * MediaService 发给客户端的事件：event 101 为状态变化，102 为 seek，103 为 HTTP 错误
 */
public class MediaPlayServiceHelper {

    public static Bundle buildEventBundle(Song song, int event) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", event);
        bundle.putSerializable("song", song);
        return bundle;
    }

    public static Bundle buildStatusBundle(Song song, int status) {
        // Status bundles always use event 101 and put the status under the key status.
        Bundle bundle = buildEventBundle(song, 101);
        bundle.putInt("status", status);
        return bundle;
    }
}
