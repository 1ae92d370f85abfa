/*
 * Builds one selectable class entry from a class JSON object. The JSON fields are copied into a
 * ClassItem, the display name is taken from that item, and the subject type passed in decides
 * whether the class can be chosen. A null object keeps the defaults: enabled, not selected, an
 * empty ClassItem and a null name.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean;

import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import org.json.JSONObject;

public class ClassSelectBean {

    /**
     * 是否可选
     */
    public boolean enabled = true;

    /**
     * 是否被选中
     */
    public boolean selected = false;
    public ClassItem classItem = new ClassItem();
    public String className;

    public ClassSelectBean(int subjectType,JSONObject classObject){
        if(classObject!=null){
            classItem.classId = classObject.optString("classId");
            classItem.classCode = classObject.optString("classCode");
            classItem.grade = classObject.optString("grade");
            classItem.className = classObject.optString("className");
            classItem.classNumber = classObject.optString("classNumber");
            classItem.headPhoto = classObject.optString("headPhoto");
            // isAdmin is true only when the JSON value is exactly 1; a missing key reads as 0 and
            // gives false.
            classItem.isAdmin = classObject.optInt("isAdmin") == 1;
            classItem.newUserTask = classObject.optInt("newUserTask");
            classItem.mathHolidayExtracurricular = classObject.optBoolean("mathHolidayExtracurricular");
            classItem.englishHolidayExtracurricular = classObject.optBoolean("englishHolidayExtracurricular");
            classItem.chineseHolidayExtracurricular = classObject.optBoolean("chineseHolidayExtracurricular");
            className = classItem.className;
            // Subject type 0 uses the math flag, 1 the Chinese flag and 2 the English flag; any
            // other value, such as 3, disables the class. A missing flag reads as false, so the
            // class is also disabled.
            if(subjectType == 0){
                enabled = classItem.mathHolidayExtracurricular;
            }else if(subjectType == 1){
                enabled = classItem.chineseHolidayExtracurricular;
            }else if(subjectType == 2){
                enabled = classItem.englishHolidayExtracurricular;
            }else{
                enabled = false;
            }



        }
    }



}
