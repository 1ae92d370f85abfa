/*
 * Declares a Sentence subclass with an extra index, a shared static Word, and a set of two
 * full-width punctuation marks that a static block fills.
 */
package com.cyvorio.rc.commons.lyric;

import com.cyvorio.rc.commons.lyric.bean.Sentence;
import com.cyvorio.rc.commons.lyric.bean.Word;

import java.util.HashSet;

public class LyricHelper {

	private static String logTag = "LyricHelper";

	public static class LyricSentence extends Sentence {

		private int index2 = 0;

	}

	public static Word word = new Word();

	private static HashSet<String> punctuations = new HashSet<String>();
	static {
		punctuations.add("，");
		punctuations.add("。");
	}

}
