/*
 * Turns an evaluation result JSON into display fields on a VoxResult: a color code per details
 * entry in colorNote, and an appraise string of overall, accuracy and fluency. The two applyScores
 * overloads choose the color step, either fillColorNote's compact digit string or fillWordDetails'
 * JSON array of words and indexes, and both then run fillAppraisal. Each step reads the result's
 * details array and returns without change when it, the result or the VoxResult is null.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService.VoxType;
import com.cyvorio.rc.commons.xutils.VowelUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  功能: 评测结果评分解析
 */
public class ChiVoiceScoreUtil {

    /**
     * Writes digit-string colors first, then the appraisal; for cn_word_score the color step also
     * sets overall and phoneScores.
     */
    public static void applyScores(JSONObject result, VoxResult vox) {
        fillColorNote(result, vox);
        fillAppraisal(result, vox);
    }

    /**
     * Same as above, but colorNote becomes a JSON array built against the given text.
     */
    public static void applyScores(String text, JSONObject result, VoxResult vox) {
        fillWordDetails(text, result, vox);
        fillAppraisal(result, vox);
    }

    /**
     * 设置每个单词（字母）详细信息
     *
     * @param sample
     * @param result
     * @param vox
     */
    public static void fillWordDetails(String sample, JSONObject result, VoxResult vox) {
        if (result == null || vox == null || sample == null) {
            return;
        }
        if (TextUtils.isEmpty(sample)) {
            return;
        }
        JSONArray details = result.optJSONArray("details");
        if (details == null) {
            return;
        }
        // 原文每个单词的评分说明
        JSONArray allWordScoringAry = new JSONArray();
        sample = sample.toLowerCase();
        // Search cursor: each entry's text is looked up from where the previous match ended, so
        // repeated words map to successive positions.
        int lastEndIndex = 0;
        for (int i = 0; i < details.length(); i++) {
            JSONObject scoreJson = new JSONObject();
            JSONObject subScoringJson = details.optJSONObject(i);
            String word = "";
            try {
                // 字母
                if (vox.voxType == VoxType.en_pred_score) {
                    // en_pred_score entries carry their text under text; every other type uses
                    // char.
                    word = subScoringJson.optString("text");
                } else {
                    word = subScoringJson.optString("char");
                }

                // 计算字母在原文的开始/结束位置
                int beginIndex = sample.indexOf(word, lastEndIndex);
                // Inclusive end of the match, e.g. a 3-letter word found at 10 ends at 12, and the
                // next search starts at 12.
                lastEndIndex = beginIndex + word.length() - 1;
                // 将每个字母详情备案
                scoreJson.put("word", word);
                // The stored indexes come from the entry itself, not from the search above.
                scoreJson.put("beginindex", subScoringJson.optInt("beginindex"));
                scoreJson.put("endindex", subScoringJson.optInt("endindex"));
                int score = subScoringJson.optInt("score");
                // 获取不同阶段(颜色)分值
                score = score >= 80 ? 1 : (score >= 55 ? 0 : 2);
                scoreJson.put("score", score);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Appended even when a put failed, so the array keeps one object per details entry.
            allWordScoringAry.put(scoreJson);
        }
        vox.colorNote = allWordScoringAry.toString();
    }

    /**
     * 设置单词颜色关系
     *
     * @param vox
     * @param result
     */
    public static void fillColorNote(JSONObject result, VoxResult vox) {
        if (result == null || vox == null) {
            return;
        }
        JSONArray details = result.optJSONArray("details");
        // For cn_word_score the details come from the copy processed by VowelUtils; if that
        // throws, the raw details are used.
        if (vox.voxType == VoxType.cn_word_score) {
            try {
                details = VowelUtils.getInstance().process(result).optJSONArray("details");
            } catch (Exception e) {
                e.printStackTrace();
                details = result.optJSONArray("details");
            }
        }
        if (details == null) {
            return;
        }
        String noteStr = "";
        // One digit per entry, in order, with the same 80/55 bands, e.g. scores 90, 60 and 30 give
        // "102".
        for (int j = 0; j < details.length(); j++) {
            JSONObject subScoringJson = details.optJSONObject(j);
            int score = subScoringJson.optInt("score");
            if (score >= 80) {
                noteStr += "1";
            } else if (score >= 55) {
                noteStr += "0";
            } else {
                noteStr += "2";
            }
        }
        // For cn_word_score, the first entry's score becomes overall, and its phone array, if
        // present, becomes phoneScores as char/score pairs.
        if (vox.voxType == VoxType.cn_word_score && details.length() > 0) {
            final JSONObject detail = details.optJSONObject(0);
            vox.overall = detail.optInt("score");
            JSONArray phone = detail.optJSONArray("phone");
            if (null != phone) {
                LogUtil.d("phoneScore", phone.toString());
                vox.phoneScores = new ArrayList<>();
                for (int i = 0; i < phone.length(); i++) {
                    JSONObject object = phone.optJSONObject(i);
                    vox.phoneScores.add(new KeyValuePair(object.optString("char"), object.optString("score")));
                }
            }
        }
        vox.colorNote = noteStr;
    }

    /**
     * 设置点评
     *
     * @param vox
     * @param result
     */
    public static void fillAppraisal(JSONObject result, VoxResult vox) {
        if (result == null || vox == null) {
            return;
        }
        JSONArray details = result.optJSONArray("details");
        if (details == null) {
            return;
        }
        // Without a fluency key the appraisal is left unchanged.
        if (result.has("fluency")) {
            String fluency = null;
            // en_pred_score has fluency as a plain value; other types nest it under
            // fluency.overall.
            if (vox.voxType == VoxType.en_pred_score) {
                fluency = result.optString("fluency");
            } else {
                fluency = result.optJSONObject("fluency").optString("overall");
            }
            String overall = result.optString("overall");
            // 重新计算准度：得分不低于20的个数占比
            int accuracy2 = 0;
            for (int i = 0; i < details.length(); i++) {
                JSONObject scoringJson = details.optJSONObject(i);
                if (scoringJson.optInt("score") >= 20) {
                    accuracy2++;
                }
            }
            // Accuracy is the whole-number percentage of entries scoring at least 20; e.g. 3 of 4
            // gives 75. An empty details array gives 0.
            String accuracy = details.length() == 0 ? "0" : accuracy2 * 100 / details.length() + "";

            // Comma-separated overall, accuracy and fluency, e.g. "85,75,90".
            vox.appraise = overall + "," + accuracy + "," + fluency;
        }
    }

}
