package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree.Course.SelectionPackage;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is mutable and shared by reference: getters return the live basket and package maps, and
 * the merge methods write into question objects that the basket and essence list also hold.
 */
public class HomeWorkEntry {
    private String mode;
    /**
     * Starts at -1 and reset puts it back to -1; within this class it is only stored and returned
     * by its getter and setter.
     */
    private int currentPosition = -1;
    /**
     * Order matters: buildResultQuestion sorts this list in place outside mode "1", and
     * contains/remove go through BasketEntry.equals, so two separately built entries that compare
     * equal count as one.
     */
    private List<BasketEntry> basket = new ArrayList<>();//收集篮
    /**
     * Duplicates are allowed, since addPersonalizedId does not check, and every stored id adds one
     * to both getSelectedCount and getTotalCount.
     */
    private List<String> personalizedIds = new ArrayList<>();//个性化背诵id
    private CommonSectionInfo sectionInfo = new CommonSectionInfo();//章节信息
    public boolean hasMarkedQuestion;
    /**
     * Filled by buildUpdateJson (keyed by itemId) and by buildReplaceJson and buildEngResultJson
     * (keyed by questionId); values are the live question objects, and the map keeps growing
     * across builds until a mergeReplaced* or removeReplacedFromQuestion call clears it.
     */
    public Map<String, List<MultiQuestionInfo>> questionMap = new HashMap<>();//待替换的题目
    /**
     * Keyed by packageId through putPackage and replacePackage; buildReplaceJson reads the part of
     * each key before the first "_" as a category id, so its keys are expected to contain an
     * underscore.
     */
    private HashMap<String, OnlineCourseTree.Course.SelectionPackage> packageMap = new HashMap<>();
    /**
     * Keyed by packageId, or by packageId + "_" + subType itemId when added through
     * updateFreePackageWithSuffix; setFreePackageMap can swap in a caller's map wholesale.
     */
    private HashMap<String, OnlineCourseTree.Course.SelectionPackage> freePackages;
    /**
     * Read by freePackageKeys to build section|packageId keys for the selected-key lists, and
     * thinned by section grade in removeSectionEntries.
     */
    private HashMap<String, OnlineCourseTree.Course.SelectionPackage> fixedPackages;
    /**
     * Filled either by extractEssenceQuestions (chapter "精选练习", moved out of the incoming list) or
     * by filterEssenceQuestions (chapter "随堂练" or "自由组题", copied); in mode "1" getSelectedCount
     * counts this list instead of packageMap.
     */
    private List<MultiQuestionInfo> essenceQuestions = new ArrayList<>();
    /**
     * Overwritten only when an init call passes a non-empty id, so an empty id keeps the previous
     * value.
     */
    private String courseId;
    /**
     * readingPackageKeys emits one key per reading item marked selected in these packages, not one
     * per package.
     */
    private Map<String, OnlineCourseTree.Course.SelectionPackage> readingPackages;

    /**
     * Only the three package maps are created here; the other collections and the -1 position come
     * from the field initialisers, and mode stays null until an init call or reset.
     */
    public HomeWorkEntry() {
        currentPosition = -1;
        freePackages = new HashMap<>();
        fixedPackages = new HashMap<>();
        readingPackages = new HashMap<>();
    }

    /**
     * A null section info is accepted; applySectionCourses, and so reset, then skip the
     * course-tree walk.
     */
    public void setSectionInfo(CommonSectionInfo sectionInfo) {
        this.sectionInfo = sectionInfo;
    }

    // 收集篮增删
    public boolean addBasketEntry(BasketEntry e) {
        // Mode "1" only needs a section id and both item objects; other modes also need non-empty
        // categoryId, questionCategoryId and categoryItem.itemId, and a
        // questionCategoryItem.itemId whose text is not "0", so an item id of 0 is refused. A null
        // entry or one already present by equals is refused too, and every refusal returns false.
        if (TextUtils.equals("1", this.mode)) {
            if (e == null || basket.contains(e) ||
                    TextUtils.isEmpty(e.courseSectionId) || e.questionCategoryItem == null || e.categoryItem == null) {
                return false;
            }
            basket.add(e);
        } else {
            if (e == null || basket.contains(e) || TextUtils.isEmpty(e.categoryId) ||
                    TextUtils.isEmpty(e.questionCategoryId) || TextUtils.isEmpty(e.courseSectionId) || e.questionCategoryItem == null ||
                    e.categoryItem == null || TextUtils.isEmpty(e.categoryItem.itemId) || TextUtils.equals("0", e.questionCategoryItem.itemId + "")) {
                return false;
            }
            basket.add(e);
        }

        return true;
    }

    public void clearBasket() {
        basket.clear();
    }

