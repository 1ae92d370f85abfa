// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the editor's GL preview player (a renderer,
// not rebuilt): no letterbox offsets, and a position that runs from its start.
package com.qiniu.pili.droid.shortvideo.player;

import android.os.SystemClock;

public class VideoPlayer {
    private long startedAt = SystemClock.elapsedRealtime();
    private boolean stopped;

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public void setOutputSize(int width, int height) {
    }

    public long getCurrentPosition() {
        return stopped ? 0 : SystemClock.elapsedRealtime() - startedAt;
    }

    public void stop() {
        stopped = true;
    }
}
