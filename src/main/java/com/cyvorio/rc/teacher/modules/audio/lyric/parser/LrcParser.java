/*
 * Parses LRC text into a Lyric. A regex splits the text into time-tagged lines, a line with
 * several tags is expanded into one entry per tag, and the entries are sorted by time. LyricList
 * then merges consecutive lines with identical text. Each remaining line becomes a Sentence that
 * lasts until the next line's tag, and its text is split into words at (!tag!) markers,
 * punctuation and digit runs. Annotated words share the sentence duration evenly. parseHeader only
 * returns an empty header.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric.parser;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Lyric;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Sentence;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LrcParser implements ILyricParser {

    /**
     * Added to every sentence and word start time; nothing in this class changes it from 0.
     */
    private int offset = 0;

    @Override
    public LyricsHeader parseHeader(String lyricsText) {
        return new LyricsHeader();
    }

    /**
     * 歌词处理
     */
    @Override
    public Lyric parseLyric(LyricsHeader header, String lyricsText) {
        Lyric lyric = new Lyric();
        // Sentinel tag, so the lookahead for the last real line has a following tag to stop at;
        // without it the final line would not match.
        lyricsText += "[99:99.99]";

        // 首先根据[11:11.11]等标识分析原始行信息列表
        Matcher matcher = Pattern.compile("((\\[[0-9|\\:|\\.|\\-]*?\\])+)([\\w\\W]*?)(?=(\\[([0-9|\\:|\\.|\\-]*?)\\]))").matcher(lyricsText);
        List<LyricLineInfo> lyricLineInfos = new ArrayList<LyricLineInfo>();
        // Group 1 is one or more bracketed tags made of digits, ':', '.', '-' and '|'. Group 3 is
        // the text up to the next tag, matched lazily. Group 4 is that next tag, which the
        // lookahead leaves unconsumed so it can start the next match.
        while (matcher.find()) {
            String timeTagStr = matcher.group(1);
            String content = matcher.group(3);
            String endTimeTag = matcher.group(4);

            // 如果多个标记拥有同一个歌词的限制, 同样包装成多个行信息
            for (String timeTag : extractTimeTags(timeTagStr)) {
                LyricLineInfo info = new LyricLineInfo();
                info.timeTag = timeTag;
                info.text = content;
                info.endTag = endTimeTag;
                // Lines whose text contains "[offset:" are dropped for every tag; a "[p]" marker
                // is stripped from the text and flags the line as a paragraph.
                if (content.contains("[offset:")) {
                    continue;
                } else if (content.contains("[p]")) {
                    info.isParagraph = true;
                    info.text = content.replace("[p]", "");
                } else {
                    info.isParagraph = false;
                }
                lyricLineInfos.add(info);
            }
        }

        // 重新排序
        Collections.sort(lyricLineInfos, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                int compare = compareByTime((LyricLineInfo) lhs, (LyricLineInfo) rhs);
                return compare;
            }

            public int compareByTime(LyricLineInfo lhs, LyricLineInfo rhs) {
                // Both tags are parsed to milliseconds; Collections.sort is stable, so lines with
                // equal times keep their order in the text.
                return (int) (parseTimeToMillis(lhs.timeTag) - parseTimeToMillis(rhs.timeTag));
            }
        });

        // 解析lrc歌词, 去掉重复字段
        LyricList lyricLineInfoList = new LyricList();
        // Adding through LyricList merges consecutive lines with identical text.
        for (int i = 0; i < lyricLineInfos.size(); i++) {
            lyricLineInfoList.add(lyricLineInfos.get(i));
        }

        // 创建Sentence列表
        List<Sentence> sentences = new ArrayList<Sentence>();
        for (int index = 0; index < lyricLineInfoList.size(); index++) {
            LyricLineInfo currentLyricLineInfo = (LyricLineInfo) lyricLineInfoList.get(index);

            // Replaces the end tag captured by the regex with the next line's start, so each
            // sentence ends where the next begins; the last line gets the sentinel.
            if (index < lyricLineInfoList.size() - 1) {
                LyricLineInfo nextLyricLineInfo = (LyricLineInfo) lyricLineInfoList.get(index + 1);
                currentLyricLineInfo.endTag = nextLyricLineInfo.timeTag;
            } else {
                currentLyricLineInfo.endTag = "[99:99.99]";
            }

            Sentence sentence = buildSentence(index, currentLyricLineInfo);
            sentences.add(sentence);
        }

        // 计算总时间
        int duration = 0;
        int size = sentences.size();
        // With no sentences the duration stays 0; otherwise it is the last start plus its
        // duration, for example 62500 + 9999 = 72499.
        if (size > 0) {
            Sentence lastSentence = sentences.get(size - 1);
            duration = (int) (lastSentence.getStartTime() + lastSentence.getDuration());
        }

        lyric.setSentences(sentences);
        lyric.setDuration(duration);

        return lyric;
    }

    /**
     * 从一个字符串中提取所有的时间标记. e.g. [11:11.11][22:22.22]
     */
    private List<String> extractTimeTags(String input) {
        // 循环取所有时间
        Matcher matcher = Pattern.compile("\\[[0-9|\\:|\\.|\\-]*?\\]").matcher(input);
        // For "[00:01.00][00:05.00]" this returns both tags in order.
        List<String> result = new ArrayList<String>();
        while (matcher.find()) {
            result.add(matcher.group());
        }

        return result;
    }

    private Sentence buildSentence(int currentOffset, LyricLineInfo info) {
        String txt = info.text.trim();
        if (TextUtils.isEmpty(txt)) {
            txt = "";
        }

        Sentence sentence = new Sentence();
        sentence.setIndex(currentOffset);

        long currentStartMillis = parseTimeToMillis(info.timeTag);
        // For example, the last line at 62500 ends at 72499.
        long currentEndMillis = "[99:99.99]".equals(info.endTag) ? currentStartMillis + 9999 : parseTimeToMillis(info.endTag);

        // The start is shifted by offset, but the duration uses unshifted times, so it does not
        // depend on offset.
        sentence.setStartTime(currentStartMillis + offset);
        sentence.setDuration((int) (currentEndMillis - currentStartMillis));
        // The stored text drops the (!...!) annotations, while the words are split from the text
        // that still has them; "你(!ni!)好(!hao!)" displays as "你好".
        sentence.setText(txt.replaceAll("\\(!.*?!\\)", ""));
        sentence.setWords(splitWords(txt, currentOffset, currentStartMillis + offset, sentence.getDuration()));
        sentence.setParagraph(info.isParagraph);
        return sentence;
    }

    private List<Word> splitWords(String text, int offset, long currentStartMillis, long currentDuration) {
        // Group 1 is the word text before a marker, group 3 is the marker's content; an empty
        // marker "(!!)" ends a word that has no tag.
        Pattern wordPattern = Pattern.compile("([\\w\\W]*?)(\\(!(.*?)!\\))");
        HashSet<String> punctuations = new HashSet<String>();
        punctuations.add(",");
        punctuations.add("，");
        punctuations.add("、");
        punctuations.add("。");
        punctuations.add(":");
        punctuations.add("：");
        punctuations.add("？");
        punctuations.add("：");
        punctuations.add(";");
        punctuations.add("'");
        punctuations.add("\u2018");
        punctuations.add("\u2019");
        punctuations.add("\"");
        punctuations.add("\u201c");
        punctuations.add("\u201d");
        punctuations.add("！");
        punctuations.add("（");
        punctuations.add("）");
        punctuations.add("《");
        punctuations.add("》");
        punctuations.add("【");
        punctuations.add("】");
        punctuations.add("——");
        punctuations.add("……");

        for (String punc : punctuations) {
            // Each mark is used as a regex and gets an empty marker after it, so punctuation ends
            // the word before it.
            text = text.replaceAll(punc, punc + "(!!)");
        }

        // A trailing empty marker makes the last segment a word as well.
        text += "(!!)";

        // Existing markers are matched first and kept as they are; each run of digits gets an
        // empty marker. "第12课(!!)" becomes "第12(!!)课(!!)", giving the words "第12" and "课".
        Matcher mn = Pattern.compile("\\(!.*?!\\)|[0-9]+").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (mn.find()) {
            String n = mn.group();
            // quoteReplacement keeps any '$' or '\' in the text from being read as group
            // references.
            mn.appendReplacement(sb, Matcher.quoteReplacement(n.startsWith("(!") ? n : n + "(!!)"));
        }
        mn.appendTail(sb);
        text = sb.toString();

        Matcher matcher = wordPattern.matcher(text);
        int index = 0;
        int tagCount = 0; // 注音字数

        List<Word> wordList = new ArrayList<Word>();
        while (matcher.find()) {
            String wordText = matcher.group(1);
            String wordTag = matcher.group(3);

            // Empty segments are skipped, such as the one between "。(!!)" and the trailing "(!!)".
            if (TextUtils.isEmpty(wordText)) {
                continue;
            }

            Word word = new Word();
            word.setIndex(index++);
            word.setSentenceIndex(offset);

            word.setTag(wordTag);
            // Only non-empty tags count, so the empty markers added for punctuation and digits do
            // not affect timing.
            if (!TextUtils.isEmpty(wordTag)) {
                tagCount++;
            }

            word.setText(wordText);

            wordList.add(word);
        }

        for (int i = 0; i < wordList.size(); i++) {
            Word sharedWord = wordList.get(i);

            // 仅在存在注音标记时分配时间, 每个字或词按注音字数平分句子时长
            if (tagCount <= 0) {
                break;
            }

            // Every word, tagged or not, gets the sentence duration divided by tagCount with the
            // remainder dropped, and starts where the one before it ended; with 3000 ms and two
            // tagged words the words start at s and s+1500, each lasting 1500.
            int sharedDuration = (int) (currentDuration / tagCount);
            sharedWord.setStartTime(currentStartMillis);
            sharedWord.setDuration(sharedDuration);
            currentStartMillis += sharedDuration;
        }

        return wordList;
    }

    /**
     * "[mm:ss.xx]" becomes min*60000 + sec*1000 + the digits after the dot as tenths, hundredths
     * or thousandths. For example, "[01:02.50]" gives 62500. Without ":" the result is 0, and parts
     * that fail to parse count as 0.
     */
    private long parseTimeToMillis(String timeTagText) {
        int min = 0;
        int sec = 0;
        int mis = 0;

        // Only the brackets are removed; any other characters are left to the numeric parsing.
        timeTagText = timeTagText.replace("[", "").replace("]", "");
        try {
            int endOfMin = timeTagText.indexOf(":");
            if (endOfMin == -1) {

            } else {
                // If minutes fail to parse, the outer catch leaves all three parts at 0.
                min = Integer.parseInt(timeTagText.substring(0, endOfMin));
                int endOfSec = timeTagText.indexOf(".");
                if (endOfSec == -1) {
                    sec = Integer.parseInt(timeTagText.substring(endOfMin + 1));
                } else {
                    String misText = timeTagText.substring(endOfSec + 1);
                    // Three digits are used as milliseconds as they stand; "[01:02.5]" gives 500
                    // here and 62500 in total.
                    mis = Integer.parseInt(misText);
                    // One or two digits after the dot are tenths or hundredths of a second.
                    if (misText.length() == 1) {
                        mis *= 100;
                    } else if (misText.length() == 2) {
                        mis *= 10;
                    }
                    try {
                        // A bad seconds part leaves sec at 0 but keeps min and mis.
                        sec = Integer.parseInt(timeTagText.substring(endOfMin + 1, endOfSec));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } catch (NumberFormatException e) {
        }

        // The sentinel "[99:99.99]" gives 5940000 + 99000 + 990 = 6039990, well within int range.
        return min * 60 * 1000 + sec * 1000 + mis;
    }
}
