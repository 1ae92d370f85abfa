/*
 * Turns oral evaluation JSON, organized as lines of words, into display fields on a VoxResult. The
 * overload that takes a sample fills colorNote with a per-word JSON array (for enSentLines only),
 * then a per-line appraisal, then the audio quality check. The other overload fills the appraisal
 * and then, from the first line, overwrites it and also sets overall, colorNote and phoneScores.
 * Word scores here are multiplied by 10 before they are compared with the 80-point color bands.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService.VoxType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  功能:口语评测结果评分解析
 */
public class OralEvalVoiceScoreUtil {

    /**
     * The three steps write separate fields (colorNote, appraise, audioCheck), so their order does
     * not change the result.
     */
    public static void applyScores(String sample, JSONObject result, VoxResult vox) {
        fillSampleDetails(sample, result, vox);
        fillLineColorNote(result, vox);
        fillAudioCheck(result, vox);
    }

    /**
     * fillLineScores runs second, so its first-line appraise replaces the one fillLineColorNote
     * set.
     */
    public static void applyScores(JSONObject result, VoxResult vox) {
        fillLineColorNote(result, vox);
        fillLineScores(result, vox);
    }

    /**
     * 设置考试每个单词（字母）详细信息
     *
     * @param sample
     * @param result
     * @param vox
     */
    public static void fillSampleDetails(String sample, JSONObject result, VoxResult vox) {
        if (result == null || vox == null || sample == null) {
            return;
        }
        if (TextUtils.isEmpty(sample)) {
            return;
        }
        // Only enSentLines gets the per-word array, and only for the first line that has a words
        // array.
        if (vox.voxType == VoxType.enSentLines) {
            List<String> detailStrings = buildSampleDetails(result);
            if (detailStrings != null && detailStrings.size() > 0) {
                vox.colorNote = detailStrings.get(0);
            }
        }
    }

    /**
     * 设置句子/段落点评
     *
     * @param vox
     * @param result
     */
    public static void fillLineColorNote(JSONObject result, VoxResult vox) {
        if (result == null || vox == null) {
            return;
        }
        JSONArray details = result.optJSONArray("lines");
        if (details == null) {
            return;
        }
        // Each line overwrites appraise, so after the loop it holds the last line's values.
        for (int lineIndex = 0; lineIndex < details.length(); lineIndex++) {
            JSONObject line = details.optJSONObject(lineIndex);
            //计算流畅度
            String fluency = line.optString("fluency") + "";
            //计算完整性
            String integrity = line.optString("score") + "";
            JSONArray words = line.optJSONArray("words");
            int accuracy2 = 0;
            if (words != null && words.length() > 0) {

                for (int i = 0; i < words.length(); i++) {
                    JSONObject scoringJson = words.optJSONObject(i);
                    // optInt truncates, so a score of 2 counts (20) while 1.9 reads as 1 and does
                    // not.
                    if (scoringJson.optInt("score") * 10 >= 20) {
                        accuracy2++;
                    }
                }
            }
            // Whole-number percentage of counted words, e.g. 4 of 5 gives 80; a line with no words
            // gives 0.
            String accuracy = (words != null && words.length() > 0 ? accuracy2 * 100 / words.length() : 0) + "";
            // Line score, accuracy percentage and fluency, comma-separated.
            vox.appraise = integrity + "," + accuracy + "," + fluency;
        }
    }


