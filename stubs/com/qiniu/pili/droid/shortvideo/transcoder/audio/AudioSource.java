// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the editor's audio source and the part of it
// that is used.
package com.qiniu.pili.droid.shortvideo.transcoder.audio;

public class AudioSource {

    public static class Clip {
        private long startPosition;

        public long getStartPosition() {
            return startPosition;
        }
    }

    private final Clip clip = new Clip();

    public Clip getClip() {
        return clip;
    }
}
