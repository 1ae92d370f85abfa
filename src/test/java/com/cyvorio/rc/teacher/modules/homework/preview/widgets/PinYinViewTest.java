/*
 * Checks how PinYinView fills a pinyin card from PreviewPinYinInfo when a gif for its gifUrl is
 * already in the gif cache. Each test writes the cache file itself, in the gif cache directory,
 * named by the MD5 of gifUrl plus .gif. It then inflates layout_pinyin_info, calls setWordInfo and
 * reads the word_gif and word_content views. A decodable gif is shown running with the text
 * hidden; an undecodable one leaves the word shown and the gif view gone.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.PreviewPinYinInfo;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.solsabex.framework.security.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 拼音卡: 已缓存的动图显示在图上, 文字隐去
 */
@RunWith(RobolectricTestRunner.class)
public class PinYinViewTest {

    @Test
    public void cachedGifIsShown() throws Exception {
        PreviewPinYinInfo info = new PreviewPinYinInfo();
        info.word = "a";
        info.gifUrl = "http://127.0.0.1:9/a.gif";
        // The name is built exactly as the cache key: cache directory, separator, MD5 of the same
        // gifUrl string, then .gif. A different URL string gives a different file name.
        File gif = new File(DirContext.getGifCacheDir().getAbsolutePath() + File.separator + MD5Util.md5(info.gifUrl) + ".gif");
        // ImageIO.write returns false if no GIF writer accepts the image. The assert therefore
        // makes sure a real 12 by 8 indexed GIF is on disk before the view looks for it.
        assertTrue(ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif));

        View layout = View.inflate(RuntimeEnvironment.getApplication(), R.layout.layout_pinyin_info, null);
        PinYinView view = (PinYinView) layout.findViewById(R.id.word_view);
        // No looper idling follows, so the assertions below expect the drawable and visibilities
        // to be set by the time setWordInfo returns.
        view.setWordInfo(info);

        ImageView gifView = (ImageView) view.findViewById(R.id.word_gif);
        GifDrawable shown = (GifDrawable) gifView.getDrawable();
        assertTrue(shown.isRunning());
        // The intrinsic size of 12 by 8 ties the shown drawable to the file written above.
        assertEquals(12, shown.getIntrinsicWidth());
        assertEquals(8, shown.getIntrinsicHeight());
        assertEquals(View.VISIBLE, gifView.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.word_content).getVisibility());
    }

    /** 缓存的动图只下了一半, 解不开: 卡上写着这个字, 不是空的动图 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brokenCachedGifShowsTheWord() throws Exception {
        // The word b and its own URL give this test a cache file name different from the first
        // test's.
        PreviewPinYinInfo info = new PreviewPinYinInfo();
        info.word = "b";
        info.gifUrl = "http://127.0.0.1:9/b.gif";
        File gif = new File(DirContext.getGifCacheDir().getAbsolutePath() + File.separator + MD5Util.md5(info.gifUrl) + ".gif");
        // Only the six header bytes are written, so the file exists under the cache name but holds
        // no image to decode.
        Files.write(gif.toPath(), "GIF89a".getBytes("US-ASCII"));

        View layout = View.inflate(RuntimeEnvironment.getApplication(), R.layout.layout_pinyin_info, null);
        PinYinView view = (PinYinView) layout.findViewById(R.id.word_view);
        view.setWordInfo(info);

        TextView word = (TextView) view.findViewById(R.id.word_content);
        assertEquals(View.VISIBLE, word.getVisibility());
        assertEquals("b", word.getText().toString());
        // The gif view is GONE rather than shown empty.
        assertEquals(View.GONE, view.findViewById(R.id.word_gif).getVisibility());
    }
}
