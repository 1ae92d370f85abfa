/*
 * Parses an English vocabulary preview plan from the homework data object that
 * OnlineHolidayHomeworkDetailInfo passes to parseHomeworks. Periods in "homeworkList" are
 * flattened into one display list: a header row (itemType 1), a tag row for each non-empty period
 * (itemType 2), and EnHomeWork rows. realHomeworkList keeps only the homework rows, and
 * rawHomeworkArray receives their source objects. firstPublishDate comes from the first homework
 * of the first period.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEnVWPrewInfo extends OnlineHolidayHomeworkDetailInfo {
    public String textbookName;
    public int grade;

    @Override
    protected void parseHomeworks(JSONObject dataObject) {
        textbookName = dataObject.optString("jiaoCaiName");
        homeworkNum = dataObject.optInt("homeworkNum");
        grade = dataObject.optInt("grade");

        // homeworkList holds the header, period tags and homeworks. realHomeworkList, which the
        // pages preview and publish, holds only the homeworks.
        homeworkList = new ArrayList<HomeWork>();
        realHomeworkList = new ArrayList<HomeWork>();

        JSONArray homeworkArray = dataObject.optJSONArray("homeworkList");

        // The header row is added before the loop, so homeworkList has at least one item even when
        // "homeworkList" is absent.
        EnHomeWork head = new EnHomeWork();
        head.itemType = 1;
        homeworkList.add(head);

        for (int i = 0; homeworkArray != null && i < homeworkArray.length(); i++) {
            JSONObject obj = homeworkArray.optJSONObject(i);
            if (obj != null) {
                EnHomeWork tag = new EnHomeWork();
                // 阶段行显示 stageName 和 stageDate
                tag.stageName = obj.optString("periodName");
                tag.stageDate = obj.optString("periodTime");
                tag.itemType = 2;
                // stageIndex counts every period, including empty ones that get no tag row, so
                // indexes can skip: an empty first period makes the next tag's stageIndex 2.
                tag.stageIndex = i + 1;

                JSONArray hwArray = obj.optJSONArray("list");
                if (hwArray != null && hwArray.length() > 0) {
                    // Periods A and B with homeworks h1, h2 and h3 give homeworkList head, tagA,
                    // h1, h2, tagB, h3 and realHomeworkList h1, h2, h3.
                    homeworkList.add(tag);
                    for (int j = 0; j < hwArray.length(); j++) {
                        JSONObject item = hwArray.optJSONObject(j);
                        if (item != null) {
                            rawHomeworkArray.put(item);
                            EnHomeWork hw = new EnHomeWork(item);
                            homeworkList.add(hw);
                            realHomeworkList.add(hw);

                            // Only the first element of the first period counts. If that period is
                            // empty or the element is not an object, firstPublishDate is not set
                            // here.
                            if (i == 0 && j == 0) {
                                firstPublishDate = hw.publishDate;
                            }
                        }
                    }
                }


            }
        }
    }

    public static class EnHomeWork extends HomeWork {
        public String stageDate;
        public String homeworkId;


        public String questionPackId3;
        public String pubtime;
        public String courseSectionId2;
        public String name2;
        public String questionId2;
        public String questionList;
        public String relateType2;
        public String periodLabel;
        public String body2;
        public String level2;

        public EnHomeWork() {

        }

        /**
         * Reads the homework fields after the HomeWork constructor runs. publishDate is read with
         * optLong, so it falls to 0 when missing or not numeric.
         */
        public EnHomeWork(JSONObject obj) {
            super(obj);
            publishDate = obj.optLong("publishDate");
            pubtime = obj.optString("pubtime");
            courseSectionId2 = obj.optString("courseSectionId");
            name2 = obj.optString("name");
            questionPackId3 = obj.optString("questionPackId");
            questionId2 = obj.optString("questionId");
            questionList = obj.optString("questionList");
            // periodLabel is the homework's own "periodName". Tag items use stageName instead.
            periodLabel = obj.optString("periodName");
            relateType2 = obj.optString("relateType");
            body2 = obj.optString("body");
            level2 = obj.optString("level");
            stageDate = obj.optString("stageDate");
            homeworkId = obj.optString("homeworkId");
        }
    }
}
