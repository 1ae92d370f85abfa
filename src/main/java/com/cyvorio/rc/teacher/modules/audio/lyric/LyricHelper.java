/*
 * Declares shared lyric helpers: a static Word instance, a Sentence subclass carrying a private
 * position, and a static set of two full-width punctuation marks that is filled when the class
 * loads.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric;

import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Sentence;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Word;

import java.util.HashSet;

public class LyricHelper {
	
	private static String TAG = "LyricHelper";
	public static Word sharedWord = new Word();
	
	 public static class LyricSentence extends Sentence {
		 @SuppressWarnings("unused")
		private int position = 0;
	 }
	 
	 private static HashSet<String> punctuations = new HashSet<String>();
	    
		static {
			punctuations.add("，");
			punctuations.add("。");
		}

}
