/*
 * Defines a two-step parse contract: the header first, then the body given that header. It also
 * declares the record for one time-tagged line and a list that merges consecutive lines with
 * identical text.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric.parser;

import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Lyric;

import java.util.ArrayList;

public interface ILyricParser {

    /**
     * 解析歌词头信息
     * 
     * @param lyricsText
     * @return ILyricParser.LyricsHeader
     */
    public LyricsHeader parseHeader(String lyricsText);

    /**
     * 解析歌词主体，并生成Lyric
     * 
     * @param header
     *            header
     * @param lyricsText
     *            lyricsText
     * @return Lyric
     */
    public Lyric parseLyric(LyricsHeader header, String lyricsText);

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class LyricList extends ArrayList {
        private LyricLineInfo lastInfo;

        @Override
        public boolean add(Object e) {
            // Every element must be a LyricLineInfo, or this cast throws ClassCastException.
            LyricLineInfo info = (LyricLineInfo) e;
            return addLyricLine(info);
        }
        
        public boolean addLyricLine(LyricLineInfo info) {
        	// When a line has the same text as the line before it, the earlier entry is removed
        	// and its time tag is copied onto the new one. So [00:01]A followed by [00:05]A leaves
        	// one A at [00:01].
        	if(lastInfo != null && info != null && info.text != null && info.text.equals(lastInfo.text)) {
        		info.timeTag = ((LyricLineInfo)remove(size()-1)).timeTag;
            }
            
            // 记录原始信息
            lastInfo = info;
            
            return super.add(info);
        }
    }

    // 歌词行信息
    static class LyricLineInfo {
        public String timeTag;
        public String text;
        public String endTag;
        public boolean isParagraph;
    }

    static class LyricsHeader {

    }

}
