/*
 * Lazily creates one shared manager whose createParser returns a new LrcParser on every call,
 * whatever id and text it is given.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric.parser;

public class LrcParserManager {
    private static LrcParserManager instance;

    private LrcParserManager() {
    }

    public static LrcParserManager getInstance() {
        if (instance == null) {
            instance = new LrcParserManager();
        }
        return instance;
    }

    public ILyricParser createParser(String id, String lyricText) {
        ILyricParser parser = null;
        parser = new LrcParser();

        return parser;
    }
}
