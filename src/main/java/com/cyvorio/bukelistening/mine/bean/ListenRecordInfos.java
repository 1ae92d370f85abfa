/*
 * Parses a user's listening-record response: profile fields, summary figures and a list of
 * recently listened courses. parse lets the base class read the envelope, then fills each field
 * from the nested "data" object and builds one FootInfo per element of its "listenFoot" array. If
 * "data" is missing nothing here changes, so footList stays null on a fresh instance.
 */
package com.cyvorio.bukelistening.mine.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenRecordInfos extends BaseObject {

    public String userName;
    public String headPhoto;
    public String schoolName;
    public int classRank;
    public long totalTime;
    public int prizeCount;
    /**
     * Rebuilt on each parse that finds "data"; empty, not null, when "listenFoot" is absent.
     */
    public List<FootInfo> footList;

    public class FootInfo {
        public String courseId;
        public String coverUrl;
        public String courseName;

        /**
         * Expects a non-null element; absent keys become empty strings.
         */
        public FootInfo(JSONObject jsonObject) {
            this.courseId = jsonObject.optString("courseId");
            this.coverUrl = jsonObject.optString("coverUrl");
            this.courseName = jsonObject.optString("courseName");
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            this.userName = dataObject.optString("userName");
            this.headPhoto = dataObject.optString("headPhoto");
            this.schoolName = dataObject.optString("schoolName");
            this.classRank = dataObject.optInt("classRank");
            this.totalTime = dataObject.optLong("totalTime");
            this.prizeCount = dataObject.optInt("prizeCount");

            JSONArray jsonArray = dataObject.optJSONArray("listenFoot");
            this.footList = new ArrayList<ListenRecordInfos.FootInfo>();
            if (jsonArray != null) {
                FootInfo footInfo;
                for (int i = 0; i < jsonArray.length(); i++) {
                    footInfo = new FootInfo(jsonArray.optJSONObject(i));
                    this.footList.add(footInfo);
                }
            }
        }
    }
}
