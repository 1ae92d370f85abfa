/*
 * Holds one word of a sentence: its text, an optional annotation tag, its start time and duration
 * in milliseconds, its own index and the index of its sentence.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric.bean;

public class Word {
	/**
	 * 字或词
	 */
	private String text;
	/**
	 * 附加的标记文字
	 */
	private String tag;
	/**
	 * 字或词起始时间
	 */
	private long startTime;
	/**
	 * 字或词时长
	 */
	private int duration;
	/**
	 * 字或词索引
	 */
	private int index;
	/**
	 * 所属句子索引
	 */
	private int sentenceIndex;
	
	public Word() {
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * The Long argument is unboxed, so passing null throws NullPointerException.
	 */
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setSentenceIndex(int currentOffset) {
		sentenceIndex = currentOffset;
	}
}
