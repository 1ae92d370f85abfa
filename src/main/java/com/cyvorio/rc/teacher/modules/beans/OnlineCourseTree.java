/*
 * Turns a course-tree JSON response into Course objects and the question packages, word items and
 * question-type items inside them. parse walks the "data" array: a tab whose courseSectionShowType
 * is 3 is split into one Course per entry of its courseSectionList, and any other tab becomes one
 * Course built by its JSON constructor. A Course can also be filled section by section through
 * parseTab and parseSection, which build SelectionPackage entries and group them per section in
 * ChiSectionInfo. Both the constructor and parseSubSections pass "selectedField" arrays to
 * parseSelectedFields, which collects Word, Type and TypeGroup items and, for show types 1 and 2,
 * moves grouped words into EnglishSay entries. showType decides which keys each parser reads, so
 * it is set before the parsing that depends on it.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCourseTree extends BaseObject {
    /**
     * Stays null when "data" is missing or not an array; otherwise a fresh list replaces it on
     * each parse.
     */
    public ArrayList<Course> courseList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray courseArray = json.optJSONArray("data");
        if (courseArray != null) {
            courseList = new ArrayList<Course>();
            for (int i = 0; i < courseArray.length(); i++) {
                JSONObject tabObj = courseArray.optJSONObject(i);
                // Show type 3 marks a tab that is flattened into its sections; any other value,
                // including 0 when the key is missing, yields one Course for the whole tab.
                if (tabObj.optInt("courseSectionShowType") == 3) {
                    // parseSubSections appends to courseList, so it relies on the list having been
                    // created just above.
                    parseSubSections(tabObj);
                } else {
                    Course course = new Course(tabObj);
                    courseList.add(course);
                }
            }
        }
    }

    /**
     * Adds one Course per entry of the tab's courseSectionList, copying the tab's id, subject,
     * name and show type into each and taking group and selected fields from the entry itself.
     * Since showType is 3 on this path when parseSelectedFields runs, the EnglishSay grouping for
     * types 1 and 2 does not happen here. A tab without a courseSectionList array adds nothing.
     */
    private void parseSubSections(JSONObject object){
        JSONArray subSectionArray = object.optJSONArray("courseSectionList");
        if (subSectionArray != null){
            for (int i = 0 ; i < subSectionArray.length() ; i++){
                JSONObject subObject = subSectionArray.optJSONObject(i);
                Course course = new Course();
                course.sectionId = object.optString("courseSectionId");
                course.subject = object.optString("subject");
                course.tabName = object.optString("courseSectionName");
                course.showType = object.optInt("courseSectionShowType");
                course.group = subObject.optString("group");
                JSONArray selectFields = subObject.optJSONArray("selectedField");
                course.parseSelectedFields(selectFields);
                courseList.add(course);
            }
        }
    }

    /**
     * Holds one tab or section of a course: ids and names, the selected Word and Type items, and
     * SelectionPackage entries. Fields are public and filled in place by the parsers below, so
     * running them again on the same instance appends to the lists and overwrites the
     * single-valued fields.
     */
    public static class Course implements Serializable {
        /**
         * Ids of the real packages found by parseSection, in order; placeholder packages are not
         * added here.
         */
        public ArrayList<String> packages = new ArrayList<>();
        public String name;
        public ArrayList<String> sectionList = new ArrayList<>();

        public String subject;
        public String sectionId;
        public String tabName;
        public int showType;
        public String sectionName;
        public String categoryId;
        public String categoryName;
        public String typeCategoryId;
        public String group;
        public String typeCategoryName;
        public ArrayList<Word> words;
        public ArrayList<Type> types;
        public ArrayList<TypeGroup> typeGroups;
        public ArrayList<EnglishSay> englishSays;
        public String parentId;
        /**
         * Counts down per Course instance, so placeholder ids differ within one Course but repeat
         * across Courses.
         */
        private int fakeIdCounter = 0;
        public List<ChiSectionInfo> sectionInfos = new ArrayList<ChiSectionInfo>();
        public List<OnlineSectionReadingInfo.ReadingInfo> readingInfos = new ArrayList<OnlineSectionReadingInfo.ReadingInfo>();
        /**
         * LinkedHashMap keyed by packageId, so iteration follows insertion order; stays null until
         * the constructor finds a packageList for type 4 or parseSection runs. A repeated key
         * replaces the stored package but keeps its first position.
         */
        public HashMap<String, SelectionPackage> packageMap;

        /**
         * Leaves every field at its default; parseSubSections then fills it field by field.
         */
        public Course(){}

        /**
         * Builds a Course from one tab object; a null object leaves all fields at their defaults.
         * showType is read before the selected fields are parsed because parseSelectedFields uses
         * it to decide whether to build EnglishSay groups.
         */
        public Course(JSONObject object){
            if (object != null){
                sectionId = object.optString("courseSectionId");
                subject = object.optString("subject");
                tabName = object.optString("courseSectionName");
                showType = object.optInt("courseSectionShowType");
                name = object.optString("name");
                JSONArray selectFields = null;
                JSONArray courseSectionList = object.optJSONArray("courseSectionList");
                if (courseSectionList != null){
                    // Each section's selectedField array is merged into this one Course, so words,
                    // types and type groups from all sections accumulate, and categoryId and
                    // typeCategoryId end up from the last section that supplies them.
                    for (int i = 0 ; i < courseSectionList.length() ; i++){
                        JSONObject selectObj = courseSectionList.optJSONObject(i);
                        selectFields = selectObj.optJSONArray("selectedField");
                        parseSelectedFields(selectFields);
                    }
                }
                // Only show type 4 reads a top-level packageList here; for other types packageMap
                // stays null.
                if (showType == 4){
                    JSONArray packageList = object.optJSONArray("packageList");
                    if (packageList != null){
                        packageMap = new LinkedHashMap<String,SelectionPackage>();
                        for (int i = 0 ; i < packageList.length() ; i++){
                            JSONObject packageObject = packageList.optJSONObject(i);
                            SelectionPackage pack = new SelectionPackage();
                            pack.courseSectionId = sectionId;
                            pack.packageId = packageObject.optString("packageId");
                            pack.packageName = packageObject.optString("packageName");
                            pack.questionNum = packageObject.optInt("questionNum");
                            pack.showType = showType;
                            JSONArray knowledges = packageObject.optJSONArray("knowledges");
                            if (knowledges != null){
                                // Knowledge names are joined with " | ", e.g. ["a","b","c"] gives
                                // "a | b | c"; without a knowledges array knowledgeText keeps its
                                // empty-string default.
                                StringBuffer buffer = new StringBuffer();
                                for (int k = 0 ; k < knowledges.length() ; k++){
                                    if (k != 0)
                                        buffer.append(" | ");
                                    buffer.append(knowledges.optString(k));
                                }
                                pack.knowledgeText = buffer.toString();
                            }
                            final JSONArray questionIdList = packageObject.optJSONArray("questionIdList");
                            // Each package built here gets a list, so questionIdList is empty
                            // rather than null when the JSON has none.
                            pack.questionIdList = new ArrayList<String>();
                            if (questionIdList != null){
                                for (int k = 0 ; k < questionIdList.length() ; k++){
                                    final String questionId = questionIdList.optString(k);
                                    pack.questionIdList.add(questionId);
                                }
                            }
                            packageMap.put(pack.packageId,pack);
                        }
                    }
                }
            }
        }

        /**
         * Fills this Course from a tab object whose show type comes from "tabId" rather than
         * courseSectionShowType, then parses each section in order. showType is set first because
         * parseSection chooses its keys by it. All sections share this one Course, so sectionId,
         * subject, sectionName and parentId end with the last section's values, while packageMap,
         * packages and sectionInfos collect entries from every section.
         */
        public void parseTab(JSONObject object){
            showType = object.optInt("tabId");
            tabName = object.optString("tabName");
            JSONArray sectionArr = object.optJSONArray("courseSectionList");
            for (int i = 0 ; i < sectionArr.length() ; i++){
                JSONObject sectionObj = sectionArr.optJSONObject(i);
                parseSection(sectionObj, i);
            }
        }

        /**
         * Parses one section into a ChiSectionInfo appended to sectionInfos, turning each entry of
         * its package or category list into a SelectionPackage stored in both the Course-wide
         * packageMap and the section's own map and list. A null object is ignored.
         */
        public void parseSection(JSONObject tabObj,int index){
            if (tabObj != null){
                sectionId = tabObj.optString("courseSectionId");
                subject = tabObj.optString("subject");
                sectionName = tabObj.optString("courseSectionName");
                parentId = tabObj.optString("parentId");
                ChiSectionInfo sectionInfo = new ChiSectionInfo();
                sectionInfo.sectionName = tabObj.optString("courseSectionName");
                // This is the int form of courseSectionId, so a non-numeric id gives 0 here while
                // the Course keeps the string.
                sectionInfo.sectionId = tabObj.optInt("courseSectionId");
                final JSONArray packageList;
                // Show types 1, 1000, 7 and 8 read "packageList"; every other type reads
                // "categoryList". Type 7 still goes through the category branch below, so its ids
                // are built from categoryId.
                if ( showType != 1 && showType != 1000 &&
                        showType != 7 && showType != 8)
                    packageList = tabObj.optJSONArray("categoryList");
                else
                    packageList = tabObj.optJSONArray("packageList");

                HashMap<String,SelectionPackage> sectionPackMap = new LinkedHashMap<String,SelectionPackage>();
                List<SelectionPackage> packageList1 = new ArrayList<>();

                if (packageList != null && packageList.length() > 0 ) {
                    for (int i = 0; i < packageList.length(); i++) {
                        JSONObject object = packageList.optJSONObject(i);
                        SelectionPackage pack = new SelectionPackage();
                        // first marks only the entry at index 0 of each section.
                        if (i == 0)
                            pack.first = true;
                        pack.sectionName = sectionName;
                        pack.courseSectionId = sectionId;
                        pack.questionNum = object.optInt("questionNum");
                        pack.packQuestionNum = object.optInt("packQuestionNum");
                        pack.showType = showType;
                        pack.questionId = object.optString("questionId");
                        pack.text = object.optString("text");
                        pack.image = object.optString("image");

                        // Types 1 and 1000 use the server's packageId and copy questionNum over
                        // packQuestionNum.
                        if (showType == 1 || showType == 1000) {
                            pack.packQuestionNum = pack.questionNum;
                            pack.packageId = object.optString("packageId");
                            pack.packageName = object.optString("packageName");
                            JSONArray knowledges = object.optJSONArray("knowledges");
                            if (knowledges != null) {
                                StringBuffer buffer = new StringBuffer();
                                for (int k = 0; k < knowledges.length(); k++) {
                                    if (k != 0)
                                        buffer.append(" | ");
                                    buffer.append(knowledges.optString(k));
                                }
                                pack.knowledgeText = buffer.toString();
                            }
                        } else if ( showType == 8){
                            // The id joins parentId, sectionId and questionId with no separator,
                            // e.g. "10" + "25" + "7" gives "10257", so differently split parts can
                            // produce the same key.
                            pack.packageId = parentId + sectionId + object.optString("questionId");
                        }
                        else {
                            // Category entries get an id built the same way from categoryId, and
                            // their knowledgeList becomes Word items through parseKnowledge.
                            pack.packageId = parentId + sectionId + object.optString("categoryId");
                            pack.categoryId = object.optString("categoryId");
                            pack.packageName = object.optString("categoryName");
                            pack.paragraph = object.optString("paragraph");
                            final JSONArray knowledgeList = object.optJSONArray("knowledgeList");
                            if (knowledgeList != null) {
                                for (int k = 0; k < knowledgeList.length(); k++) {
                                    Word word = new Word();
                                    word.parseKnowledge(knowledgeList.optJSONObject(k));
                                    pack.words.add(word);
                                }
                            }
                        }
                        // Ranges are read for every show type and appended as Type items through
                        // parseRange.
                        final JSONArray rangeList = object.optJSONArray("rangeList");
                        if (rangeList != null)
                            for (int k = 0 ; k < rangeList.length() ; k++){
                                Type type = new Type();
                                type.parseRange(rangeList.optJSONObject(k));
                                pack.ranges.add(type);
                            }
                        final JSONArray questionIdList = object.optJSONArray("questionIdList");
                        pack.questionIdList = new ArrayList<String>();
                        if (questionIdList != null) {
                            for (int k = 0; k < questionIdList.length(); k++) {
                                final String questionId = questionIdList.optString(k);
                                pack.questionIdList.add(questionId);
                            }
                        }
                        // Each questionInfo entry becomes a SpendQuestion; spendTime is 0 when
                        // missing.
                        final JSONArray questionInfo = object.optJSONArray("questionInfo");
                        if (questionInfo != null) {
                            for (int k = 0; k < questionInfo.length(); k++) {
                                SpendQuestion spQuestion = new SpendQuestion();
                                spQuestion.questionId = questionInfo.optJSONObject(k).optString("questionId");
                                spQuestion.spendTime = questionInfo.optJSONObject(k).optLong("spendTime");
                                spQuestion.courseSectionId = questionInfo.optJSONObject(k).optString("courseSectionId");
                                pack.spendQuestions.add(spQuestion);
                            }
                        }
                        // Only show type 8 packages carry a ReadingInfo built from the same entry.
                        if (showType == 8){
                            pack.readingInfo = new OnlineSectionReadingInfo.ReadingInfo(object);
                        }
                        // packageMap is created lazily and shared by all sections parsed into this
                        // Course, while sectionPackMap holds only this section's packages; on a
                        // repeated packageId both maps keep one entry but packageList1 and
                        // packages keep both.
                        if (packageMap == null)
                            packageMap = new LinkedHashMap<String, SelectionPackage>();
                        pack.parentId = parentId;
                        packageMap.put(pack.packageId, pack);
                        sectionPackMap.put(pack.packageId, pack);
                        packageList1.add(pack);
                        // 课程的题包 (课程页只列有题包的课程)
                        packages.add(pack.packageId);
                    }
                }else{
                    // placeholder package with a negative local id
                    SelectionPackage pack = new SelectionPackage();
                    pack.first = true;
                    pack.sectionName = sectionName;
                    // Post-decrement gives "0" to the first placeholder of this Course and "-1",
                    // "-2" to later ones; the placeholder is not added to packages.
                    pack.packageId = "" + fakeIdCounter--;
                    if (packageMap == null)
                        packageMap = new LinkedHashMap<String, SelectionPackage>();
                    packageMap.put(pack.packageId,pack);
                    sectionPackMap.put(pack.packageId,pack);
                    packageList1.add(pack);
                }
                sectionInfo.packageMap = sectionPackMap;
                sectionInfo.packageList = packageList1;
                sectionInfos.add(sectionInfo);
            }
        }

        /**
         * Per-section view built by parseSection; as a non-static inner class each instance holds
         * a reference to its Course. packageMap and packageList hold the same packages in the same
         * order, one keyed by packageId and one as a list.
         */
        public class ChiSectionInfo{
        public String name;
        public ArrayList<String> packages = new ArrayList<>();

            public String sectionName;
            public int sectionId;
            public HashMap<String,SelectionPackage> packageMap;
            public List<SelectionPackage> packageList;
        }

        /**
         * One question package or category entry. Each parser sets only the fields its show type
         * needs and the rest keep their defaults; list fields start empty so parsers can append
         * without null checks, except questionIdList, which starts null until a parser assigns it.
         */
        public static class SelectionPackage implements Serializable{
            public String text;
            public String image;
            public String courseSectionId;
            public String packageId;
            public String packageName;
            public String paragraph;
            public String knowledgeText = "";
            public String categoryId;
            public String sectionName;
            public int questionNum;
            public int packQuestionNum;
            public String questionId;
            public List<Word> words = new ArrayList<Word>();
            public List<Type> ranges = new ArrayList<Type>();
            public ArrayList<String> knowledgeNames = new ArrayList<String>();
            public List<MultiQuestionInfo> multiQuestions = new ArrayList<>();
            public List<MultiQuestionInfo> extraMultiQuestions = new ArrayList<>();
            public List<Word> ignoredWords = new ArrayList<Word>();
            public List<Type> ignoredTypes = new ArrayList<Type>();

            public ArrayList<String> questionIdList;
            public int rightCount;
            /**
             * True for the first entry of each section and for every placeholder.
             */
            public boolean first;
            public boolean last;
            public int showType;
            public String parentId;
            public List<SpendQuestion> spendQuestions = new ArrayList<SpendQuestion>();
            public int sortIndex;
            public boolean answered;

            public OnlineSectionReadingInfo.ReadingInfo readingInfo;
            public OnlineDictationQuestionInfo.ItemInfo itemInfo;

            public int packageType;
            public int isEssence;
            public String grade;
            public String categoryName;
            public Type subType;
            public int selectedCount;
            public ArrayList<String> questionIds = new ArrayList<String>();
            public List<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();
            public String type;
            public String courseId;
            public String packageTag;
            public String description;
            public String subtitle;
            public String extra;
            public String category;
        }

        /**
         * Sorts each selectedField entry by the prefix of its categoryCode: "Words" entries add
         * Word items, "QuestionType" entries add Type and TypeGroup items, and entries with any
         * other or empty code are skipped. Lists are created on first use and appended on later
         * calls, and category ids and names are overwritten by the last matching entry. A null
         * array does nothing, not even the grouping step.
         */
        private void parseSelectedFields(JSONArray selectFields){
            if (selectFields != null){
                for (int j = 0; j < selectFields.length(); j++) {
                    JSONObject selectField = selectFields.optJSONObject(j);
                    String categoryId = selectField.optString("categoryId");
                    String categoryName = selectField.optString("categoryName");
                    String categoryCode = selectField.optString("categoryCode");
                    JSONArray categoryItemList = selectField.optJSONArray("categoryItemList");
                    if (categoryCode != null && !categoryCode.isEmpty()) {
                        if (categoryCode.startsWith("Words")) {
                            this.categoryId = categoryId;
                            this.categoryName = categoryName;

                            if (categoryItemList != null) {
                                if (words == null) {
                                    words = new ArrayList<Word>();
                                }
                                for (int k = 0; k < categoryItemList.length(); k++) {
                                    Word word = new Word(categoryItemList.optJSONObject(k));
                                    words.add(word);
                                }
                            }
                        } else if (categoryCode.startsWith("QuestionType")) {
                            this.typeCategoryId = categoryId;
                            this.typeCategoryName = categoryName;

                            if (categoryItemList != null) {
                                if (types == null) {
                                    types = new ArrayList<Type>();
                                }
                                for (int k = 0; k < categoryItemList.length(); k++) {
                                    Type type = new Type(categoryItemList.optJSONObject(k));
                                    types.add(type);
                                }
                            }

                            JSONArray groupList = selectField.optJSONArray("categoryGroupList");
                            if (groupList != null) {
                                if (typeGroups == null)
                                    typeGroups = new ArrayList<TypeGroup>();
                                for (int k = 0; k < groupList.length(); k++) {
                                    typeGroups.add(new TypeGroup(groupList.optJSONObject(k)));
                                }
                            }
                        }
                    }
                }

                // For show types 1 and 2 each type group takes the words whose group equals its
                // groupName, and those words leave the words list. Because typeGroups also
                // accumulates across calls, a group that matches new words on a later call gets a
                // further EnglishSay.
                if (showType == 1 || showType == 2) {
                    if (typeGroups != null) {
                        // Created once and appended to on each call, so groups from earlier passes
                        // remain.
                        if (englishSays == null)
                            englishSays = new ArrayList<EnglishSay>();

                        for (TypeGroup typeGroup : typeGroups) {
                            ArrayList<Word> list = new ArrayList<Word>();
                            if (words != null && !words.isEmpty()) {
                                for (Word word : words) {
                                    if (word.group != null && word.group.equals(typeGroup.groupName))
                                        list.add(word);
                                }
                            }

                            if (!list.isEmpty()) {
                                englishSays.add(new EnglishSay(typeGroup, list));
                                // removeAll uses Word.equals, which compares itemId, so any
                                // remaining word sharing an itemId with a moved word is removed
                                // too, whatever its group.
                                words.removeAll(list);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Time record for one question of a package, filled from questionInfo entries in parseSection.
     */
    public static class SpendQuestion{
        public String questionId;
        public long spendTime;
        public String courseSectionId;
    }

    /**
     * Selectable item filled either from a category item by the JSON constructor or from a range
     * entry by parseRange, which read different keys into the same fields.
     */
    public static class Type implements Serializable {
        public int itemId;
        public String itemName;
        public String shortItemName;
        public boolean selected;
        public int displayOrder;
        public int typeIndex;
        public int questionType;

        public List<MultiQuestionInfo> multiQuestions = new ArrayList<MultiQuestionInfo>();

        public Type(){}

        public Type(JSONObject json) {
            if (json != null) {
                itemId = json.optInt("categoryItemId");
                itemName = json.optString("categoryItem");
                shortItemName = json.optString("shortCategoryItem");
            }
        }

        public void parseRange(JSONObject json){
            itemId = json.optInt("rangeId");
            itemName = json.optString("rangeName");
            shortItemName = json.optString("shortName");
        }

        @Override
        public boolean equals(Object o) {
            // Two Types are equal when their itemIds match; names, flags and questions are
            // ignored.
            if (o != null && o instanceof Type) {
                Type type = (Type) o;
                return itemId == type.itemId;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Returns the same value for every instance, which stays consistent with equals
            // because equal itemIds then always hash alike.
            return 445647923;
        }
    }

    /**
     * Word item from a category list or a knowledge list; equality uses itemId only.
     */
    public static class Word implements Serializable {
        public int sortOrder;
        public String itemId;
        public String itemName;
        public String shortItemName;
        public String level;
        public String group;//单词分组
        public HashMap<String, Type> typeMap = new HashMap<String, Type>();
        public boolean enabled = true;//会认分组下的词为false
        public ArrayList<MultiQuestionInfo> multiQuestions = new ArrayList<MultiQuestionInfo>();

        public Word(){}

        /**
         * A null object leaves the defaults, including enabled as true.
         */
        public Word(JSONObject json) {
            if (json != null) {
                itemId = json.optString("categoryItemId");
                itemName = json.optString("categoryItem");
                shortItemName = json.optString("shortCategoryItem");
                group = json.optString("group");
                level = json.optString("mLevel");
                // Words in group "会认" are disabled; words in "近反义词练习" are enabled only at mLevel
                // "0" or "1", so "2" disables them. level cannot be null here because optString
                // returns an empty string for a missing key.
                if ("会认".equals(group))
                    enabled = false;
                else
                    enabled = true;

                if ("近反义词练习".equals(group)){
                    if (level.equals("0") || level.equals("1"))
                        enabled = true;
                    else
                        enabled = false;
                }
            }
        }

        /**
         * Reads only the knowledge id and name; group stays null, so these words never match a
         * TypeGroup.
         */
        public void parseKnowledge(JSONObject json){
            itemId = json.optString("knowledgeId");
            itemName = json.optString("knowledgeName");
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof Word) {
                Word word = (Word) o;
                // TextUtils.equals treats two null itemIds as equal.
                return TextUtils.equals(itemId, word.itemId);
            }

            return false;
        }

        @Override
        public int hashCode() {
            // One value for every instance, consistent with equals since words with equal itemIds
            // always hash alike.
            return 321847983;
        }
    }

    /**
     * Named group of Types; parseSelectedFields matches its groupName against Word.group.
     */
    public static class TypeGroup implements Serializable{
        public String name;
        public String text;

        public String groupName;
        public ArrayList<Type> types;

        public TypeGroup(){}

        public TypeGroup(JSONObject json) {
            if (json != null) {
                groupName = json.optString("groupName");
                name = json.optString("name");
                text = json.optString("text");
                // types stays null when groupList is missing.
                final JSONArray groupList = json.optJSONArray("groupList");
                if (groupList != null) {
                    types = new ArrayList<Type>();
                    for (int i = 0; i < groupList.length(); i++) {
                        Type type = new Type(groupList.optJSONObject(i));
                        types.add(type);
                    }
                }
            }
        }
    }

    /**
     * Pairs a TypeGroup with the words moved out of Course.words for it; the list passed in is
     * stored as given.
     */
    public static class EnglishSay implements Serializable{
        public ArrayList<Word> words;
        public TypeGroup group;

        public EnglishSay(TypeGroup group,ArrayList<Word> words){
            this.group = group;
            this.words = words;
        }
    }

}
