/*
 * Turns a diagnosis JSON response into a model for display: class-level scalar fields, then one
 * DiagnosisItem for each entry of the teacher, student and teachingAnalysis arrays, in that order.
 * parse reads its payload from the "data" object when there is one, builds each item from its
 * entry, tags it with a role and an isLast flag, and passes the entry to fillChartData.
 * fillChartData switches on the item's type to fill that item's ChartData lists and axis maximum.
 * It reads className and cityName, so those fields must already be parsed before any item is
 * built. Student entries also get a ranked list built from their "rank" array.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only parse writes these public fields. A key missing from the payload leaves the org.json
 * default, which is 0 for the int fields.
 */
public class OnlineDiagnosisResultInfo extends BaseObject implements Serializable {
    /**
     * Read from the "diagnosisResultState" key, not a key named after the field.
     */
    public int resultState;
    public String classId;//	班群ID string 班群ID
    public String className;//	班名 string 班名
    public String sectionName;//	板块名称 string 板块名称
    public String cityName;//	城市名称 string 城市名称
    public int score;//	得分
    public int overAreaPercent;
    public int overLasttimeScore;
    public int noticeNum;


    /**
     * Filled by parse in a fixed order: all teacher items, then all student items, then all
     * teachingAnalysis items. Each item carries its group in role.
     */
    public ArrayList<DiagnosisItem> items = new ArrayList<>();


    /**
     * One diagnosis entry. The constructor copies only the common scalar keys. role, isLast,
     * chartData and rankItems are set afterwards by parse and fillChartData.
     */
    public static class DiagnosisItem implements Serializable {
        /**
         * Set by parse from the source array: 0 for teacher, 1 for student, 2 for
         * teachingAnalysis.
         */
        public int role;
        /**
         * Picks the branch in fillChartData: types 1 to 9 each fill chartData their own way. Any
         * other value gets only the state lists.
         */
        public int type;
        public String title;
        public int state;
        public String suggest;
        public String conclusion;

        public int selfAssignmentNum;  //布置作业（自己班的作业次数）
        public int selfQuestionNum; //平均做题量(自己)
        public int selfRightNum;    //正确率(自己)
        public int selfSpendTime;   // 布置作业（学生平均花费时间）
        public int selfRate;

        public ChartData chartData = new ChartData();
        /**
         * True only for the final entry of its own source array, so up to three items in items can
         * have it set.
         */
        public boolean isLast;

        /**
         * Filled only for items from the student array, in the order of their "rank" array.
         */
        public ArrayList<RankItem> rankItems = new ArrayList<>();

        /**
         * Set only for type 3 items whose entry has a selfData object; otherwise it stays 0.
         */
        public int commitRate;//学生提交率（比例数据使用）

        public DiagnosisItem(JSONObject result) {
            type = result.optInt("type");
            title = result.optString("title");
            state = result.optInt("state");
            suggest = result.optString("suggest");
            conclusion = result.optString("conclusion");
            selfAssignmentNum = result.optInt("selfAssignmentNum");
            // The value comes from the "selfavgeQuestionNum" key, the same key type 2 chart
            // sections use for the class value.
            selfQuestionNum = result.optInt("selfavgeQuestionNum");
            selfRightNum = result.optInt("selfRightNum");
            selfSpendTime = result.optInt("selfSpendTime");
            selfRate = result.optInt("selfRate");
        }

    }

