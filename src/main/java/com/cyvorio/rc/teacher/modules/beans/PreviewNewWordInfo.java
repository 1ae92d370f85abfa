/*
 * Holds a word entry for preview: its media links, detail pairs, spelling derived values, and
 * optionally a student's score, per-syllable scores and recording. parseJson fills the fields from
 * a JSON string. fillFromDetail and fillResult copy from a detail object, and fillResult also adds
 * the result data on top.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewNewWordInfo implements Serializable {
    public int score;
    public ArrayList<KeyValuePair> syllableScores;
    public String userAudio;


    public ArrayList<KeyValuePair> details;
    public ArrayList<KeyValuePair> infoDetails;
    /**
     * 难字难词动图url
     */
    public String gifUrl;

    /**
     * 难字难词发音url
     */
    public String audioUrl;

    /**
     * 难字难词名称
     */
    public String wordText;


    /**
     * 难字难词拼写
     */
    public String spell;

    public String firstLetter;

    public String bracketText;

    /**
     * 难字难词类型
     */
    public int wordType;

    public void parseJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            gifUrl = jsonObject.optString("word_gifUrl");
            audioUrl = jsonObject.optString("word_audioUrl");
            JSONArray wordDestailList = jsonObject.optJSONArray("word_destail");
            // details stays null when "word_destail" is missing or empty; each entry becomes a
            // pair of its "title" and "text".
            if (wordDestailList != null && wordDestailList.length() > 0) {
                details = new ArrayList<>();
                for (int i = 0; i < wordDestailList.length(); i++) {
                    JSONObject infoObject = wordDestailList.optJSONObject(i);
                    KeyValuePair keyValuePair = new KeyValuePair(infoObject.optString("title"),
                            infoObject.optString("text"));
                    details.add(keyValuePair);
                }
            }

            wordText = jsonObject.optString("wordText");
            spell = jsonObject.optString("word_spell");
            // Derived values are computed only for a non-empty spell: for "ab(cd)ef(gh)",
            // firstLetter is "a" and bracketText is "cdgh".
            if (!TextUtils.isEmpty(spell)) {
                firstLetter = String.valueOf(spell.charAt(0));
                bracketText = extractBracketText(spell);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns the detail's infoDetails list itself, so later changes through either object show in
     * both.
     */
    public void fillFromDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
        wordText = detailInfo.wordText;
        wordType = detailInfo.wordType;
        infoDetails = detailInfo.infoDetails;
    }


    //提取字符串括号内字符
    /**
     * 学生作答结果：得分、每个字的得分和录音
     */
    public void fillResult(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
        // Runs fillFromDetail first so the word fields are set, then takes the score, syllable
        // scores and recording path from the same detail.
        fillFromDetail(detailInfo);
        score = detailInfo.score2;
        syllableScores = detailInfo.spellScores;
        userAudio = detailInfo.audioPath;
    }

    /**
     * Concatenates every run of characters that follows "(" up to the next ")"; empty brackets add
     * nothing, and an unclosed "(" takes everything to the end of the string, so "a(bc" gives
     * "bc".
     */
    private String extractBracketText(String string) {
        StringBuffer buffer = new StringBuffer();
        String regex = "(?<=\\()[^\\)]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            String group = matcher.group();
            buffer.append(group);
        }
        return buffer.toString();
    }
}
