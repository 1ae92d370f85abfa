/*
 * One piece of a sentence, with its annotation, its own index and the owning sentence's index. Its
 * start and duration in milliseconds stay 0 unless LrcParser spreads the sentence time over the
 * words.
 */
package com.cyvorio.rc.commons.lyric.bean;

public class Word {

	private int index;
	
	private int sentenceIndex;

	/** 开始时间 */
	private long startTime;

	/** 持续时间 */
	private int duration;

	private String text;

	private String annotation;

	public void setText(String text) {
		this.text = text;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSentenceIndex(int sentenceIndex) {
		this.sentenceIndex = sentenceIndex;
	}

}