    /**
     * Per-type chart values. Types 2, 7, 8 and 9 fill titles, selfValues and areaValues as
     * parallel lists. Types 1, 3, 4, 5 and 6 fill valueNumbers and valueTexts. Every type can fill
     * stateNames and stateValues.
     */
    public static class ChartData implements Serializable {
        public ArrayList<String> titles = new ArrayList<>();
        public ArrayList<Integer> selfValues = new ArrayList<>();
        public ArrayList<Integer> areaValues = new ArrayList<>();
        /**
         * Starts at 4 and is only ever raised, so 4 is the lowest axis maximum any chart gets.
         */
        public int maxValue = 4;
        public ArrayList<String> stateNames = new ArrayList<>();
        public ArrayList<Integer> stateValues = new ArrayList<>();
        /**
         * For types 1, 4, 5 and 6 this holds two labels, class first and area second, each
         * matching the same index in valueNumbers. For type 3 and 9 it holds only the class and
         * city names.
         */
        public ArrayList<String> valueTexts = new ArrayList<>();
        /**
         * For type 3 the numbers come in groups of three (commit, uncommit, overtime), one group
         * for each label in valueTexts.
         */
        public ArrayList<Integer> valueNumbers = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // Runs the base class parsing before the fields of this class are read.
        super.parse(jsonObject);
        // Some responses wrap the payload in "data" and others do not. If "data" is missing or not
        // an object, the root object is read instead.
        JSONObject result = jsonObject.optJSONObject("data");
        if (result == null) {
            result = jsonObject;
        }

        resultState = result.optInt("diagnosisResultState");
        classId = result.optString("classId");
        className = result.optString("className");
        sectionName = result.optString("sectionName");
        cityName = result.optString("cityName");
        score = result.optInt("score");
        overAreaPercent = result.optInt("overAreaPercent");
        overLasttimeScore = result.optInt("overLasttimeScore");
        noticeNum = result.optInt("noticeNum");

