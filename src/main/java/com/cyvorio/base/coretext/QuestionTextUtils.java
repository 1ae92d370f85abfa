/*
 * Escapes text for quoted markup values and replaces one numbered blank in #{...}# markup with
 * given text.
 */
package com.cyvorio.base.coretext;

import org.json.JSONObject;

/**
 * 题目文本的处理
 */
public class QuestionTextUtils {

    /** Escapes backslashes and quotes so the text can sit inside a quoted markup value; null stays null. */
    public static String escapeMarkupText(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a"b\ becomes a\"b\\.
        return text == null ? null : text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** 把 text 中编号为 blankId 的填空 #{"type":"blank","id":..}# 换成 content */
    public static String fillBlank(String text, String blankId, String content) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int pos = 0;
        while (true) {
            // Scans each #{ ... }# segment in turn; text between segments, and any segment that is
            // not the wanted blank, is copied as it is. A #{ with no later }# ends the scan and
            // the rest is copied unchanged. Example: x#{"type":"blank","id":2}#y with blankId "2"
            // and content "5" gives x5y.
            int start = text.indexOf("#{", pos);
            int end = start < 0 ? -1 : text.indexOf("}#", start);
            if (end < 0) {
                result.append(text.substring(pos));
                return result.toString();
            }
            String segment = text.substring(start, end + 2);
            result.append(text, pos, start);
            result.append(isBlank(segment.substring(1, segment.length() - 1), blankId) ? content : segment);
            pos = end + 2;
        }
    }

    private static boolean isBlank(String data, String blankId) {
        JSONObject json = DefaultBlockBuilder.parseData(data);
        return "blank".equals(json.optString("type")) && blankId != null && blankId.equals(json.optString("id"));
    }
}
