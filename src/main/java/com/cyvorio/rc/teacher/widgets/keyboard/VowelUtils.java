/*
 * Fills vowelMap at construction, using each tone-marked pinyin vowel as a key and its plain
 * letter as the value; for example ǎ maps to a and ò maps to o.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * 带声调元音的工具类
 */
public class VowelUtils {
    private Map<String, String> vowelMap = new HashMap<>();
    private HashMap<String, String[]> vowelAlternatives = new HashMap<>();

    public VowelUtils() {
        initVowelMap();

    }

    private void initVowelMap() {

        // 初始化元音映射
        vowelMap.put("ā", "a");
        vowelMap.put("á", "a");
        vowelMap.put("ǎ", "a");
        vowelMap.put("à", "a");

        vowelMap.put("ō", "o");
        vowelMap.put("ó", "o");
        vowelMap.put("ǒ", "o");
        vowelMap.put("ò", "o");

        vowelMap.put("ē", "e");
        vowelMap.put("é", "e");
        vowelMap.put("ě", "e");
        vowelMap.put("è", "e");

        vowelMap.put("ī", "i");
        vowelMap.put("í", "i");
        vowelMap.put("ǐ", "i");
        vowelMap.put("ì", "i");

        vowelMap.put("ū", "u");
        vowelMap.put("ú", "u");
        vowelMap.put("ǔ", "u");
        vowelMap.put("ù", "u");

        // Every toned ü form maps to v rather than u, which keeps them apart from the u entries
        // above.
        vowelMap.put("ǖ", "v");
        vowelMap.put("ǘ", "v");
        vowelMap.put("ǚ", "v");
        vowelMap.put("ǜ", "v");

        // Toned n forms map to a plain n in the same way.
        vowelMap.put("ń", "n");
        vowelMap.put("ň", "n");
        vowelMap.put("ǹ", "n");
    }
}
