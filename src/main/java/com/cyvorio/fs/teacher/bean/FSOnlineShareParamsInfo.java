/*
 * Parses a share-configuration response into headings, URLs, totals and a per-class list of
 * student and parent relations. The parse method reads everything from the nested "data" object.
 * It builds one ParamsBean per class entry, and each ParamsBean builds one PeopleBean per relation
 * entry. The per-class counters are tallied while those relations are read.
 */
package com.cyvorio.fs.teacher.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FSOnlineShareParamsInfo extends BaseObject {

    /**
     * Starts as an empty list, so callers can iterate it even when the response has no
     * "classInfoList"; parse replaces it with a fresh list when that array is present.
     */
    public List<ParamsBean> classList=new ArrayList<>();
    public String shareHeading;
    public String shareSubheading;
    public String shareUrl;
    public String schoolServiceUrl;

    /**
     * Kept as the raw strings from the response; they are not converted to numbers.
     */
    public String studentNum;//学生总数
    public String parentNum;//家长总数

    /**
     * This is a non-static inner class, so each instance needs an enclosing
     * FSOnlineShareParamsInfo; parse supplies it by constructing these from its own instance.
     */
    public class ParamsBean{

        public String classId;

        /**
         * Counts every non-null entry in "relationList", including entries that have no parent.
         */
        public int peopleCount;//关系条目数量

        /**
         * Counts only entries whose parentId is non-empty after PeopleBean turns "0" into an empty
         * string.
         */
        public int parentCount;//家长数量

        public List<PeopleBean> peopleList =new ArrayList<>();

        public ParamsBean(JSONObject jsonObject) {
            if(jsonObject!=null){
                classId =jsonObject.optString("classId");
                // If "relationList" is missing, peopleList stays the empty list from its
                // initializer and both counters stay 0.
                JSONArray jsonArray=jsonObject.optJSONArray("relationList");
                if(jsonArray!=null){
                    peopleList =new ArrayList<>();
                    // Non-object elements of the array are skipped and not counted. For example,
                    // [{"studentId":"5","parentId":"0"},{"studentId":"6","parentId":"9"}] gives
                    // peopleCount 2 and parentCount 1.
                    for (int i=0,len=jsonArray.length(); i<len; i++){
                        JSONObject peopleJSONObject=jsonArray.optJSONObject(i);
                        if(peopleJSONObject!=null){
                            PeopleBean peopleBean=new PeopleBean(peopleJSONObject);
                            peopleList.add(peopleBean);
                            peopleCount++;
                            if(!TextUtils.isEmpty(peopleBean.parentId)){
                                parentCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    public class PeopleBean{
        public String studentId;
        public String parentId;

        public PeopleBean(JSONObject jsonObject) {
            if(jsonObject!=null){
                studentId=jsonObject.optString("studentId");
                // A value of "0" is treated as no id and stored as an empty string, so later
                // TextUtils.isEmpty checks treat it like a missing id.
                if(studentId.equals("0")){
                    studentId="";
                }
                parentId=jsonObject.optString("parentId");
                if(parentId.equals("0")){
                    parentId="";
                }
            }
        }
    }

    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);
        // When there is no "data" object, parsing stops after the base class and every field here
        // keeps its previous value.
        JSONObject jsonObject=jSONObject.optJSONObject("data");
        if(jsonObject==null){
            return;
        }
        shareHeading=jsonObject.optString("shareHeading");
        shareSubheading=jsonObject.optString("shareSubheading");
        shareUrl=jsonObject.optString("shareUrl");
        studentNum=jsonObject.optString("studentNum");
        parentNum=jsonObject.optString("parentNum");
        schoolServiceUrl=jsonObject.optString("schoolServiceUrl");
        // Only object elements of "classInfoList" become ParamsBean entries; other elements are
        // dropped.
        JSONArray jsonArray=jsonObject.optJSONArray("classInfoList");
        if(jsonArray!=null){
            classList=new ArrayList<>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    ParamsBean questionBean = new ParamsBean(json);
                    classList.add(questionBean);
                }
            }
        }
    }

}
