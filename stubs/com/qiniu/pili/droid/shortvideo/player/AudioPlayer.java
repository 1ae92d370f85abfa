// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the editor's audio track player, playing
// through Android's MediaPlayer.
package com.qiniu.pili.droid.shortvideo.player;

import android.media.MediaPlayer;

public class AudioPlayer {
    private final MediaPlayer player = new MediaPlayer();

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(long positionMs) {
        player.seekTo((int) positionMs);
    }
}
