/*
 * One timed lyric line as LrcParser builds it: its position, start time and duration in
 * milliseconds, paragraph flag, display text, and the word pieces it was split into.
 */
package com.cyvorio.rc.commons.lyric.bean;

import java.util.List;

/** 句 */
public class Sentence {

	private int index;

	/** 开始时间 */
	private long startTime;

	/** 持续时间 */
	private int duration;

	/** 是否是分段的开始 */
	private boolean paragraph;

	protected List<Word> words;

	private String text = "";

	public void setWords(List<Word> words) {
		this.words = words;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * The boxed Long is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setParagraph(boolean paragraph) {
		this.paragraph = paragraph;
	}

}
