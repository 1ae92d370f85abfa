// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the editor's preview player events.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoPlayerListener {
    void onCompletion();
}
