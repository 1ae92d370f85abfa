/*
 * Turns a question-pack response into MultiQuestionInfo entries and stamps each one with the
 * video, name and counts of the package item passed to the constructor. Every question is tagged
 * with source and scene type 5, and the pack id is recorded from the first question.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineVideoPkgInfo extends BaseObject implements Serializable {
    public ArrayList<String> questionIds = new ArrayList<>();


    public ArrayList<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();
    public String firstQuestionPackId;
    private OnlineVideoPracticeInfo.VideoPackageItem packageItem;

    /**
     * parse reads packName, videoUrl and other fields from this item for every question, so it
     * must be non-null whenever the question list is non-empty.
     */
    public OnlineVideoPkgInfo(OnlineVideoPracticeInfo.VideoPackageItem packageItem){
        this.packageItem = packageItem;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject datas = json.optJSONObject("data");
        if(datas == null){
            return;
        }
        String questionPackId = datas.optString("questionPackId");
        JSONArray questionList = datas.optJSONArray("questionList");
        if(questionList != null){
            for(int i = 0; i < questionList.length(); i++){
                JSONObject question = questionList.optJSONObject(i);
                MultiQuestionInfo questionInfo = new MultiQuestionInfo(question);
                questionInfo.sectionCode = questionPackId;
                questionInfo.extra = packageItem.packName;
                // analysisVideo is set to the pack id, the same value as sectionCode, so every
                // question in one response carries the same value here.
                questionInfo.analysisVideo = questionInfo.sectionCode;
                questionInfo.sourceType = 5;
                questionInfo.sceneType = 5;
                questionInfo.sceneName = "shipin";
                questionInfo.videoUrl = packageItem.videoUrl;
                questionInfo.videoCover = packageItem.videoCover;
                questionInfo.packName = packageItem.packName;
                questionInfo.timeLength = packageItem.timeLength;
                questionInfo.questionCount = packageItem.questionCount;
                // 选题页按所选题的 score 累计题量 (getSelectedScore)
                questionInfo.score = question.optInt("score");
                questions.add(questionInfo);

                // Because analysisVideo holds questionPackId, firstQuestionPackId ends up equal to
                // that pack id whenever the list has at least one entry, and it stays unchanged
                // when the list is empty.
                if(i == 0){
                    firstQuestionPackId = questionInfo.analysisVideo;
                }
            }
        }
    }
}
