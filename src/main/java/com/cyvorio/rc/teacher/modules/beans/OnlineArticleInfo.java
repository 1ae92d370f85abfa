/*
 * Models article packages for assigning homework in three levels: sections (ItemInfo) hold article
 * packages (ItemArticleInfo), which hold questions (ItemQuestionInfo). parse fills items from the
 * "data" array, and each level reads its children from a named key or, failing that, from "list".
 * filterItems then rebuilds visibleItems from items, keeping each section's selected packages.
 * Parsing never sets the selected flag, so what filterItems keeps depends on flags the caller sets
 * beforehand.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 布置作业-文章
 */
public class OnlineArticleInfo extends BaseObject implements Serializable {

    /**
     * items holds every parsed section; visibleItems is changed only by filterItems.
     */
    public List<ItemInfo> items = new ArrayList<>();
    public List<ItemInfo> visibleItems = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        if (jsonObject.has("data")) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.optJSONObject(i);

                ItemInfo itemInfo = new ItemInfo();
                itemInfo.loadFrom(itemJson);
                items.add(itemInfo);
            }
        }
    }

    /**
     * A section is kept only if its visiblePackages is non-empty before the call, and its
     * visiblePackages is then replaced by the packages whose selected flag is true. A section with
     * no selected package ends up with an empty visiblePackages and is skipped by every later
     * call, even if packages are selected afterwards.
     */
    public void filterItems() {
        if (visibleItems == null || items == null) {
            return;
        }

        // Cleared first so that repeated calls do not add the same section twice.
        visibleItems.clear();
        for (ItemInfo itemInfo : items) {
            if (itemInfo.visiblePackages.size() > 0) {
                visibleItems.add(itemInfo);
                itemInfo.visiblePackages.clear();
                for (ItemArticleInfo articleInfo : itemInfo.packages) {
                    if (articleInfo.selected) {
                        itemInfo.visiblePackages.add(articleInfo);
                    }
                }
            }
        }
    }

    public static class ItemInfo implements Serializable {

        public String sectionId;
        public String sectionName;
        public String fourthSectionId;
        public List<ItemArticleInfo> packages;
        public List<ItemArticleInfo> visiblePackages;

        /**
         * "packages" takes precedence over "list" when both keys exist. visiblePackages starts
         * with all packages only when the JSON has a "list" key; otherwise it is empty, and
         * filterItems will skip this section.
         */
        public void loadFrom(JSONObject jsonObject) {
            sectionId = jsonObject.optString("thirdCourseSectionId");
            sectionName = jsonObject.optString("thirdLevelCourseSectionName");
            fourthSectionId = jsonObject.optString("forthLevelCourseSectionId");
            visiblePackages = new ArrayList<>();
            packages = new ArrayList<>();
            JSONArray array = null;
            if (jsonObject.has("packages")) {
                array = jsonObject.optJSONArray("packages");
            } else if (jsonObject.has("list")) {
                array = jsonObject.optJSONArray("list");
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ItemArticleInfo info = new ItemArticleInfo();
                    info.loadFrom(this, array.optJSONObject(i));
                    packages.add(info);
                }
            }
            if (jsonObject.has("list")) {
                visiblePackages.addAll(packages);
            }
        }

    }

    public static class ItemArticleInfo extends OnlineCourseTree.Course.SelectionPackage {
        public int state;
        public int selectedCount;


        public String packageTitle;
        public String packageImg;
        public String packageName2;
        public List<ItemQuestionInfo> questions;
        public boolean selected;
        public ItemInfo parentItem;
        public StringBuilder content;
        public boolean checked = false;

        public int totalCount;

        public void loadFrom(ItemInfo parent, JSONObject jsonObject) {
            parentItem = parent;
            // courseSectionId comes from the parent's fourthSectionId, which ItemInfo.loadFrom
            // sets before it loads its packages.
            courseSectionId = parentItem.fourthSectionId;
            // 划分名字
            packageName2 = jsonObject.optString("packageName");
            packageId = jsonObject.optString("packageId");
            totalCount = jsonObject.optInt("totalCount");
            packageTitle = jsonObject.optString("packageTitle");
            packageImg = jsonObject.optString("packageImg");
            questions = new ArrayList<>();
            content = new StringBuilder();
            JSONArray array = null;
            // "questions" takes precedence over "list" when both keys exist.
            if (jsonObject.has("questions")) {
                array = jsonObject.optJSONArray("questions");
            } else if (jsonObject.has("list")) {
                array = jsonObject.optJSONArray("list");
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ItemQuestionInfo info = new ItemQuestionInfo();
                    info.loadFrom(array.optJSONObject(i));
                    questions.add(info);
                    // content holds one "role:englishRead" line per question with no trailing
                    // newline. Questions with roles A and B give "A:Hello\nB:Hi".
                    content.append(info.role).append(":").append(info.englishRead);
                    if (i != array.length() - 1) {
                        content.append("\n");
                    }
                    // Each question id is also appended to the inherited knowledgeNames list.
                    knowledgeNames.add(info.questionId);
                }
            }
            // rightCount is set to the number of parsed questions, which is 0 when neither key
            // holds an array.
            rightCount = questions.size();
        }
    }

    public static class ItemQuestionInfo implements Serializable {

        public String questionId;
        public String shortQuestion;
        public String role;
        public String englishRead;
        public String type;
        public String roleImg;
        public String audioUrl;
        public String chineseText;

        public void loadFrom(JSONObject jsonObject) {
            questionId = jsonObject.optString("questionId");
            shortQuestion = jsonObject.optString("shortQuestion");
            // The question details sit in a nested "question" object with snake_case keys. Without
            // that object, these fields stay null.
            JSONObject question = jsonObject.optJSONObject("question");
            if (question != null) {
                role = question.optString("role");
                englishRead = question.optString("english_read");
                type = question.optString("type");
                roleImg = question.optString("role_img");
                audioUrl = question.optString("audio_url");
                chineseText = question.optString("chinese_text");
            }
        }

    }
}
