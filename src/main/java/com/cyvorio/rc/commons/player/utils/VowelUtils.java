/*
 * Maps each pinyin vowel that carries a tone mark to the same vowel without a tone. The table is
 * built once in the constructor and held in a protected map.
 */
package com.cyvorio.rc.commons.player.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 音调替换
 */

public class VowelUtils {

    /**
     * Keys are single-character strings of tone-marked vowels and values are the bare vowels; 24
     * entries, all keys distinct.
     */
    protected Map<String, String> accentVowelMap;

    public VowelUtils() {
        accentVowelMap = new HashMap<String, String>();
        // Filled at construction, so the map is complete before any caller or subclass reads it.
        fillAccentVowelMap();
    }

    private void fillAccentVowelMap() {
        accentVowelMap.put("ā", "a");
        accentVowelMap.put("á", "a");
        accentVowelMap.put("ǎ", "a");
        accentVowelMap.put("à", "a");

        accentVowelMap.put("ō", "o");
        accentVowelMap.put("ó", "o");
        accentVowelMap.put("ǒ", "o");
        accentVowelMap.put("ò", "o");

        accentVowelMap.put("ē", "e");
        accentVowelMap.put("é", "e");
        accentVowelMap.put("ě", "e");
        accentVowelMap.put("è", "e");

        accentVowelMap.put("ī", "i");
        accentVowelMap.put("í", "i");
        accentVowelMap.put("ǐ", "i");
        accentVowelMap.put("ì", "i");

        accentVowelMap.put("ū", "u");
        accentVowelMap.put("ú", "u");
        accentVowelMap.put("ǔ", "u");
        accentVowelMap.put("ù", "u");

        // The four toned forms of ü map to ü, keeping the diaeresis rather than turning it into u.
        accentVowelMap.put("ǖ", "ü");
        accentVowelMap.put("ǘ", "ü");
        accentVowelMap.put("ǚ", "ü");
        accentVowelMap.put("ǜ", "ü");

    }
}
