/*
 * Parses the preview of a reading question: word count, title, reading time, level, a main
 * question, its sub-questions and the ids of linked catalog items. The main question is built from
 * the data object itself, while each sub-question comes from one element of subQuestions. When
 * data is missing, the strings stay null and the lists stay empty.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StratifyReadPreviewInfo extends BaseObject {

    public String readingWordCount;//总字数
    public String readingTitle;//文章标题
    public String readTime;//阅读时间
    public String scoreL;
    public MultiQuestionInfo mainQuestion;//主问题
    public List<MultiQuestionInfo> subQuestions = new ArrayList<>();//子问题列表
    public List<String> itemIds = new ArrayList<>();//关联的目录id


    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObject = json.optJSONObject("data");
        if (dataObject != null) {
            readingWordCount = dataObject.optString("readingWordCount");
            readingTitle = dataObject.optString("readingTitle");
            readTime = dataObject.optString("readTime");
            scoreL = dataObject.optString("scoreL");
            // The main question's fields are read straight from data, not from a nested object.
            mainQuestion = new MultiQuestionInfo(dataObject);
            // has() alone is not enough, because a key whose value is not an array gives null from
            // optJSONArray; that is why the null check follows.
            if (dataObject.has("subQuestions")) {
                JSONArray subQuestionArr = dataObject.optJSONArray("subQuestions");
                if (subQuestionArr != null) {
                    for (int i = 0; i < subQuestionArr.length(); i++) {
                        JSONObject jsonObject = subQuestionArr.optJSONObject(i);
                        MultiQuestionInfo info = new MultiQuestionInfo(jsonObject);
                        // Every sub-question gets subject "1", replacing whatever the constructor
                        // set.
                        info.subject = "1";
                        subQuestions.add(info);
                    }

                }
            }

            if (dataObject.has("itemList")) {
                JSONArray itemArr = dataObject.optJSONArray("itemList");
                for (int i = 0; itemArr != null && i < itemArr.length(); i++) {
                    // Each element is stored as its string form.
                    itemIds.add(itemArr.optString(i));
                }
            }
        }
    }
}
