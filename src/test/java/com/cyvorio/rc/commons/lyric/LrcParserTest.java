/*
 * Parses small LRC texts through the parser that LrcParserManager picks for a ".lrc" name. The
 * tests check sentence order, start times and durations in milliseconds.
 */
package com.cyvorio.rc.commons.lyric;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.commons.lyric.bean.Lyric;
import com.cyvorio.rc.commons.lyric.bean.Sentence;
import com.cyvorio.rc.commons.lyric.parser.ILyricParser;
import com.cyvorio.rc.commons.lyric.parser.LrcParserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    @Test
    public void readsTimedLinesInOrderWithTheirTimes() {
        // The time tags are out of order on purpose; the sentences come back sorted by start time.
        String lrc = "[00:03.500]second line\n[00:01.000]first line\n[00:06.000]last line\n";
        ILyricParser parser = LrcParserManager.getInstance().createParser("a.lrc", lrc);
        // The header is parsed first and handed to parse together with the same text.
        Lyric lyric = parser.parse(parser.parseHeader(lrc), lrc);
        List<Sentence> sentences = lyric.getSentences();
        assertEquals(3, sentences.size());
        assertEquals(1000, sentences.get(0).getStartTime());
        // A sentence lasts until the next one starts: 3500 − 1000 = 2500.
        assertEquals(2500, sentences.get(0).getDuration());
        assertEquals(3500, sentences.get(1).getStartTime());
        assertEquals(6000, sentences.get(2).getStartTime());
        // The last sentence has no successor, and the test expects the fixed 9999 as its duration.
        assertEquals(9999, sentences.get(2).getDuration());
    }

    @Test
    public void readsTwoFractionDigitsAsHundredths() {
        String lrc = "[00:01.50]first line\n[00:03.05]second line\n";
        ILyricParser parser = LrcParserManager.getInstance().createParser("a.lrc", lrc);
        Lyric lyric = parser.parse(parser.parseHeader(lrc), lrc);
        List<Sentence> sentences = lyric.getSentences();
        // Two fraction digits count as hundredths: ".50" gives 500 ms, so the start is 1500; ".05"
        // gives 50 ms, so the next start is 3050.
        assertEquals(1500, sentences.get(0).getStartTime());
        assertEquals(3050, sentences.get(1).getStartTime());
    }
}
