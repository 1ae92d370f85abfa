/*
 * Turns the JSON strings used by the arrange widgets into simple holder objects. parseContentList
 * strips an optional '#' at each end, reads the "drag" array into ContentInfo rows and sorts them
 * by contentId. parseAnswerList reads a top-level array into AnswerInfo entries and splits each
 * "result" on '|'. Both catch JSONException by printing the stack trace and return the entries
 * collected before the failure. removeText is a separate string helper.
 */
package com.cyvorio.rc.commons.widgets.arrange;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrangUtil {

    private static class DataInfo {
    }

    /**
     * One draggable row: the id comes from "id" and the text from "content". Its natural order is
     * ascending contentId, so Collections.sort can order a parsed list.
     */
    public static class ContentInfo implements Comparable {
        public int contentId;
        public String content;

        @Override
        public int compareTo(@NonNull Object o) {
            // The argument is cast without a check, so comparing with anything other than a
            // ContentInfo throws ClassCastException.
            return compareByContentId((ContentInfo) o);
        }

        public int compareByContentId(@NonNull ContentInfo dataInfo) {
            // The sign of the difference gives the order. For ids 3 and 5 the result is -2, so id
            // 3 sorts first.
            return contentId - dataInfo.contentId;
        }
    }

    public static List<ContentInfo> parseContentList(String json) {
        // Each end loses at most one '#'. "#{...}#" becomes "{...}", but "##{...}" keeps one '#'
        // and then fails to parse as an object.
        if (json.startsWith("#"))
            json = json.substring(1, json.length());
        if (json.endsWith("#"))
            json = json.substring(0, json.length()-1);

        List<ContentInfo> contentInfoList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Without a "drag" key the method returns an empty list.
            if (jsonObject.has("drag")) {
                JSONArray dragArray = jsonObject.optJSONArray("drag");
                for (int i = 0; i < dragArray.length(); ++i) {
                    JSONObject dragObj = dragArray.optJSONObject(i);
                    ContentInfo contentInfo = new ContentInfo();
                    // optInt gives 0 when "id" is missing or not numeric. optString gives "" when
                    // "content" is missing.
                    contentInfo.contentId = dragObj.optInt("id");
                    contentInfo.content = dragObj.optString("content");

                    contentInfoList.add(contentInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorting makes row order follow the ids rather than array order. Ids [2,1] yield row 1
        // and then row 2.
        Collections.sort(contentInfoList);

        return contentInfoList;
    }

    public static class AnswerInfo implements Comparable {
        public int dropId;
        public List<String> results;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareByDropId((AnswerInfo) o);
        }

        public int compareByDropId(@NonNull AnswerInfo answerInfo) {
            return dropId - answerInfo.dropId;
        }
    }

    /**
     * Null or empty input returns an empty list without parsing. Entries keep their input order
     * and are not sorted.
     */
    public static List<AnswerInfo> parseAnswerList(String json) {
        if (TextUtils.isEmpty(json))
            return new ArrayList<>();

        List<AnswerInfo> answerInfoList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); ++i) {
                // getJSONObject throws for an element that is not an object, which ends the loop.
                // Entries added before that element are still returned.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AnswerInfo answerInfo = new AnswerInfo();
                answerInfo.dropId = jsonObject.optInt("drop_id");
                // The pipe is escaped because split takes a regex. "A|C" gives [A, C]. "A|" gives
                // [A], since split drops trailing empty strings. A missing "result" gives a
                // one-element list holding "". Arrays.asList returns a fixed-size list.
                answerInfo.results = Arrays.asList(jsonObject.optString("result").split("\\|"));

                answerInfoList.add(answerInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return answerInfoList;
    }

    /**
     * Removes every occurrence of item from all. It returns "" when either argument is null or
     * empty, so an empty item yields "" rather than all unchanged.
     */
    public static String removeText(String all, String item) {
        if (TextUtils.isEmpty(all) || TextUtils.isEmpty(item)) return "";

        return all.replace(item, "");
    }
}
