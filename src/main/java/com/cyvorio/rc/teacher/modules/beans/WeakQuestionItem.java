/*
 * Turns a JSON array of weak-knowledge items into a flat display list for a collapsible list view.
 * Each KnowLedgePoint keeps its own list: a level-1 header entry, then its level-2 knowledge
 * entries, regrouped so equal categories sit together. appendPoint and appendPointExpanded copy a
 * point's entries into the output and add a level-3 footer entry, truncating long lists when
 * collapsed. Each point's expanded state is kept in its header's collapsed flag, which is written
 * on every append and read back by arrangeByKnowLedge.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeakQuestionItem implements Serializable {

    public List<KnowLedgePoint> points = new ArrayList<>();

    /**
     * The array must not be null; each element becomes one point, in array order.
     */
    public WeakQuestionItem(JSONArray jsonArray) {
        for (int j = 0; j < jsonArray.length(); j++) {
            KnowLedgePoint kp = new KnowLedgePoint(jsonArray.optJSONObject(j));
            points.add(kp);
        }
    }

    /**
     * 返回所有知识点
     */
    public List<KnowLedge> getAllKnowLedges() {
        // Every point is added in its short form, which also resets every header to not expanded.
        ArrayList<KnowLedge> items = new ArrayList<>();
        for (KnowLedgePoint point : points) {
            appendPoint(point, items);
        }
        return items;
    }

    /**
     * 将选择的知识点设置位展开状态
     */
    public List<KnowLedge> arrangeByKnowLedge(KnowLedge kl) {
        ArrayList<KnowLedge> items = new ArrayList<>();
        for (KnowLedgePoint point : points) {
            // Points are matched by title, so every point sharing the tapped entry's title is
            // switched together. Its new form follows kl.collapsed: true shows it in full, false
            // shows the short form.
            if (point.knowLedges.get(0).title.equals(kl.title)) {
                if (kl.collapsed == true) {
                    appendPointExpanded(point, items);
                } else {
                    appendPoint(point, items);
                }
            } else {
                // Other points keep their current form, read from the header flag that the last
                // append wrote.
                if (point.knowLedges.get(0).collapsed) {
                    appendPointExpanded(point, items);
                } else {
                    appendPoint(point, items);
                }
            }
        }
        return items;
    }

    public void appendPoint(KnowLedgePoint point, List<KnowLedge> items) {
        // Changes are counted over the whole list, including the step from the level-1 entry's ""
        // to the first category, e.g. "",A,A,B gives 2. More than 3 changes truncates the list
        // and sets showMore.
        if (countCategoryChanges(point.knowLedges) > 3) {
            items.addAll(collectLeadingItems(point.knowLedges));
        } else {
            items.addAll(point.knowLedges);
        }
        // The header records the short state so that a later arrangeByKnowLedge redraws this point
        // the same way.
        point.knowLedges.get(0).collapsed = false;
        // Each point ends with a level-3 footer entry carrying the point's title and state, so the
        // list is header, items, footer.
        KnowLedge parent = new KnowLedge();
        parent.level = 3;
        parent.title = point.knowLedges.get(0).title;
        parent.collapsed = false;
        if (countCategoryChanges(point.knowLedges) > 3) {
            parent.showMore = true;
        } else {
            parent.showMore = false;
        }
        items.add(parent);

    }

    public void appendPointExpanded(KnowLedgePoint point, List<KnowLedge> items) {
        items.addAll(point.knowLedges);
        // Marks the point as expanded; here all entries are added, however many categories there
        // are.
        point.knowLedges.get(0).collapsed = true;
        KnowLedge parent = new KnowLedge();
        parent.level = 3;
        parent.title = point.knowLedges.get(0).title;
        parent.collapsed = true;
        if (countCategoryChanges(point.knowLedges) > 3) {
            parent.showMore = true;
        } else {
            parent.showMore = false;
        }
        items.add(parent);
    }

    /**
     * Returns 0 for a null or empty list. Every entry needs a non-null categoryItem, which holds
     * because optString never returns null and the header uses "".
     */
    private int countCategoryChanges(List<KnowLedge> knowLedges) {
        if (knowLedges == null || knowLedges.size() == 0)
            return 0;
        int count = 0;
        for (int i = 1; i < knowLedges.size(); i++) {
            if (!knowLedges.get(i).categoryItem.equals(knowLedges.get(i - 1).categoryItem)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Called only when there are more than three changes, so the loop always stops at the fourth.
     * It then returns the header plus the entries of the first three categories. Example:
     * "",A,A,B,C,D adds indexes 0 to 4 and breaks at i = 5, giving "",A,A,B,C.
     */
    private List<KnowLedge> collectLeadingItems(List<KnowLedge> knowLedges) {
        List<KnowLedge> leadingItems = new ArrayList<>();
        int count = 0;
        for (int i = 1; i < knowLedges.size(); i++) {

            if (!knowLedges.get(i).categoryItem.equals(knowLedges.get(i - 1).categoryItem)) {
                count++;
            }
            leadingItems.add(knowLedges.get(i - 1));
            if (count > 3) {
                break;
            }
        }
        return leadingItems;
    }


    /**
     * Used for three roles distinguished by level: 1 is a point's header, 2 a parsed knowledge
     * entry and 3 the footer added when the list is built.
     */
    public static class KnowLedge implements Serializable {
        public String name;
        public int type;
        public boolean showKnowledgePoint;
        public String knowledge;
        public int knowledgeRightRate;
        public boolean expanded;
        public boolean showButton;


        public String title;
        public int level; //层级
        public List<Integer> questionIds = new ArrayList<>(); //习题ID列表

        public boolean collapsed = false; //是否展开
        public boolean showCategory = true; //是否显示知识体系
        public boolean showMore = false; //是否显示更多按钮

        public String categoryItem; //知识体系
        public String knowledgePoint; //知识点
        public String rightRate; //正确率
        public String comment;

        public KnowLedge() {
        }

        public KnowLedge(JSONObject json) {
            categoryItem = json.optString("categoryItem");
            // The JSON key is "knowledgePnt", not "knowledgePoint".
            knowledgePoint = json.optString("knowledgePnt");
            rightRate = json.optString("rightRate");
            name = json.optString("name");
            type = json.optInt("type");
            showKnowledgePoint = json.optBoolean("showKnowledgePoint");
            knowledge = json.optString("knowledge");
            knowledgeRightRate = json.optInt("knowledgeRightRate");
            showButton = json.optBoolean("showButton");
        }
    }

    public static class KnowLedgePoint implements Serializable {

        private List<KnowLedge> knowLedges = new ArrayList<>();

        public KnowLedgePoint(JSONObject jsonObject) {
            String title = jsonObject.optString("title");
            String comment = jsonObject.optString("comment");
            List<Integer> questionIds = new ArrayList<>();
            // Question ids are kept only on the header entry; the level-2 entries keep their own
            // empty lists.
            if (jsonObject.has("questionIds") && jsonObject.optJSONArray("questionIds") != null) {
                JSONArray questionJIds = jsonObject.optJSONArray("questionIds");

                for (int j = 0; j < questionJIds.length(); j++) {
                    questionIds.add(questionJIds.optInt(j));
                }
            }

            KnowLedge parent = new KnowLedge();
            parent.level = 1;
            parent.title = title;
            parent.name = title;
            parent.comment = comment;
            parent.questionIds = questionIds;
            parent.collapsed = false;
            // The header's empty category makes the step to the first real category count as a
            // change.
            parent.categoryItem = "";
            knowLedges.add(parent);

            if (jsonObject.has("knowledgeList") && jsonObject.optJSONArray("knowledgeList") != null) {
                JSONArray knowLedgeArray = jsonObject.optJSONArray("knowledgeList");
                for (int i = 0; i < knowLedgeArray.length(); i++) {
                    KnowLedge kl = new KnowLedge(knowLedgeArray.optJSONObject(i));
                    kl.level = 2;
                    // Each entry copies the point's title, which arrangeByKnowLedge compares
                    // against.
                    kl.title = title;
                    knowLedges.add(kl);
                }
            }

            //按知识体系分类排序
            sortByCategory(knowLedges);

            //同一知识体系只在第一项显示
            for (int k = 2; k < knowLedges.size(); k++) {
                // Starting at index 2 leaves the header and the first entry showing; each later
                // entry hides its category when it equals the one before. For example, A,A,B shows
                // A once and B once.
                if (knowLedges.get(k).categoryItem.equals(knowLedges.get(k - 1).categoryItem)) {
                    knowLedges.get(k).showCategory = false;
                }
            }
        }

        /**
         * Groups equal categories without touching the header at index 0. For each position i, it
         * scans the later entries. Once an entry with a different category has been seen, each
         * match for i's category is moved to position i + 1. Example: "",A,B,A1,A2 first becomes
         * "",A,A1,B,A2, then "",A,A2,A1,B, so the moved matches end up in reverse order.
         */
        private void sortByCategory(List<KnowLedge> knowLedges) {
            int k = 0;
            for (int i = 1; i < knowLedges.size(); i++) {
                k = i + 1;
                boolean hasDiff = false;
                for (int j = k; j < knowLedges.size(); j++) {
                    if (!knowLedges.get(i).categoryItem.equals(knowLedges.get(j).categoryItem)) {
                        hasDiff = true;
                    } else {
                        if (hasDiff) {
                            moveToFront(k, j);
                        }
                    }

                }
            }
        }

        /**
         * Works on the knowLedges field, the same list sortByCategory receives. Because nextIndex
         * is always greater than index, removing first does not shift the insert position.
         */
        private void moveToFront(int index, int nextIndex) {
            KnowLedge nexItem = knowLedges.get(nextIndex);
            knowLedges.remove(nexItem);
            knowLedges.add(index, nexItem);
        }

    }
}
