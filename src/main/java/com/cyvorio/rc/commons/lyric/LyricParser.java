/*
 * Turns a lyric file into a Lyric. The path goes to FileUtils.b with "utf-8", and LrcParserManager
 * picks a parser from the path and the returned string. The header is parsed first and passed into
 * the body parse, then attached to the result.
 */
package com.cyvorio.rc.commons.lyric;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.lyric.bean.Lyric;
import com.cyvorio.rc.commons.lyric.parser.ILyricParser;
import com.cyvorio.rc.commons.lyric.parser.LrcParserManager;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;

/** 歌词解析器 */
public class LyricParser {

    /**
     * 解析文件
     *
     * @param file
     *            文件
     * @return 歌词信息
     */
    public Lyric parseFile(File file) {

        Lyric result = null;
        try {
            String pathName = file.getAbsolutePath();
            result = parseFromPath(pathName);
        } catch (Exception e) {
            // A null file fails at getAbsolutePath and is logged here, so the method returns null.
            LogUtil.e("Parser", e);
        }

        return result;
    }

    private Lyric parseFromPath(String pathName) throws Exception {

        String sequenceStr = null;
        Lyric ret = null;

        try {
            sequenceStr = FileUtils.b(new File(pathName), "utf-8");
            ILyricParser lrcParser = LrcParserManager.getInstance()
                    .createParser(pathName, sequenceStr);
            ILyricParser.LyricsHeader lyricHeader = lrcParser
                    .parseHeader(sequenceStr);
            ret = lrcParser.parse(lyricHeader, sequenceStr);
            ret.setHeader(lyricHeader);
        } catch (Throwable e) {
            LogUtil.e("Parser", e);
            ret = null;
        }
        return ret;
    }

}
