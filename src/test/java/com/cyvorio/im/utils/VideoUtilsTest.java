/*
 * Checks the video compressor's two outcomes: a readable source ends with the output path handed
 * to the listener, and a missing source shows a start-failure toast with no callback. A latch set
 * to one is counted down by success or failure, so a case can wait for a result or rule one out.
 */
package com.cyvorio.im.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 视频压缩: 转码后的文件交给监听者; 源文件不在时提示开始转码失败
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Set only by the success callback; null otherwise.
     */
    private String savedPath;

    private final PLVideoSaveListener listener = new PLVideoSaveListener() {
        @Override
        public void onSaveVideoSuccess(String filePath) {
            savedPath = filePath;
            done.countDown();
        }

        @Override
        public void onSaveVideoFailed(int errorCode) {
            done.countDown();
        }

        // Cancel and progress callbacks are ignored.
        @Override
        public void onSaveVideoCanceled() {
        }

        @Override
        public void onProgressUpdate(float percentage) {
        }
    };

    @Test
    public void compressedVideoIsHandedToTheListener() throws Exception {
        File src = File.createTempFile("clip", ".mp4");
        // A short fixed byte sequence is written as the source clip; the output is later compared
        // byte for byte against it.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Files.write(src.toPath(), video);

        VideoUtils.compressVideo(RuntimeEnvironment.getApplication(), src.getAbsolutePath(), listener);
        // Waits up to five seconds for either callback; a timeout fails the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(savedPath.endsWith("/cyvorio_fs/videoCompress/transcoded.mp4"));
        // The saved file must hold exactly the same bytes as the source.
        assertArrayEquals(video, Files.readAllBytes(new File(savedPath).toPath()));
    }

    @Test
    public void missingSourceIsNotStarted() {
        VideoUtils.compressVideo(RuntimeEnvironment.getApplication(), "/no/such/clip.mp4", listener);
        assertEquals("开始转码失败！", ShadowToast.getTextOfLatestToast());
        // A count still at one shows neither success nor failure was reported.
        assertEquals(1, done.getCount());
    }
}
