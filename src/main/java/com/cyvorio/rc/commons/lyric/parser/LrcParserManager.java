/*
 * Creates its single instance lazily. createParser returns a new LrcParser on every call, whatever
 * file name or content it receives.
 */
package com.cyvorio.rc.commons.lyric.parser;

public class LrcParserManager {

    private static LrcParserManager instance;
    
    public static LrcParserManager getInstance() {
        
        if (instance == null) {
            instance = new LrcParserManager();
        }
        return instance;
    }
    
    private LrcParserManager() {}
    
    public ILyricParser createParser(String fileName, String content) {
        return new LrcParser();
    }
}
