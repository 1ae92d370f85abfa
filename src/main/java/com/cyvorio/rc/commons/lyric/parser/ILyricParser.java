package com.cyvorio.rc.commons.lyric.parser;

import com.cyvorio.rc.commons.lyric.bean.Lyric;

import java.util.ArrayList;

public interface ILyricParser {

	/**
	 * 解析歌词
	 * 
	 * @param header
	 *            Lyric info
	 * @param content
	 *            歌词文件内容
	 * @return 歌词内容
	 */
	public Lyric parse(LyricsHeader header, String content);

	/**
	 * 解析Lyric info部分
	 * 
	 * @param content
	 *            歌词文件内容
	 * @return Lyric info
	 */
	public LyricsHeader parseHeader(String content);

	class LyricsHeader {

	}

	class LyricLineInfo {

		/**
		 * 时间标记
		 */
		public String timeTag;

		/**
		 * 歌词文本
		 */
		public String text;
		
		/**
		 * 一句结束标记
		 */
		public String endTag;

		/**
		 * 是否为段落
		 */
		public boolean paragraph;

	}

	/** 歌词列表 */
	class LyricList extends ArrayList {

		private LyricLineInfo lastLine;

		/**
		 * Sends plain add through addLine so the merge always applies. A non-LyricLineInfo
		 * argument throws ClassCastException.
		 */
		@Override
		public boolean add(Object object) {
			return addLine((LyricLineInfo) object);
		}

		/**
		 * If a line has the same text as the line before it, the earlier entry is removed and its
		 * time tag is moved onto the new one. Consecutive repeats therefore collapse into one
		 * entry at the first time.
		 */
		public boolean addLine(LyricLineInfo lrc) {

			if (lastLine != null && lrc != null && lrc.text != null
					&& lrc.text.equals(lastLine.text)) {

				LyricLineInfo tempLrc = (LyricLineInfo) remove(size() - 1);
				lrc.timeTag = tempLrc.timeTag;

			}
			lastLine = lrc;
			return super.add(lrc);
		}

	}

}
