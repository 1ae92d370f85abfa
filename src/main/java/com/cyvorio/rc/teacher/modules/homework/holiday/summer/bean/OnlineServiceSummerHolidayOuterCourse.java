/*
 * Response wrapper for the outer-course page. parse reads the data object, turns each typeList
 * entry into an OuterCourseBean and turns each classList entry into a ClassSelectBean. The subject
 * type given to the constructor is handed to every ClassSelectBean, which uses it to decide
 * whether that class is enabled.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:加载外延课列表
 */
public class OnlineServiceSummerHolidayOuterCourse extends BaseObject {

    public List<OuterCourseBean> courseTypes = new ArrayList<>();
    public List<ClassSelectBean> classSelects = new ArrayList<>();
    private int  subjectType;

    public OnlineServiceSummerHolidayOuterCourse(int  subjectType){
       this.subjectType = subjectType;
    }
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without a data key, both lists stay empty. Entries are appended and never cleared, so
        // parsing twice into one instance adds to the lists already there.
        if(jsonObject.has("data")){
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray typeListArray = dataObject.optJSONArray("typeList");
            JSONArray classListArray = dataObject.optJSONArray("classList");
            if(typeListArray!=null && typeListArray.length()>0){
                for(int index = 0,length = typeListArray.length(); index < length; index++){
                    JSONObject object = typeListArray.optJSONObject(index);
                    OuterCourseBean outerCourseBean = new OuterCourseBean(object);
                    courseTypes.add(outerCourseBean);
                }
            }
            if(classListArray!=null && classListArray.length()>0){
                for(int index = 0,length = classListArray.length(); index < length; index++){
                    JSONObject object = classListArray.optJSONObject(index);
                    ClassSelectBean classSelectBean = new ClassSelectBean(subjectType,object);
                    classSelects.add(classSelectBean);
                }
            }
        }
    }
}
