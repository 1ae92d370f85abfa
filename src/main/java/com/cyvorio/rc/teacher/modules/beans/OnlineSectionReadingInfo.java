/*
 * Parses a "data" array of sections into SectionReadingInfo objects, each owning its ReadingInfo
 * questions, then flattens them into readings for a single list. That list holds one header
 * ReadingInfo per section, followed by that section's questions, and readingStartIndexes records
 * where each header sits. ReadingInfo and PackageInfo build themselves from JSON, and
 * SectionReadingInfo stamps its section id and name onto every reading it creates.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSectionReadingInfo extends BaseObject implements Serializable {

    public List<SectionReadingInfo> sections;
    public List<ReadingInfo> readings;
    /**
     * The index in readings of each section's header row, one per section, in order.
     */
    public List<Integer> readingStartIndexes;

    /**
     * Both lists are created once, here; parse appends to them and never clears them.
     */
    public OnlineSectionReadingInfo() {
        readings = new ArrayList<ReadingInfo>();
        readingStartIndexes = new ArrayList<Integer>();
    }

    public static class ReadingInfo implements Serializable {
        public String content;
        public String readSource;
        public String bookName;
        public int readMinutes;
        public String readingContent;
        public String readingLabel;
        public String readingSubLabel;
        public int readingType;
        public String description;
        public String imageUrl;
        public int type;
        public ArrayList<String> items = new ArrayList<>();
        public ArrayList<MultiQuestionInfo> questions;
        public int sortIndex;
        public String name;
        public String packageId;

        public String readingId;
        public ArrayList<OnlineSectionReadingInfo.PackageInfo> packageList = new ArrayList<>();

        //判断当前试题是否为类似这种情况(标题以下是主题)        ---预习---
        public boolean isSectionHeader = false;

        public int sectionId;
        public String sectionName;

        public String title;
        public String author;
        public String picture;
        public String summary;
        public int tag;

        public int wordCount;
        public long minutes;

        public int questionId;
        public String question;
        public ArrayList<PackageInfo> packageInfos = new ArrayList<PackageInfo>();


        public ReadingInfo() {
        }

        /**
         * A null json leaves every field at its default and both package lists empty.
         */
        public ReadingInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            questionId = json.optInt("questionId");
            question = json.optString("question");
            content = json.optString("content");
            title = json.optString("title");
            author = json.optString("author");
            picture = json.optString("picture");
            tag = json.optInt("tag");
            summary = json.optString("summary");
            wordCount = json.optInt("wordCount");
            minutes = json.optLong("minutes");
            readingId = json.optString("readingId");
            readSource = json.optString("readSource");
            bookName = json.optString("bookName");
            readMinutes = json.optInt("readMinutes");
            readingType = json.optInt("readingType");
            description = json.optString("description");
            imageUrl = json.optString("imageUrl");
            type = json.optInt("type");
            // questions stays null without a "questions" array; non-object elements are skipped.
            JSONArray questionArray = json.optJSONArray("questions");
            if (questionArray != null) {
                questions = new ArrayList<>();
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject questionJson = questionArray.optJSONObject(i);
                    if (questionJson != null) {
                        questions.add(new MultiQuestionInfo(questionJson));
                    }
                }
            }
            sortIndex = json.optInt("sortIndex");
            name = json.optString("name");
            packageId = json.optString("packageId");
            // Without questionPackage, packageList and packageInfos stay two separate empty lists;
            // with it, both refer to the same parsed list.
            JSONArray packageArray = json.optJSONArray("questionPackage");
            if (packageArray != null) {
                ArrayList<PackageInfo> infos = new ArrayList<PackageInfo>();
                for (int i = 0; i < packageArray.length(); i++) {
                    infos.add(new PackageInfo(packageArray.optJSONObject(i)));
                }
                // the select row (ReadingSelectStatusAdapter) and the reading basket read them as packageList
                packageList = packageInfos = infos;
            }
        }

        /**
         * Equality depends on sectionId alone, so any two readings from one section compare equal,
         * and List.indexOf finds the first reading of that section. Headers built in parse keep
         * sectionId 0.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            ReadingInfo info = (ReadingInfo) o;
            return info.sectionId == sectionId;
        }
    }

    public static class PackageInfo implements Serializable {
        public String packageName;
        public boolean selected;
        public int questionCount;

        public String packageId;
        public boolean isSelected;

        public int questionId;
        public String question;
        public int questionNum;
        public long spendTime;
        public boolean isFlagged;

        /**
         * A null element gives a PackageInfo with default fields; isSelected is not read from
         * JSON.
         */
        public PackageInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            questionId = json.optInt("questionId");
            question = json.optString("question");
            questionNum = json.optInt("questionNum");
            spendTime = json.optLong("spendTime");
            packageId = json.optString("packageId");
            packageName = json.optString("packageName");
            selected = json.optBoolean("selected");
            questionCount = json.optInt("questionCount");
        }
    }

    public static class SectionReadingInfo implements Serializable {
        public int sectionId;
        public String sectionName;
        public List<ReadingInfo> questions;

        public SectionReadingInfo() {
        }

        /**
         * A null json leaves sectionId 0, sectionName null and questions null.
         */
        public SectionReadingInfo(JSONObject json) {
            if (json != null) {
                sectionId = json.optInt("courseSectionId");
                sectionName = json.optString("sectionName");
                JSONArray array = json.optJSONArray("questionList");
                if (array != null) {
                    List<ReadingInfo> infos = new ArrayList<ReadingInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        ReadingInfo readingInfo = new ReadingInfo(array.optJSONObject(i));
                        // Each reading takes its section's id and name, which ReadingInfo.equals
                        // relies on.
                        readingInfo.sectionId = sectionId;
                        readingInfo.sectionName = sectionName;
                        infos.add(readingInfo);
                    }
                    questions = infos;
                }
            }
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray data_array = json.optJSONArray("data");
        if (data_array == null) {
            return;
        }
        sections = new ArrayList<SectionReadingInfo>();
        for (int i = 0; i < data_array.length(); i++) {
            // A non-object element still adds a SectionReadingInfo, with default fields.
            JSONObject jsonObject = data_array.optJSONObject(i);
            SectionReadingInfo mrs = new SectionReadingInfo(jsonObject);
            sections.add(mrs);
        }

        // Sections with 2 and 3 questions give readings [header, q, q, header, q, q, q] and
        // readingStartIndexes [0, 3]. A section whose questions is null adds only its header.
        for (int i = 0; i < sections.size(); i++) {
            // The size is recorded before the header is added, so it equals the header's index.
            readingStartIndexes.add(readings.size());
            ReadingInfo mri = new ReadingInfo();
            mri.sectionName = sections.get(i).sectionName;
            mri.isSectionHeader = true;
            readings.add(mri);
            if (sections.get(i).questions != null) {
                readings.addAll(sections.get(i).questions);
            }
        }
    }

}
