/*
 * Turns a section-list response into trees of SectionInfo nodes. parse reads "data" either as an
 * object or as an array: the object keys ksList, jcList and questionList each fill their own list,
 * while an array fills the sections list. Every branch goes through the recursive parseSections
 * with a fixed type code. Each SectionInfo links to its parent and holds its own children. The
 * selection state, per-type counters and question maps on each node are left at their defaults by
 * this parser.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSectionInfo extends BaseObject implements Serializable {
    /**
     * Receives the nodes parsed from an array-shaped "data"; after such a parse, sectionList
     * points at this same list.
     */
    public ArrayList<SectionInfo> sections = new ArrayList<>();
    public ArrayList<SectionInfo> secondarySections = new ArrayList<>();
    public ArrayList<SectionInfo> volumeSections = new ArrayList<>();


    /**
     * The "data" object of the last parse that found one, or null when "data" was an array.
     */
    public JSONObject dataJson;
    public List<SectionInfo> ksSectionList;

    /**
     * Set from jcList, then replaced by the questionList result when that key is also present.
     */
    public List<SectionInfo> jcSectionList;

    public List<SectionInfo> sectionList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        JSONArray data_array = json.optJSONArray("data");
        // A key holds one value, so at most one of data and data_array is non-null. When both are
        // null, every field keeps its prior value, dataJson included.
        if (data == null && data_array == null) {
            return;
        }
        if (data != null&&data.has("ksList")) {
            ksSectionList = new ArrayList<SectionInfo>();
            parseSections(data.optJSONArray("ksList"), ksSectionList, null, 1);
        }
        if (data != null&&data.has("jcList")) {
            jcSectionList = new ArrayList<SectionInfo>();
            parseSections(data.optJSONArray("jcList"), jcSectionList, null, 2);
        }
        // An empty array is skipped, which leaves sectionList unset.
        if (data_array!=null&&data_array.length()!=0) {
            sectionList = sections;
            parseSections(data_array, sectionList, null, 0);
        }

        // Reuses jcSectionList, so when both jcList and questionList are present, only the
        // questionList nodes remain there.
        if (data != null&&data.has("questionList")) {
            jcSectionList = new ArrayList<SectionInfo>();
            parseSections(data.optJSONArray("questionList"), jcSectionList, null, 31);
        }
        dataJson = data;
    }

    /**
     * Walks the array depth first and appends one SectionInfo per object element to sectionList;
     * non-object elements are skipped. A nested "list" array recurses with the new node as
     * parentSection and the same type, so a node under ksList carries type 1 at every depth.
     * Children go into the node's own children list, not into sectionList, so sectionList holds
     * only this level's nodes.
     */
    private void parseSections(JSONArray array, List<SectionInfo> sectionList, SectionInfo parentSection, int type) {
        if (array == null) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                SectionInfo section = new SectionInfo();
                // One courseSectionId feeds three id fields; org.json optString yields an empty
                // string when the key is absent.
                section.sectionId = section.courseSectionId = section.baseSectionId = jsonObject.optString("courseSectionId");
                section.name = section.sectionName = jsonObject.optString("sectionName");
                section.level = jsonObject.optInt("mLevel");
                // Only the int 1 counts as true; a missing key gives 0 and so false.
                section.isPublished = jsonObject.optInt("isPublished") == 1;
                section.hasQuestion = jsonObject.optInt("hasQuestion") == 1;
                section.maxQuestionCount = jsonObject.optInt("maxQuestionCount");
                // Defaults to 10 when chantOrBasic is absent: {} gives 10 and {"chantOrBasic":4}
                // gives 4.
                section.questionCount = jsonObject.optInt("chantOrBasic", 10);
                // 预习页的单元名和课本页码
                section.unitName = jsonObject.optString("unitName");
                section.pageNumber = jsonObject.optString("pageNumber");
                section.parent = parentSection;
                section.type = type;
                // children stays null for a leaf with no "list" key, and becomes an empty list
                // when "list" is present but empty.
                if (jsonObject.has("list")) {
                    section.children = new ArrayList<SectionInfo>();
                    parseSections(jsonObject.optJSONArray("list"), section.children, section, type);
                }
                sectionList.add(section);
            }


        }

    }


    /**
     * Tree node plus selection record. parseSections fills the ids, names, level, flags and
     * parent/children links, while the counters, maps and selection flags start at their defaults
     * here.
     */
    public static class SectionInfo extends MathEntry implements MultiItemEntity, Serializable {
        public boolean selected;
        public boolean isAssigned;
        public boolean available;
        public LinkedHashMap<String, MultiQuestionInfo> extraQuestionMap = new LinkedHashMap<>();
        public LinkedHashMap<String, MultiQuestionInfo> nestedQuestionMap = new LinkedHashMap<>();
        public LinkedHashMap<String, MultiQuestionInfo> scienceQuestionMap = new LinkedHashMap<>();
        public LinkedHashMap<String, MultiQuestionInfo> scienceExtraQuestionMap = new LinkedHashMap<>();
        public int singleChoiceCount;
        public int multiChoiceCount;
        public int judgeCount;
        public int blankCount;
        public int answerCount;
        public ArrayList<String> questionTypes = new ArrayList<>();
        public int choiceTotal;
        public int judgementTotal;
        public int oralCalcMaxCount;
        public int basicTrainingMaxCount;
        public int stepSolveMaxCount;
        public int totalQuestionCount;
        public String unitName;
        public String pageNumber;
        public ArrayList<String> basicQuestions = new ArrayList<>();
        public ArrayList<String> improveQuestions = new ArrayList<>();
        public ArrayList<String> expandQuestions = new ArrayList<>();
        public int basicCount;
        public int improveCount;
        public int expandCount;
        public String grade;
        public boolean enabled;
        public boolean assigned;

        public int fbCount;
        public int kxCount;
        public int pdCount;
        public LinkedHashMap<String, MultiQuestionInfo> fbQuestions = new LinkedHashMap<>();
        public LinkedHashMap<String, MultiQuestionInfo> kxQuestions = new LinkedHashMap<>();
        public LinkedHashMap<String, MultiQuestionInfo> pdQuestions = new LinkedHashMap<>();
        public String baseSectionId;


        public int questionCount2;
        /**
         * The enclosing node set by parseSections; null for top-level nodes.
         */
        public SectionInfo parent;
        public List<SectionInfo> children;
        public int level;
        public List<String> tags;
        public int ksCount;
        public int jcCount;
        public int ksMaxCount;
        public int jcMaxCount;
        public boolean isSelected;
        public boolean hasQuestion;
        public int maxQuestionCount;
        public boolean isPublished;
        public boolean hasPackage;
        public boolean notAnalysed;
        public String page;
        public ArrayList<HashMap<String, String>> extraData;
        public int rightCount;
        public int wrongCount;
        public int doneCount;
        public int fbMaxCount;
        public int sortOrder2;

        /**
         * Keys are ordered by the ints MathUtils.parseInt returns for them, not by string order.
         * Because TreeMap treats a compare result of 0 as the same key, two strings with equal
         * parsed values share one entry. The four maps below use the same comparator.
         */
        public TreeMap<String, MultiQuestionInfo> ksQuestions = new TreeMap<String, MultiQuestionInfo>(new EntryComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String key1 = (String) o1;
                String key2 = (String) o2;
                return MathUtils.parseInt(key1) - MathUtils.parseInt(key2);
            }
        });
        public TreeMap<String, MultiQuestionInfo> jcQuestions = new TreeMap<String, MultiQuestionInfo>(new EntryComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String key1 = (String) o1;
                String key2 = (String) o2;
                return MathUtils.parseInt(key1) - MathUtils.parseInt(key2);
            }
        });
        public TreeMap<String, MultiQuestionInfo> readQuestions = new TreeMap<String, MultiQuestionInfo>(new EntryComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String key1 = (String) o1;
                String key2 = (String) o2;
                return MathUtils.parseInt(key1) - MathUtils.parseInt(key2);
            }
        });
        public TreeMap<String, MultiQuestionInfo> stepQuestions = new TreeMap<String, MultiQuestionInfo>(new EntryComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String key1 = (String) o1;
                String key2 = (String) o2;
                return MathUtils.parseInt(key1) - MathUtils.parseInt(key2);
            }
        });
        public TreeMap<String, MultiQuestionInfo> otherQuestions = new TreeMap<String, MultiQuestionInfo>(new EntryComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String key1 = (String) o1;
                String key2 = (String) o2;
                return MathUtils.parseInt(key1) - MathUtils.parseInt(key2);
            }
        });


        /**
         * Sums ksCount, jcCount and questionCount2, so 3 + 2 + 5 gives 10. Unlike
         * getSelectedCount, it leaves out fbCount, kxCount and pdCount and adds questionCount2
         * instead.
         */
        public int totalCount() {
            return ksCount + jcCount + questionCount2;
        }

        /**
         * 本节可布置的题目上限
         */
        public int getLimit() {
            return maxQuestionCount;
        }

        /**
         * 本节各题型已选题数之和
         */
        public int getSelectedCount() {
            // With ksCount 3, jcCount 2, fbCount 1, and kxCount and pdCount 0, this returns 6.
            return ksCount + jcCount + fbCount + kxCount + pdCount;
        }

        /**
         * Every SectionInfo reports item type 1 to MultiItemEntity consumers.
         */
        @Override
        public int getItemType() {
            return 1;
        }
    }
}
