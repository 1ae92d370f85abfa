/*
 * Parses class search results into SearchClass objects, one for each element of data, kept in
 * order. classes stays null when data is missing or empty. classList is created with the object
 * but is never filled here.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索班级列表的数据结构
 */
public class OnlineSearchClassInfo extends BaseObject implements Serializable {
    public ArrayList<SearchClass> classList = new ArrayList<>();

    
    public List<SearchClass> classes;
    
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        
        if (json != null) {
            JSONArray pathJson = json.optJSONArray("data");
            if (pathJson == null || pathJson.length() <= 0) {
                return;
            }
            
            // A fresh list is made on every parse that finds data, so earlier results are
            // replaced.
            classes = new ArrayList<SearchClass>();
            for (int i = 0; i < pathJson.length(); i++) {
                SearchClass paper = new SearchClass(pathJson.optJSONObject(i));
                classes.add(paper);
            }
        }
    }
    
    public static class SearchClass implements Serializable {
        
        public String classId, grade, classNumber;
        
        public String className, classHeadPhoto;
        
        public String teacherUserName, desc;
        
        public int certificateStatus;
        
        /**
         * checked is not read from JSON and starts as false.
         */
        public boolean checked;
        
        public SearchClass(JSONObject object) {
            
            // A null element leaves every field null, 0 or false, but parse still adds the object.
            if (object == null) {
                return;
            }
            classId = object.optString("classId");
            grade = object.optString("grade");
            classNumber = object.optString("classNumber");
            className = object.optString("className");
            classHeadPhoto = object.optString("classHeadPhoto");
            teacherUserName = object.optString("teacherUserName");
            // certificateStatus is 0 when the key is absent.
            certificateStatus = object.optInt("certificateStatus");
            desc = object.optString("desc");
        }
    }
}
