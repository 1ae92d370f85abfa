/*
 * Parses the recommendation result for summer homework. parse reads the data object into the rate,
 * the accepted and unaccepted counts and the share fields, all kept as strings. It then turns each
 * classList entry into a ClassInfo. ClassInfo is an inner class, so each instance is tied to the
 * enclosing result object. Both types implement Serializable, so a parsed result can be passed as
 * a Serializable extra.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummerHolidayRecommendResultBean extends BaseObject implements Serializable {

    /**
     * 渗透率
     */
    public String recommendRate;
    /**
     * 已渗透班级数
     */
    public String acceptCount;
    /**
     * 未渗透班级数
     */
    public String unAcceptCount;
    /**
     * 分享链接
     */
    public String shareUrl;
    /**
     * 分享标题
     */
    public String shareTitle;
    /**
     * 分享内容
     */
    public String shareContent;
    /**
     * 分享图片
     */
    public String shareImgUrl;

    /**
     * Filled only by parse, in classList order. Entries are appended and never cleared.
     */
    public List<ClassInfo> classList = new ArrayList<>();


    public class ClassInfo extends BaseObject implements Serializable{
        /**
         * 年级群ID
         */
        public  String groupId;
        /**
         * 班级ID
         */
        public String classId;
        /**
         * 班级名称
         */
        public String className;
        /**
         * 学生数
         */
        public String studentNum;
        /**
         * 是否加入过年级群
         */
        public boolean joined;

        public ClassInfo(JSONObject jsonObject){
            if(jsonObject!=null){
                 this.groupId = jsonObject.optString("groupId");
                 this.classId = jsonObject.optString("classId");
                 this.className = jsonObject.optString("className");
                 this.studentNum = jsonObject.optString("studentNum");
                 // joined defaults to false when the isJoin key is missing.
                 this.joined = jsonObject.optBoolean("isJoin",false);
            }
        }
    }


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        // A response without a data object leaves every string field null and the class list
        // empty.
        if(dataObject!=null){
            this.recommendRate = dataObject.optString("recommendRate");
            this.acceptCount = dataObject.optString("acceptCount");
            this.unAcceptCount = dataObject.optString("unAcceptCount");
            this.shareUrl = dataObject.optString("shareUrl");
            this.shareTitle = dataObject.optString("shareTitle");
            this.shareContent = dataObject.optString("shareContent");
            this.shareImgUrl = dataObject.optString("shareImgUrl");
            JSONArray classListArray = dataObject.optJSONArray("classList");
            // A null entry in the array still adds a ClassInfo, with its strings unset and joined
            // false.
            if(classListArray!=null && classListArray.length()>0){
                for(int index = 0; index<classListArray.length(); index++){
                    ClassInfo info = new ClassInfo(classListArray.optJSONObject(index));
                    classList.add(info);
                }
            }
        }
    }




}
