/*
 * Holds one lyric line: its display text, its start time and duration in milliseconds, its index
 * in the lyric, its words and a paragraph flag, each set by its own setter.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric.bean;

import java.util.List;

public class Sentence {
	/**
	 * 句子文本
	 */
	private String text = "";
	
	/**
	 * 句子开始时间
	 */
	private long startTime;
	
	/**
	 * 句子时长
	 */
	private int duration;
	
	/**
	 * 句子索引
	 */
	private int index;
	
	/**
	 * Protected so that subclasses such as LyricHelper.LyricSentence can reach the word list.
	 */
	protected List<Word> words;
	
	private boolean isParagraph;
	
	public Sentence() {
	}
	
	public void setWords(List<Word> words) {
		this.words = words;
	}
	
	public void setText(String currentSentence) {
		text = currentSentence;
	}
	
	
	public void setIndex(int currentOffset) {
		index = currentOffset;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * The Long argument is unboxed, so passing null throws NullPointerException.
	 */
	public void setStartTime(Long currentStartMillis) {
		this.startTime = currentStartMillis;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setParagraph(boolean isParagraph) {
		this.isParagraph = isParagraph;
	}
	
}
