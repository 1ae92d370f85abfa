/*
 * Builds an English result list grouped by course section. Each "data" element is a CourseSection
 * holding CoursePackages of questions. refreshIndex flattens all of them into the inherited
 * questions list and puts a header item before each section's questions. Unlike
 * OnlineEngDictationResultQuestion, every parsed question is kept, with no selection filter.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEngResultQuestion extends OnlineResultQuestion implements Serializable {
    // 各课时标题行的位置: 即结果的分组位置 indexList (预览按它分组)
    public ArrayList<Integer> questionIds = indexList;
    public ArrayList<OnlineEngResultQuestion.CourseSection> courseSections = new ArrayList<>();


    public ArrayList<CourseSection> sections = new ArrayList<>();
    public ArrayList<String> sectionNames = new ArrayList<>();

    /**
     * Appends to sections without clearing it. An absent or empty array skips refreshIndex and
     * leaves all lists as they were.
     */
    @Override
    public void parseQuestions(JSONObject quest, String subType) {
        JSONArray arr = quest.optJSONArray("data");
        if (null != arr && 0 != arr.length()) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jbo = arr.optJSONObject(i);
                CourseSection section = new CourseSection();
                section.parse(jbo);
                sections.add(section);
            }
            refreshIndex();
        }
    }

    public class CourseSection implements Serializable {
        public ArrayList<OnlineEngResultQuestion.CoursePackage> coursePackages = new ArrayList<>();

        public String sectionName;
        public ArrayList<CoursePackage> packages = new ArrayList<>();

        /**
         * A null element yields a section with a null name and no packages, and that section still
         * gets a header in refreshIndex.
         */
        public void parse(JSONObject courseSection) {
            if (null == courseSection) return;
            sectionName = courseSection.optString("courseSectionName");
            JSONArray arr = courseSection.optJSONArray("list");
            for (int i = 0; null != arr && i < arr.length(); i++) {
                JSONObject jbo = arr.optJSONObject(i);
                CoursePackage section = new CoursePackage();
                // The section's name is passed down so that each question records both its course
                // section and its own package.
                section.parse(jbo, sectionName);
                packages.add(section);
            }
        }
    }


    public class CoursePackage implements Serializable {

        public String sectionName;
        public ArrayList<MultiQuestionInfo> questions = new ArrayList<>();

        public void parse(JSONObject coursePackage, String courseSectionName) {
            if (null == coursePackage) return;
            sectionName = coursePackage.optString("fourthLevelCourseSectionName");
            JSONArray arr = coursePackage.optJSONArray("list");
            for (int i = 0; null != arr && i < arr.length(); i++) {
                JSONObject jbo = arr.optJSONObject(i);
                MultiQuestionInfo question = new MultiQuestionInfo(jbo);
                // imageList gets the course section name, while contentId and answerState get the
                // package's fourth-level name.
                question.imageList = courseSectionName;
                question.contentId = sectionName;
                question.answerState = sectionName;
                question.blankCount = arr.length();
                question.pageNo = 1;
                question.subject = jbo.optString("subject");
                question.editor = jbo.optString("questionCategoryItem");
                question.reviewer = jbo.optString("questionShortCategoryItem");
                if (!TextUtils.isEmpty(question.reviewer)) {
                    question.examId = classifyCategory(question.editor);
                }
                questions.add(question);
            }
        }
    }

    public void refreshIndex() {
        sectionNames.clear();
        questionIds.clear();
        questions.clear();
        for (CourseSection section : sections) {
            List<MultiQuestionInfo> infos = new ArrayList<>();
            for (CoursePackage questionPackage : section.packages) {
                infos.addAll(questionPackage.questions);
            }
            sectionNames.add(section.sectionName);
            // Each entry is the position the section's header will hold once all earlier headers
            // are in: the questions before it plus one per earlier header. For sections of 2 and 3
            // questions this gives 0 and 3.
            questionIds.add(questionIds.size() + questions.size());
            questions.addAll(infos);
        }
        // insert a header item before each section's questions
        for (int i = 0; i < questionIds.size(); i++) {
            int count = 0;
            // For a section before the last, the count is the gap to the next header minus one.
            // For the last, the list size already includes the earlier headers. With 2 and 3
            // questions: 3-0-1 = 2, then the size of 6 minus 3 gives 3.
            if (i < questionIds.size() - 1) {
                count = questionIds.get(i + 1) - questionIds.get(i) - 1;
            } else {
                count = questions.size() - questionIds.get(i);
            }
            MultiQuestionInfo info = createSectionInfo(sectionNames.get(i), count);
            // correctCount2 records the header's own index in the final list.
            info.correctCount2 = questionIds.get(i);
            // Headers must be inserted in ascending order, because each insert shifts later items
            // by one and the stored positions already allow for this. The example ends as H q q H
            // q q q.
            questions.add(questionIds.get(i), info);
        }
    }

    /**
     * Headers are marked by defaultSelected, isHeader and subject "2". A section with no questions
     * still gets a header, with a count of 0.
     */
    private MultiQuestionInfo createSectionInfo(String sectionName, int count) {
        MultiQuestionInfo info = new MultiQuestionInfo();
        info.imageList = sectionName;
        info.blankCount = count;
        info.defaultSelected = true;
        info.isHeader = true;
        info.subject = "2";
        return info;
    }
}