    /**
     * Removal goes through equals, so the first entry equal to e is the one removed, which may be
     * a different instance from e.
     */
    public void removeBasketEntry(BasketEntry e) {
        if (e == null || !basket.contains(e)) return;
        basket.remove(e);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * Clears selections in this order: position and lists, then the course-tree flags through
     * applySectionCourses, then every package map. mode becomes "", so later builds take the
     * non-"1" branches until another init call sets it.
     */
    public void reset() {
        this.currentPosition = -1;
        basket.clear();
        personalizedIds.clear();
        essenceQuestions.clear();
        // Touches only the Type and Word flags of the section tree, not any package map, so
        // running it before the maps are cleared leaves the package clearing unaffected.
        applySectionCourses();
        clearPackages();
        clearFreePackages();
        mode = "";
    }

    /**
     * Zeroes selectedCount and empties questionIds on each package object before dropping it, so
     * any other reference to those same objects also sees an empty package; it then runs
     * clearFreePackages, so the free, reading and fixed maps are emptied as well.
     */
    protected void clearPackages() {
        for (String key : packageMap.keySet()) {
            OnlineCourseTree.Course.SelectionPackage p = packageMap.get(key);
            p.selectedCount = 0;
            p.questionIds.clear();
        }
        packageMap.clear();
        clearFreePackages();
    }

    /**
     * Only free packages get their counters and lists reset; reading and fixed package objects are
     * just dropped from their maps with their fields unchanged.
     */
    protected void clearFreePackages() {
        Set<String> keys = freePackages.keySet();
        for (String key : keys) {
            OnlineCourseTree.Course.SelectionPackage p = freePackages.get(key);
            p.selectedCount = 0;
            p.questionIds.clear();
            p.questions.clear();
        }
        freePackages.clear();
        readingPackages.clear();
        fixedPackages.clear();
    }

    /**
     * Walks grade, book and unit levels in that nesting and resets courses found on level-3 nodes
     * only; a node of the wrong level is skipped together with its whole subtree, and children
     * lists of level-1 and level-2 nodes must be non-null.
     */
    public void applySectionCourses() {
        if (sectionInfo == null || sectionInfo.sections == null) return;
        for (CommonSection gradeSection : sectionInfo.sections) {
            if (gradeSection.level != 1) continue;
            for (CommonSection bookSection : gradeSection.children) {
                if (bookSection.level != 2) continue;
                for (CommonSection unitSection : bookSection.children) {
                    if (unitSection.level != 3) continue;
                    resetCourseStates(unitSection.courses);
                }
            }
        }
    }

    private void resetCourseStates(List<OnlineCourseTree.Course> courseList) {
        if (courseList == null) return;
        // Every Type, both those listed directly on the course and those inside type groups, is
        // unselected; a null types, words or typeGroups list is simply skipped.
        for (OnlineCourseTree.Course eachCourse : courseList) {
            if (eachCourse.types != null) {
                for (OnlineCourseTree.Type t : eachCourse.types) {
                    t.selected = false;
                }
            }

            // "会认"类字词置为false，其余置为true
            if (eachCourse.words != null) {
                for (OnlineCourseTree.Word w : eachCourse.words) {
                    if ("会认".equals(w.group)) {
                        w.enabled = false;
                    } else {
                        w.enabled = true;
                    }
                }
            }

            if (eachCourse.typeGroups != null) {
                for (OnlineCourseTree.TypeGroup tg : eachCourse.typeGroups) {
                    if (tg.types != null) {
                        for (OnlineCourseTree.Type t : tg.types) {
                            t.selected = false;
                        }
                    }

                }
            }
        }
    }

    /**
     * 获得当前选择的题目数量
     */
    public int getSelectedCount() {
        // Sums basket questions, then in mode "1" the essence list or else every packageMap
        // selectedCount, then one per personalized id. Example: entries with 3 and 2 questions,
        // mode "2", packages counting 4 and 1, and one personalized id give 3 + 2 + 5 + 1 = 11.
        int count = 0;
        if (basket != null && !basket.isEmpty()) {
            for (int i = 0; i < basket.size(); i++) {
                BasketEntry be = basket.get(i);
                if (be.questions != null && be.questions.size() > 0) {
                    count = be.questions.size() + count;
                }
            }
        }

        if (TextUtils.equals("1", mode)) {
            if (essenceQuestions.size() > 0)
                count += essenceQuestions.size();
        } else {
            for (String key : packageMap.keySet()) {
                OnlineCourseTree.Course.SelectionPackage p = packageMap.get(key);
                count = p.selectedCount + count;
            }
        }

        count = count + personalizedIds.size();
        return count;
    }

    /**
     * Counts differ from getSelectedCount: each basket entry counts as one whatever its size, and
     * each free package counts as one rather than by its selectedCount. Example: 2 entries, 1
     * personalized id, packageMap counts summing to 6 and 3 free packages give 2 + 1 + 6 + 3 = 12.
     */
    public int getTotalCount() {
        return basket.size() + personalizedIds.size() + getPackageQuestionCount() + freePackages.size();
    }

    /**
     * Essence questions and every package map are ignored, so a selection made of packages plus
     * personalized ids with an empty basket still returns true.
     */
    public boolean hasOnlyPersonalized() {
        return (basket == null || basket.size() == 0) && personalizedIds.size() != 0;
    }

    /**
     * List.remove(Object) drops only the first equal id, so an id added twice needs two calls to
     * disappear.
     */
    public void removePersonalizedId(String id) {
        if (personalizedIds == null) return;
        if (personalizedIds.contains(id)) {
            personalizedIds.remove(id);
        }
    }

    /**
     * No duplicate check: adding the same id twice stores it twice and counts it twice.
     */
    public void addPersonalizedId(String id) {
        if (personalizedIds == null) {
            personalizedIds = new ArrayList<>();
        }
        personalizedIds.add(id);
    }

    /**
     * Returns "" rather than null when there are no ids.
     */
    public String getFirstPersonalizedId() {
        if (personalizedIds == null || personalizedIds.isEmpty()) return "";
        return personalizedIds.get(0);
    }

    /**
     * Builds the submit body as one JSON array whose objects come in four runs: basket sections,
     * free packages of types 1 and 1000, other free packages, then packageMap packages. A section
     * id can therefore appear in several objects, and each run groups through a HashMap or a map
     * filled in HashMap order, so object order within a run is not the order items were added.
     */
    public JSONArray toSubmitJson() {

        JSONArray parentArray = new JSONArray();
        Map<String, List<BasketEntry>> submitMap = new HashMap<>();
        // Mode "2" sends every basket entry; any other mode sends only entries in state 10.
        // applyQuestions, applyQuestionsReset and addQuestionToBasket leave entries at state 12,
        // so such entries are left out here outside mode "2".
        if (TextUtils.equals("2", mode)) {
            for (BasketEntry entry : basket) {
                if (submitMap.containsKey(entry.courseSectionId)) {
                    submitMap.get(entry.courseSectionId).add(entry);
                } else {
                    List<BasketEntry> temp = new ArrayList<>();
                    temp.add(entry);
                    submitMap.put(entry.courseSectionId, temp);
                }
            }
        } else {
            for (BasketEntry entry : basket) {
                if (entry.state == 10) {
                    if (submitMap.containsKey(entry.courseSectionId)) {
                        submitMap.get(entry.courseSectionId).add(entry);
                    } else {
                        List<BasketEntry> temp = new ArrayList<>();
                        temp.add(entry);
                        submitMap.put(entry.courseSectionId, temp);
                    }
                }
            }
        }


        // Each section becomes one object holding a single categoryQuestionInfo element. Item ids
        // are merged without duplicates, while categoryId and questionCategoryId are overwritten,
        // so the last entry's value is sent. Example: entries with categoryItem ids "a", "a" and
        // type item ids 3, 5 give categoryItemIds ["a"] and questionCategoryItemIds [3, 5].
        for (String journalId : submitMap.keySet()) {
            JSONObject result = new JSONObject();
            try {
                result.put("courseSectionId", journalId);
                JSONArray questionCategoryInfo = new JSONArray();
                List<BasketEntry> entries = submitMap.get(journalId);
                List<String> categoryItemIds = new ArrayList<>();
                List<Integer> questionCategoryItemIds = new ArrayList<>();
                JSONObject questionList = new JSONObject();
                for (int i = 0; i < entries.size(); i++) {
                    BasketEntry entry = entries.get(i);

                    if (!entry.categoryId.equals(questionList.optString("categoryId"))) {
                        questionList.put("categoryId", entry.categoryId);
                    }

                    if (!categoryItemIds.contains(entry.categoryItem.itemId)) {
                        categoryItemIds.add(entry.categoryItem.itemId);
                    }
                    if (!entry.questionCategoryId.equals(questionList.optString("questionCategoryId"))) {
                        questionList.put("questionCategoryId", entry.questionCategoryId);
                    }

                    if (!questionCategoryItemIds.contains(entry.questionCategoryItem.itemId)) {
                        questionCategoryItemIds.add(entry.questionCategoryItem.itemId);
                    }

                    // questionIds is never merged across entries: an entry's non-null list that
                    // differs from the stored value replaces it with a fresh array.
                    if (entry.questionIds != null) {
                        if (!entry.questionIds.equals(questionList.optString("questionIds"))) {
                            JSONArray questionIds = new JSONArray(entry.questionIds);
                            questionList.put("questionIds", questionIds);
                        }
                    }
                }
                JSONArray categoryItemsIdsJsonArray = new JSONArray(categoryItemIds);
                JSONArray questionCategoryItemsIdsJsonArray = new JSONArray(questionCategoryItemIds);
                questionList.put("categoryItemIds", categoryItemsIdsJsonArray);
                questionList.put("questionCategoryItemIds", questionCategoryItemsIdsJsonArray);

                questionCategoryInfo.put(questionList);
                result.put("categoryQuestionInfo", questionCategoryInfo);
                parentArray.put(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Free-package output is added after the basket, which has already been serialised above.
        if (!freePackages.isEmpty()) {
            HashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> packageListMapJson = groupFreePackagesBySection();
            for (String key : packageListMapJson.keySet()) {
                List<OnlineCourseTree.Course.SelectionPackage> packageList = packageListMapJson.get(key);
                JSONObject jo = null;
                try {
                    jo = new JSONObject();
                    jo.put("courseSectionId", key);
                    JSONArray array = new JSONArray();
                    for (OnlineCourseTree.Course.SelectionPackage p : packageList) {
                        JSONObject packageJson = new JSONObject();
                        packageJson.put("packageId", p.packageId);
                        JSONArray arquestionIds = new JSONArray();
                        // For type 1000 packages this collapses listed sub-question ids into their
                        // parent id; for type 1 it is a plain copy of questionIds.
                        List<String> fillerQuestionIds = collectPackageQuestionIds(p);
                        for (int index = 0; index < fillerQuestionIds.size(); index++) {
                            arquestionIds.put(fillerQuestionIds.get(index));
                        }
                        packageJson.put("questionIds", arquestionIds);
                        array.put(packageJson);
                    }

                    jo.put("packageList", array);

                    parentArray.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sections come in the order groupFreePackagesOrdered first met them while iterating
            // the freePackages HashMap, and each section's shape is then fixed by its first
            // package.
            LinkedHashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> freePackageInfoList = groupFreePackagesOrdered();
            Set<String> keys = freePackageInfoList.keySet();
            for (String key : keys) {
                List<OnlineCourseTree.Course.SelectionPackage> packages = freePackageInfoList.get(key);
                JSONObject json = new JSONObject();
                try {
                    json.put("courseSectionId", key);
                    JSONArray packageArray = new JSONArray();
                    // The output shape of a whole section is chosen by the type of its first
                    // package. Type 7 sends packageId with an empty questionIds array. Type 8
                    // sends only the reading items marked selected. Anything else is sent as
                    // categoryQuestionInfo.
                    if (packages.size() > 0 && packages.get(0).packageType == 7) {
                        // One empty array instance is put into every package object of the
                        // section, so type 7 sends no question ids at all.
                        JSONArray arquestionIds = new JSONArray();
                        for (int i = 0; i < packages.size(); i++) {
                            JSONObject packageJson = new JSONObject();
                            packageJson.put("questionIds", arquestionIds);
                            packageJson.put("packageId", packages.get(i).packageId);
                            packageArray.put(packageJson);
                        }
                        json.put("packageList", packageArray);
                    } else if (packages.size() > 0 && packages.get(0).packageType == 8) {
                        for (int i = 0; i < packages.size(); i++) {
                            JSONObject packageJson = new JSONObject();
                            // Type 8 takes the packageId from readingInfo rather than from the
                            // package itself, and needs readingInfo and its packageInfos list to
                            // be non-null.
                            OnlineSectionReadingInfo.ReadingInfo rinfo = packages.get(i).readingInfo;
                            JSONArray arquestionIds = new JSONArray();
                            for (int j2 = 0; j2 < rinfo.packageInfos.size(); j2++) {
                                if (rinfo.packageInfos.get(j2).selected) {
                                    arquestionIds.put(rinfo.packageInfos.get(j2).questionId);
                                }
                            }
                            packageJson.put("questionIds", arquestionIds);
                            packageJson.put("packageId", rinfo.packageId);
                            packageArray.put(packageJson);
                        }
                        json.put("packageList", packageArray);
                    } else {
                        // Every package in the section is sent in this shape even when its own
                        // type differs from the first package's. Null elements of words and ranges
                        // are skipped, but words, ranges and questionIds themselves must be
                        // non-null.
                        for (int i = 0; i < packages.size(); i++) {
                            JSONObject packageJson = new JSONObject();
                            OnlineCourseTree.Course.SelectionPackage p = packages.get(i);
                            packageJson.put("categoryId", p.categoryId);
                            List<String> categoryItemIds = new ArrayList<>();
                            List<String> questionIds = new ArrayList<>();
                            List<Integer> questionCategoryItemIds = new ArrayList<>();
                            for (int i1 = 0; i1 < p.words.size(); i1++) {
                                if (p.words.get(i1) != null) {
                                    categoryItemIds.add(p.words.get(i1).itemId);
                                }

                            }
                            for (int i1 = 0; i1 < p.ranges.size(); i1++) {
                                if (p.ranges.get(i1) != null) {
                                    questionCategoryItemIds.add(p.ranges.get(i1).itemId);
                                }

                            }
                            for (int index = 0; index < p.questionIds.size(); index++) {
                                questionIds.add(p.questionIds.get(index));
                            }
                            JSONArray categoryItemsIdsJsonArray = new JSONArray(categoryItemIds);
                            JSONArray questionCategoryItemsIdsJsonArray = new JSONArray(questionCategoryItemIds);
                            JSONArray questionIdsJsonArray = new JSONArray(questionIds);
                            packageJson.put("categoryItemIds", categoryItemsIdsJsonArray);
                            packageJson.put("questionCategoryItemIds", questionCategoryItemsIdsJsonArray);
                            packageJson.put("questionIds", questionIdsJsonArray);
                            packageArray.put(packageJson);
                        }
                        json.put("categoryQuestionInfo", packageArray);
                    }
                    parentArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // packageMap packages come last, each with its stored isEssence flag and its questionIds
        // in list order.
        if (!packageMap.isEmpty()) {
            HashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> packageListMap = groupPackagesBySection();

            for (String key : packageListMap.keySet()) {
                List<OnlineCourseTree.Course.SelectionPackage> packageList = packageListMap.get(key);

                JSONObject json = null;
                try {
                    json = new JSONObject();
                    json.put("courseSectionId", key);
                    JSONArray array = new JSONArray();
                    for (OnlineCourseTree.Course.SelectionPackage p : packageList) {
                        JSONObject packageJson = new JSONObject();
                        packageJson.put("packageId", p.packageId);
                        packageJson.put("isEssence", p.isEssence);
                        JSONArray arQuestionIds = new JSONArray();

                        for (int i = 0; i < p.questionIds.size(); i++) {
                            arQuestionIds.put(p.questionIds.get(i));
                        }
                        packageJson.put("questionIds", arQuestionIds);
                        array.put(packageJson);
                    }

                    json.put("packageList", array);
                    parentArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.d("hw_submit", parentArray.toString());
        return parentArray;
    }

    /**
     * 收集包内题目id，子题合并为父题id
     */
    private List<String> collectPackageQuestionIds(OnlineCourseTree.Course.SelectionPackage p) {
        // Starts from a copy of p.questionIds, so the package's list is left alone. Only type 1000
        // is rewritten: for every question whose original is of type 13, 36 or 44 and whose own id
        // is still listed, the parent id is inserted where the first sub-question id sits and all
        // sub-question ids are then removed.
        List<String> fillerQuestionIds = new ArrayList<>();
        fillerQuestionIds.addAll(p.questionIds);
        if (p.packageType == 1000) {
            try {
                if (p.questions.size() > 0) {
                    for (int f = 0; f < p.questions.size(); f++) {
                        MultiQuestionInfo sub = p.questions.get(f);
                        // Example: ids [q1, s1, s2, q2] with s1 and s2 under parent P. Handling s1
                        // inserts P at index 1, giving [q1, P, s1, s2, q2], then removes s1 and
                        // s2, giving [q1, P, q2]. When s2 comes up later its id is gone, so P is
                        // not inserted twice.
                        if (sub.original != null &&
                                (sub.original.questionType == 13 || sub.original.questionType == 36 || sub.original.questionType == 44)) {
                            if (fillerQuestionIds.contains(sub.questionId)) {
                                // 父题id插入到第一个子题的位置
                                for (int ff = 0; ff < sub.original.subQuestions.size(); ff++) {
                                    if (ff == 0) {
                                        // If the first sub-question's id is not in the list,
                                        // indexOf gives -1 and add throws; the catch below then
                                        // returns p.questionIds itself rather than the partly
                                        // edited copy.
                                        fillerQuestionIds.add((fillerQuestionIds.indexOf(sub.original.subQuestions.get(ff).questionId)), sub.original.questionId);
                                    }

                                }
                                // 删除所有子题id
                                for (int ff = 0; ff < sub.original.subQuestions.size(); ff++) {
                                    fillerQuestionIds.remove(sub.original.subQuestions.get(ff).questionId);
                                }
                            }


                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // This hands back the package's own list, so a caller that edits the result edits
                // the package.
                return p.questionIds;
            }
        }

        return fillerQuestionIds;
    }

    /**
     * 构建结构提交json
     */
    public JSONArray buildCourseSectionJson(String courseJournalId) {
        // Reads no selection state; the result is a one-object array carrying only the given
        // section id.
        JSONArray parentArray = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            result.put("courseSectionId", courseJournalId);
            parentArray.put(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentArray;
    }

    /**
     * Groups packageMap values by courseSectionId in a HashMap, so section order follows hashing
     * rather than insertion.
     */
    private HashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> groupPackagesBySection() {
        HashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> packageInfoList = new HashMap<>();

        if (!packageMap.isEmpty()) {
            for (String key : packageMap.keySet()) {
                OnlineCourseTree.Course.SelectionPackage p = packageMap.get(key);
                if (packageInfoList.containsKey(p.courseSectionId)) {
                    packageInfoList.get(p.courseSectionId).add(p);
                } else {
                    List<OnlineCourseTree.Course.SelectionPackage> data = new ArrayList<>();
                    data.add(p);
                    packageInfoList.put(p.courseSectionId, data);
                }
            }
        }

        return packageInfoList;
    }

    /**
     * Counterpart of groupFreePackagesOrdered: keeps only types 1 and 1000, which the other skips,
     * so together the two place every free package exactly once.
     */
    private HashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> groupFreePackagesBySection() {
        HashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> packageInfoList = new HashMap<>();

        if (!freePackages.isEmpty()) {
            for (String key : freePackages.keySet()) {
                OnlineCourseTree.Course.SelectionPackage p = freePackages.get(key);
                if (p.packageType != 1 && p.packageType != 1000) continue;
                if (packageInfoList.containsKey(p.courseSectionId)) {
                    packageInfoList.get(p.courseSectionId).add(p);
                } else {
                    List<OnlineCourseTree.Course.SelectionPackage> data = new ArrayList<>();
                    data.add(p);
                    packageInfoList.put(p.courseSectionId, data);
                }
            }
        }

        return packageInfoList;
    }

    /**
     * The LinkedHashMap keeps the first-seen order of sections, but that order itself follows
     * iteration of the freePackages HashMap.
     */
    private LinkedHashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> groupFreePackagesOrdered() {
        LinkedHashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> packageInfoList = new LinkedHashMap<>();

        if (!freePackages.isEmpty()) {
            for (String key : freePackages.keySet()) {
                OnlineCourseTree.Course.SelectionPackage p = freePackages.get(key);
                if (p.packageType == 1 || p.packageType == 1000) continue;
                if (packageInfoList.containsKey(p.courseSectionId)) {
                    packageInfoList.get(p.courseSectionId).add(p);
                } else {
                    List<OnlineCourseTree.Course.SelectionPackage> data = new ArrayList<>();
                    data.add(p);
                    packageInfoList.put(p.courseSectionId, data);
                }
            }
        }

        return packageInfoList;
    }

    // 构造更新json数据
    public JSONArray buildUpdateJson() {
        // Groups basket entries by section, then by the key
        // categoryId|categoryItemId|questionCategoryId|questionCategoryItemId, so entries sharing
        // all four ids merge into one categoryQuestionInfo element.
        Map<String, List<BasketEntry>> updateMap = new HashMap<>();

        for (int i = 0; i < basket.size(); i++) {
            BasketEntry entry = basket.get(i);
            if (updateMap.containsKey(entry.courseSectionId)) {
                updateMap.get(entry.courseSectionId).add(entry);
            } else {
                List<BasketEntry> temp = new ArrayList<>();
                temp.add(entry);
                updateMap.put(entry.courseSectionId, temp);
            }
        }

        JSONArray parentArray = new JSONArray();
        for (String journalId : updateMap.keySet()) {
            JSONObject result = new JSONObject();
            try {
                result.put("courseSectionId", journalId);
                JSONArray array = new JSONArray();
                List<BasketEntry> entries = updateMap.get(journalId);
                Map<String, List<BasketEntry>> updateOpJson = new HashMap<>();
                for (int i = 0; i < entries.size(); i++) {
                    BasketEntry entry = entries.get(i);
                    String categoryId = entry.categoryId;
                    String categoryItemId = entry.categoryItem.itemId;
                    String questionCategoryId = entry.questionCategoryId;
                    int questionCategoryItemId = entry.questionCategoryItem.itemId;
                    // Example key: "c1|w9|qc2|7". The key is split back on "|" below, so the four
                    // values are recovered only while none of the ids contains "|".
                    String key = categoryId + "|" + categoryItemId + "|" + questionCategoryId + "|" + questionCategoryItemId;
                    if (updateOpJson.containsKey(key)) {
                        updateOpJson.get(key).add(entry);
                    } else {
                        List<BasketEntry> temp = new ArrayList<>();
                        temp.add(entry);
                        updateOpJson.put(key, temp);
                    }
                }
                for (String key : updateOpJson.keySet()) {
                    JSONObject questionList = new JSONObject();
                    List<String> replaceIdsList = new ArrayList<>();
                    List<String> unRepIdsList = new ArrayList<>();
                    String categoryId = key.split("\\|")[0];
                    String categoryItemId = key.split("\\|")[1];
                    String questionCategoryId = key.split("\\|")[2];
                    String questionCategoryItemId = key.split("\\|")[3];
                    questionList.put("categoryId", categoryId);
                    questionList.put("categoryItemId", categoryItemId);
                    questionList.put("questionCategoryId", questionCategoryId);
                    questionList.put("questionCategoryItemId", questionCategoryItemId);
                    List<BasketEntry> questions = updateOpJson.get(key);
                    for (int n = 0; n < questions.size(); n++) {
                        BasketEntry e = questions.get(n);
                        if (e.questions == null || e.questions.isEmpty()) {
                            continue;
                        }
                        for (int i = 0; i < e.questions.size(); i++) {
                            MultiQuestionInfo info = e.questions.get(i);

                            // Selected questions become replace candidates and are also filed in
                            // questionMap under their itemId, holding the live object for the
                            // later merge; unselected ones are listed as unReplaceIds.
                            if (info.selected) {
                                if (!replaceIdsList.contains(info.questionId)) {
                                    replaceIdsList.add(info.questionId);
                                }

                                // questionMap is not cleared here, so calling this twice before a
                                // merge files the same objects twice.
                                if (questionMap.containsKey(info.itemId)) {
                                    questionMap.get(info.itemId).add(info);
                                } else {
                                    List<MultiQuestionInfo> temp = new ArrayList<>();
                                    temp.add(info);
                                    questionMap.put(info.itemId, temp);
                                }
                            } else {
                                if (!unRepIdsList.contains(info.questionId)) {
                                    unRepIdsList.add(info.questionId);
                                }
                            }
                        }
                    }
                    // A group with no selected question is skipped, and a section whose groups
                    // were all skipped is left out entirely.
                    if (replaceIdsList.size() == 0) continue;
                    StringBuilder replaceQuestion = new StringBuilder();
                    StringBuilder unReplaceQuestion = new StringBuilder();
                    // Ids are joined with commas and no trailing separator: ["11", "12"] gives
                    // "11,12", and an empty unselected list gives "".
                    for (int r = 0; r < replaceIdsList.size(); r++) {
                        replaceQuestion.append(replaceIdsList.get(r));
                        if (r != replaceIdsList.size() - 1) {
                            replaceQuestion.append(",");
                        }
                    }
                    for (int u = 0; u < unRepIdsList.size(); u++) {
                        unReplaceQuestion.append(unRepIdsList.get(u));
                        if (u != unRepIdsList.size() - 1) {
                            unReplaceQuestion.append(",");
                        }
                    }
                    questionList.put("replaceIds", replaceQuestion.toString());
                    questionList.put("unReplaceIds", unReplaceQuestion.toString());
                    array.put(questionList);
                }
                if (array.length() > 0) {
                    result.put("categoryQuestionInfo", array);
                    parentArray.put(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("hw_update", "update---:" + parentArray.toString());
        return parentArray;
    }

    /**
     * Like buildUpdateJson, but the group key uses courseSectionId in the second slot and the
     * entry's grade in the fourth, and each group goes straight into the result array without a
     * section wrapper. Question ids are parsed with Integer.valueOf, so a non-numeric id throws
     * NumberFormatException, which the JSONException catch does not stop.
     */
    public JSONArray buildReplaceJson(int homeworkScene) {
        Map<String, List<BasketEntry>> replaceMap = new HashMap<>();
        for (int i = 0; i < basket.size(); i++) {
            BasketEntry entry = basket.get(i);
            if (replaceMap.containsKey(entry.courseSectionId)) {
                replaceMap.get(entry.courseSectionId).add(entry);
            } else {
                List<BasketEntry> temp = new ArrayList<>();
                temp.add(entry);
                replaceMap.put(entry.courseSectionId, temp);
            }
        }

        JSONArray parentArray = new JSONArray();
        for (String categoryID : replaceMap.keySet()) {

            JSONObject result = new JSONObject();
            try {
                List<BasketEntry> entries = replaceMap.get(categoryID);
                Map<String, List<BasketEntry>> replaceOpJson = new HashMap<>();
                for (int i = 0; i < entries.size(); i++) {
                    BasketEntry entry = entries.get(i);
                    String categoryId = entry.categoryId;
                    String categoryItemId = entry.courseSectionId;
                    String questionCategoryId = entry.questionCategoryId;
                    String questionCategoryItemId = String.valueOf(entry.grade);
                    String key = categoryId + "|" + categoryItemId + "|" + questionCategoryId + "|" + questionCategoryItemId;
                    if (replaceOpJson.containsKey(key)) {
                        replaceOpJson.get(key).add(entry);
                    } else {
                        List<BasketEntry> temp = new ArrayList<>();
                        temp.add(entry);
                        replaceOpJson.put(key, temp);
                    }
                }
                for (String key : replaceOpJson.keySet()) {
                    JSONObject questionList = new JSONObject();

                    List<Integer> replaceIdsList = new ArrayList<>();
                    List<Integer> unRepIdsList = new ArrayList<>();
                    String categoryId = key.split("\\|")[0];
                    String categoryItemId = key.split("\\|")[1];

                    String questionCategoryId = key.split("\\|")[2];
                    String questionCategoryItemId = key.split("\\|")[3];

                    questionList.put("categoryId", categoryId);
                    questionList.put("categoryItemId", categoryItemId);
                    // fourthLevelCourseSectionId repeats the courseSectionId already sent as
                    // categoryItemId; thirdLevelCourseSectionId below likewise repeats the grade
                    // sent as questionCategoryItemId.
                    questionList.put("fourthLevelCourseSectionId", categoryItemId);
                    questionList.put("questionCategoryId", questionCategoryId);
                    questionList.put("questionCategoryItemId", questionCategoryItemId);
                    questionList.put("thirdLevelCourseSectionId", questionCategoryItemId);
                    questionList.put("homeworkScene", homeworkScene);
                    List<BasketEntry> questions = replaceOpJson.get(key);
                    for (int n = 0; n < questions.size(); n++) {
                        BasketEntry e = questions.get(n);
                        if (e.questions == null || e.questions.isEmpty()) {
                            continue;
                        }
                        for (int i = 0; i < e.questions.size(); i++) {
                            MultiQuestionInfo info = e.questions.get(i);
                            if (info.selected) {
                                boolean isContain = replaceIdsList.contains(Integer.valueOf(info.questionId));
                                if (!isContain) {
                                    replaceIdsList.add(Integer.valueOf(info.questionId));
                                }

                                // Unlike buildUpdateJson, questionMap is keyed here by questionId.
                                if (questionMap.containsKey(info.questionId)) {
                                    questionMap.get(info.questionId).add(info);
                                } else {
                                    List<MultiQuestionInfo> temp = new ArrayList<>();
                                    temp.add(info);
                                    questionMap.put(info.questionId, temp);
                                }
                            } else {
                                if (!unRepIdsList.contains(Integer.valueOf(info.questionId))) {
                                    unRepIdsList.add(Integer.valueOf(info.questionId));
                                }
                            }
                        }
                    }
                    if (replaceIdsList.size() == 0) continue;
                    JSONArray replaceQuestion = new JSONArray();
                    JSONArray unReplaceQuestion = new JSONArray();
                    for (int r = 0; r < replaceIdsList.size(); r++) {
                        replaceQuestion.put(replaceIdsList.get(r));
                    }
                    for (int u = 0; u < unRepIdsList.size(); u++) {
                        unReplaceQuestion.put(unRepIdsList.get(u));
                    }
                    questionList.put("wantToReplaceQuestionIds", replaceQuestion);
                    questionList.put("unReplaceQuestionIds", unReplaceQuestion);
                    parentArray.put(questionList);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The essence part runs only when packageMap holds packages; each package key yields at
        // most one object built from the essence questions.
        if (packageMap == null || packageMap.isEmpty()) return parentArray;
        Set<String> stringSet = packageMap.keySet();
        try {

            for (String packageId : stringSet) {
                // The text before the first "_" of the package key is matched against each essence
                // question's fourthLevelId. Example: key "305_12" gives "305". A key without "_"
                // makes indexOf return -1 and substring throw, which the JSONException catch does
                // not stop.
                String categoryId = packageId.substring(0, packageId.indexOf("_"));
                JSONObject questionList = new JSONObject();
                List<Integer> replaceIdsList = new ArrayList<>();
                List<Integer> unRepIdsList = new ArrayList<>();
                int itemId = 0;
                int categoryItem = 0;
                for (MultiQuestionInfo info : essenceQuestions) {
                    if (TextUtils.equals(categoryId, info.fourthLevelId) && !TextUtils.isEmpty(info.questionId)) {
                        // thirdLevelId and fourthLevelId must parse as integers; the values sent
                        // are those of the last matching question.
                        itemId = Integer.valueOf(info.thirdLevelId);
                        categoryItem = Integer.valueOf(info.fourthLevelId);
                        if (info.selected) {
                            if (!replaceIdsList.contains(Integer.valueOf(info.questionId))) {
                                replaceIdsList.add(Integer.valueOf(info.questionId));
                            }

                            if (questionMap.containsKey(info.questionId)) {
                                questionMap.get(info.questionId).add(info);
                            } else {
                                List<MultiQuestionInfo> temp = new ArrayList<>();
                                temp.add(info);
                                questionMap.put(info.questionId, temp);
                            }
                        } else {
                            if (!unRepIdsList.contains(Integer.valueOf(info.questionId))) {
                                unRepIdsList.add(Integer.valueOf(info.questionId));
                            }
                        }
                    }
                }
                // A package whose matching essence questions are all unselected, or which matches
                // none, adds nothing.
                if (replaceIdsList.size() == 0) {
                    continue;
                }
                questionList.put("thirdLevelCourseSectionId", itemId);
                questionList.put("fourthLevelCourseSectionId", categoryItem);
                questionList.put("homeworkScene", homeworkScene);
                JSONArray replaceQuestion = new JSONArray();
                JSONArray unReplaceQuestion = new JSONArray();
                for (int r = 0; r < replaceIdsList.size(); r++) {
                    replaceQuestion.put(replaceIdsList.get(r));
                }
                for (int u = 0; u < unRepIdsList.size(); u++) {
                    unReplaceQuestion.put(unRepIdsList.get(u));
                }

                questionList.put("wantToReplaceQuestionIds", replaceQuestion);
                questionList.put("unReplaceQuestionIds", unReplaceQuestion);
                parentArray.put(questionList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentArray;
    }

    /**
     * oResult must be an OnlineEngResultQuestion, or the cast throws ClassCastException. Each
     * course section with at least one selected question yields one object.
     */
    public JSONArray buildEngResultJson(int homeworkScene, OnlineResultQuestion oResult) {

        JSONArray parentArray = new JSONArray();

        try {
            OnlineEngResultQuestion engResultQuestion = (OnlineEngResultQuestion) oResult;
            List<OnlineEngResultQuestion.CourseSection> courseSections = engResultQuestion.courseSections;
            for (int m = 0; m < courseSections.size(); m++) {
                JSONObject result = new JSONObject();
                List<Integer> replaceIdsList = new ArrayList<>();
                List<Integer> unRepIdsList = new ArrayList<>();

                List<OnlineEngResultQuestion.CoursePackage> packages = courseSections.get(m).coursePackages;
                // Both ids are overwritten by every question visited, so the section object
                // carries the ids of the last question across all its packages, selected or not.
                int categoryID = 0;
                int questionCategoryID = 0;
                for (int n = 0; n < packages.size(); n++) {
                    OnlineEngResultQuestion.CoursePackage courseSection = packages.get(n);
                    if (courseSection.questions == null || courseSection.questions.isEmpty()) {
                        continue;
                    }
                    for (int i = 0; i < courseSection.questions.size(); i++) {
                        MultiQuestionInfo info = courseSection.questions.get(i);
                        categoryID = Integer.valueOf(info.thirdLevelId);
                        questionCategoryID = Integer.valueOf(info.fourthLevelId);
                        if (info.selected) {
                            if (!replaceIdsList.contains(Integer.valueOf(info.questionId))) {
                                replaceIdsList.add(Integer.valueOf(info.questionId));
                            }

                            if (questionMap.containsKey(info.questionId)) {
                                questionMap.get(info.questionId).add(info);
                            } else {
                                List<MultiQuestionInfo> temp = new ArrayList<>();
                                temp.add(info);
                                questionMap.put(info.questionId, temp);
                            }
                        } else {
                            if (!unRepIdsList.contains(Integer.valueOf(info.questionId))) {
                                unRepIdsList.add(Integer.valueOf(info.questionId));
                            }
                        }
                    }
                }//每个packages遍历结束
                if (replaceIdsList.size() == 0) {
                    continue;
                }
                result.put("thirdLevelCourseSectionId", categoryID);
                result.put("fourthLevelCourseSectionId", questionCategoryID);
                result.put("homeworkScene", homeworkScene);
                JSONArray replaceQuestion = new JSONArray();
                JSONArray unReplaceQuestion = new JSONArray();
                for (int r = 0; r < replaceIdsList.size(); r++) {
                    replaceQuestion.put(replaceIdsList.get(r));
                }
                for (int u = 0; u < unRepIdsList.size(); u++) {
                    unReplaceQuestion.put(unRepIdsList.get(u));
                }
                result.put("wantToReplaceQuestionIds", replaceQuestion);
                result.put("unReplaceQuestionIds", unReplaceQuestion);
                parentArray.put(result);
            }//每个courseSections遍历结束


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentArray;
    }

    /**
     * 初始化模式
     */
    public OnlineResultQuestion initWithMode(String mode, String id, OnlineResultQuestion oresult) {
        // Sets mode first because applyQuestions and buildResultQuestion branch on it. With init
        // true the essence list is cleared first, and outside modes "1" and "2" questions of
        // chapter "精选练习" are moved from oresult.questions into it. The caller's question objects
        // are flagged added and attached to basket entries.
        this.mode = mode;
        if (!TextUtils.isEmpty(id)) {
            this.courseId = id;
        }
        List<MultiQuestionInfo> questions = oresult.questions;
        applyQuestions(questions, true);
        OnlineResultQuestion result = buildResultQuestion(false);
        return result;
    }

    /**
     * 初始化模式
     */
    public OnlineResultQuestion initWithModeAndFilter(String mode, String id, OnlineResultQuestion oresult) {
        // Rebuilds each basket entry's question list from scratch with five-field matching, then
        // picks essence questions by chapter, then groups oresult.questions by rootId and
        // fourthLevelId, keeping only questions isNotInBasket lets through.
        this.mode = mode;
        if (!TextUtils.isEmpty(id)) {
            this.courseId = id;
        }
        List<MultiQuestionInfo> questions = oresult.questions;
        applyQuestionsReset(questions, true);
        filterEssenceQuestions(questions);
        OnlineResultQuestion result = buildGroupedResult(false, oresult);
        return result;
    }

    /**
     * 初始化模式
     */
    public OnlineResultQuestion initWithModeOnly(String mode, String id, OnlineResultQuestion oresult) {
        // Leaves the basket as it is and only refreshes the essence list before grouping
        // oresult.questions by rootId and rankKey.
        this.mode = mode;
        if (!TextUtils.isEmpty(id)) {
            this.courseId = id;
        }
        List<MultiQuestionInfo> questions = oresult.questions;
        filterEssenceQuestions(questions);
        OnlineResultQuestion result = buildGroupedResultByRank(false, oresult);
        return result;
    }

    private void filterEssenceQuestions(List<MultiQuestionInfo> questions) {
        // Clears and refills the essence list but, unlike extractEssenceQuestions, leaves the
        // questions in the source list, so they also pass through the grouping that follows.
        essenceQuestions.clear();
        for (MultiQuestionInfo q : questions) {
            //随堂练、自由组题为精选。
            if (TextUtils.equals(q.chapter, "随堂练") || TextUtils.equals("自由组题", q.chapter)) {
                essenceQuestions.add(q);
            }
        }
    }

    /**
     * 按照章节及题型分类重组数据
     */
    private void applyQuestions(List<MultiQuestionInfo> questions, boolean init) {
        // questions must be non-null, since the loop further down reads its size unguarded. The
        // added flag on each question persists between calls, so a question flagged by an earlier
        // call is not matched in mode "1" nor handed to addQuestionToBasket again.
        hasMarkedQuestion = false;
        if (!TextUtils.equals(this.mode, "2")) {
            extractEssenceQuestions(questions, init);
        }

        if (basket != null && !basket.isEmpty()) {
            if (questions != null && !questions.isEmpty()) {
                for (int n = 0; n < basket.size(); n++) {

                    BasketEntry entry = basket.get(n);

                    List<MultiQuestionInfo> qs;
                    if (entry.questions == null) {
                        qs = new ArrayList<>();
                    } else {
                        qs = entry.questions;
                    }
                    entry.state = 12;
                    for (int i = 0; i < questions.size(); i++) {
                        MultiQuestionInfo q = questions.get(i);

                        // In mode "2" an entry without pinyin takes the pinyin of the first
                        // question in the list, whether or not that question matches the entry.
                        if (TextUtils.equals(this.mode, "2") && TextUtils.isEmpty(entry.pinyin)) {
                            entry.setPinyin(q.pinyin);
                        }
                        // Mode "1" matches on section and item id only and skips questions already
                        // added, so each question joins at most one existing entry. Other modes
                        // match on five fields, copy the question type onto the entry's type item
                        // and rely on qs.contains to avoid repeats within one entry.
                        if (TextUtils.equals(this.mode, "1")) {
                            if (entry.courseSectionId.equals(q.volume) && (entry.categoryItem.itemId + "").equals(q.itemId) && !q.added) {
                                q.added = true;
                                qs.add(q);
                            }
                        } else {
                            if (entry.courseSectionId.equals(q.volume) && entry.questionCategoryId.equals(q.unit) && entry.categoryId.equals(q.sectionId)
                                    && (entry.categoryItem.itemId + "").equals(q.itemId) && (entry.questionCategoryItem.itemId + "").equals(q.typeIdText)) {
                                entry.questionCategoryItem.questionType = q.questionType;
                                if (TextUtils.equals(this.mode, "2")) {
                                    entry.sortIndex = q.sortIndex;
                                }
                                q.added = true;
                                if (!qs.contains(q)) {
                                    qs.add(q);
                                }
                            }
                        }
                    }

                    // Assigned back because qs is a new list when the entry had none; every
                    // existing entry ends in state 12.
                    entry.questions = qs;
                    entry.state = 12;
                }
            }
        }

        // hasMarkedQuestion turns true if any question has type 4. Questions no entry matched
        // start new basket entries through addQuestionToBasket.
        for (int i = 0; i < questions.size(); i++) {
            MultiQuestionInfo info = questions.get(i);
            if (info.questionType == 4) {
                hasMarkedQuestion = true;
            }
            if (!info.added) {
                addQuestionToBasket(info);
            }
        }

        // In mode "2" matched entries keep the sortIndex copied from their question, and any entry
        // still at -1 afterwards is set to -2.
        if (TextUtils.equals(this.mode, "2")) {
            for (int n = 0; n < basket.size(); n++) {
                BasketEntry entry = basket.get(n);
                if (entry.sortIndex == -1) {
                    entry.sortIndex = -2;
                }
            }
        }
    }

    /**
     * 按照章节及题型分类重组数据
     */
    private void applyQuestionsReset(List<MultiQuestionInfo> questions, boolean init) {
        // Differs from applyQuestions: no essence extraction, every entry's question list is
        // emptied before matching, the five-field match and the sortIndex copy apply in every
        // mode, and unmatched questions of chapter "精选练习" never create new entries. Entries with
        // no match stay in the basket with an empty list.
        hasMarkedQuestion = false;

        if (basket != null && !basket.isEmpty()) {
            if (questions != null && !questions.isEmpty()) {
                for (int n = 0; n < basket.size(); n++) {

                    BasketEntry entry = basket.get(n);

                    List<MultiQuestionInfo> qs;
                    if (entry.questions == null) {
                        qs = new ArrayList<>();
                    } else {
                        qs = entry.questions;
                    }
                    // Clearing first means each entry ends up with only the questions matched in
                    // this call.
                    qs.clear();
                    entry.state = 12;
                    for (int i = 0; i < questions.size(); i++) {
                        MultiQuestionInfo q = questions.get(i);

                        if (TextUtils.equals(this.mode, "2") && TextUtils.isEmpty(entry.pinyin)) {
                            entry.setPinyin(q.pinyin);
                        }

                        if (entry.courseSectionId.equals(q.volume) && entry.questionCategoryId.equals(q.unit) && entry.categoryId.equals(q.sectionId)
                                && (entry.categoryItem.itemId + "").equals(q.itemId) && (entry.questionCategoryItem.itemId + "").equals(q.typeIdText)) {
                            entry.questionCategoryItem.questionType = q.questionType;
                            entry.sortIndex = q.sortIndex;
                            q.added = true;
                            if (!qs.contains(q)) {
                                qs.add(q);
                            }
                        }
                    }

                    entry.questions = qs;
                    entry.state = 12;
                }
            }
        }

        for (int i = 0; i < questions.size(); i++) {
            MultiQuestionInfo info = questions.get(i);
            if (info.questionType == 4) {
                hasMarkedQuestion = true;
            }
            if (!info.added && !TextUtils.equals(info.chapter, "精选练习")) {
                addQuestionToBasket(info);
            }
        }

        if (TextUtils.equals(this.mode, "2")) {
            for (int n = 0; n < basket.size(); n++) {
                BasketEntry entry = basket.get(n);
                if (entry.sortIndex == -1) {
                    entry.sortIndex = -2;
                }
            }
        }
    }

    /**
     * Builds the entry's type from the question's type fields (typeIdText parsed by
     * MathUtils.parseInt) and its word from the item fields, in state 12. If an equal entry
     * exists, the question is appended to the list of every equal entry, which must be non-null;
     * otherwise a new entry holding just this question is offered to addBasketEntry.
     */
    public void addQuestionToBasket(MultiQuestionInfo q) {
        OnlineCourseTree.Type t = new OnlineCourseTree.Type();
        t.itemId = MathUtils.parseInt(q.typeIdText);
        t.itemName = q.typeItemName;
        t.shortItemName = q.typeShortName;
        t.questionType = q.questionType;
        OnlineCourseTree.Word w = new OnlineCourseTree.Word();
        w.itemId = q.itemId;
        w.itemName = q.itemName;
        w.shortItemName = q.shortItemName;
        BasketEntry aBe = new BasketEntry(q.grade, q.volume, q.chapter, q.sectionId, q.unit, w, t, 12);
        if (TextUtils.equals(this.mode, "2")) {
            aBe.setPinyin(q.pinyin);
            aBe.sortIndex = q.sortIndex;
        }
        // The flag is set before adding and addBasketEntry's result is not checked, so when that
        // method refuses the new entry under its rules the question stays flagged yet sits in no
        // entry.
        q.added = true;
        if (basket.contains(aBe)) {
            for (BasketEntry ntry : basket) {
                if (ntry.equals(aBe)) {
                    List<MultiQuestionInfo> qs = ntry.questions;
                    qs.add(q);
                }
            }
        } else {
            List<MultiQuestionInfo> qs = new ArrayList<>();
            qs.add(q);
            aBe.questions = qs;
            addBasketEntry(aBe);
        }
    }

    /**
     * Every question's chapter must be non-null, because equals is called on it before the mode
     * test. In mode "1" nothing is moved, so with init true the list just ends empty; otherwise
     * each "精选练习" question is taken out of the caller's list and appended here.
     */
    private void extractEssenceQuestions(List<MultiQuestionInfo> questions, boolean init) {
        if (init) essenceQuestions.clear();
        for (Iterator<MultiQuestionInfo> iterator = questions.iterator(); iterator.hasNext(); ) {
            MultiQuestionInfo q = iterator.next();
            if (!q.chapter.equals("精选练习") || TextUtils.equals("1", this.mode)) {
                continue;
            }

            essenceQuestions.add(q);
            iterator.remove();
        }
    }

    /**
     * Selected questions are taken out of every basket entry, leaving entries in place even when
     * emptied; selected essence questions are dropped too, and outside mode "1" also taken out of
     * packageMap before the display list is rebuilt.
     */
    public OnlineResultQuestion rebuildAfterRemoval() {
        //移除篮子里选中的题
        for (BasketEntry entry : basket) {
            List<MultiQuestionInfo> qs = entry.questions;
            if (qs == null || qs.isEmpty()) continue;
            for (Iterator<MultiQuestionInfo> it = qs.iterator(); it.hasNext(); ) {
                MultiQuestionInfo m = it.next();
                if (m.selected) {
                    it.remove();
                }
            }
        }

        // 移除精选练习里选中的题
        for (Iterator<MultiQuestionInfo> iterator = essenceQuestions.iterator(); iterator.hasNext(); ) {
            MultiQuestionInfo q = iterator.next();
            if (!q.selected) continue;
            if (TextUtils.equals("1", mode)) {
                iterator.remove();
            } else {
                // removeQuestionFromPackage decrements the first package holding the id;
                // removeQuestionFromPackages then strips any other copies and resets each
                // selectedCount to the number of ids left.
                removeQuestionFromPackage(q.questionId);
                iterator.remove();
                removeQuestionFromPackages(q.questionId);
            }
        }

        return buildResultQuestion(false);
    }

    /**
     * 从选中包中删除这个题目
     */
    public void removeQuestionFromPackages(String qId) {
        // No-op in mode "1". Every package loses every copy of qId and its selectedCount becomes
        // its remaining id count; a package left with no ids is removed through the key-set
        // iterator, even if it never held qId. Example: ids [a, b, a] and qId a leave [b] with
        // count 1. The first essence question with that id is removed last.
        if (TextUtils.equals("1", mode)) return;
        for (Iterator<String> it = packageMap.keySet().iterator(); it.hasNext(); ) {
            String packageId = it.next();
            OnlineCourseTree.Course.SelectionPackage p = packageMap.get(packageId);
            for (Iterator<String> sit = p.questionIds.iterator(); sit.hasNext(); ) {
                if (TextUtils.equals(qId, sit.next())) {
                    sit.remove();
                }

            }
            if (p.questionIds.size() > 0) {
                p.selectedCount = p.questionIds.size();
            } else {
                it.remove();
            }
        }

        removeEssenceQuestion(qId);
    }

    /**
     * Removes only the first essence question with that id.
     */
    public void removeEssenceQuestion(String qId) {
        for (Iterator<MultiQuestionInfo> it = essenceQuestions.iterator(); it.hasNext(); ) {
            MultiQuestionInfo q = it.next();
            if (TextUtils.equals(qId, q.questionId)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Also true for an empty essence list.
     */
    public boolean hasNoPendingEssence() {
        for (MultiQuestionInfo q : essenceQuestions) {
            if (q.selected) return false;
        }
        return true;
    }

    /**
     * 从选中包中删除这个题目
     */
    private void removeQuestionFromPackage(String qId) {
        // No-op in mode "1". Unlike removeQuestionFromPackages, it stops at the first copy found
        // in HashMap order and decrements selectedCount instead of recounting; the package is
        // dropped once the count falls below 1 even if ids remain. Example: count 3 with ids [a,
        // b, c] and qId b leave count 2 and [a, c].
        if (TextUtils.equals("1", mode)) return;
        for (Iterator<String> it = packageMap.keySet().iterator(); it.hasNext(); ) {
            String packageId = it.next();
            OnlineCourseTree.Course.SelectionPackage p = packageMap.get(packageId);
            for (Iterator<String> sit = p.questionIds.iterator(); sit.hasNext(); ) {
                if (TextUtils.equals(sit.next(), qId)) {
                    sit.remove();
                    p.selectedCount = p.selectedCount - 1;
                    if (p.selectedCount < 1) {
                        it.remove();
                    }
                    return;
                }
            }
        }
    }


    /**
     * 构造分组数据结构
     */
    private OnlineResultQuestion buildResultQuestion(boolean isAdd) {
        // mode must be non-null here, as equals is called on it; reset sets it to "", while before
        // any init call it is null. Output is a flat list in which each group starts with a header
        // row whose index goes into groupStarts, and the personalized group is appended last in
        // every mode.
        OnlineResultQuestion result = new OnlineResultQuestion();
        if (this.mode.equals("1")) {
            // Mode "1" groups by grade text, then by chapter, so grade keys from entries
            // (String.valueOf) and from essence questions must use the same text to share a group.
            LinkedHashMap<String, LinkedHashMap<String, List<MultiQuestionInfo>>> volumeQuestions = new LinkedHashMap<>();
            for (BasketEntry entry : this.basket) {
                if (entry == null) continue;
                if (entry.categoryItem == null || TextUtils.isEmpty(entry.categoryItem.itemName)) continue;
                LinkedHashMap<String, List<MultiQuestionInfo>> temp;
                if (volumeQuestions.containsKey(String.valueOf(entry.grade))) {
                    temp = volumeQuestions.get(String.valueOf(entry.grade));
                } else {
                    // A new grade map starts with an empty list under the item name; empty lists
                    // are skipped when flattening, so that seed adds nothing unless a chapter has
                    // the same name.
                    temp = new LinkedHashMap<>();
                    temp.put(entry.categoryItem.itemName, new ArrayList<MultiQuestionInfo>());
                }

                List<MultiQuestionInfo> questions;
                String chapter = entry.chapter;
                if (temp.containsKey(chapter)) {
                    questions = temp.get(chapter);
                } else {
                    questions = new ArrayList<>();
                }

                if (entry.questions != null && !entry.questions.isEmpty()) {
                    questions.addAll(entry.questions);
                }
                temp.put(chapter, questions);
                volumeQuestions.put(String.valueOf(entry.grade), temp);
            }

            // Essence questions are first regrouped by itemId, then appended to a "精选练习" chapter
            // of their grade, creating the grade group when no basket entry has that grade.
            if (essenceQuestions != null && !essenceQuestions.isEmpty()) {
                sortEssenceByKey();
                for (int i = 0; i < essenceQuestions.size(); i++) {
                    MultiQuestionInfo question = essenceQuestions.get(i);
                    if (volumeQuestions.containsKey(question.grade)) {
                        LinkedHashMap<String, List<MultiQuestionInfo>> temp = volumeQuestions.get(question.grade);
                        List<MultiQuestionInfo> chapterQuestions = temp.get("精选练习");
                        if (chapterQuestions == null) {
                            chapterQuestions = new ArrayList<>();
                            temp.put("精选练习", chapterQuestions);
                        }
                        chapterQuestions.add(chapterQuestions.size(), question);
                    } else {
                        LinkedHashMap<String, List<MultiQuestionInfo>> temp = new LinkedHashMap<>();
                        List<MultiQuestionInfo> chapterQuestions = new ArrayList<>();
                        chapterQuestions.add(question);
                        temp.put("精选练习", chapterQuestions);
                        volumeQuestions.put(question.grade, temp);
                    }
                }
            }
            Set<String> keys = volumeQuestions.keySet();
            for (String key : keys) {

                LinkedHashMap<String, List<MultiQuestionInfo>> value = volumeQuestions.get(key);
                if (value == null) continue;
                // groupStarts gets this index even when all of the grade's lists are empty, and
                // then no header follows it. Example: a grade with chapter A of 2 questions and B
                // of 1 adds index 0, then [header with count 3, A1, A2, B1], so the next group
                // starts at 4.
                result.groupStarts.add(result.questions.size());
                Set<String> chapters = value.keySet();
                boolean first = true;
                MultiQuestionInfo group = new MultiQuestionInfo();
                for (String chapter : chapters) {
                    ArrayList<MultiQuestionInfo> questions = (ArrayList<MultiQuestionInfo>) value.get(chapter);
                    if (questions == null || questions.isEmpty()) continue;

                    group.count += questions.size();
                    if (first) {
                        group.volume = questions.get(0).volume;
                        group.chapter = questions.get(0).chapter;
                        group.groupName = questions.get(0).groupName;
                        group.grade = questions.get(0).grade;
                        group.pinyin = questions.get(0).pinyin;
                        result.questions.add(group);
                        first = false;
                    }

                    // Within this chapter each question's count becomes the number of questions
                    // sharing its item name.
                    assignCountsByKey(questions);

                    result.questions.addAll(questions);
                }
            }
        } else {

            // Outside mode "1" the essence group comes first, ahead of all basket groups.
            appendEssenceGroup(result);

            // Sorts the live basket in place with BasketEntry's ordering, so the basket's own
            // order changes after every build outside mode "1".
            Collections.sort(this.basket);

            LinkedHashMap<String, LinkedHashMap<String, List<MultiQuestionInfo>>> chapterQuestions = new LinkedHashMap<>();
            for (BasketEntry entry : this.basket) {
                // Mode "2" groups by pinyin, then by section id; other modes group by chapter,
                // then by pinyin or, when pinyin is empty, by the item name.
                if (TextUtils.equals(this.mode, "2")) {
                    if (entry == null) {
                        continue;
                    }
                    if (entry.categoryItem == null || TextUtils.isEmpty(entry.categoryItem.itemName)) {
                        continue;
                    }
                    LinkedHashMap<String, List<MultiQuestionInfo>> temp;
                    if (chapterQuestions.containsKey(entry.pinyin)) {
                        temp = chapterQuestions.get(entry.pinyin);
                    } else {
                        temp = new LinkedHashMap<>();
                    }

                    List<MultiQuestionInfo> learnTypes;
                    String key = "" + entry.courseSectionId;
                    if (temp.containsKey(key)) {
                        learnTypes = temp.get(key);
                    } else {
                        learnTypes = new ArrayList<>();
                    }
                    if (entry.questions != null && !entry.questions.isEmpty()) {
                        for (MultiQuestionInfo question : entry.questions) {
                            learnTypes.add(question);
                        }
                    }

                    temp.put(key, learnTypes);
                    chapterQuestions.put(entry.pinyin, temp);
                } else {
                    if (entry == null) {
                        continue;
                    }
                    if (entry.categoryItem == null || TextUtils.isEmpty(entry.categoryItem.itemName)) {
                        continue;
                    }
                    LinkedHashMap<String, List<MultiQuestionInfo>> temp;
                    if (chapterQuestions.containsKey(entry.chapter)) {
                        temp = chapterQuestions.get(entry.chapter);
                    } else {
                        temp = new LinkedHashMap<>();
                    }

                    List<MultiQuestionInfo> learnTypes;
                    String key;
                    if (TextUtils.isEmpty(entry.pinyin)) {
                        key = entry.categoryItem.itemName;
                    } else {
                        key = entry.pinyin;
                    }
                    if (temp.containsKey(key)) {
                        learnTypes = temp.get(key);
                    } else {
                        learnTypes = new ArrayList<>();
                    }
                    if (entry.questions != null && !entry.questions.isEmpty()) {
                        learnTypes.addAll(entry.questions);
                    }
                    temp.put(key, learnTypes);
                    chapterQuestions.put(entry.chapter, temp);
                }
            }

            Set<String> keys = chapterQuestions.keySet();
            for (String key : keys) {
                LinkedHashMap<String, List<MultiQuestionInfo>> value = chapterQuestions.get(key);
                if (value == null) continue;
                // Headers here carry groupQuestionCount and sectionName instead of the count and
                // chapter used in mode "1"; the count sums all non-empty sub-lists of the group.
                result.groupStarts.add(result.questions.size());

                Set<String> chapters = value.keySet();
                boolean first = true;
                MultiQuestionInfo group = new MultiQuestionInfo();
                for (String chapter : chapters) {
                    ArrayList<MultiQuestionInfo> questions = (ArrayList<MultiQuestionInfo>) value.get(chapter);
                    if (questions != null && !questions.isEmpty()) {
                        group.groupQuestionCount += questions.size();
                        if (first) {
                            group.volume = questions.get(0).volume;
                            group.sectionName = questions.get(0).chapter;
                            group.groupName = questions.get(0).groupName;
                            group.pinyin = questions.get(0).pinyin;
                            group.grade = questions.get(0).grade;
                            result.questions.add(group);
                            first = false;
                        }

                        for (MultiQuestionInfo info : questions) {
                            // Here sectionQuestionCount is the size of the whole sub-list.
                            info.sectionQuestionCount = questions.size();
                        }
                        result.questions.addAll(questions);
                    }
                }
            }
        }
        // Runs for every mode, after all other groups.
        appendPersonalizedGuide(result);
        return result;
    }

    /**
     * Questions with an empty id, or rejected by isNotInBasket, are skipped; the rest group by
     * rootId, then by fourthLevelId, dropping a repeat of a question id within one sub-group.
     */
    private OnlineResultQuestion buildGroupedResult(boolean isAdd, OnlineResultQuestion result) {
        OnlineResultQuestion resultQuestion = new OnlineResultQuestion();
        LinkedHashMap<String, LinkedHashMap<String, List<MultiQuestionInfo>>> chapterQuestions = new LinkedHashMap<>();
        List<MultiQuestionInfo> questions = result.questions;
        for (MultiQuestionInfo question : questions) {
            if (question == null) continue;
            if (TextUtils.isEmpty(question.questionId) || isNotInBasket(question)) continue;

            LinkedHashMap<String, List<MultiQuestionInfo>> temp;
            if (chapterQuestions.containsKey(question.rootId)) {
                temp = chapterQuestions.get(question.rootId);
            } else {
                temp = new LinkedHashMap<>();
            }

            List<MultiQuestionInfo> learnTypes;
            String key = question.fourthLevelId + "";
            if (temp.containsKey(key)) {
                learnTypes = temp.get(key);
            } else {
                learnTypes = new ArrayList<>();
            }
            if (!TextUtils.isEmpty(question.questionId) && !containsQuestionId(learnTypes, question.questionId)) {
                learnTypes.add(question);
            }

            temp.put(key, learnTypes);
            chapterQuestions.put(question.rootId, temp);
        }
        Set<String> keys = chapterQuestions.keySet();
        for (String key : keys) {
            LinkedHashMap<String, List<MultiQuestionInfo>> value = chapterQuestions.get(key);
            if (value == null) continue;
            resultQuestion.groupStarts.add(resultQuestion.questions.size());

            Set<String> chapters = value.keySet();
            boolean first = true;
            MultiQuestionInfo group = new MultiQuestionInfo();
            for (String chapter : chapters) {
                ArrayList<MultiQuestionInfo> questions1 = (ArrayList<MultiQuestionInfo>) value.get(chapter);
                if (questions1 != null && !questions1.isEmpty()) {
                    if (first) {
                        group.volume = questions1.get(0).volume;
                        group.sectionId = questions1.get(0).sectionId;
                        group.chapter = questions1.get(0).chapter;
                        group.groupName = questions1.get(0).groupName;
                        group.pinyin = questions1.get(0).pinyin;
                        group.grade = questions1.get(0).grade;
                        group.rootId = questions1.get(0).rootId;
                        group.thirdLevelId = questions1.get(0).thirdLevelId;
                        group.questionCategory = "";
                        group.fourthLevelId = questions1.get(0).fourthLevelId;
                        // Only this builder marks the header as group head and stores the header's
                        // own position in headIndex.
                        group.isHeader = true;
                        group.isGroupHead = true;
                        group.headIndex = resultQuestion.questions.size();
                        resultQuestion.questions.add(group);
                        first = false;
                    }

                    // The header count sums the sizes of all sub-lists, and each question's count
                    // is the size of its own sub-list, including questions folded away below.
                    group.count += questions1.size();
                    for (MultiQuestionInfo info : questions1) {
                        info.count = questions1.size();
                    }
                    // For "听说" sub-lists, when Utils.isBookUnset is true for the app context, only
                    // the first "朗读" question and the first "背诵" question are emitted, in that
                    // order; later ones of each kind are appended to the first one's subQuestions,
                    // and questions with any other guideType are not emitted. The appends stay on
                    // the question objects across calls.
                    if (TextUtils.equals("听说", questions1.get(0).questionCategory) && Utils.isBookUnset(BaseApp.getAppContext())) {
                        MultiQuestionInfo beiSong = null;
                        MultiQuestionInfo liuLang = null;
                        for (int i = 0; i < questions1.size(); i++) {
                            MultiQuestionInfo question1 = questions1.get(i);
                            if (TextUtils.equals("背诵", question1.guideType)) {
                                if (beiSong == null) {
                                    beiSong = question1;
                                } else {
                                    beiSong.subQuestions.add(question1);
                                }
                            }
                            if (TextUtils.equals("朗读", question1.guideType)) {
                                if (liuLang == null) {
                                    liuLang = question1;
                                } else {
                                    liuLang.subQuestions.add(question1);
                                }
                            }
                        }
                        if (liuLang != null) {
                            resultQuestion.questions.add(liuLang);
                        }
                        if (beiSong != null) {
                            resultQuestion.questions.add(beiSong);
                        }
                    } else {
                        resultQuestion.questions.addAll(questions1);
                    }
                }
            }
        }
        return resultQuestion;
    }

    /**
     * Same flow as buildGroupedResult, but sub-groups are keyed by rankKey, the header also takes
     * sectionName and an empty rankKey, and there is no "听说" folding.
     */
    private OnlineResultQuestion buildGroupedResultByRank(boolean isAdd, OnlineResultQuestion result) {
        OnlineResultQuestion resultQuestion = new OnlineResultQuestion();
        LinkedHashMap<String, LinkedHashMap<String, List<MultiQuestionInfo>>> chapterQuestions = new LinkedHashMap<>();
        List<MultiQuestionInfo> questions = result.questions;
        for (MultiQuestionInfo question : questions) {
            if (question == null) continue;
            if (TextUtils.isEmpty(question.questionId) || isNotInBasket(question)) continue;

            LinkedHashMap<String, List<MultiQuestionInfo>> temp;
            if (chapterQuestions.containsKey(question.rootId)) {
                temp = chapterQuestions.get(question.rootId);
            } else {
                temp = new LinkedHashMap<>();
            }

            List<MultiQuestionInfo> learnTypes;
            String key = question.rankKey + "";
            if (temp.containsKey(key)) {
                learnTypes = temp.get(key);
            } else {
                learnTypes = new ArrayList<>();
            }
            if (!TextUtils.isEmpty(question.questionId) && !containsQuestionId(learnTypes, question.questionId)) {
                learnTypes.add(question);
            }

            temp.put(key, learnTypes);
            chapterQuestions.put(question.rootId, temp);
        }
        Set<String> keys = chapterQuestions.keySet();
        for (String key : keys) {
            LinkedHashMap<String, List<MultiQuestionInfo>> value = chapterQuestions.get(key);
            if (value == null) continue;
            resultQuestion.groupStarts.add(resultQuestion.questions.size());

            Set<String> chapters = value.keySet();
            boolean first = true;
            MultiQuestionInfo group = new MultiQuestionInfo();
            for (String chapter : chapters) {
                ArrayList<MultiQuestionInfo> questions1 = (ArrayList<MultiQuestionInfo>) value.get(chapter);
                if (questions1 != null && !questions1.isEmpty()) {
                    group.count += questions1.size();
                    if (first) {
                        group.volume = questions1.get(0).volume;
                        group.chapter = questions1.get(0).chapter;
                        group.groupName = questions1.get(0).groupName;
                        group.sectionName = questions1.get(0).sectionName;
                        group.pinyin = questions1.get(0).pinyin;
                        group.grade = questions1.get(0).grade;
                        group.rootId = questions1.get(0).rootId;
                        group.thirdLevelId = questions1.get(0).thirdLevelId;
                        group.questionCategory = "";
                        group.fourthLevelId = questions1.get(0).fourthLevelId;
                        group.rankKey = "";
                        group.isHeader = true;
                        resultQuestion.questions.add(group);
                        first = false;
                    }


                    for (MultiQuestionInfo info : questions1) {
                        info.count = questions1.size();
                    }
                    resultQuestion.questions.addAll(questions1);
                }
            }
        }
        return resultQuestion;
    }

    /**
     * Linear scan by id, used to keep one copy of each question id per sub-group.
     */
    private boolean containsQuestionId(List<MultiQuestionInfo> list, String questionId) {
        for (MultiQuestionInfo q : list) {
            if (TextUtils.equals(questionId, q.questionId)) return true;
        }
        return false;
    }

    // 收集篮和精选练习都非空且两处都不含该题时才返回true
    private boolean isNotInBasket(MultiQuestionInfo question) {
        // Following the rule above, when either the basket or the essence list is empty this
        // returns false, so the grouping builders then keep every question that has an id.
        boolean notInBasket = false;
        boolean notFound;
        if (!basket.isEmpty()) {
            notFound = true;
            for (BasketEntry data : basket) {
                List<MultiQuestionInfo> result = data.questions;
                if (result == null || result.isEmpty()) continue;
                for (MultiQuestionInfo multiQuestionInfo : result) {
                    if (TextUtils.equals(question.questionId, multiQuestionInfo.questionId)){
                        notFound = false;
                    }
                }
            }
        } else {
            notFound = false;
        }

        if (!essenceQuestions.isEmpty()) {
            for (MultiQuestionInfo q : essenceQuestions) {
                if (TextUtils.equals(question.questionId, q.questionId)) {
                    notFound = false;
                }
            }
            notInBasket = notFound;
        }

        return notInBasket;
    }

    /**
     * Stable regroup by itemId in order of first appearance. Example: item ids [a, b, a, c, b]
     * come out as [a, a, b, b, c], keeping the relative order inside each group.
     */
    private void sortEssenceByKey() {
        LinkedHashMap<String, List<MultiQuestionInfo>> temp = new LinkedHashMap<>();
        for (int i = 0; i < essenceQuestions.size(); i++) {
            MultiQuestionInfo info = essenceQuestions.get(i);
            String k = info.itemId;
            if (temp.containsKey(k)) {
                temp.get(k).add(info);
            } else {
                List<MultiQuestionInfo> p = new ArrayList<>();
                p.add(info);
                temp.put(k, p);
            }

        }
        essenceQuestions.clear();
        Set<String> keys = temp.keySet();
        for (String k : keys) {
            List<MultiQuestionInfo> items = temp.get(k);
            essenceQuestions.addAll(items);
        }
    }

    /**
     * Outside mode "1" questions are grouped by itemName plus subKey, in mode "1" by itemName
     * alone, and each gets the size of its group as count. Example: itemName "X" with subKeys "1",
     * "1", "2" gives counts 2, 2, 1, or 3, 3, 3 in mode "1".
     */
    private void assignCountsByKey(List<MultiQuestionInfo> questions) {
        LinkedHashMap<String, List<MultiQuestionInfo>> temp = new LinkedHashMap<>();

        for (MultiQuestionInfo info : questions) {
            String k = info.itemName + info.subKey;
            if (TextUtils.equals(this.mode, "1")) {
                k = info.itemName;
            }
            if (temp.containsKey(k)) {
                temp.get(k).add(info);
            } else {
                List<MultiQuestionInfo> p = new ArrayList<>();
                p.add(info);
                temp.put(k, p);
            }
        }

        Set<String> keys = temp.keySet();
        for (String k : keys) {
            List<MultiQuestionInfo> ps = temp.get(k);
            for (MultiQuestionInfo q : ps) {
                q.count = ps.size();
            }

        }
    }

    /**
     * The header takes volume, chapter (as sectionName), grade, pinyin and group name from the
     * first essence question and the list size as groupQuestionCount. The list is appended in its
     * current order, without the itemId regroup used in mode "1".
     */
    private void appendEssenceGroup(OnlineResultQuestion result) {
        if (essenceQuestions == null || essenceQuestions.isEmpty()) {
            return;
        }
        result.groupStarts.add(result.questions.size());
        MultiQuestionInfo group = new MultiQuestionInfo();
        group.volume = essenceQuestions.get(0).volume;
        group.sectionName = essenceQuestions.get(0).chapter;
        group.grade = essenceQuestions.get(0).grade;
        group.pinyin = essenceQuestions.get(0).pinyin;
        group.groupName = essenceQuestions.get(0).groupName;
        group.groupQuestionCount = essenceQuestions.size();
        result.questions.add(group);

        // Each question's sectionQuestionCount is the number of essence questions with the same
        // itemId. Example: itemIds [a, b, a] give 2, 1, 2.
        Map<String, Integer> countMap = new HashMap<>();
        for (MultiQuestionInfo q : essenceQuestions) {
            if (countMap.containsKey(q.itemId)) {
                countMap.put(q.itemId, countMap.get(q.itemId) + 1);
            } else {
                countMap.put(q.itemId, 1);
            }
        }
        for (MultiQuestionInfo q : essenceQuestions) {
            q.sectionQuestionCount = countMap.get(q.itemId);
        }
        result.questions.addAll(essenceQuestions);

    }

    /**
     * Adds nothing when there are no personalized ids. Otherwise a header and a single guide row
     * follow, both with questionType 6 and count equal to the number of ids, however many there
     * are.
     */
    private void appendPersonalizedGuide(OnlineResultQuestion result) {

        if (result.questions == null || result.groupStarts == null || personalizedIds.size() <= 0) return;


        MultiQuestionInfo pGroup = new MultiQuestionInfo();
        pGroup.chapter = "个性化背诵";
        pGroup.displayName = "个性化背诵";
        pGroup.count = personalizedIds.size();
        pGroup.questionType = 6;

        result.groupStarts.add(result.questions.size());
        result.questions.add(pGroup);

        MultiQuestionInfo pGuide = new MultiQuestionInfo();
        pGuide.chapter = "个性化背诵";
        pGuide.count = personalizedIds.size();
        pGuide.questionType = 6;
        pGuide.displayType = 6;
        pGuide.guideType = "背诵";
        // The content is a fixed literal of inline style markers and display text; it does not
        // depend on which ids are stored.
        pGuide.content = "#{\"type\":\"para_begin\",\"style\":\"chinese_guide\",\"size\":28,\"align\":\"left\",\"color\":\"#5c6166\",\"margin\":18}#个性化背诵#{\"type\":\"para_end\"}##{\"type\":\"para_begin\",\"style\":\"chinese_recite_pinyin\"}#学生背诵自己喜欢的段落#{\"type\":\"para_end\"}#";
        pGuide.guideFlag = true;
        pGuide.groupName = "1";
        result.questions.add(pGuide);
    }

    /**
     * Copies replacement fields onto the question objects held in questionMap, pairing originals
     * and replacements by position for every key both maps share, up to the shorter list. Because
     * those objects are the same ones held by the basket and essence list, the rebuilt result
     * shows the new content. questionMap is cleared whether or not anything matched.
     */
    public OnlineResultQuestion mergeReplacedQuestions(Map<String, List<MultiQuestionInfo>> replacedQuestions) {
        if (questionMap.keySet().size() > 0 && replacedQuestions != null && replacedQuestions.size() > 0) {
            // The pass is repeated replacedQuestions.size() times; every pass copies the same
            // pairs, so the outcome equals that of a single pass.
            int times = replacedQuestions.size();
            for (int i = 0; i < times; i++) {
                for (String key : replacedQuestions.keySet()) {
                    if (questionMap.containsKey(key)) {
                        List<MultiQuestionInfo> originQuestions = questionMap.get(key);
                        List<MultiQuestionInfo> response = replacedQuestions.get(key);
                        if (!originQuestions.isEmpty() && !response.isEmpty()) {
                            // Example: questionMap "q7" -> [A] and replacement "q7" -> [B, C] copy
                            // B onto A and leave C unused.
                            int min = Math.min(originQuestions.size(), response.size());
                            for (int n = 0; n < min; n++) {
                                MultiQuestionInfo originQuestion = originQuestions.get(n);
                                MultiQuestionInfo replaceQuestion = response.get(n);
                                copyQuestionFields(originQuestion, replaceQuestion);
                            }
                        }
                    }
                }
            }
        }
        questionMap.clear();
        return buildResultQuestion(false);
    }

    /**
     * Same merge, but before each copy the original id is swapped for the replacement id in
     * packageMap, and the result is grouped from response by buildGroupedResult.
     */
    public OnlineResultQuestion mergeReplacedQuestionsInto(OnlineResultQuestion response, Map<String, List<MultiQuestionInfo>> replacedQuestions) {
        if (questionMap.keySet().size() > 0 && replacedQuestions != null && replacedQuestions.size() > 0) {
            int times = replacedQuestions.size();
            for (int i = 0; i < times; i++) {
                for (String key : replacedQuestions.keySet()) {
                    if (questionMap.containsKey(key)) {
                        List<MultiQuestionInfo> originQuestions = questionMap.get(key);
                        List<MultiQuestionInfo> replaceQuestions = replacedQuestions.get(key);
                        if (!originQuestions.isEmpty() && !replaceQuestions.isEmpty()) {
                            int min = Math.min(originQuestions.size(), replaceQuestions.size());
                            for (int n = 0; n < min; n++) {
                                MultiQuestionInfo originQuestion = originQuestions.get(n);
                                MultiQuestionInfo replaceQuestion = replaceQuestions.get(n);
                                replaceQuestionId(originQuestion.questionId, replaceQuestion.questionId);
                                copyQuestionFields(originQuestion, replaceQuestion);
                            }
                        }
                    }
                }
            }
        }
        questionMap.clear();
        return buildGroupedResult(false, response);
    }

    /**
     * Replaces only the first occurrence found across packages, in HashMap order, then returns;
     * selectedCount is unchanged.
     */
    private void replaceQuestionId(String originQuestionId, String replaceQuestionId) {
        if (packageMap == null) return;
        Set<String> keys = packageMap.keySet();
        for (String key : keys) {
            OnlineCourseTree.Course.SelectionPackage p = packageMap.get(key);
            p.questionIds.iterator();
            for (int i = 0; i < p.questionIds.size(); i++) {
                if (TextUtils.equals(originQuestionId, p.questionIds.get(i))) {
                    p.questionIds.set(i, replaceQuestionId);
                    return;
                }

            }

        }
    }

    /**
     * 用替换结果更新题目字段
     */
    private void copyQuestionFields(MultiQuestionInfo replaceQuestion, MultiQuestionInfo response) {
        // The first parameter receives the fields and the second supplies them. displayType is
        // derived from the copied guideType, and selected is reset so the question is not picked
        // again by the next replace build.
        replaceQuestion.questionId = response.questionId;
        replaceQuestion.content = response.content;
        replaceQuestion.choiceList = response.choiceList;
        replaceQuestion.rightAnswerJson = response.rightAnswerJson;
        replaceQuestion.extraE = response.extraE;
        replaceQuestion.subKey = response.subKey;
        replaceQuestion.guideType = response.guideType;
        replaceQuestion.displayType = OnlineResultQuestion.classifyCategory(replaceQuestion.guideType);
        replaceQuestion.questionType = response.questionType;
        replaceQuestion.nationalAverageRightRate = response.nationalAverageRightRate;
        replaceQuestion.extraA = response.extraA;
        replaceQuestion.extraB = response.extraB;
        replaceQuestion.extraC = response.extraC;
        replaceQuestion.extraD = response.extraD;
        replaceQuestion.selected = false;
    }

    /**
     * Runs the same copy as mergeReplacedQuestions and clears questionMap; response must then be
     * an OnlineEngResultQuestion, and replacedQuestions non-null once any package has questions.
     * The same response object is returned.
     */
    public OnlineResultQuestion removeReplacedFromQuestion(OnlineResultQuestion response, Map<String, List<MultiQuestionInfo>> replacedQuestions) {
        if (this.questionMap.keySet().size() > 0 && replacedQuestions != null && replacedQuestions.size() > 0) {
            int times = replacedQuestions.size();
            for (int i = 0; i < times; i++) {
                for (String key : replacedQuestions.keySet()) {
                    if (this.questionMap.containsKey(key)) {
                        List<MultiQuestionInfo> originQuestions = this.questionMap.get(key);
                        List<MultiQuestionInfo> replaceQuestions = replacedQuestions.get(key);
                        if (!originQuestions.isEmpty() && !replaceQuestions.isEmpty()) {
                            int min = Math.min(originQuestions.size(), replaceQuestions.size());
                            for (int n = 0; n < min; n++) {
                                MultiQuestionInfo originQuestion = originQuestions.get(n);
                                MultiQuestionInfo replaceQuestion = replaceQuestions.get(n);
                                copyQuestionFields(originQuestion, replaceQuestion);
                            }
                        }
                    }
                }
            }
        }
        this.questionMap.clear();

        List<OnlineEngResultQuestion.CourseSection> courseSections = ((OnlineEngResultQuestion) response).courseSections;
        for (int m = 0; m < courseSections.size(); m++) {
            List<OnlineEngResultQuestion.CoursePackage> packages = courseSections.get(m).coursePackages;
            for (int n = 0; n < packages.size(); n++) {
                OnlineEngResultQuestion.CoursePackage courseSection = packages.get(n);
                if (courseSection.questions == null || courseSection.questions.isEmpty()) {
                    continue;
                }
                for (int i = 0; i < courseSection.questions.size(); i++) {
                    MultiQuestionInfo info = courseSection.questions.get(i);
                    MultiQuestionInfo temp = null;
                    if (replacedQuestions.get(info.questionId) != null) {
                        temp = replacedQuestions.get(info.questionId).get(0);
                        replacedQuestions.remove(temp);
                    }

                }
            }//每个packages遍历结束
        }//每个courseSections遍历结束

        return response;
    }

    /**
     * Unselects every basket question; essence questions keep their selected flags.
     */
    public void clearReplaceFlags() {
        for (BasketEntry entry : basket) {
            if (entry.questions == null || entry.questions.isEmpty()) {
                continue;
            }
            for (int i = 0; i < entry.questions.size(); i++) {
                MultiQuestionInfo info = entry.questions.get(i);
                info.selected = false;
            }
        }
    }

    /**
     * Each id is followed by a comma, so the string ends with one: matching questions "11" and
     * "12" give "11,12,". Every basket entry must have a non-null categoryItem.
     */
    public String buildIdListForType(MultiQuestionInfo q) {
        StringBuilder ids = new StringBuilder();
        for (BasketEntry entry : basket) {
            if (entry.categoryItem.itemId.equals(q.itemId) && (entry.questions != null) && !entry.questions.isEmpty()) {
                for (MultiQuestionInfo info : entry.questions) {
                    ids.append(info.questionId + ",");
                }
            }
        }
        return ids.toString();
    }

    /**
     * Uses init false, so the essence list keeps its earlier questions and new ones are appended;
     * mode stays as set by the last init call or reset.
     */
    public OnlineResultQuestion setQuestions(List<MultiQuestionInfo> questions) {
        applyQuestions(questions, false);
        OnlineResultQuestion result = buildResultQuestion(false);
        return result;
    }

    /**
     * Keys are courseSectionId|questionId for basket questions, skipping those whose original is
     * of type 62, 13, 43, 36 or 44, followed by section|packageId keys from fixedPackages,
     * selected reading items and every packageMap question id. Duplicates are kept.
     */
    public List<String> getAllSelectedKeys() {
        List<String> keys = new ArrayList<>();
        List<String> sectionKeyList;
        if (!basket.isEmpty()) {
            for (BasketEntry data : basket) {
                List<MultiQuestionInfo> result = data.questions;
                if (result == null || result.isEmpty()) continue;

                for (MultiQuestionInfo info : result) {
                    if (info.original != null &&
                            (info.original.questionType == 62 || info.original.questionType == 13 || info.original.questionType == 43
                                    || info.original.questionType == 36 || info.original.questionType == 44)) {
                        // 这些题型的子题不加入
                    } else {
                        keys.add(data.courseSectionId + "|" + info.questionId);
                    }
                }
            }
        }
        sectionKeyList = freePackageKeys();
        keys.addAll(sectionKeyList);
        keys.addAll(readingPackageKeys());
        keys.addAll(packageKeys());
        return keys;
    }

    /**
     * 返回已选题目的key("分组id|"+题目id)，子题以父题id代替
     */
    public ArrayList<String> getSelectedKeysWithParents() {
        ArrayList<String> keys = new ArrayList<>();
        if (!basket.isEmpty()) {
            for (BasketEntry data : basket) {
                List<MultiQuestionInfo> result = data.questions;
                if (result == null || result.isEmpty()) continue;
                for (MultiQuestionInfo info : result) {
                    // For original types 13, 36 and 44 the parent key is added once per parent;
                    // every other question, including types 62 and 43 that getAllSelectedKeys
                    // skips, goes in under its own id without a duplicate check.
                    if (info.original != null &&
                            (info.original.questionType == 13 || info.original.questionType == 36 || info.original.questionType == 44)) {
                        if (!keys.contains(data.courseSectionId + "|" + info.original.questionId)) {
                            keys.add(data.courseSectionId + "|" + info.original.questionId);
                        }
                    } else {
                        keys.add(data.courseSectionId + "|" + info.questionId);
                    }
                }
            }
        }
        keys.addAll(freePackageKeys());
        keys.addAll(readingPackageKeys());
        keys.addAll(packageKeys());
        return keys;
    }

    /**
     * Reads fixedPackages, not freePackages, and gives one section|packageId key per fixed
     * package.
     */
    private List<String> freePackageKeys() {
        List<String> keys = new ArrayList<>();
        Set<String> packageIds = fixedPackages.keySet();
        for (String packageId : packageIds) {
            SelectionPackage p = fixedPackages.get(packageId);
            keys.add(p.courseSectionId + "|" + p.packageId);
        }
        return keys;
    }

    /**
     * Packages with null readingInfo or item list are skipped; each selected item gives
     * section|questionId.
     */
    private List<String> readingPackageKeys() {
        List<String> keys = new ArrayList<>();

        Set<String> packageIds = readingPackages.keySet();
        for (String packageId : packageIds) {
            SelectionPackage p = readingPackages.get(packageId);
            if (p == null || p.readingInfo == null || p.readingInfo.packageInfos == null) continue;
            for (int i = 0; i < p.readingInfo.packageInfos.size(); i++) {
                if (p.readingInfo.packageInfos.get(i).selected) {
                    keys.add(p.courseSectionId + "|" + p.readingInfo.packageInfos.get(i).questionId);
                }
            }
        }

        return keys;
    }

    /**
     * A package not yet in the map is stored even with selectedCount 0; a known one is removed
     * when its count is below 1 and replaced otherwise. A null package is ignored.
     */
    public void putPackage(SelectionPackage p) {
        if (packageMap == null || p == null) return;
        if (packageMap.containsKey(p.packageId)) {
            if (p.selectedCount < 1) {
                packageMap.remove(p.packageId);
            } else {
                packageMap.put(p.packageId, p);
            }
        } else {
            packageMap.put(p.packageId, p);
        }
    }

    public SelectionPackage getPackage(String key) {
        return packageMap.get(key);
    }

    /**
     * Returns the live map, so a caller's edits change this selection directly; the free and fixed
     * getters below behave the same way.
     */
    public HashMap<String, SelectionPackage> getPackageMap() {
        return packageMap;
    }

    public HashMap<String, SelectionPackage> getFreePackageMap() {
        return this.freePackages;
    }

    public HashMap<String, SelectionPackage> getFixedPackageMap() {
        return this.fixedPackages;
    }

    /**
     * Scans every package and keeps the last match in HashMap order; "" means no package holds the
     * id.
     */
    public String findPackageIdForQuestion(String questionId) {
        String packageId = "";
        for (String key : packageMap.keySet()) {
            SelectionPackage p = packageMap.get(key);
            for (CharSequence qId : p.questionIds) {
                if (TextUtils.equals(questionId, qId)) {
                    packageId = key;
                }
            }
        }

        return packageId;
    }

    /**
     * Formats the ids of the package holding questionId as "[a,b,c]", without quotes, and returns
     * an empty string when no package is found; an empty package gives "[]".
     */
    public String formatPackageQuestionIds(String questionId) {
        String packageId = findPackageIdForQuestion(questionId);
        SelectionPackage p = packageMap.get(packageId);
        StringBuffer sb = new StringBuffer();
        if (p != null) {
            sb.append("[");
            for (int i = 0; i < p.questionIds.size(); i++) {
                sb.append(p.questionIds.get(i));
                if (i != p.questionIds.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * Same scan as findPackageIdForQuestion over freePackages; the returned key may carry the
     * _subType suffix added by updateFreePackageWithSuffix.
     */
    public String findFreePackageIdForQuestion(String questionId) {
        String packageId = "";
        for (String key : freePackages.keySet()) {
            SelectionPackage p = freePackages.get(key);
            for (CharSequence qId : p.questionIds) {
                if (TextUtils.equals(questionId, qId)) {
                    packageId = key;
                }
            }
        }

        return packageId;
    }

    public String formatFreePackageQuestionIds(String questionId) {
        String packageId = findFreePackageIdForQuestion(questionId);
        SelectionPackage p = freePackages.get(packageId);
        StringBuffer sb = new StringBuffer();
        if (p != null) {
            sb.append("[");
            for (int i = 0; i < p.questionIds.size(); i++) {
                sb.append(p.questionIds.get(i));
                if (i != p.questionIds.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * One key per question id, so a package with three ids gives three keys.
     */
    private List<String> packageKeys() {
        List<String> keys = new ArrayList<>();
        Set<String> packageIds = packageMap.keySet();
        for (String packageId : packageIds) {
            SelectionPackage p = packageMap.get(packageId);
            for (String qId : p.questionIds) {
                keys.add(p.courseSectionId + "|" + qId);
            }
        }
        return keys;
    }

    /**
     * Reads each free package's questions list rather than its questionIds.
     */
    public List<String> getFreeQuestionKeys() {
        List<String> keys = new ArrayList<>();

        Set<String> ids = freePackages.keySet();
        for (String id : ids) {
            OnlineCourseTree.Course.SelectionPackage p = freePackages.get(id);
            for (MultiQuestionInfo qinfo : p.questions) {
                keys.add(p.courseSectionId + "|" + qinfo.questionId);
            }
        }

        return keys;
    }

    public List<BasketEntry> getBasket() {
        return this.basket;
    }

    /**
     * Same grouping as the packageMap part of toSubmitJson, but the id goes under questionPackId,
     * the array under questionPacks, isEssence is left out and the result is returned as a string.
     */
    public String toQuestionPacksJson() {
        JSONArray packsJsonArray = new JSONArray();
        if (!packageMap.isEmpty()) {
            HashMap<String, List<OnlineCourseTree.Course.SelectionPackage>> packageListMap = groupPackagesBySection();

            for (String key : packageListMap.keySet()) {
                List<OnlineCourseTree.Course.SelectionPackage> packageList = packageListMap.get(key);
                JSONObject json = null;
                try {
                    json = new JSONObject();
                    json.put("courseSectionId", key);
                    JSONArray array = new JSONArray();
                    for (OnlineCourseTree.Course.SelectionPackage p : packageList) {
                        JSONObject packageJson = new JSONObject();
                        packageJson.put("questionPackId", p.packageId);
                        JSONArray arquestionIds = new JSONArray();
                        for (int index = 0; index < p.questionIds.size(); index++) {
                            arquestionIds.put(p.questionIds.get(index));
                        }
                        packageJson.put("questionIds", arquestionIds);
                        array.put(packageJson);
                    }

                    json.put("questionPacks", array);
                    packsJsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return packsJsonArray.toString();
    }

    /**
     * Sums selectedCount, which removeQuestionFromPackage adjusts by decrement, so it can differ
     * from the number of stored ids.
     */
    public int getPackageQuestionCount() {
        int count = 0;
        for (String key : packageMap.keySet()) {
            OnlineCourseTree.Course.SelectionPackage p = packageMap.get(key);
            count += p.selectedCount;
        }
        return count;
    }

    /**
     * Flattens packageMap ids in HashMap order; an id held by two packages appears twice.
     */
    public ArrayList<String> getPackageQuestionIds() {
        ArrayList<String> packageQuestionIds = new ArrayList<>();
        Iterator<Map.Entry<String, OnlineCourseTree.Course.SelectionPackage>> it = packageMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, OnlineCourseTree.Course.SelectionPackage> entry = it.next();
            for (String questionId : entry.getValue().questionIds) {
                packageQuestionIds.add(questionId);
            }
        }
        return packageQuestionIds;
    }

    /**
     * Goes through removeQuestionFromPackage, so each id leaves only its first package copy,
     * essence questions are untouched, and nothing happens in mode "1".
     */
    public void removeQuestions(List<String> questionIds) {
        for (String id : questionIds) {
            removeQuestionFromPackage(id);
        }
    }

    /**
     * Drops everything whose grade text equals section.grade: basket entries (grade turned into a
     * string), then free, reading and fixed packages.
     */
    public void removeSectionEntries(OnlineSectionInfo.SectionInfo section) {
        if (getBasket() != null) {
            for (int i = 0; i < getBasket().size(); i++) {
                BasketEntry e = getBasket().get(i);
                if (TextUtils.equals(String.valueOf(e.grade), section.grade)) {
                    getBasket().remove(e);
                    // Steps i back after a removal because the list has shrunk by one.
                    i--;
                }
            }
        }
        // Packages are collected first and removed afterwards, because removing from a HashMap
        // while iterating its key set would make the iterator throw
        // ConcurrentModificationException.
        if (freePackages.size() > 0) {
            Set<String> packageIds = freePackages.keySet();
            Iterator<String> it = packageIds.iterator();
            List<OnlineCourseTree.Course.SelectionPackage> packs = new ArrayList<>();
            while (it.hasNext()) {
                String id = it.next();
                OnlineCourseTree.Course.SelectionPackage p = freePackages.get(id);
                if (TextUtils.equals(section.grade, p.grade)) {
                    packs.add(p);
                }
            }

            if (packs.size() > 0) {
                for (int i = 0; i < packs.size(); i++) {
                    freePackages.remove(packs.get(i).packageId);
                }
            }
        }
        if (readingPackages.size() > 0) {
            Set<String> packageIds = readingPackages.keySet();
            Iterator<String> it = packageIds.iterator();
            List<OnlineCourseTree.Course.SelectionPackage> packs = new ArrayList<>();
            while (it.hasNext()) {
                String id = it.next();
                OnlineCourseTree.Course.SelectionPackage p = readingPackages.get(id);
                if (TextUtils.equals(section.grade, p.grade)) {
                    packs.add(p);
                }
            }

            if (packs.size() > 0) {
                for (int i = 0; i < packs.size(); i++) {
                    readingPackages.remove(packs.get(i).packageId);
                }
            }
        }
        if (fixedPackages.size() > 0) {
            Set<String> packageIds = fixedPackages.keySet();
            Iterator<String> it = packageIds.iterator();
            List<OnlineCourseTree.Course.SelectionPackage> packs = new ArrayList<>();
            while (it.hasNext()) {
                String id = it.next();
                OnlineCourseTree.Course.SelectionPackage p = fixedPackages.get(id);
                if (TextUtils.equals(section.grade, p.grade)) {
                    packs.add(p);
                }
            }

            if (packs.size() > 0) {
                for (int i = 0; i < packs.size(); i++) {
                    fixedPackages.remove(packs.get(i).packageId);
                }
            }
        }
    }

    /**
     * A new package is stored only when its count is positive; a known one is removed below 1 and
     * replaced otherwise. Example: count 0 for an unknown id changes nothing, count 0 for a known
     * id removes it.
     */
    public void updateFreePackage(OnlineCourseTree.Course.SelectionPackage p) {
        // selectedCount < 1 时移除包
        if (freePackages.containsKey(p.packageId)) {
            if (p.selectedCount < 1) {
                freePackages.remove(p.packageId);
            } else {
                freePackages.put(p.packageId, p);
            }

        } else if (p.selectedCount > 0) {
            freePackages.put(p.packageId, p);
        }
    }

    /**
     * Example: packageId "p9" with subType item 3 is stored as "p9_3", so one package can sit
     * under several keys, one per sub type; p.subType must be non-null.
     */
    public void updateFreePackageWithSuffix(OnlineCourseTree.Course.SelectionPackage p) {
        String key = p.packageId + "_" + p.subType.itemId;
        if (freePackages.containsKey(key)) {
            if (p.selectedCount < 1) {
                freePackages.remove(key);
            } else {
                freePackages.put(key, p);
            }
        } else if (p.selectedCount > 0) {
            freePackages.put(key, p);
        }
    }

    /**
     * Same add, replace and remove rule as updateFreePackage, applied to fixedPackages.
     */
    public void updateFixedPackage(OnlineCourseTree.Course.SelectionPackage p) {
        // selectedCount < 1 时移除包
        if (fixedPackages.containsKey(p.packageId)) {
            if (p.selectedCount < 1) {
                fixedPackages.remove(p.packageId);
            } else {
                fixedPackages.put(p.packageId, p);
            }

        } else if (p.selectedCount > 0) {
            fixedPackages.put(p.packageId, p);
        }
    }

    /**
     * Same add, replace and remove rule as updateFreePackage, applied to readingPackages.
     */
    public void updateReadingPackage(OnlineCourseTree.Course.SelectionPackage p) {
        // selectedCount < 1 时移除包
        if (readingPackages.containsKey(p.packageId)) {
            if (p.selectedCount < 1) {
                readingPackages.remove(p.packageId);
            } else {
                readingPackages.put(p.packageId, p);
            }

        } else if (p.selectedCount > 0) {
            readingPackages.put(p.packageId, p);
        }
    }

    /**
     * Sums selectedCount over free packages and packageMap; basket questions and personalized ids
     * are not counted, unlike getSelectedCount.
     */
    public int getTotalSelectedCount() {
        int count = 0;
        Set<String> packageIds = freePackages.keySet();
        for (String packageId : packageIds) {
            SelectionPackage p = freePackages.get(packageId);
            count += p.selectedCount;
        }
        for (String key : packageMap.keySet()) {
            SelectionPackage p = packageMap.get(key);
            count += p.selectedCount;
        }
        return count;
    }

    /**
     * Stores the caller's map itself, so later changes on either side show in both; it must be
     * non-null for the methods that iterate freePackages.
     */
    public void setFreePackageMap(HashMap<String, OnlineCourseTree.Course.SelectionPackage> freePackages) {
        this.freePackages = freePackages;
    }

    /**
     * For each id, the first basket copy goes through removeQuestionFromBasket, then every package
     * copy and the first essence match go through removeQuestionFromPackages, which does nothing
     * in mode "1".
     */
    public void removeQuestionsById(String[] ids) {
        if (ids == null || ids.length == 0) return;
        for (int index = 0; index < ids.length; index++) {
            String id = ids[index];
            removeQuestionFromBasket(id);
            removeQuestionFromPackages(id);
        }
    }

    public void removeQuestionFromBasket(String id) {
        if (basket.isEmpty()) return;
        for (BasketEntry data : basket) {
            List<MultiQuestionInfo> result = data.questions;
            if (result == null || result.isEmpty()) continue;
            for (Iterator<MultiQuestionInfo> it = result.iterator(); it.hasNext(); ) {
                MultiQuestionInfo q = it.next();
                if (TextUtils.equals(id, q.questionId)) {
                    it.remove();
                    // The entry is dropped once its last question is removed, and the search
                    // stops there.
                    if (result.isEmpty()) {
                        basket.remove(data);
                    }
                    // Returning right after basket.remove also keeps the enhanced for loop from
                    // advancing over a list it has just changed.
                    return;
                }
            }
        }
    }



    /**
     * Removes by packageId without touching the package's own counters or ids.
     */
    public void removePackage(SelectionPackage p) {
        if (p != null) {
            packageMap.remove(p.packageId);
        }
    }

    /**
     * Stores the package whatever its count, unlike putPackage.
     */
    public void replacePackage(SelectionPackage p) {
        if (p != null) {
            packageMap.put(p.packageId, p);
        }
    }


    /**
     * Touches fixedPackages only, and p must be non-null.
     */
    public void unselectPackage(SelectionPackage p) {
        fixedPackages.remove(p.packageId);
    }

    /**
     * Returns the sectionName of the first package with that category id, in HashMap order, or ""
     * when none matches.
     */
    public String getCategoryName(String categoryId) {
        for (SelectionPackage p : packageMap.values()) {
            if (TextUtils.equals(categoryId, p.categoryId)) {
                return p.sectionName;
            }
        }
        return "";
    }

    /**
     * Returns from the first matching basket entry in list order, or "" when none matches; the two
     * lookups below work the same way.
     */
    public String getTypeCategoryName(String typeCategoryId) {
        for (BasketEntry entry : basket) {
            if (TextUtils.equals(typeCategoryId, entry.questionCategoryId) && entry.questionCategoryItem != null) {
                return entry.questionCategoryItem.itemName;
            }
        }
        return "";
    }

    public String getRelationName(String relationId) {
        for (BasketEntry entry : basket) {
            if (TextUtils.equals(relationId, entry.courseSectionId)) {
                return entry.sectionName;
            }
        }
        return "";
    }

    /**
     * The int item id is compared as text, so typeId "7" matches item id 7.
     */
    public String getTypeName(String typeId) {
        for (BasketEntry entry : basket) {
            if (entry.questionCategoryItem != null && TextUtils.equals(typeId, entry.questionCategoryItem.itemId + "")) {
                return entry.questionCategoryItem.itemName;
            }
        }
        return "";
    }

    /**
     * 只用篮子里已有的题目组出结果，不发请求
     */
    public OnlineResultQuestion buildResultQuestion() {
        // mode must already be set, as for buildResultQuestion(boolean).
        return buildResultQuestion(false);
    }
}
