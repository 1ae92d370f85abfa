/*
 * Checks that a video counts as cached only when a matching file exists in the cache directory,
 * and that an uncached address is returned unchanged as its proxy address.
 */
package com.cyvorio.rc.commons.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 视频缓存: 缓存里有文件的视频从本地播放, 其余按原地址在线播放
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheUtilTest {

    @Test
    public void onlyVideosInTheCacheAreCached() throws Exception {
        String url = "http://127.0.0.1:9/video/lesson1.mp4";
        assertFalse(VideoCacheUtil.isCached(url));
        // An uncached video keeps its own address.
        assertEquals(url, VideoCacheUtil.getProxyUrl(url));

        // AndroidVideoCache的缓存文件: video-cache目录下, 地址的MD5加扩展名
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video-cache");
        dir.mkdirs();
        // "%032x" pads the hex with leading zeros to 32 characters, because BigInteger drops them.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
        // An empty file with the right name is enough for isCached.
        assertTrue(new File(dir, md5 + ".mp4").createNewFile());

        assertTrue(VideoCacheUtil.isCached(url));
        // A different address hashes to a different name, so it stays uncached.
        assertFalse(VideoCacheUtil.isCached("http://127.0.0.1:9/video/lesson2.mp4"));
    }
}
