/*
 * Strips pinyin tone marks by mapping each accented vowel to its plain letter: the four marked
 * forms of a, o, e, i and u, and the four of ü, which map to plain ü. A shared instance is created
 * lazily by getInstance, and the map is filled once in the constructor and then only read.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 韵母工具类，对音标去音调
 */
public class VowelUtils {
    private static VowelUtils instance;

    /**
     * Keys and values are one-character strings, so a lookup is one char turned into a String.
     */
    private Map<String,String> accentMap=new HashMap<>();

    public VowelUtils(){
        initAccentMap();
    }

    public static VowelUtils getInstance() {
        if (instance == null) {
            instance = new VowelUtils();
        }
        return instance;
    }

    private void initAccentMap(){
        accentMap.put("ā","a");
        accentMap.put("á","a");
        accentMap.put("ǎ","a");
        accentMap.put("à","a");

        accentMap.put("ō","o");
        accentMap.put("ó","o");
        accentMap.put("ǒ","o");
        accentMap.put("ò","o");

        accentMap.put("ē","e");
        accentMap.put("é","e");
        accentMap.put("ě","e");
        accentMap.put("è","e");

        accentMap.put("ī","i");
        accentMap.put("í","i");
        accentMap.put("ǐ","i");
        accentMap.put("ì","i");

        accentMap.put("ū","u");
        accentMap.put("ú","u");
        accentMap.put("ǔ","u");
        accentMap.put("ù","u");

        accentMap.put("ǖ","ü");
        accentMap.put("ǘ","ü");
        accentMap.put("ǚ","ü");
        accentMap.put("ǜ","ü");
    }

    public String removeToneMarks(String content) {
        String result = content;
        // null or empty input is returned unchanged.
        if(TextUtils.isEmpty(content)){
            return result;
        }
        for (int index = 0; index < result.length(); index++) {
            String currStr=String.valueOf(result.charAt(index));
            if(accentMap.containsKey(currStr)){
                // replace changes every occurrence of that mark at once, so later copies are
                // already plain when the loop reaches them. For example, "nǚ hǎo" becomes "nü
                // hao".
                result = result.replace(currStr, accentMap.get(currStr));
            }
        }
        return result;
    }

}