        // The scalar fields above must be read first, because fillChartData builds label text from
        // className and cityName.
        if (result.has("teacher")) {
            JSONArray jsonArray = result.optJSONArray("teacher");
            // has() alone is not enough: a "teacher" key whose value is not an array gives null
            // here and is skipped.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    DiagnosisItem diagnosisItem = new DiagnosisItem(data);
                    diagnosisItem.role = 0;
                    // With three entries, only the entry at i == 2 is marked last.
                    if (i == jsonArray.length() - 1) {
                        diagnosisItem.isLast = true;
                    }

                    // Runs after role and isLast are set, but fillChartData reads only type and
                    // the entry itself.
                    fillChartData(diagnosisItem, data);

                    items.add(diagnosisItem);
                }
            }
        }

        if (result.has("student")) {
            JSONArray jsonArray = result.optJSONArray("student");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    DiagnosisItem diagnosisItem = new DiagnosisItem(data);
                    diagnosisItem.role = 1;
                    if (i == jsonArray.length() - 1) {
                        diagnosisItem.isLast = true;
                    }

                    fillChartData(diagnosisItem, data);

                    // Only student entries are checked for a rank list.
                    if (data.has("rank")) {
                        JSONArray rankArray = data.optJSONArray("rank");
                        if (rankArray != null && rankArray.length() > 0) {
                            for (int j = 0; j < rankArray.length(); j++) {
                                JSONObject rank = rankArray.optJSONObject(j);
                                RankItem rankItem = new RankItem();
                                rankItem.userName = rank.optString("userName");
                                rankItem.headPhoto = rank.optString("headPhoto");
                                rankItem.value = rank.optInt("value");
                                // The rank is the 1-based position in the array, not a value from
                                // the JSON. The first entry is rank 1 even if the server sorted it
                                // otherwise.
                                rankItem.rank = j + 1;
                                diagnosisItem.rankItems.add(rankItem);
                            }
                        }
                    }

                    items.add(diagnosisItem);
                }
            }
        }

        // Same handling as the teacher array, with role 2 and no rank list.
        if (result.has("teachingAnalysis")) {
            JSONArray jsonArray = result.optJSONArray("teachingAnalysis");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    DiagnosisItem diagnosisItem = new DiagnosisItem(data);
                    diagnosisItem.role = 2;
                    if (i == jsonArray.length() - 1) {
                        diagnosisItem.isLast = true;
                    }

                    fillChartData(diagnosisItem, data);

                    items.add(diagnosisItem);
                }
            }
        }
    }

    /**
     * Fills diagnosisItem.chartData from the raw entry based on diagnosisItem.type, then adds
     * stateValue and stateName for every type. Values missing from the entry read as 0.
     */
    private void fillChartData(DiagnosisItem diagnosisItem, JSONObject result) {
        if (diagnosisItem.type == 2) {
            // Each of the four optional sections ks, jc, fb and sp adds one title, one class value
            // and one area value. They are always added in that fixed order, whatever the order of
            // the JSON keys.
            if (result.has("ks")) {
                JSONObject data = result.optJSONObject("ks");
                diagnosisItem.chartData.titles.add("\u53e3\u7b97\u7ec3\u4e60");
                int selfAvgeQuestionNum = data.optInt("selfavgeQuestionNum");
                int areaAvgeQuestionNum = data.optInt("areaAvgeQuestionNum");
                // Keeps maxValue as the largest class or area value seen so far in any section.
                if (selfAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = selfAvgeQuestionNum;
                }
                if (areaAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = areaAvgeQuestionNum;
                }
                diagnosisItem.chartData.selfValues.add(selfAvgeQuestionNum);
                diagnosisItem.chartData.areaValues.add(areaAvgeQuestionNum);
            }
            if (result.has("jc")) {
                JSONObject data = result.optJSONObject("jc");
                diagnosisItem.chartData.titles.add("\u57fa\u7840\u8bad\u7ec3");
                int selfAvgeQuestionNum = data.optInt("selfavgeQuestionNum");
                int areaAvgeQuestionNum = data.optInt("areaAvgeQuestionNum");
                if (selfAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = selfAvgeQuestionNum;
                }
                if (areaAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = areaAvgeQuestionNum;
                }
                diagnosisItem.chartData.selfValues.add(selfAvgeQuestionNum);
                diagnosisItem.chartData.areaValues.add(areaAvgeQuestionNum);
            }
            if (result.has("fb")) {
                JSONObject data = result.optJSONObject("fb");
                diagnosisItem.chartData.titles.add("\u5206\u6b65\u89e3\u9898");
                int selfAvgeQuestionNum = data.optInt("selfavgeQuestionNum");
                int areaAvgeQuestionNum = data.optInt("areaAvgeQuestionNum");
                if (selfAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = selfAvgeQuestionNum;
                }
                if (areaAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = areaAvgeQuestionNum;
                }
                diagnosisItem.chartData.selfValues.add(selfAvgeQuestionNum);
                diagnosisItem.chartData.areaValues.add(areaAvgeQuestionNum);
            }
            if (result.has("sp")) {
                JSONObject data = result.optJSONObject("sp");
                diagnosisItem.chartData.titles.add("\u89c6\u9891\u7cbe\u7ec3");
                int selfAvgeQuestionNum = data.optInt("selfavgeQuestionNum");
                int areaAvgeQuestionNum = data.optInt("areaAvgeQuestionNum");
                if (selfAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = selfAvgeQuestionNum;
                }
                if (areaAvgeQuestionNum > diagnosisItem.chartData.maxValue) {
                    diagnosisItem.chartData.maxValue = areaAvgeQuestionNum;
                }
                diagnosisItem.chartData.selfValues.add(selfAvgeQuestionNum);
                diagnosisItem.chartData.areaValues.add(areaAvgeQuestionNum);
            }

            // round the axis maximum up to a multiple of 4
            int mo = diagnosisItem.chartData.maxValue % 4;
            int co = diagnosisItem.chartData.maxValue / 4;
            // Rounds up only when not already a multiple of 4. A largest value of 13 gives mo 1
            // and co 3, so the maximum becomes 16. A value of 12 stays 12, and the default 4 stays
            // 4.
            if (mo != 0) {
                diagnosisItem.chartData.maxValue = ((co + 1) * 4);
            }
        } else if (diagnosisItem.type == 1) {
            // The class count and the area average are added as a pair, class first. Each label
            // joins the name, the number and a fixed suffix, and the area label puts a fixed text
            // between city and number.
            int selfAssignmentNum = result.optInt("selfAssignmentNum");
            diagnosisItem.chartData.valueNumbers.add(selfAssignmentNum);
            diagnosisItem.chartData.valueTexts.add(className + selfAssignmentNum + "\u6b21");
            int areaAvgeAssignmentNum = result.optInt("areaAvgeAssignmentNum");

            diagnosisItem.chartData.valueNumbers.add(areaAvgeAssignmentNum);
            diagnosisItem.chartData.valueTexts.add(cityName + "\u5e73\u5747" + areaAvgeAssignmentNum + "\u6b21");
        } else if (diagnosisItem.type == 6) {
            // Same pairing as type 1, but the labels end in a percent sign.
            int selfRate = result.optInt("selfRate");
            diagnosisItem.chartData.valueNumbers.add(selfRate);
            diagnosisItem.chartData.valueTexts.add(className + selfRate + "%");

            int areaAvgeRate = result.optInt("areaAvgeRate");
            diagnosisItem.chartData.valueNumbers.add(areaAvgeRate);
            diagnosisItem.chartData.valueTexts.add(cityName + "\u5e73\u5747" + areaAvgeRate + "%");
        } else if (diagnosisItem.type == 5) {
            // Same pairing as type 1, with its own fixed suffix after each number.
            int selfSpendTime = result.optInt("selfSpendTime");
            diagnosisItem.chartData.valueNumbers.add(selfSpendTime);
            diagnosisItem.chartData.valueTexts.add(className + selfSpendTime + "\u5206\u949f");

            int areaAvgeSpendTime = result.optInt("areaAvgeSpendTime");
            diagnosisItem.chartData.valueNumbers.add(areaAvgeSpendTime);
            diagnosisItem.chartData.valueTexts.add(cityName + "\u5e73\u5747" + areaAvgeSpendTime + "\u5206\u949f");
        } else if (diagnosisItem.type == 3) {
            // The class and the area each add three rates, but only when their object is present.
            // If selfData is missing, the area group becomes the first group in valueNumbers.
            JSONObject selfData = result.optJSONObject("selfData");
            if (selfData != null) {
                diagnosisItem.commitRate = selfData.optInt("commitRate");
                diagnosisItem.chartData.valueNumbers.add(selfData.optInt("commitRate"));
                diagnosisItem.chartData.valueNumbers.add(selfData.optInt("uncommitRate"));
                diagnosisItem.chartData.valueNumbers.add(selfData.optInt("overTimeRate"));
                diagnosisItem.chartData.valueTexts.add(className);
            }

            JSONObject areaAvgeData = result.optJSONObject("areaAvgeData");
            if (areaAvgeData != null) {
                diagnosisItem.chartData.valueNumbers.add(areaAvgeData.optInt("commitRate"));
                diagnosisItem.chartData.valueNumbers.add(areaAvgeData.optInt("uncommitRate"));
                diagnosisItem.chartData.valueNumbers.add(areaAvgeData.optInt("overTimeRate"));
                diagnosisItem.chartData.valueTexts.add(cityName);
            }
        } else if (diagnosisItem.type == 4) {
            // Same pairing and percent labels as type 6, taken from the right-number keys.
            int selfRightNum = result.optInt("selfRightNum");
            diagnosisItem.chartData.valueNumbers.add(selfRightNum);
            diagnosisItem.chartData.valueTexts.add(className + selfRightNum + "%");

            int areaAvgeRightNum = result.optInt("areaAvgeRightNum");
            diagnosisItem.chartData.valueNumbers.add(areaAvgeRightNum);
            diagnosisItem.chartData.valueTexts.add(cityName + "\u5e73\u5747" + areaAvgeRightNum + "%");
        } else if (diagnosisItem.type == 8) {
            JSONArray skillArray = result.optJSONArray("skillList");
            if (skillArray != null && skillArray.length() > 0) {
                for (int j = 0; j < skillArray.length(); j++) {
                        JSONObject data = skillArray.optJSONObject(j);
                        int selfRate1 = data.optInt("selfRate");
                        int areaAvgeRate1 = data.optInt("areaAvgeRate");
                    // maxValue is raised to the largest rate seen so far and rounded up to a
                    // multiple of 5 inside the loop, after each entry. With rates 37 and 12 the
                    // maximum becomes 40. With all rates 0, the default 4 still becomes 5 once
                    // there is at least one entry.
                    if (selfRate1 > diagnosisItem.chartData.maxValue) {
                        diagnosisItem.chartData.maxValue = selfRate1;
                    }
                    if (areaAvgeRate1 > diagnosisItem.chartData.maxValue) {
                        diagnosisItem.chartData.maxValue = areaAvgeRate1;
                    }
                    int mo = diagnosisItem.chartData.maxValue % 5;
                    int co = diagnosisItem.chartData.maxValue / 5;

                    if (mo != 0) {
                        diagnosisItem.chartData.maxValue = ((co + 1) * 5);
                    }
                        // Titles and both value lists grow together, so index j lines up across
                        // all three.
                        diagnosisItem.chartData.selfValues.add(selfRate1);
                        diagnosisItem.chartData.areaValues.add(areaAvgeRate1);
                        diagnosisItem.chartData.titles.add(data.optString("name"));
                }
            }
        } else if (diagnosisItem.type == 7) {
            JSONArray knowledgeArray = result.optJSONArray("knowledgeList");
            if (knowledgeArray != null && knowledgeArray.length() > 0) {
                for (int j = 0; j < knowledgeArray.length(); j++) {
                    JSONObject data = knowledgeArray.optJSONObject(j);
                    int selfRate = data.optInt("selfRate");
                    int areaAvgeRate = data.optInt("areaAvgeRate");
                    if (selfRate > diagnosisItem.chartData.maxValue) {
                        diagnosisItem.chartData.maxValue = selfRate;
                    }
                    if (areaAvgeRate > diagnosisItem.chartData.maxValue) {
                        diagnosisItem.chartData.maxValue = areaAvgeRate;
                    }
                    // Like type 8, but rounds to a multiple of 4 after each entry. Rates 30 then
                    // 45 give 32 after the first entry and 48 after the second.
                    int mo = diagnosisItem.chartData.maxValue % 4;
                    int co = diagnosisItem.chartData.maxValue / 4;

                    if (mo != 0) {
                        diagnosisItem.chartData.maxValue = ((co + 1) * 4);
                    }
                    diagnosisItem.chartData.selfValues.add(selfRate);
                    diagnosisItem.chartData.areaValues.add(areaAvgeRate);
                    diagnosisItem.chartData.titles.add(data.optString("name"));
                }
            }
        } else if (diagnosisItem.type == 9) {
            // maxValue is not changed here, so a type 9 chart keeps the default 4. The two name
            // labels are added whenever the array exists, even when it is empty.
            JSONArray problemArray = result.optJSONArray("problemList");
            if (problemArray != null) {
                for (int i = 0; i < problemArray.length(); i++) {
                    JSONObject data = problemArray.optJSONObject(i);
                    diagnosisItem.chartData.titles.add(data.optString("name"));
                    diagnosisItem.chartData.selfValues.add(data.optInt("selfRate"));
                    diagnosisItem.chartData.areaValues.add(data.optInt("areaAvgeRate"));
                }
                diagnosisItem.chartData.valueTexts.add(className);
                diagnosisItem.chartData.valueTexts.add(cityName);
            }
        }

        // Runs for every type, including ones no branch above handles. The values are copied in
        // array order and kept separate from stateNames; nothing checks that the two lists have
        // the same length.
        JSONArray stateValue = result.optJSONArray("stateValue");
        if (stateValue != null) {
            for (int i = 0; i < stateValue.length(); i++) {
                diagnosisItem.chartData.stateValues.add(stateValue.optInt(i));
            }
        }

        JSONArray stateName = result.optJSONArray("stateName");
        if (stateName != null) {
            for (int i = 0; i < stateName.length(); i++) {
                diagnosisItem.chartData.stateNames.add(stateName.optString(i));
            }
        }

    }
}
