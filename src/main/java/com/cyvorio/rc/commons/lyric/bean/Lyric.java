/*
 * Result of parsing one lyric file: the ordered sentences, the total time in milliseconds (-1
 * until set; LrcParser uses the last sentence's end), and the parsed header.
 */
package com.cyvorio.rc.commons.lyric.bean;

import com.cyvorio.rc.commons.lyric.parser.ILyricParser;

import java.util.List;

/** 歌词信息 */
public class Lyric {

	/** 句 */
	private List<Sentence> sentences = null;

	/** 歌词曲谱的总时间*/
	private int duration = -1;

	/** 歌词参数信息 */
	@SuppressWarnings("unused")
	private ILyricParser.LyricsHeader header;

	public void setSentences(List<Sentence> sentences) {
		this.sentences = sentences;
	}

	public List<Sentence> getSentences() {
		return sentences;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHeader(ILyricParser.LyricsHeader header) {
		this.header = header;
	}

}
