/*
 * Turns a lyric file into a Lyric. It reads the file as UTF-8, gets a parser from the parser
 * manager, parses the header and then the body, and attaches the header to the result.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Lyric;
import com.cyvorio.rc.teacher.modules.audio.lyric.parser.ILyricParser;
import com.cyvorio.rc.teacher.modules.audio.lyric.parser.LrcParserManager;

import java.io.File;

public class LyricParser {
	/**
	 * 解析指定的歌词文件
	 */
	public Lyric parse(File lyricFile) {
		Lyric lyric = null;
		// Errors at either level are logged and give null. This includes a null file, because its
		// getAbsolutePath call throws inside this try.
		try {
			lyric = parseFromPath(lyricFile.getAbsolutePath());
		} catch (Exception e) {
			LogUtil.e("Parser", e);
		}
		return lyric;
	}

	private Lyric parseFromPath(String path) throws Exception {
		try {
			String text = FileUtils.readFile(new File(path),"utf-8");
			ILyricParser parser = LrcParserManager.getInstance().createParser(path, text);
			ILyricParser.LyricsHeader lyricsHeader = parser.parseHeader(text);
			Lyric lyric = parser.parseLyric(lyricsHeader, text);
			lyric.setHeader(lyricsHeader);
			return lyric;
		} catch (Throwable e) {
			LogUtil.e("Parser", e);
			return null;
		}
	}
}
