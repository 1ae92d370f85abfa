/*
 * Builds a three-level tree from the response's "data" array: pages, the groups in each page's
 * "list", and the items in each group's own "list". Each item stores the id and title of its
 * top-level page, not of its group, as its parent fields. pages stays null when "data" is missing
 * or empty. A group whose nested list is missing or empty is left out instead of being kept with
 * no items.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineLiteratureInfo extends BaseObject {
    static final String TAG = OnlineLiteratureInfo.class.getName();

    public List<LiteraturePageBean> pages;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray pagesJson = jsonObject.optJSONArray("data");
        // Returning here leaves pages null rather than empty, so a caller has to treat null as "no
        // pages".
        if (pagesJson == null || pagesJson.length() == 0) {
            return;
        }
        pages = new ArrayList<LiteraturePageBean>();
        for (int groupPos = 0; groupPos < pagesJson.length(); groupPos++) {
            JSONObject groupJson = pagesJson.optJSONObject(groupPos);
            LiteraturePageBean literaturePage = new LiteraturePageBean(groupJson.optInt("mLevel"), groupJson.optLong("courseSectionId"), groupJson.optString("sectionName"));
            // pageId and pageTitle repeat the values given to the page constructor because they
            // are passed down to every item two levels below. For example, page 10 holding group
            // 20 holding item 30 gives item 30 a parentSectionId of 10, not 20.
            long pageId = groupJson.optLong("courseSectionId");
            String pageTitle = groupJson.optString("sectionName");

            List<LiteratureGroupBean> groups = new ArrayList<LiteratureGroupBean>();
            JSONArray itemsJson = groupJson.optJSONArray("list");
            // When a page has no "list", the loop condition fails at once and the page gets an
            // empty, non-null groups list.
            for (int itemGroupPos = 0; itemsJson != null && itemGroupPos < itemsJson.length(); itemGroupPos++) {
                JSONObject itemGroupJson = itemsJson.optJSONObject(itemGroupPos);
                LiteratureGroupBean literatureGroup = new LiteratureGroupBean(itemGroupJson.optInt("mLevel"), itemGroupJson.optLong("courseSectionId"), itemGroupJson.optString("sectionName"));

                JSONArray childChildItems = itemGroupJson.optJSONArray("list");
                // Skipped groups are never added to groups, so a page whose groups all lack items
                // ends up with an empty groups list.
                if (childChildItems ==null || childChildItems.length() == 0) {
                    continue;
                }

                List<LiteratureItemBean> items = new ArrayList<LiteratureItemBean>();
                for (int childPos = 0; childPos < childChildItems.length(); childPos++) {
                    JSONObject childChildItemJson = childChildItems.optJSONObject(childPos);
                    // The arguments go in constructor order: level, id, question count, name,
                    // pinyin, then the page's id and title as parent.
                    LiteratureItemBean item = new LiteratureItemBean(childChildItemJson.optInt("mLevel"),
                            childChildItemJson.optLong("courseSectionId"),
                            childChildItemJson.optInt("maxQuestionCount"),
                            childChildItemJson.optString("sectionName"),
                            childChildItemJson.optString("pinyin"),
                            pageId,
                            pageTitle);
                    items.add(item);
                }
                literatureGroup.items = items;
                groups.add(literatureGroup);
            }
            literaturePage.groups = groups;
            pages.add(literaturePage);
        }

    }

    public static class LiteraturePageBean {
        public LiteraturePageBean(int level, long sectionId, String sectionName) {
            this.level = level;
            this.sectionId = sectionId;
            this.sectionName = sectionName;
        }

        public int level;
        public long sectionId;
        public String sectionName;
        public List<LiteratureGroupBean> groups;
    }

    public static class LiteratureGroupBean {
        public LiteratureGroupBean(int level, long sectionId, String sectionName) {
            this.level = level;
            this.sectionId = sectionId;
            this.sectionName = sectionName;
        }
        public int level;
        public long sectionId;
        public String sectionName;
        public List<LiteratureItemBean> items;
    }

    public static class LiteratureItemBean {
        /**
         * parse does not set content, tag, status or sequence, so they keep their default values.
         */
        public String content;
        public String tag;
        public int status;

        public LiteratureItemBean(int level, long sectionId, int maxQuestionCount,String sectionName, String pinyin,long parentSectionId, String parentSectionName) {
            this.level = level;
            this.sectionId = sectionId;
            this.maxQuestionCount = maxQuestionCount;
            this.sectionName = sectionName;
            this.pinyin = pinyin;
            this.parentSectionId = parentSectionId;
            this.parentSectionName = parentSectionName;
        }

        public int level;
        public long sectionId;
        public int maxQuestionCount;
        public String sectionName;
        public String pinyin;
        public long parentSectionId;
        public String parentSectionName;
        public int sequence;

    }
}
