/*
 * Keeps one process-wide basket of recommended questions as a list plus a set of their ids, so
 * membership checks need not scan the list. A basket entry can be selected under several groups.
 * addQuestion and removeQuestion add or drop one group id in the stored entry's selectedGroupIds,
 * and the entry leaves the basket only when its last group is gone. A separate cache holds the
 * questions of groups already loaded, tagged with group ids, and getGroupQuestions filters them
 * back out. buildResultQuestion and the category and source helpers read the basket list to build
 * a sectioned result, summaries and JSON.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvorio.rc.teacher.modules.beans.GetRecommendDataTimeBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class RecommendHomeworkBasket {

    /**
     * Kept in step with basketQuestionIds by the add and remove methods, which check the set first
     * and then scan this list for the matching entry.
     */
    private ArrayList<MultiQuestionInfo> basketQuestions = new ArrayList<>();
    private HashSet<String> basketQuestionIds = new HashSet<>();

    /**
     * Group cache: each question is stored once, with every group it was loaded under kept as a
     * string in its groupIds. groupQuestionIds mirrors these questions' ids, and groupIds records
     * which groups were added.
     */
    private ArrayList<MultiQuestionInfo> groupedQuestions = new ArrayList<>();
    private HashSet<Integer> groupIds = new HashSet<>();
    private HashSet<String> groupQuestionIds = new HashSet<>();

    private RecommendHomeworkBasket() {
    }

    private volatile static RecommendHomeworkBasket instance = null;

    /**
     * Lazily creates the single instance with double-checked locking, and the volatile field
     * publishes it fully built. Only creation is locked; none of the other methods synchronize.
     */
    public static RecommendHomeworkBasket getInstance() {
        if (null == instance) {
            synchronized (RecommendHomeworkBasket.class) {
                if (null == instance) {
                    instance = new RecommendHomeworkBasket();
                }
            }
        }
        return instance;
    }

    /**
     * Matches by questionId only, whatever group the item carries; the empty-set shortcut gives
     * the same answer as a plain lookup.
     */
    public boolean containsQuestion(MultiQuestionInfo item) {
        if (basketQuestionIds.size() == 0) {
            return false;
        }
        return basketQuestionIds.contains(item.questionId);
    }

    public boolean containsQuestionId(String itemId) {
        if (basketQuestionIds.size() == 0) {
            return false;
        }
        return basketQuestionIds.contains(itemId);
    }

    /**
     * Adds one group selection. If the id is already in the basket, the stored entry gains
     * item.groupId and the passed item is not kept. Otherwise the item itself is stored after
     * recording its own groupId. Example: adding Q under group A and then Q under group B leaves
     * one entry whose selectedGroupIds holds A and B.
     */
    public void addQuestion(MultiQuestionInfo item) {
        if (containsQuestion(item)) {
            for (int i = 0; i < basketQuestions.size(); i++) {
                if (TextUtils.equals(basketQuestions.get(i).questionId, item.questionId)) {
                    basketQuestions.get(i).selectedGroupIds.add(item.groupId);
                    break;
                }
            }
        } else {
            item.selectedGroupIds.add(item.groupId);
            basketQuestions.add(item);
            basketQuestionIds.add(item.questionId);
        }
    }


    /**
     * Undoes one addQuestion. It acts only when the stored entry already lists item.groupId, and
     * it drops the entry from both list and id set once no group remains. Example: after Q was
     * added under A and B, removing Q under A keeps it under B, and removing it under B as well
     * takes Q out.
     */
    public void removeQuestion(MultiQuestionInfo item) {
        if (hasQuestionTag(item)) {
            MultiQuestionInfo multiQuestionInfo = null;
            for (int i = 0; i < basketQuestions.size(); i++) {
                if (TextUtils.equals(basketQuestions.get(i).questionId, item.questionId)) {
                    basketQuestions.get(i).selectedGroupIds.remove(item.groupId);
                    multiQuestionInfo = basketQuestions.get(i);
                    break;
                }
            }
            if (multiQuestionInfo != null && multiQuestionInfo.selectedGroupIds.size() == 0) {
                basketQuestionIds.remove(multiQuestionInfo.questionId);
                // Iterator removal allows deleting while walking the list, and every entry with
                // this id is removed, not just the first.
                Iterator<MultiQuestionInfo> it = basketQuestions.iterator();
                while (it.hasNext()) {
                    MultiQuestionInfo itemData = it.next();
                    if (TextUtils.equals(itemData.questionId, multiQuestionInfo.questionId)) {
                        it.remove();
                    }
                }
            }
        }
    }

    public void clear() {
        basketQuestions.clear();
        basketQuestionIds.clear();
        groupedQuestions.clear();
        groupIds.clear();
        groupQuestionIds.clear();
    }

    /**
     * Returns the internal list itself, so changes made by callers change the basket.
     */
    public ArrayList<MultiQuestionInfo> getQuestions() {
        return basketQuestions;
    }

    /**
     * One key per entry in basket order, made of keyPrefix and questionId joined by a vertical
     * bar.
     */
    public ArrayList<String> getQuestionKeys() {
        ArrayList<String> questionKeys = new ArrayList<>();
        for (MultiQuestionInfo item : basketQuestions) {
            questionKeys.add(item.keyPrefix + "|" + item.questionId);
        }
        return questionKeys;
    }

    /**
     * Presents the whole basket as one section: a synthetic header item followed by every basket
     * question. The loop writes its labels and counts onto the basket's own entries, so they keep
     * those values afterwards.
     */
    public OnlineResultQuestion buildResultQuestion() {
        ArrayList<MultiQuestionInfo> recommendQuestions = getQuestions();
        for (MultiQuestionInfo item : recommendQuestions) {
            item.sectionTitle = "推荐题包";
            item.sectionName = "推荐题包";
            item.isSectionHeader = false;
            item.source = "推荐题包";
            item.sectionTotal = recommendQuestions.size();
            item.sectionType = "0";
            // 题都在题包的题头下, 不再各带一个组题头; 题头和题共有的组名也是 groupKey (预览删题时按它找同组的题头)
            item.groupTitle = "推荐题包";
            item.groupKey = "推荐题包";
        }
        OnlineResultQuestion resultQuestion = new OnlineResultQuestion();
        // An empty basket yields a result with no header, questions or section positions.
        if (recommendQuestions.size() > 0) {
            MultiQuestionInfo item = new MultiQuestionInfo();
            // If the new result starts with empty lists, three basket questions give the header
            // sectionIndex 0 and sectionPositions 0 then 4, the start and end offsets of the
            // section.
            item.sectionIndex = resultQuestion.sectionPositions.size();
            resultQuestion.sectionPositions.add(resultQuestion.questions.size());
            item.sectionTitle = "推荐题包";
            item.sectionName = "推荐题包";
            item.isSectionHeader = true;
            item.sectionType = "0";
            item.groupTitle = "推荐题包";
            item.groupKey = "推荐题包";
            item.sectionQuestionCount = recommendQuestions.size();
            item.groupQuestionCount = recommendQuestions.size();
            resultQuestion.questions.add(item);
            resultQuestion.questions.addAll(recommendQuestions);
            resultQuestion.sectionPositions.add(resultQuestion.questions.size());
        }
        return resultQuestion;
    }

    /**
     * Removes each listed id whole, whatever groups it was selected under; ids not in the basket
     * are skipped.
     */
    public void removeQuestionIds(String[] qids) {
        for (String qid : qids) {
            if (containsQuestionId(qid)) {
                basketQuestionIds.remove(qid);
                Iterator<MultiQuestionInfo> it = basketQuestions.iterator();
                while (it.hasNext()) {
                    MultiQuestionInfo item = it.next();
                    if (item.questionId.equalsIgnoreCase(qid)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * 获取选题类别名称
     *
     * @return 选题类别名称，以英文逗号分隔
     */
    public String getCategoryNames() {
        // Collects distinct non-null categories in first-seen order and joins them with commas,
        // with none at the end; categories A, B, A, null give "A,B", and an empty basket gives an
        // empty string.
        ArrayList<MultiQuestionInfo> recommendQuestions = getQuestions();
        ArrayList<String> categoryNames = new ArrayList<String>();
        for (MultiQuestionInfo item : recommendQuestions) {
            if (item.category != null && !categoryNames.contains(item.category)) {
                categoryNames.add(item.category);
            }
        }
        StringBuffer categoryNamesStr = new StringBuffer();
        for (int i = 0, size = categoryNames.size(); i < size; i++) {
            categoryNamesStr.append(categoryNames.get(i));
            if (i != categoryNames.size() - 1) {
                categoryNamesStr.append(",");
            }
        }
        return categoryNamesStr.toString();
    }

    /**
     * 获取选题类别json数据
     *
     * @return 选题类别json数据
     */
    public String getCategoryJson() {
        ArrayList<MultiQuestionInfo> recommendQuestions = getQuestions();
        ArrayList<String> categoryNames = new ArrayList<String>();
        for (MultiQuestionInfo item : recommendQuestions) {
            // Unlike getCategoryNames, a null category is kept here; the comparison below
            // matches a null category only against the null entry.
            if (!categoryNames.contains(item.category)) {
                categoryNames.add(item.category);
            }
        }
        // Builds one ListBean per distinct category in first-seen order. Its items get the
        // category string once for each basket question whose category matches it ignoring case.
        // Example: categories A, A, B give A with two items and B with one.
        GetRecommendDataTimeBean dataTimeBean = new GetRecommendDataTimeBean();
        for (int i = 0, size = categoryNames.size(); i < size; i++) {
            String categoryName = categoryNames.get(i);
            GetRecommendDataTimeBean.ListBean listBean = new GetRecommendDataTimeBean.ListBean();
            listBean.name = categoryName;
            for (int j = 0, size1 = recommendQuestions.size(); j < size1; j++) {
                MultiQuestionInfo item = recommendQuestions.get(j);
                if (item.category == null ? categoryName == null : item.category.equalsIgnoreCase(categoryName)) {
                    listBean.items.add(item.category);
                }
            }
            dataTimeBean.list.add(listBean);
        }
        return new Gson().toJson(dataTimeBean);
    }

    /**
     * 获取题目来源
     *
     * @return 题目来源
     */
    public String getQuestionSources() {
        // Distinct sources in first-seen order, joined with a full-width comma rather than the
        // ASCII one used by getCategoryNames; StringBuffer writes a null source as the text
        // "null".
        ArrayList<MultiQuestionInfo> recommendQuestions = getQuestions();
        ArrayList<String> questionSources = new ArrayList<String>();
        for (MultiQuestionInfo item : recommendQuestions) {
            if (!questionSources.contains(item.source)) {
                questionSources.add(item.source);
            }
        }
        StringBuffer questionSourcesStr = new StringBuffer();
        if (questionSources.size() > 0) {
            for (int i = 0, size = questionSources.size(); i < size; i++) {
                questionSourcesStr.append(questionSources.get(i));
                if (i != questionSources.size() - 1) {
                    questionSourcesStr.append("，");
                }
            }
        }
        return questionSourcesStr.toString();
    }


    /**
     * Caches a loaded group. A question already cached under another group gains this group's id
     * on the stored entry; otherwise the item is stored with it. Loading group 1 with Q and R and
     * then group 2 with R stores Q and R once, with R carrying "1" and "2". A null or empty list
     * returns before the group is recorded.
     */
    public void addGroup(ArrayList<MultiQuestionInfo> list, Integer currentGroupId) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            MultiQuestionInfo item = list.get(i);
            if (containsGroupQuestionId(item.questionId)) {
                for (int j = 0; j < groupedQuestions.size(); j++) {
                    if (TextUtils.equals(item.questionId, groupedQuestions.get(j).questionId)) {
                        groupedQuestions.get(j).groupIds.add(String.valueOf(currentGroupId));
                        break;
                    }
                }
            } else {
                item.groupIds.add(String.valueOf(currentGroupId));
                groupedQuestions.add(item);
                groupQuestionIds.add(item.questionId);
            }
        }
        groupIds.add(currentGroupId);
    }


    /**
     * True only after addGroup ran with a non-empty list for this id.
     */
    public boolean containsGroup(Integer groupId) {
        return groupIds.contains(groupId);
    }

    public boolean containsGroupQuestionId(String itemId) {
        if (groupQuestionIds.size() == 0) {
            return false;
        }
        return groupQuestionIds.contains(itemId);
    }

    /**
     * Returns the cached objects themselves. Each match has its groupId overwritten with this
     * group, so a question shared by several groups carries the group most recently requested.
     */
    public ArrayList<MultiQuestionInfo> getGroupQuestions(Integer groupId) {
        //此处要写新的集合，不能使用原集合
        ArrayList<MultiQuestionInfo> groupList = new ArrayList<MultiQuestionInfo>();
        Iterator<MultiQuestionInfo> it = groupedQuestions.iterator();
        while (it.hasNext()) {
            MultiQuestionInfo itemData = it.next();
            if (itemData.groupIds.contains(String.valueOf(groupId))) {
                itemData.groupId = String.valueOf(groupId);
                groupList.add(itemData);
            }
        }
        return groupList;
    }

    /**
     * True only when the basket holds this id and the stored entry already lists item.groupId; it
     * makes removeQuestion do nothing for a group that was never selected.
     */
    public boolean hasQuestionTag(MultiQuestionInfo item) {
        if (containsQuestion(item)) {
            for (int i = 0; i < basketQuestions.size(); i++) {
                MultiQuestionInfo currentItem = basketQuestions.get(i);
                if (TextUtils.equals(currentItem.questionId, item.questionId)
                        && currentItem.selectedGroupIds.contains(item.groupId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
