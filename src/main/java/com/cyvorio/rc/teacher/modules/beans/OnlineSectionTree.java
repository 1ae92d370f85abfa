/*
 * Builds a three-level TreeNode hierarchy under a root: each element of the "data" array becomes a
 * Volume node, its "list" elements become Chapter nodes, and their "list" elements become Section
 * nodes. Any list below a section is not read, and rootNode stays null when "data" is not an
 * array.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.widgets.treeview.TreeNode;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSectionTree extends BaseObject implements Serializable {

    public TreeNode rootNode;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray volumeList = json.optJSONArray("data");
        if (volumeList != null) {
            rootNode = TreeNode.root();
            for (int i = 0; i < volumeList.length(); i++) {
                JSONObject volumeJson = volumeList.optJSONObject(i);
                Volume volume = new Volume(volumeJson);
                TreeNode volumeNode = new TreeNode(volume);
                JSONArray chapterList = volumeJson.optJSONArray("list");
                if (chapterList != null) {
                    for (int j = 0; j < chapterList.length(); j++) {
                        JSONObject chapterJson = chapterList.optJSONObject(j);
                        Chapter chapter = new Chapter(chapterJson);
                        TreeNode chapterNode = new TreeNode(chapter);
                        JSONArray sectionJsonArr = chapterJson.optJSONArray("list");
                        if (sectionJsonArr != null) {
                            for (int k = 0; k < sectionJsonArr.length(); k++) {
                                JSONObject sectionJson = sectionJsonArr.optJSONObject(k);
                                Section section = new Section(sectionJson);
                                chapterNode.addChild(new TreeNode(section));
                            }
                        }
                        volumeNode.addChild(chapterNode);
                    }
                }
                rootNode.addChild(volumeNode);
            }
        }
    }

    /**
     * Volume reads no count or maxQuestionCount, unlike Chapter and Section.
     */
    public static class Volume implements Serializable {
        public String name;


        public Volume() {

        }

        /**
         * A null json leaves every field at its default.
         */
        public Volume(JSONObject json) {
            if (json != null) {
                this.sectionId = json.optString("courseSectionId");
                this.sectionName = json.optString("sectionName");
                this.level = json.optInt("mLevel");
                name = json.optString("name");
            }
        }

        public String sectionId;
        public String sectionName;
        public int level;

    }

    public static class Chapter implements Serializable {
        public String name;
        public int count;


        public Chapter() {

        }

        /**
         * Missing keys give empty strings for the text fields and 0 for count, level and
         * maxQuestionCount.
         */
        public Chapter(JSONObject json) {
            if (json != null) {
                this.sectionId = json.optString("courseSectionId");
                this.sectionName = json.optString("sectionName");
                this.level = json.optInt("mLevel");
                this.maxQuestionCount = json.optInt("maxQuestionCount");
                name = json.optString("name");
                count = json.optInt("count");
            }
        }

        public String sectionId;
        public String sectionName;
        public int level;
        public int maxQuestionCount;
        /**
         * Not set by either constructor.
         */
        public int unusedFlag;

    }

    /**
     * Section reads the same keys as Chapter.
     */
    public static class Section implements Serializable {
        public String name;
        public int count;

        public Section() {

        }

        public Section(JSONObject json) {
            if (json != null) {
                this.sectionId = json.optString("courseSectionId");
                this.sectionName = json.optString("sectionName");
                this.level = json.optInt("mLevel");
                this.maxQuestionCount = json.optInt("maxQuestionCount");
                name = json.optString("name");
                count = json.optInt("count");
            }
        }

        public String sectionId;
        public String sectionName;
        public int level;
        public int maxQuestionCount;
        /**
         * Not set by either constructor.
         */
        public int unusedFlag;

    }


}
