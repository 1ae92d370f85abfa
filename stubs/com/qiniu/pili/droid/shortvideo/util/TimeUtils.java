// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): time units.
package com.qiniu.pili.droid.shortvideo.util;

public class TimeUtils {
    public static long toMillis(long nanos) {
        return nanos / 1000000L;
    }
}