    /**
     * Builds one JSON array string per line that has words; each element holds the word's
     * lowercased text, its inclusive begin and end positions in the lowercased sample, and a color
     * band. Returns null when there is no lines array.
     */
    private static List<String> buildSampleDetails(JSONObject result) {
        JSONArray details = result.optJSONArray("lines");
        if (details == null) {
            return null;
        }
        List<String> paragraphScorings = new ArrayList<>();
        for (int lineIndex = 0; lineIndex < details.length(); lineIndex++) {
            JSONArray allWordScoringAry = new JSONArray();
            JSONObject line = details.optJSONObject(lineIndex);
            //评测原文
            String sample = line.optString("sample");
            sample = sample.toLowerCase();
            JSONArray words = line.optJSONArray("words");
            // Lines without words add nothing, so list positions can differ from line positions.
            if (words == null) {
                continue;
            }
            int lastEndIndex = 0;
            for (int i = 0; i < words.length(); i++) {
                JSONObject scoreJson = new JSONObject();
                JSONObject subScoringJson = words.optJSONObject(i);
                String word = "";
                try {
                    // Type 4 words are left out of the array.
                    if (subScoringJson.optInt("type") == 4) {
                        continue;
                    }
                    // 字母
                    word = subScoringJson.optString("text").toLowerCase();
                    // 计算字母在原文的开始/结束位置
                    int beginIndex = sample.indexOf(word, lastEndIndex);
                    lastEndIndex = beginIndex + word.length() - 1;
                    // 将每个字母详情备案
                    scoreJson.put("word", word);
                    scoreJson.put("beginindex", beginIndex);
                    scoreJson.put("endindex", lastEndIndex);
                    // e.g. 7.9 scales to 79 and gets band 0; bands are 80 and up for 1, 55 to 79
                    // for 0, below 55 for 2.
                    int score = (int) (subScoringJson.optDouble("score") * 10);
                    // 获取不同阶段(颜色)分值
                    score = score >= 80 ? 1 : (score >= 55 ? 0 : 2);
                    scoreJson.put("score", score);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                allWordScoringAry.put(scoreJson);
            }
            paragraphScorings.add(allWordScoringAry.toString());
        }
        return paragraphScorings;
    }

    /**
     * 设置分数
     *
     * @param vox
     * @param result
     */
    public static void fillLineScores(JSONObject result, VoxResult vox) {
        JSONArray details = result.optJSONArray("lines");
        if (details == null) {
            return;
        }

        // 单词与多段都取第一个评测分数做展示判断
        if (details.length() <= 0) {
            return;
        }
        JSONObject line = details.optJSONObject(0);
        //整句的分数
        int integrityTotal = (int) line.optDouble("score");
        //得分
        vox.overall = integrityTotal;
        // The line score as text, then integrity and fluency read as ints, comma-separated.
        vox.appraise = line.optString("score") + "," + line.optInt("integrity") + "," + line.optInt("fluency");

        JSONArray words = line.optJSONArray("words");
        if (words == null || words.length() <= 0) {
            return;
        }
        // A single word gets per-subword scores and one color digit from overall; several words
        // get one digit per scored word.
        if (words.length() == 1) {//单词

            JSONObject word = words.optJSONObject(0);
            vox.phoneScores = new ArrayList<>();
            JSONArray subwords = word.optJSONArray("subwords");
            if (subwords != null) {
                for (int i = 0; i < subwords.length(); i++) {
                    String subtext = subwords.optJSONObject(i).optString("subtext");
                    //分数
                    int subScore = (int) (subwords.optJSONObject(i).optDouble("score") * 10);
                    // A trailing digit is dropped from the subtext, e.g. "ab1" becomes "ab".
                    char lastchar = subtext.charAt(subtext.length() - 1);
                    if (TextUtils.isDigitsOnly(String.valueOf(lastchar))) {
                        subtext = subtext.substring(0, subtext.length() - 1);
                    }
                    vox.phoneScores.add(new KeyValuePair(subtext, String.valueOf(subScore)));
                    LogUtil.d("setWOrdScore", "subword:" + subtext + "-score:" + String.valueOf(subScore));
                }
            }
            String colorNotes = new String();
            // Bands here use 56, not 55: 80 and up gives 1, 56 to 79 gives 0, anything lower gives
            // 2.
            if (vox.overall >= 80) {
                colorNotes += "1";
            } else if (vox.overall >= 56) {
                colorNotes += "0";
            } else {
                colorNotes += "2";
            }

            vox.colorNote = colorNotes;
            LogUtil.d("setWOrdScore", "word:" + word.optString("text") + "-score:" + word.optDouble("score"));
        } else { //多个词  取评测结果

            String colorNotes = new String();
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.optJSONObject(i);
                // Words of types 7, 4 and 0 are logged but get no digit, so colorNote can be
                // shorter than the words array.
                if (word.optInt("type") == 7 || word.optInt("type") == 4 || word.optInt("type") == 0) {
                    LogUtil.d("setWOrdScore", "word:" + word.optString("text") + "-score:" + word.optDouble("score"));
                    continue;
                }
                // 字母颜色策略
                int score = (int) (word.optDouble("score") * 10);
                if (score >= 80) {
                    colorNotes += "1";
                } else if (score >= 56) {
                    colorNotes += "0";
                } else {
                    colorNotes += "2";
                }
                LogUtil.d("setWOrdScore", "word:" + word.optString("text") + "-score:" + word.optDouble("score"));
            }
            vox.colorNote = colorNotes;
        }
    }

    /**
     * 语音质量检测
     */
    public static void fillAudioCheck(JSONObject result, VoxResult vox) {
        try {
            // getJSONObject throws when audioCheck is missing or not an object, and the catch then
            // leaves vox.audioCheck as it was.
            JSONObject audioCheckJson = result.getJSONObject("audioCheck");
            // A new AudioCheck is made only when the object exists; absent keys keep 0 or false.
            vox.audioCheck = new AudioCheck();
            if (audioCheckJson.has("volume")) {
                vox.audioCheck.volume = audioCheckJson.optInt("volume");
            }
            if (audioCheckJson.has("clipping")) {
                vox.audioCheck.clipping = audioCheckJson.optInt("clipping");
            }
            if (audioCheckJson.has("cut")) {
                vox.audioCheck.cut = audioCheckJson.optInt("cut");
            }
            if (audioCheckJson.has("noise")) {
                vox.audioCheck.noise = audioCheckJson.optInt("noise");
            }
            if (audioCheckJson.has("tooShort")) {
                vox.audioCheck.tooShort = audioCheckJson.optBoolean("tooShort");
            }
            if (audioCheckJson.has("emptyAudio")) {
                vox.audioCheck.emptyAudio = audioCheckJson.optBoolean("emptyAudio");
            }
        } catch (JSONException e) {
            // 没有质量检测信息时忽略
        }
    }

}
