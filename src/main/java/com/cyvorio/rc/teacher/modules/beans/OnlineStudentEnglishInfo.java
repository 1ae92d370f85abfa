/*
 * Builds a flat list of English question sections (sections3) from a "data" array whose elements
 * come in two shapes. An element with a "questionType" key becomes one section made from its own
 * "list". Any other element is a group whose "list" entries each become a section, and only the
 * first entry is given the group's name in title4. Sections whose question list is missing or
 * empty are dropped, so sections3 can be shorter than "data".
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineStudentEnglishInfo extends OnlineStudentWorkInfo {

    public List<EnglishQuestionSectionItem> sections3 = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        // The answer's code is read as BaseObject.parse reads it; the maths parse of the parent
        // does not fit this "data" array.
        rawResult = jsonObject.optString("code", null);
        // Only the string "0" maps to ERROR_NONE; a missing code leaves rawResult null and gives
        // ERROR_SERVER.
        setErrorCode("0".equals(rawResult) ? ERROR_NONE : ERROR_SERVER);
        JSONArray data = jsonObject.optJSONArray("data");
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // parseSectionGroup calls item.has, so every element of "data" must be a JSON
                // object.
                parseSectionGroup(item);
            }
        }
    }

    private void parseSectionGroup(JSONObject item) {
        if (item.has("questionType")) {
            parseQuestionTypeSection(item);
        } else {
            parseGroupedSections(item);
        }
    }

    /**
     * The counts and "knowledge" (stored as title4) come from the element itself, and the display
     * name comes from Utils.getTypeName applied to the element's questionType.
     */
    private void parseQuestionTypeSection(JSONObject item) {
        EnglishQuestionSectionItem sectionItem = new EnglishQuestionSectionItem();

        String type = item.optString("questionType");
        sectionItem.totalCount = item.optString("totalQuestionCount");
        sectionItem.rightCount = item.optString("rightQuestionCount");
        sectionItem.title4 = item.optString("knowledge");
        String typeName = Utils.getTypeName(item.optString("questionType","2"));
        sectionItem.sectionName = typeName;
        JSONArray questionList = item.optJSONArray("list");
        if (questionList != null && questionList.length() > 0) {
            for (int j = 0; j < questionList.length(); j++) {
                JSONObject q = questionList.optJSONObject(j);
                QuestionSectionItem.EnQuestionItem questionItem = new QuestionSectionItem.EnQuestionItem(q);
                sectionItem.questions.add(questionItem);
            }
            // The section is added only when "list" has at least one entry, so a typed element
            // with no questions leaves nothing in sections3.
            sections3.add(sectionItem);
        }
    }

    /**
     * Reached only for elements without a "questionType" key; each "list" entry is handed to
     * parseCourseSection as one course section.
     */
    private void parseGroupedSections(JSONObject item) {
        if (item != null && item.has("list")) {
            JSONArray list = item.optJSONArray("list");
            String innerQuestionType = item.optString("questionType");
            if (TextUtils.equals("3005", innerQuestionType)
                    || TextUtils.equals("3005", innerQuestionType)) {
                addQuestionTypeSection(item, TextUtils.equals("3005", innerQuestionType) ? "在线听写" : "纸质听写");
            } else if (list != null && list.length() > 0) {
                // A non-empty thirdLevelCourseSectionName wins; otherwise courseSectionName is
                // used. Example: a group named "Unit 1" with three entries gives title4 values
                // "Unit 1", "" and "".
                boolean hasThirdLevelName = !TextUtils.isEmpty(item.optString("thirdLevelCourseSectionName"));
                if (!hasThirdLevelName) {
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject q = list.optJSONObject(j);
                        parseCourseSection(q, j == 0 ? item.optString("courseSectionName") : "");
                    }
                } else {
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject q = list.optJSONObject(j);
                        parseCourseSection(q, j == 0 ? item.optString("thirdLevelCourseSectionName") : "");
                    }
                }
            }
        }
    }

    private void parseCourseSection(JSONObject q, String sectionName) {
        if (q != null && q.has("list")) {
            JSONArray items = q.optJSONArray("list");
            if (items != null && items.length() > 0) {
                EnglishQuestionSectionItem sectionItem = new EnglishQuestionSectionItem();
                sectionItem.sectionName = q.optString("fourthLevelCourseSectionName");
                // The name falls back from fourthLevelCourseSectionName to subGroupName to
                // questionTypeName, and each step applies only when the one before gave "", which
                // is also what an absent key gives.
                if (TextUtils.equals("", sectionItem.sectionName)) {
                    sectionItem.sectionName = q.optString("subGroupName");
                }
                if (TextUtils.equals("", sectionItem.sectionName)) {
                    sectionItem.sectionName = q.optString("questionTypeName");
                }
                sectionItem.title4 = sectionName;
                sectionItem.totalCount = q.optString("totalQuestionCount");
                sectionItem.rightCount = q.optString("rightQuestionCount");

                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    QuestionSectionItem.EnQuestionItem questionItem = new QuestionSectionItem.EnQuestionItem(item);
                    sectionItem.questions.add(questionItem);
                }
                sections3.add(sectionItem);
            }
        }
    }

    /**
     * Works like parseQuestionTypeSection, but the display name comes from the caller and title4
     * is left unset.
     */
    private void addQuestionTypeSection(JSONObject item, String sectionName) {
        if (item != null && item.has("list")) {
            JSONArray list = item.optJSONArray("list");
            if (list != null && list.length() > 0) {
                EnglishQuestionSectionItem sectionItem = new EnglishQuestionSectionItem();
                sectionItem.sectionName = sectionName;
                sectionItem.totalCount = item.optString("totalQuestionCount");
                sectionItem.rightCount = item.optString("rightQuestionCount");

                for (int j = 0; j < list.length(); j++) {
                    JSONObject q = list.optJSONObject(j);
                    QuestionSectionItem.EnQuestionItem questionItem = new QuestionSectionItem.EnQuestionItem(q);
                    sectionItem.questions.add(questionItem);
                }
                sections3.add(sectionItem);
            }
        }
    }
}
