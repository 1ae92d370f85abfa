/*
 * Writes a two-line lyric file to a temporary folder and parses it, checking how timestamps become
 * milliseconds and how each sentence's length is bounded by the next one.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Lyric;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Sentence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * 绘本的朗读字幕：每句从它的时间标记起, 到下一句止
 */
@RunWith(RobolectricTestRunner.class)
public class LyricParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTwoFractionDigitsAsHundredths() throws Exception {
        File lyricFile = folder.newFile("kitten.txt");
        Files.write(lyricFile.toPath(), "[00:00.00]小猫和妈妈到河边钓鱼。\n[00:01.50]小猫钓到了一条大鱼。\n"
                .getBytes(StandardCharsets.UTF_8));
        Lyric lyric = new LyricParser().parse(lyricFile);
        List<Sentence> sentences = lyric.getSentences();
        // [00:01.50] is read as 1 s plus 50 hundredths, which is 1500 ms. The first sentence
        // starts at 0, so its duration is 1500 - 0 = 1500.
        assertEquals(1500, sentences.get(0).getDuration());
        assertEquals(1500, sentences.get(1).getStartTime());
    }
}
