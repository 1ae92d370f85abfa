/*
 * Parses a question list for self-study preview or quiz creation, whose "data" value is an
 * encrypted string. parse decrypts it with a key joined from two fields, reads the result as a
 * JSON array and groups the entries into sections keyed by baseSectionId. Each question becomes a
 * MultiQuestionInfo tagged with its section's ids and name.
 */
package com.cyvorio.rc.teacher.modules.beans;

import cn.cyvorio.scanthing.utils.EncryptUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewSectionInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业或自主测验创建
 */
public class OnlineAutonomousPreview extends BaseObject {

    /**
     * The LinkedHashMap keeps sections in the order their baseSectionId first appears, and later
     * entries with the same id are merged into that section.
     */
    public LinkedHashMap<String, MathPreviewSectionInfo> sections = new LinkedHashMap<>(); // 自主预习/测验题目列表
    /**
     * Sum of each entry's "questionNum" value, including entries with no questionList, not a count
     * of parsed questions. It is never reset, so parsing twice adds to the earlier total.
     */
    public int totalQuestions;
    private String keyPrefix = "YOUR_KEY_PREFIX";
    private String keySuffix = "YOUR_KEY_SUFFIX";

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            String dataStr = jsonObject.optString("data");
            // The key is keyPrefix followed by keySuffix.
            String key = keyPrefix + keySuffix;
            String json = EncryptUtils.decryptWithKey(key, dataStr).toString();
            // If the decrypted text is not a JSON array, this throws a JSONException that the
            // catch below handles, and sections stays unchanged.
            JSONArray array = new JSONArray(json);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject _object = array.optJSONObject(i);
                    String courseSectionId = _object.optString("courseSectionId"); //四级划分
                    String baseSectionId = _object.optString("baseSectionId");//小节id
                    String sectionName = _object.optString("sectionName");
                    int questionNum = _object.optInt("questionNum");
                    totalQuestions += questionNum;
                    JSONArray _array = _object.optJSONArray("questionList");

                    if (_array != null) {
                        ArrayList<MultiQuestionInfo> _questions = new ArrayList<>();
                        for (int j = 0; j < _array.length(); j++) {
                            JSONObject jsonObject1 = _array.optJSONObject(j);
                            MultiQuestionInfo practiceQuestionInfo = new MultiQuestionInfo(jsonObject1);
                            practiceQuestionInfo.courseSectionId = courseSectionId;
                            // analysisVideo receives the baseSectionId and extra receives the
                            // sectionName. answerCount is the size of this entry's own
                            // questionList, not of the whole merged section.
                            practiceQuestionInfo.analysisVideo = baseSectionId;
                            practiceQuestionInfo.extra = sectionName;
                            practiceQuestionInfo.answerCount = _array.length();
                            practiceQuestionInfo.subQuestion = true;
                            _questions.add(practiceQuestionInfo);
                        }

                        // On a merge, questionCount grows by this entry's count, so two entries
                        // for one section with 3 and 2 questions give questionCount 5.
                        if (sections.containsKey(baseSectionId)) {
                            MathPreviewSectionInfo section = sections.get(baseSectionId);
                            section.questions.addAll(_questions);
                            section.questionCount += _questions.size();
                        } else {
                            MathPreviewSectionInfo section = new MathPreviewSectionInfo();
                            // title is set from courseSectionId, and sectionId holds
                            // baseSectionId.
                            section.title = courseSectionId;
                            section.sectionId = baseSectionId;
                            section.sectionName = sectionName;
                            section.questionCount = _questions.size();
                            section.questions.addAll(_questions);
                            sections.put(baseSectionId, section);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
