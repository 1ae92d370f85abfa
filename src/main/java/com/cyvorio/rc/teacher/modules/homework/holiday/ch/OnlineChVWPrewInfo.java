/*
 * Parses the holiday homework response into the inherited lists. homeworkList gets a leading entry
 * of itemType 1, then for each period with a non-empty "list" a header of itemType 2 followed by
 * that period's works. realHomeworkList gets only the works. rawHomeworkArray gets one
 * {courseSectionId, questionIds} object per questionList element, and the top-level fields come
 * from the same object.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineChVWPrewInfo extends OnlineHolidayHomeworkDetailInfo {

    public String jiaoCaiName;

    @Override
    protected void parseHomeworks(JSONObject json) {
        this.jiaoCaiName = json.optString("jiaoCaiName");
        this.homeworkNum = json.optInt("homeworkNum");
        // firstPublishDate is read from "startTime".
        this.firstPublishDate = json.optLong("startTime");

        homeworkList = new ArrayList<HomeWork>();
        realHomeworkList = new ArrayList<HomeWork>();

        JSONArray pList = json.optJSONArray("homeworkList");

        // The leading entry is added even when "homeworkList" is absent; the list fragment keeps
        // index 0 unconditionally.
        ChHomeWork preWork = new ChHomeWork();
        preWork.itemType = 1;
        homeworkList.add(preWork);

        for (int i = 0; pList != null && i < pList.length(); i++) {
            JSONObject pObject = pList.optJSONObject(i);
            if (pObject != null) {
                String pName = pObject.optString("periodName");
                String pTime = pObject.optString("periodTime");
                ChHomeWork header = new ChHomeWork();
                header.periodName = pName;
                header.periodTime = pTime;
                header.itemType = 2;
                // stageIndex is 1-based on the position in pList and counts skipped periods, so
                // the second period is 2 even if the first had no works.
                header.stageIndex = i + 1;

                JSONArray pArray = pObject.optJSONArray("list");
                // A period with a missing or empty list adds no header.
                if (pArray != null && pArray.length() > 0) {
                    homeworkList.add(header);
                    for (int j = 0; j < pArray.length(); j++) {
                        JSONObject cObject = pArray.optJSONObject(j);
                        if (cObject != null) {
                            // Each entry requires a "questionList" array, or a
                            // NullPointerException is thrown. Entries are appended to the shared
                            // rawHomeworkArray.
                            for (int h = 0; h < cObject.optJSONArray("questionList").length(); h++) {
                                JSONObject lastObject = new JSONObject();
                                JSONObject questionObject = cObject.optJSONArray("questionList").optJSONObject(h);
                                try {
                                    lastObject.put("courseSectionId", questionObject.optString("courseSectionId"));
                                    lastObject.put("questionIds", joinArray(questionObject.optJSONArray("questionIds")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                rawHomeworkArray.put(lastObject);
                            }
                            // The same instance goes into both lists, which the fragment relies on
                            // when it checks realHomeworkList entries against homeworkList.
                            ChHomeWork realWork = new ChHomeWork(cObject);
                            homeworkList.add(realWork);
                            realHomeworkList.add(realWork);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a missing array and "" for an empty one; [7,8,9] gives "7,8,9".
     */
    private String joinArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String arrString = "";

        for (int i = 0; i < array.length(); i++) {
            if (i == 0) {
                arrString += array.optString(i);
            } else {
                arrString += ("," + array.optString(i));
            }
        }
        return arrString;
    }

    /**
     * Headers and the leading entry are built with the no-arg constructor and set periodName.
     * Works built from JSON store "periodName" in periodLabel and leave periodName null, which is
     * how the list fragment tells headers from works.
     */
    public static class ChHomeWork extends HomeWork {
        public String courseSectionId;
        public String sectionName;
        public String questionPackId;
        public String questionList;
        public String questionListJson;

        public String pubTime;
        public String periodLabel;

        public String periodName;
        public String periodTime;

        public ChHomeWork() {
            super();
        }

        public ChHomeWork(JSONObject json) {
            super(json);
            this.publishDate = json.optLong("publishDate");
            // The publish time is read from the lowercase key "pubtime", separately from
            // "publishDate".
            this.pubTime = json.optString("pubtime");

            this.courseSectionId = json.optString("courseSectionId");
            this.sectionName = json.optString("sectionName");

            this.questionPackId = json.optString("questionPackId");
            this.questionList = json.optString("questionList");
            // optString returns the array's JSON text, and buildHomeworkJson later re-parses it as
            // a JSON array.
            this.questionListJson = json.optString("questionList").toString();

            this.periodLabel = json.optString("periodName");
        }

    }
}
