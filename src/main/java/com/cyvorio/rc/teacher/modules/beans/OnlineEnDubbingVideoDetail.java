/*
 * Holds one dubbing video question for display. It is filled either from a response's "data"
 * object in parse or from an overview through copyFromOverview. parse reads the scalar video facts
 * and three string lists: keyWords, knowledges and stepQuestionList. Any exception while reading
 * is logged, and the fields set before it keep their values.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线配音作业，显示内容
 */
public class OnlineEnDubbingVideoDetail extends BaseObject implements Serializable {

    public String questionId;
    public int questionType;
    public long totalTimes;
    public int difficulty;
    public String videoName;
    public String videoUrl;
    public String videoCoverImg;
    public String videoBgm;
    public long videoSize;
    public long videoDuration;
    public String source;
    public List<String> keyWords;
    public List<String> knowledges;
    public int subCount;

    /**
     * 子题
     */
    public List<String> stepQuestionList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without an object under "data", parse returns after BaseObject.parse and every field
        // keeps its previous value.
        if (!jsonObject.has("data")) {
            return;
        }
        JSONObject jdata = jsonObject.optJSONObject("data");
        if (jdata == null) {
            return;
        }
        try {
            questionId = jdata.optString("questionId");
            questionType = jdata.optInt("questionType");
            totalTimes = jdata.optLong("totalTimes");
            difficulty = jdata.optInt("difficulty");
            videoName = jdata.optString("videoName");
            videoUrl = jdata.optString("videoUrl");
            videoCoverImg = jdata.optString("videoCoverImg");
            videoBgm = jdata.optString("videoBgm");
            videoSize = jdata.optLong("videoSize");
            videoDuration = jdata.optLong("videoDuration");
            source = jdata.optString("source");

            // A list field is created only when its key exists. An absent key leaves it null, and
            // a key whose value is not an array gives an empty list. Elements are read with
            // optString, so numbers arrive as their text.
            if (jdata.has("keyWords")) {
                keyWords = new ArrayList<String>();
                JSONArray keyWordsArray = jdata.optJSONArray("keyWords");
                if(keyWordsArray != null){
                    for(int i = 0; i < keyWordsArray.length(); i++){
                        String keyWord = keyWordsArray.optString(i);
                        keyWords.add(keyWord);
                    }
                }
            }
            subCount = jdata.optInt("subCount");

            if (jdata.has("knowledges")) {
                knowledges = new ArrayList<String>();
                JSONArray knowledgesArray = jdata.optJSONArray("knowledges");
                if(knowledgesArray != null){
                    for(int i = 0; i < knowledgesArray.length(); i++){
                        String knowledge = knowledgesArray.optString(i);
                        knowledges.add(knowledge);
                    }
                }
            }

            if(jdata.has("stepQuestionList")){
                stepQuestionList = new ArrayList<String>();
                JSONArray stepQuestionArray = jdata.optJSONArray("stepQuestionList");
                if(stepQuestionArray != null){
                    for(int i = 0; i < stepQuestionArray.length(); i++){
                        String step = stepQuestionArray.optString(i);
                        stepQuestionList.add(step);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the fields an overview shares with this detail. questionId, videoBgm, videoSize,
     * videoDuration, keyWords, subCount and stepQuestionList are left as they were. The numeric
     * fields go through Integer.valueOf and Long.valueOf, and knowledges is assigned by reference,
     * so both objects share one list afterwards.
     */
    public void copyFromOverview(OnlineDubbingOverviewDetailInfo info){
        this.questionType = Integer.valueOf(info.questionType);
        this.totalTimes = Long.valueOf(info.totalTimes);
        this.difficulty = Integer.valueOf(info.difficulty);
        this.videoName = info.videoName;
        this.videoUrl = info.videoUrl;
        this.videoCoverImg = info.videoCoverImg;
        this.source = info.source;
        this.knowledges = info.knowledges;
    }
}
