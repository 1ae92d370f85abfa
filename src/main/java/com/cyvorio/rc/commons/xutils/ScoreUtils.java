/*
 * Converts integer scores into drawables, string-resource labels and colors, and turns a
 * comma-separated triple of scores into a Chinese description. The first four methods multiply the
 * score by the shared static scale factor before choosing a band; the later ones use the raw
 * score. Labels are read through BaseApp's application context. Each method draws its band
 * boundaries differently, so the same score can land in different bands depending on which method
 * is called.
 */
package com.cyvorio.rc.commons.xutils;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.R;

public class ScoreUtils {

    /**
     * Applied only in the first four methods, and the product is truncated to int; e.g. with a
     * factor of 0.9, a score of 95 becomes (int) 85.5 = 85.
     */
    private static float scale = 1.0f;

    public static int getHomeworkVoiceResultIcon(int score) {
        // The cast truncates toward zero, so 84.9 becomes 84 and falls in the second band rather
        // than the top one.
        score = (int) (score * scale);
        // Bands are 85 and up, 70–84, 60–69, and everything below 60, including negative scores,
        // which gets the error icon.
        if (score >= 85) {
            return R.drawable.homework_voice_result_exciting;
        } else if (score >= 70 && score < 85) {
            return R.drawable.homework_voice_result_good;
        } else if (score >= 60 && score < 70) {
            return R.drawable.homework_voice_result_common;
        }
        return R.drawable.homework_voice_result_error;
    }

    public static String getVoiceResultText(int score) {
        score = (int) (score * scale);
        if (score >= 85) {
            return BaseApp.getAppContext().getString(R.string.voice_result_excellent);
        } else if (score >= 70 && score < 85) {
            return BaseApp.getAppContext().getString(R.string.voice_result_good);
        } else if (score >= 60 && score < 70) {
            return BaseApp.getAppContext().getString(R.string.voice_result_pass);
        }
        return BaseApp.getAppContext().getString(R.string.voice_result_failed);
    }

    /**
     * Boundaries here are exclusive at the bottom: 90 counts as good, 80 as pass and 55 as failed,
     * unlike getVoiceResultText.
     */
    public static String getScoreLevelText(int score) {
        score = (int) (score * scale);
        if (score > 90) {
            return BaseApp.getAppContext().getString(R.string.voice_result_excellent);
        } else if (score > 80 && score <= 90) {
            return BaseApp.getAppContext().getString(R.string.voice_result_good);
        } else if (score > 55 && score <= 80) {
            return BaseApp.getAppContext().getString(R.string.voice_result_pass);
        }
        return BaseApp.getAppContext().getString(R.string.voice_result_failed);
    }

    /**
     * Uses the same bands and strings as getScoreLevelText.
     */
    public static String getScoreLevelLabel(int score) {
        score = (int) (score * scale);
        if (score > 90) {
            return BaseApp.getAppContext().getString(R.string.voice_result_excellent);
        } else if (score > 80 && score <= 90) {
            return BaseApp.getAppContext().getString(R.string.voice_result_good);
        } else if (score > 55 && score <= 80) {
            return BaseApp.getAppContext().getString(R.string.voice_result_pass);
        }
        return BaseApp.getAppContext().getString(R.string.voice_result_failed);
    }

    /**
     * Expects exactly three comma-separated numbers, read as accuracy, completeness and fluency;
     * empty input or any other count returns the all-low text.
     */
    public static String getAccuracyDescription(String accuarcy) {
        if (TextUtils.isEmpty(accuarcy)) {
            return "准确度较低，完整度较低，流利度较低";
        }
        // split drops trailing empty strings, so "80,70," yields two parts and takes the default
        // branch.
        String[] score = accuarcy.split(",");
        if (score == null || score.length != 3) {
            return "准确度较低，完整度较低，流利度较低";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("准确度").append(getScoreLevel(score[0])).append("，");
            sb.append("完整度").append(getScoreLevel(score[1])).append("，");
            sb.append("流利度").append(getScoreLevel(score[2]));
            return sb.toString();
        }
    }

    private static String getScoreLevel(String score) {

        // A non-numeric part throws NumberFormatException, which is not caught here. Above 79 is
        // the top level and above 56 the middle one, so 79.5 is top and 56.5 is middle.
        double doubleScore = Double.valueOf(score);
        if (doubleScore > 79) {
            return "优秀";
        } else if (doubleScore > 56 && doubleScore <= 79) {
            return "良好";
        } else {
            return "较低";
        }
    }

    /**
     * Above 80 gives the first color, below 55 the second, and 55–80 inclusive the third.
     */
    public static int getScoreColor(int score) {
        if (score > 80) {
            return Color.parseColor("#00b0ff");
        } else if (score < 55) {
            return Color.parseColor("#fd5464");
        } else {
            return Color.parseColor("#262626");
        }
    }

    public static int getNewWordBackground(int score) {
        // A score of 60 or more gets the grey background.
        if (score >= 60) {
            return R.drawable.bg_newword_grey;
        } else {
            return R.drawable.bg_newword_fail;
        }
    }

    public static int getScoreTextColor(int score) {
        // 70 and up gives the first color, below 60 the second, and 60–69 the third.
        if (score >= 70) {
            return Color.parseColor("#00b0ff");
        } else if (score < 60) {
            return Color.parseColor("#fd5464");
        } else {
            return Color.parseColor("#262626");
        }
    }

    /**
     * Same bands as getHomeworkVoiceResultIcon, but the score is not scaled.
     */
    public static int getWordVoiceResultIcon(int score) {
        if (score >= 85) {
            return R.drawable.word_voice_result_exciting;
        } else if (score >= 70 && score < 85) {
            return R.drawable.word_voice_result_good;
        } else if (score >= 60 && score < 70) {
            return R.drawable.word_voice_result_common;
        }
        return R.drawable.word_voice_result_fail;
    }
}
