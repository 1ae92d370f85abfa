/*
 * Holds one preview word. parseJson reads a JSON string for the image and audio URLs, title/text
 * detail pairs and the spelling, and derives the first character and the bracketed text from the
 * spelling. Malformed JSON is caught and printed, and fields already set are kept.
 * copyFromQuestion separately fills the question fields from a QuestionInfo.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预习单词信息
 */
public class PreviewNewWordInfo {
    public List<KeyValuePair> word_desails;

    public String spell;//单词
    public String initial;//开头
    public String phonetic;//音标
    public String audioUrl;
    public String gifUrl;//示意图
    public List<KeyValuePair> questionDetails;

    public String questionTitle; //题目内容
    public int questionIndex;//题目序号


    public void parseJson(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);

            gifUrl = obj.optString("word_gifUrl");
            audioUrl = obj.optString("word_audioUrl");

            JSONArray jsonArray = obj.optJSONArray("word_destail");
            // word_desails stays null when "word_destail" is absent or empty.
            if (jsonArray != null && jsonArray.length() > 0) {
                word_desails = new ArrayList<KeyValuePair>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    KeyValuePair keyValuePair = new KeyValuePair(data.optString("title"), data.optString("text"));
                    word_desails.add(keyValuePair);
                }
            }

            spell = obj.optString("word_spell");
            if (!TextUtils.isEmpty(spell)) {
                // Example: a spelling of "cat (kat)" gives initial "c" and phonetic "kat"; with an
                // empty spelling neither field is touched.
                initial = String.valueOf(spell.charAt(0));
                phonetic = extractBracketText(spell);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps currentAnswerText to the title, score to the index and spellScores to the detail pairs,
     * sharing the list rather than copying it.
     */
    public void copyFromQuestion(QuestionInfo questionInfo) {
        questionTitle = questionInfo.currentAnswerText;
        questionIndex = questionInfo.score;
        questionDetails = questionInfo.spellScores;

    }

    // 提取括号中的文本
    private String extractBracketText(String content) {
        StringBuffer sb = new StringBuffer();
        // The lookbehind matches each run of characters after "(" up to the next ")", and the runs
        // are joined with no separator: "a(b)c(d)" gives "bd", and an unclosed "(x" still gives
        // "x".
        Matcher matcher = Pattern.compile("(?<=\\()[^\\)]+").matcher(content);
        while (matcher.find())
            sb.append(matcher.group());
        return sb.toString();
    }

}
