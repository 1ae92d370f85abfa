/*
 * Parses a video package's detail into package and album metadata from the data object and one
 * QuestionItem for each object in questionList. questionItems is created only once data is found,
 * so it stays null after a response with no data object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePackageDetailInfo extends BaseObject{

    public int packageId;
    public String packageName;
    public String albumName;
    public String albumCoverImg;
    public String description;
    public String source;
    public int videoCount;
    /**
     * videoCount and totalTimes are read as integers; a missing key gives 0.
     */
    public int totalTimes;
    /**
     * Null until parse sees a data object; each such parse replaces it with a new list.
     */
    public List<QuestionItem> questionItems;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        if(jsonObject1==null){
            return;
        }
        questionItems = new ArrayList<>();
        packageId = jsonObject1.optInt("packageId");
        packageName = jsonObject1.optString("packageName");
        albumName = jsonObject1.optString("albumName");
        albumCoverImg = jsonObject1.optString("albumCoverImg");
        description = jsonObject1.optString("description");
        source = jsonObject1.optString("source");
        videoCount = jsonObject1.optInt("videoCount");
        totalTimes = jsonObject1.optInt("totalTimes");
        JSONArray jsonArray = jsonObject1.optJSONArray("questionList");
        // The null check sits in the loop condition, so a missing or non-array questionList ends
        // the loop at once.
        for (int i = 0;jsonArray!=null&&i<jsonArray.length();i++){
            JSONObject jsonQuestionItem = jsonArray.optJSONObject(i);
            // Elements that are not objects are skipped instead of producing empty items.
            if(jsonQuestionItem!=null){
                QuestionItem questionItem = new QuestionItem(jsonQuestionItem);
                questionItems.add(questionItem);
            }
        }

    }

    public static class QuestionItem implements Serializable{
        public String questionId;
        public String videoName;
        public String videoCoverImg;
        public int videoDuration;
        public String fourthLevelCourseSectionId;

        public QuestionItem(JSONObject jsonObject){
            // Tolerates null, leaving every field at its default.
            if(jsonObject!=null){
                questionId = jsonObject.optString("questionId");
                videoName = jsonObject.optString("videoName");
                videoCoverImg = jsonObject.optString("videoCoverImg");
                videoDuration = jsonObject.optInt("videoDuration");
                fourthLevelCourseSectionId = jsonObject.optString("fourthLevelCourseSectionId");
            }
        }
    }
}
