/*
 * Builds a dictation result from the response's "data" array. Each element becomes a CoursePackage
 * holding its words, and refreshIndex then flattens only the selected words into the inherited
 * questions list. sectionNames and questionIds are rebuilt alongside that list with one entry per
 * package, so index k in both refers to the k-th package. refreshIndex clears and rebuilds all
 * three lists from coursePackages, so it can run again after selected flags change.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEngDictationResultQuestion extends OnlineResultQuestion implements Serializable {
    public ArrayList<Integer> questionIds = new ArrayList<>();


    public ArrayList<CoursePackage> coursePackages = new ArrayList<>();
    public ArrayList<String> sectionNames = new ArrayList<>();

    /**
     * Appends to coursePackages without clearing it first. A null element still adds an empty
     * package, because CoursePackage.parse returns early on null. An absent or empty array leaves
     * every list untouched and skips refreshIndex.
     */
    @Override
    public void parseQuestions(JSONObject quest, String subType) {
        JSONArray arr = quest.optJSONArray("data");
        if (null != arr && 0 != arr.length()) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jbo = arr.optJSONObject(i);
                CoursePackage section = new CoursePackage();
                section.parse(jbo);
                coursePackages.add(section);
            }
            refreshIndex();
        }
    }

    public void refreshIndex() {
        sectionNames.clear();
        questionIds.clear();
        questions.clear();
        for (CoursePackage coursePackage : coursePackages) {
            sectionNames.add(coursePackage.sectionName);
            // Stores the combined size of both lists before this package. For example, the first
            // package gives 0, and the next gives 3 if the first had 2 picked words.
            questionIds.add(questionIds.size() + questions.size());
            for (MultiQuestionInfo question : coursePackage.questions) {
                // Words not picked stay in the package but not in the flat list. A package with
                // none picked still gets a name and an index entry.
                if (question.selected) {
                    questions.add(question);
                }
            }
        }
    }

    /**
     * One package of words with its section data. As a non-static inner class, each instance needs
     * an enclosing OnlineEngDictationResultQuestion.
     */
    public class CoursePackage implements Serializable {
        public String name;
        /**
         * The questions field below points to this same list object, so words added by parse can
         * be read through either name.
         */
        public ArrayList<MultiQuestionInfo> words = new ArrayList<>();
        public boolean selected;

        public String sectionName;
        public String sectionId;
        public int answerTypeGray;
        // the package's words, which the word chips show and pick
        public ArrayList<MultiQuestionInfo> questions = words;
        public boolean enabled = true;
        public void parse(JSONObject coursePackage) {
            if (null == coursePackage) return;
            sectionName = coursePackage.optString("sectionName");
            sectionId = coursePackage.optString("fourthLevelCourseSectionId");
            answerTypeGray = coursePackage.optInt("answerTypeGray");
            name = coursePackage.optString("name");
            JSONArray arr = coursePackage.optJSONArray("list");
            for (int i = 0; null != arr && i < arr.length(); i++) {
                JSONObject jbo = arr.optJSONObject(i);
                MultiQuestionInfo question = new MultiQuestionInfo(jbo);
                question.imageList = sectionName;
                question.contentId = sectionName;
                question.answerState = sectionName;
                // blankCount is the package's word count and is the same on each of its words, for
                // example 4 for a list of four words.
                question.blankCount = arr.length();
                question.pageNo = 1;
                question.subject = jbo.optString("subject");
                question.word = jbo.optString("word");
                question.remarkText = jbo.optString("questionAnalyze");
                question.editor = jbo.optString("questionCategoryItem");
                question.reviewer = jbo.optString("questionShortCategoryItem");
                // examId is set only when the short category is non-empty, and it is then derived
                // from the full category text. Otherwise it keeps whatever the constructor gave
                // it.
                if (!TextUtils.isEmpty(question.reviewer)) {
                    question.examId = classifyCategory(question.editor);
                }
                questions.add(question);
            }
        }
    }
}
