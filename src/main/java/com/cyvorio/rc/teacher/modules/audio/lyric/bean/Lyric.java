/*
 * Holds one parsed lyric: the sentence list, the parsed header and a total duration, all set by a
 * parser.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric.bean;

import com.cyvorio.rc.teacher.modules.audio.lyric.parser.ILyricParser;

import java.util.List;

public class Lyric {
	/**
	 * 句子列表
	 */
	private List<Sentence> sentences = null; 
	/**
	 * 头信息
	 */
	private ILyricParser.LyricsHeader header;
	
	/**
	 * 总时长
	 */
	private int duration;
	
	public Lyric() {
		// Stays -1 until setDuration is called; LrcParser sets it to the end of the last sentence,
		// or 0 when there are no sentences.
		duration = -1;
	}
	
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
