/*
 * Parses LRC-style text into timed sentences and words. parse finds each run of bracketed time
 * tags and the text after it, makes one line per tag, sorts the lines by time and merges repeats
 * through LyricList. It then ends each line at the next line's start and builds one Sentence per
 * line. Each sentence is split into words at (!...!) annotation markers, after punctuation and
 * after digit runs, and its time is spread evenly over the words when any word carries an
 * annotation. parseHeader returns an empty header.
 */
package com.cyvorio.rc.commons.lyric.parser;

import android.text.TextUtils;

import com.cyvorio.rc.commons.lyric.bean.Lyric;
import com.cyvorio.rc.commons.lyric.bean.Sentence;
import com.cyvorio.rc.commons.lyric.bean.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LrcParser implements ILyricParser {

    /**
     * Added to every sentence and word start time; nothing in this class assigns it after
     * initialization.
     */
    private int timeOffset = 0;

    @Override
    public LyricsHeader parseHeader(String content) {
        LyricsHeader ret = new LyricsHeader();

        return ret;
    }

    @Override
    public Lyric parse(LyricsHeader header, String content) {
        Lyric ret = new Lyric();

        String contend = new String(content);
        // The sentinel tag gives the last real line a following tag for the lookahead to find;
        // without it the final line would not match.
        contend += "[99:99.99]";

        // Group 1 is one or more adjacent tags of digits, colons, dots, dashes or '|'. Group 3 is
        // the text lazily up to the next such tag, which is only looked ahead at, so it starts the
        // next match. "[00:01.00][00:05.00]Hi[00:09.00]Bye" gives tags "[00:01.00][00:05.00]" with
        // "Hi", then "[00:09.00]" with "Bye".
        Pattern compile = Pattern
                .compile("((\\[[0-9|\\:|\\.|\\-]*?\\])+)([\\w\\W]*?)(?=(\\[([0-9|\\:|\\.|\\-]*?)\\]))");
        Matcher matcher = compile.matcher(contend);
        ArrayList<LyricLineInfo> lyricLines = new ArrayList<LyricLineInfo>();
        while (matcher.find()) {

            String tagGroup = matcher.group(1);

            String text = matcher.group(3);
            // This lookahead tag is provisional; the loop after merging overwrites every endTag.
            String endTagGroup = matcher.group(4);

            List<String> timeTags = splitTimeTags(tagGroup);

            for (String tag : timeTags) {
                ILyricParser.LyricLineInfo lrcInfo = new ILyricParser.LyricLineInfo();
                lrcInfo.timeTag = tag;
                lrcInfo.text = text;
                lrcInfo.endTag = endTagGroup;
                // A tag such as "[offset:...]" has letters, so it does not match as a tag and
                // lands in the text of the preceding timed line; any line whose text holds it is
                // dropped.
                if (text.contains("[offset:")) {
                    continue;
                }
                if(text.contains("[p]")){
                	lrcInfo.paragraph = true;
                	lrcInfo.text = text.replace("[p]", "");
                }else{
                	lrcInfo.paragraph = false;
                }
                lyricLines.add(lrcInfo);
            }
        }
        // Puts lines from multi-tag groups into time order. The sort is stable, so lines with
        // equal times keep their order in the text.
        Collections.sort(lyricLines, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareLines((ILyricParser.LyricLineInfo) lhs,
                        (ILyricParser.LyricLineInfo) rhs);
            }

            public int compareLines(ILyricParser.LyricLineInfo lhs,
                                    ILyricParser.LyricLineInfo rhs) {
                return (int) (parseTimeToMillis(lhs.timeTag) - parseTimeToMillis(rhs.timeTag));
            }
        });

        // LyricList merges repeats: when a line's text equals the previous line's, the previous
        // entry is removed and its time tag moves to the new one. Consecutive identical lines
        // after sorting collapse into one line at the earliest time.
        LyricList lrcList = new LyricList();
        for (int i = 0; i < lyricLines.size(); i++) {
            lrcList.add(lyricLines.get(i));
        }

        List<Sentence> sentences = new ArrayList<Sentence>();
        for (int i = 0; i < lrcList.size(); i++) {
            LyricLineInfo lrcInfo = (LyricLineInfo) lrcList.get(i);
            // Each line ends where the next begins, so lines at 1000 and 4000 ms give the first a
            // 3000 ms duration; the last line gets the sentinel end.
            if (i < lrcList.size() - 1) {
            	lrcInfo.endTag = ((LyricLineInfo) lrcList.get(i + 1)).timeTag;
            } else {
            	lrcInfo.endTag = "[99:99.99]";
            }
            sentences.add(buildSentence(i, lrcInfo));
        }

        // The total is the last sentence's end: a start of 60000 plus the sentinel's 9999 gives
        // 69999. With no sentences it stays 0.
        int duration = 0;
        int count = sentences.size();
        if (count > 0) {
            Sentence lastSentence = sentences.get(count - 1);
            duration = (int) (lastSentence.getStartTime() + lastSentence
                    .getDuration());
        }
        ret.setSentences(sentences);
        ret.setDuration(duration);

        return ret;
    }

    /**
     * Splits a group such as "[00:01.00][00:05.00]" into its single tags, in the order they
     * appear.
     */
    private List<String> splitTimeTags(String contend) {
        Pattern compile = Pattern
                .compile("\\[[0-9|\\:|\\.|\\-]*?\\]");
        Matcher matcher = compile.matcher(contend);
        List<String> lineTags = new ArrayList<String>();
        while (matcher.find()) {
            String lineTag = matcher.group();
            lineTags.add(lineTag);
        }

        return lineTags;
    }

    private Sentence buildSentence(int index, LyricLineInfo lrcInfo) {
        String contend = lrcInfo.text.trim();
        if (TextUtils.isEmpty(contend)) {
            contend = "";
        }
        String noSpaceEndTag = lrcInfo.endTag;
        Sentence sentence = new Sentence();
        sentence.setIndex(index);
        long startTime = parseTimeToMillis(lrcInfo.timeTag);
        long endTime;
        // The sentinel gets a fixed 9999 ms; parsing it would give (99*60+99)*1000+990 = 6039990.
        if ("[99:99.99]".equals(noSpaceEndTag)) {
            endTime = startTime + 9999;
        } else {
            endTime = parseTimeToMillis(noSpaceEndTag);
        }
        // Only the stored start is shifted by timeOffset; the duration comes from the unshifted
        // times, so the offset leaves it unchanged.
        sentence.setStartTime(startTime + timeOffset);
        sentence.setDuration((int) (endTime - startTime));
        // Display text loses the (!...!) markers, but splitWords receives the marked text so it
        // can use them as word boundaries.
        sentence.setText(contend.replaceAll("\\(!.*?!\\)", ""));
        sentence.setWords(splitWords(contend, index, startTime + timeOffset,
                sentence.getDuration()));
        sentence.setParagraph(lrcInfo.paragraph);
        return sentence;
    }

    private List<Word> splitWords(String contend, int sentenceIndex,
                                  long startTime, long duration) {

        Pattern compile = Pattern.compile("([\\w\\W]*?)(\\(!(.*?)!\\))");
        HashSet<String> exclude = new HashSet<String>();
        exclude.add(",");
        exclude.add("，");
        exclude.add("、");
        exclude.add("。");
        exclude.add(":");
        exclude.add("：");
        exclude.add("？");
        exclude.add("：");
        exclude.add(";");
        exclude.add("'");
        exclude.add("‘");
        exclude.add("’");
        exclude.add("\"");
        exclude.add("“");
        exclude.add("”");
        exclude.add("！");
        exclude.add("（");
        exclude.add("）");
        exclude.add("《");
        exclude.add("》");
        exclude.add("【");
        exclude.add("】");
        exclude.add("——");
        exclude.add("……");

        // Each mark gets an empty "(!!)" marker after it, so the mark ends a word and stays with
        // the text before it.
        for (String str : exclude) {
            contend = contend.replaceAll(str, str + "(!!)");
        }
        // The lazy pattern only yields text followed by a marker, so this final marker makes the
        // trailing text a word too.
        contend += "(!!)";

        Pattern compile2 = Pattern.compile("[0-9]+");
        Matcher matcher = compile2.matcher(contend);

        // Adds a marker after each run of digits, at the place where the run is found.
        StringBuffer digitBuffer = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group();
            matcher.appendReplacement(digitBuffer, group + "(!!)");
        }
        matcher.appendTail(digitBuffer);
        contend = digitBuffer.toString();

        Matcher matcher2 = compile.matcher(contend);
        List<Word> wordList = new ArrayList<Word>();
        int index = 0;
        int lyricWordCount = 0;
        // "a(!x!)b，c" becomes "a(!x!)b，(!!)c(!!)", which gives the words "a" (annotation "x"),
        // "b，" and "c" (both with empty annotations).
        while (matcher2.find()) {
            String text = matcher2.group(1);
            String annotation = matcher2.group(3);
            // Adjacent markers leave empty text, and no word is made for it.
            if (!TextUtils.isEmpty(text)) {
                Word word = new Word();
                word.setIndex(index++);
                word.setSentenceIndex(sentenceIndex);
                word.setAnnotation(annotation);
                // Only non-empty annotations count; the "(!!)" markers added above never do.
                if(!TextUtils.isEmpty(annotation)){
                	lyricWordCount++;
                }
                word.setText(text);
                wordList.add(word);
            }
        }
        // The duration is shared evenly by every word. For example, 3000 ms with 5 words gives
        // 600 ms each, so the words span 3000 ms. With no annotated words, all word times stay 0.
        if (lyricWordCount > 0) {
            // 每字持续时间
            int wordDuration = (int) (duration / wordList.size());
            // wordList is non-empty whenever lyricWordCount is positive, so the division above is
            // never by zero. Integer division drops the remainder: 1000 ms over 3 words gives 333
            // ms each, ending 1 ms early.
            int wordIndex = 0;
            while (wordIndex < wordList.size()) {
                Word word = wordList.get(wordIndex++);
                word.setStartTime(startTime);
                word.setDuration(wordDuration);
                startTime += wordDuration;
            }
        }
        return wordList;
    }

    /**
     * "[01:02.50]" gives (60+2)*1000+500 = 62500, because one or two fraction digits are tenths
     * or hundredths. A tag with no colon gives 0. A non-numeric part stops parsing, and the fields
     * not yet parsed stay 0.
     */
    private long parseTimeToMillis(String lrcTimeTag) {

        lrcTimeTag = lrcTimeTag.replace("[", "");
        lrcTimeTag = lrcTimeTag.replace("]", "");
        int sec = 0;
        int millis = 0;
        int min = 0;
        try {
            int leftSeperator = lrcTimeTag.indexOf(":"); // ":"跟在mm后面
            int rightSeperator = lrcTimeTag.indexOf("."); // .跟在ss后面

            if (leftSeperator != -1) {
                String minValue = lrcTimeTag.substring(0, leftSeperator);
                min = Integer.parseInt(minValue);
            } else {
                // 没有分钟部分时按0处理
                return 0;
            }

            if (rightSeperator != -1) {
                String msec = lrcTimeTag.substring(rightSeperator + 1);
                millis = Integer.parseInt(msec);
                // A fraction of three or more digits is used as milliseconds unchanged, so ".125"
                // gives 125.
                if (msec.length() == 1) {
                    millis *= 100;
                } else if (msec.length() == 2) {
                    millis *= 10;
                }
                String seconds = lrcTimeTag.substring(leftSeperator + 1,
                        rightSeperator);
                sec = Integer.parseInt(seconds);

            } else {
                // With no dot, the rest after the colon is whole seconds: "[00:05]" gives 5000.
                String seconds = lrcTimeTag.substring(leftSeperator + 1);
                sec = Integer.parseInt(seconds);
            }
        } catch (NumberFormatException e1) {
        }

        return (min * 60 + sec) * 1000 + millis;
    }
}
