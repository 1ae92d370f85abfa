// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the GL filter chain (a renderer, not rebuilt):
// it holds no filters, so each frame passes through unchanged, and it knows no source video format.
package com.qiniu.pili.droid.shortvideo.filter.chain;

import android.media.MediaFormat;

public class FilterChain {
    private boolean setup;

    public boolean isSetup() {
        return setup;
    }

    public void setup(int width, int height) {
        setup = true;
    }

    public int drawFrame(int texId) {
        return texId;
    }

    public MediaFormat getVideoFormat() {
        return null;
    }

    public void release() {
        setup = false;
    }
}
