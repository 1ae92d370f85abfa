// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the lock that GL drawing holds.
package com.qiniu.pili.droid.shortvideo.util;

public class GlUtils {
    public static final Object LOCK = new Object();
}
